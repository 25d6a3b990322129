/*
 * Typed view of a price message (MSG_STAS_PRICE) whose properties are all stored as named fields
 * through getField/setField and getInt/setInt from AbstractStasObject. Depth of book is held as
 * one field per level, with the level number appended to a fixed key, while last traded and
 * indicative values use single keys. Integer volumes are read through getInt with 0 as its second
 * argument.
 */
package com.peltalor.stas;

/**
 * Contains Prices.
 */
public class PriceUpdate extends AbstractStasObject {
    /**
     * Handler tying this class to MSG_STAS_PRICE; it passes null where RemoteActivate passes
     * "OID".
     */
    public static MessageType<PriceUpdate> MESSAGE_HANDLER = new ClassMessageHandler2<PriceUpdate>(PriceUpdate.class, null, StasMessage.MSG_STAS_PRICE);

    public PriceUpdate() {
        super(StasMessage.MSG_STAS_PRICE);
    }

    public String getExchange() {
        return getField("Ex");
    }

    public void setExchange(String exchange) {
        setField("Ex", exchange);
    }

    public void setCounterparty(String counterparty) {
        setField("C", counterparty);
    }

    public String getCounterparty() {
        return getField("C");
    }

    public void setContractDate(String contractDate) {
        setField("CD", contractDate);
    }

    public String getContractDate() {
        return getField("CD");
    }

    /**
     * The level is appended as decimal text, so getBid(2) reads "Bid2" and setBidVolume(2, 50)
     * writes 50 under "BVOL2".
     */
    public String getBid(int level) {
        return getField("Bid" + level);
    }

    public void setBid(int level, String bid) {
        setField("Bid" + level, bid);
    }

    public int getBidVolume(int level) {
        return getInt("BVOL" + level, 0);
    }

    public void setBidVolume(int level, int volume) {
        setInt("BVOL" + level, volume);
    }
    public String getOffer(int level) {
        return getField("Ofr" + level);
    }

    public void setOffer(int level, String offer) {
        setField("Ofr" + level, offer);
    }

    public int getOfferVolume(int level) {
        return getInt("OVOL" + level, 0);
    }

    public void setOfferVolume(int level, int volume) {
        setInt("OVOL"+ level, volume);
    }

    public String getLastTradedPrice() {
        return getField("LTP");
    }

    public void setLastTradedPrice(String ltp) {
        setField("LTP", ltp);
    }

    public int getLastTradedVolume() {
        return getInt("LTV", 0);
    }

    public void setLastTradedVolume(int volume) {
        setInt("LTV", volume);
    }

    public String getIndicativeBid() {
        return getField("iBid");
    }

    public void setIndicativeBid(String ltp) {
        setField("iBid", ltp);
    }

    public String getIndicativeOffer() {
        return getField("iOfr");
    }

    public void setIndicativeOffer(String ltp) {
        setField("iOfr", ltp);
    }

    public int getIndicativeBidVolume() {
        return getInt("iBVol", 0);
    }

    public void setIndicativeBidVolume(int volume) {
        setInt("iBVol", volume);
    }

    public int getIndicativeOfferVolume() {
        return getInt("iOVol", 0);
    }

    public void setIndicativeOfferVolume(int volume) {
        setInt("iOVol", volume);
    }

    /**
     * Writes the unsuffixed keys "BVOL" and "Bid", which are separate from per-level keys such as
     * "BVOL1" that setBidVolume writes; clearOffers does the same with "OVOL" and "Ofr".
     */
    public void clearBids() {
        setInt("BVOL",0);
        setField("Bid", "0");
    }

    public void clearOffers() {
        setInt("OVOL", 0);
        setField("Ofr", "0");
    }

}
