package com.peltalor.api;

import java.util.List;

/**
 * An interface that must be implemented by an order/strategy spec that adds algo capabilities.
 */
public interface AlgoProvider {
  /**
   * @return list of algo tags that the system supports.  These are values that user may set/customize.
   * @throws ServiceException if there is a problem retrieving needed data.
   */
  public List<AlgoTag> getAlgoTags() throws ServiceException;

  /**
   * @return a list of algo constants.  These are values that are common to all orders and should be constant.
   * @throws ServiceException if there is a problem retrieving the constant data.
   */
  public List<AlgoValue> getAlgoConstants() throws ServiceException ;
}
