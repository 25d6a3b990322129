package com.peltalor.api;

import java.util.List;

/**
 * Identifies which Option or Tradable should be used to represent
 * a TAG - that is the Underlying of a Strategy. If the underlying TAG is NULL then
 * the strategy itself is the TAG.
 *
*/
public interface UnderlyingTag {

    /**
     * A UnderlyingInfo object contains information on a position that has
     * an Option representation as the TAG and its location with respect to the tradable
     * it is representing.
     *
     * @return A list of UnderlyingInfo objects, which can be empty.
     */
    List<UnderlyingInfo> getUnderlyingInfo();

}
