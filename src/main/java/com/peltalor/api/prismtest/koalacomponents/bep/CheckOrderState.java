package com.peltalor.api.prismtest.koalacomponents.bep;

import java.io.Serializable;

/**
 * The expected state of one order of a BEP check: the order's reference, its PRISM and BEP levels, and the values
 * its details must show.
 */
public class CheckOrderState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are kept as the text typed into the ticket; a null or empty expected value skips that
     * check.
     */
    public String orderRef;
    public String prismLevel;
    public String bepLevel;
    public String account;
    public String state;
    public String lots;
    public String price;
    public String workingLots;
    public String filledLots;
    public String hung;

}
