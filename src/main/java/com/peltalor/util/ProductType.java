/*
 * Enumerates the products, each holding a product name and a folder name, and only the folder is
 * exposed here. The folder can differ from the name: FIXGW and JAPI_ADAPTER both use log.
 */
package com.peltalor.util;

/**
 * Product enumeration
 */
public enum ProductType {
	PTA("pta","pta"), 
	PROMARK("promark","promark"), 
	IQTRADER("iqtrader","iqtrader"), 
	JTRADER("jtrader","jtrader"), 
	RISKMONITOR("riskmonitor", "riskmonitor"), 
	DINGO("dingo","dingo"), 
	JAPI_SERVER("japiServer","japiServer"), 
	SERVER_DEMO("serverDemo", "serverDemo"), 
	PATS_API("patsapi","patsapi"), 
	FIXGW("fixGateWay","log"), 
	JAPI_ADAPTER("japiAdapter", "log"), 
	OTHER("pats","pats");
	
	private String productName;
	private String folder;
	
	ProductType(String productName, String folder) {
		this.productName = productName;
		this.folder = folder;
	}
	
	public String getFolder() 
	{
		return folder;
	}

}
