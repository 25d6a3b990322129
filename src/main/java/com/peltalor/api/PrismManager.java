package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.prism.PrismTemplateStatusListener;

import java.util.List;

/**
 * Synthetic-exchange manager specialised to prism strategies and specifications, with template
 * status notification added.
 */
public interface PrismManager extends SyntheticExchangeManager<PrismStrategy, PrismSpecification> {

    boolean isClientSidePrismManager();

    /**
     * Returns the list of groups that prism spec retrieval should be restricted to.
     * 
     * @return the groups
     */
    List<String> getGroups();

    /**
     * Status key value that can be passed to notifyPrismTemplateStatus.
     */
    int PRISM_TEMPLATE_DELETION_FAILURE = 1;

    /**
     * The key argument identifies the kind of status, for example PRISM_TEMPLATE_DELETION_FAILURE.
     */
    public void notifyPrismTemplateStatus(String templateName, String spec, String info, int key);

    public void addPrismTemplateStatusListener(PrismTemplateStatusListener l);

    public void removePrismTemplateStatusListener(PrismTemplateStatusListener l);
}
