/*
 * Lists the synthetic exchange ids the client supports and maps each to the builder that creates
 * its manager. Both collections are built lazily on first call and cached in static fields, so the
 * session passed to later calls has no effect. The list holds ids 22 and 4, matching the map keys
 * for the BestX and prism builders.
 */
package com.peltalor.core.common.policies;

import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.common.factories.BEPBuilder;
import com.peltalor.core.common.factories.PrismBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Place holder for list of supported syntheticExchanges
 */
public class SupportedExchanges {

    private static List<Integer> syntheticExchangeList;
    /**
     * Key 4 is present only if the session given on the first call was not recovering.
     */
    private static Map<Integer, SyntheticExchangeManager.Builder> syntheticExchangeCreators;

    /**
     * The session argument is not read; the list is the same for every caller.
     */
    public static List<Integer> getSyntheticExchangeList(Session session) {
        if (syntheticExchangeList == null) {
            syntheticExchangeList = new ArrayList<>();
            // bestx
            syntheticExchangeList.add(22);
            // prisms
            syntheticExchangeList.add(4);
        }
        return syntheticExchangeList;
    }

    /**
     * The result reflects the recovering state of whichever session made the first call; later
     * calls return the cached map unchanged even if that state differs.
     */
    public static Map<Integer, SyntheticExchangeManager.Builder> getSyntheticExchangeCreators(Session session) {
        if (syntheticExchangeCreators == null) {
            syntheticExchangeCreators = new HashMap<>();
            // put bestx in.
            syntheticExchangeCreators.put(
                    22,
                    BEPBuilder.getBuilder()
            );

            // put prisms in if the prism server isn't enabled.
            if (!session.isRecovering()) {
                // Skipped while the session is recovering, so no prism builder is registered in
                // that case.
                syntheticExchangeCreators.put(
                        4,
                        PrismBuilder.getBuilder()
                );
            }
        }
        return syntheticExchangeCreators;
    }

}
