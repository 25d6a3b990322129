/*
 * Holds the settings of one prism in a mutable bean: name and group, pricing value, hot zone
 * width, colour, depth level, several flags, owner, and two ordered lists of PrismStrategyLeg, one
 * for principal legs and one for shadow legs. Setters store values as given, without checks.
 * getXMLString writes the scalar fields first, then each principal leg, then each shadow leg, and
 * PrismStrategyLeg.getXMLString supplies the body of every leg. encodeXMLvalue is the escaping
 * step used by both classes.
 */
package com.peltalor.api;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to encapsulate the user-defined Prism parameters.
 */
public class PrismSpecification {
	
	private String name;
	private String group;

	private PricingValue pricingValue;
	
	private int hotZoneSize;
	/**
	 * Starts as pure red (255, 0, 0), so a spec that never calls setColour still gets a colour
	 * element. getXMLString reads the components directly, so this must not be null when
	 * serializing.
	 */
	private Color colour = new Color(255, 0, 0);
	private int depthLevel;
	private boolean settlementUsed;
	
	/**
	 * Both lists keep insertion order, which is the order getXMLString writes them in. The add
	 * methods do not check for duplicates.
	 */
	private List<PrismStrategyLeg> principalLegs = new ArrayList<PrismStrategyLeg>();
	private List<PrismStrategyLeg> shadowLegs = new ArrayList<PrismStrategyLeg>();
	private boolean shadowOnFill = false;
	private boolean illiquidManagement = false;
	private String user;
	/**
	 * New specifications are public unless setPublic(false) is called; neither this flag nor user
	 * is written by getXMLString.
	 */
	private boolean publicPrism = true;
        
	public PrismSpecification() {
		
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) { 
		this.name = name;
	}
	
	public String getGroup(){
		return group;
	}
	
	public void setGroup(String group){
		this.group=group;
	}
	
	/**
	 * Counts both kinds of leg together, e.g. two principal and one shadow give 3; this is the
	 * value written as numberOfLegs.
	 */
	public int getNumberOfLegs() {
		return principalLegs.size() + shadowLegs.size();
	}
	
	public PricingValue getPricingValue() {
		return this.pricingValue;
	}
	
	public void setPricingValue(PricingValue pricingValue) {
		this.pricingValue = pricingValue;
	}
	
	public void setPricingValue(String pricingStr) {
		this.setPricingValue(PricingValue.getPricingValueFromDisplayValue(pricingStr));
	}
	
	/**
	 * Returns the width of the hotzone, in ticks.
	 */
	public int getHotZoneSize() {
		return this.hotZoneSize;
	}
	
	public void setHotZoneSize(int size) {
		this.hotZoneSize = size;
	}
	
	public Color getColour() {
		return colour;
	}
	
	public void setColour(Color colour) {
		this.colour = colour;
	}
	
	public int getDepthLevel() {
		return this.depthLevel;
	}
	
	public void setDepthLevel(int level) {
		this.depthLevel = level;
	}
	
	public boolean isSettlementUsed() {
		return this.settlementUsed;
	}
	
	public void setIsSettlementUsed(boolean isUsed) {
		this.settlementUsed = isUsed;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller that adds or removes through it
	 * changes this specification; getPrincipalLegs works the same way.
	 */
	public List<PrismStrategyLeg> getShadowLegs() {
		return this.shadowLegs;
	}

	public void addPrincipalLeg(PrismStrategyLeg leg) {
		this.principalLegs.add(leg);
	}
	
	/**
	 * List.remove(Object) drops only the first equal element, so a leg added twice needs two calls
	 * before it is gone.
	 */
	public void removePrincipalLegs(PrismStrategyLeg PrismStrategyLeg) {
		if (this.principalLegs.contains(PrismStrategyLeg)) {
			this.principalLegs.remove(PrismStrategyLeg);
		}
	}
	
	public List<PrismStrategyLeg> getPrincipalLegs() {
		return this.principalLegs;
	}
	
	public void addShadowLeg(PrismStrategyLeg leg) {
		this.shadowLegs.add(leg);
	}

	public void removeShadowLeg(PrismStrategyLeg leg){
		// Check collection is instantiated and check we do 
		// not attempt to remove elements from an empty list.
		if (this.shadowLegs == null || this.shadowLegs.size() < 1) {
			return;
		}
		
		// Check contains shadow leg to be removed.
		if (this.shadowLegs.contains(leg)) {
			this.shadowLegs.remove(leg);
		}
	}
	
	/**
	 * Builds the text by concatenation, with the spec element at one tab, its fields at two and
	 * leg fields at three. A null name goes through encodeXMLvalue and is written as the text
	 * null.
	 */
	public String getXMLString() {
        String xmlString = "\n\t<" + "prismSpecification" +">";
        xmlString += "\n\t\t<" + "name" +">" + encodeXMLvalue(this.name) +"</"+ "name" +">";
        xmlString += "\n\t\t<" + "numberOfLegs" +">" + encodeXMLvalue("" + this.getNumberOfLegs()) +"</"+ "numberOfLegs" +">";
        // Without a pricing value the element is still written, carrying the literal Default.
        if (this.pricingValue != null) {
        	xmlString += "\n\t\t<" + "pricingValue" +">" + encodeXMLvalue(pricingValue.getDisplayValue()) +"</"+ "pricingValue" +">";
        }else{
        	xmlString += "\n\t\t<" + "pricingValue" +">" + encodeXMLvalue("Default") +"</"+ "pricingValue" +">";
        }
        xmlString += "\n\t\t<" + "hotZoneSize" +">" + encodeXMLvalue("" + this.hotZoneSize) +"</"+ "hotZoneSize" +">";
        // The default colour gives red="255" green="0" blue="0" as attributes of an empty element.
        xmlString += "\n\t\t<" + "colour" + " red=\"" + colour.getRed() + "\" " + "green" + "=\"" +  colour.getGreen() + "\" "+ "blue" + "=\"" + colour.getBlue() + "\"/>";
        xmlString += "\n\t\t<" + "depthLevel" +">" + encodeXMLvalue("" + this.depthLevel) +"</"+ "depthLevel" +">";
        xmlString += "\n\t\t<" + "isSettlementUsed" +">" + encodeXMLvalue("" + this.settlementUsed) +"</"+ "isSettlementUsed" +">";
        xmlString += "\n\t\t<" + "shadowOnFill" +">" + encodeXMLvalue("" + this.shadowOnFill) +"</"+ "shadowOnFill" +">";
        xmlString += "\n\t\t<" + "illiquidMangement" +">" + encodeXMLvalue("" + this.illiquidManagement) +"</"+ "illiquidMangement" +">";
        
        // Each leg body has the same shape, so the principalLeg or shadowLeg wrapper is what tells
        // the two lists apart.
        Iterator iter = this.principalLegs.iterator();
        while (iter.hasNext()) {
        	xmlString += "\n\t\t<" + "principalLeg" + ">";
        	xmlString += ((PrismStrategyLeg)iter.next()).getXMLString();
        	xmlString += "\n\t\t</" + "principalLeg" + ">";
        }
        
        iter = this.shadowLegs.iterator();
        while (iter.hasNext()) {
        	xmlString += "\n\t\t<" + "shadowLeg" + ">";
        	xmlString += ((PrismStrategyLeg)iter.next()).getXMLString();
        	xmlString += "\n\t\t</" + "shadowLeg" + ">";
        }
        
        xmlString += "\n\t</" + "prismSpecification" +">";
        return xmlString;
	}	
	
	/**
	 * Escapes the five XML special characters and also the backslash, written as "&#92;"; a null
	 * value comes out as the text "null".
	 */
	public static String encodeXMLvalue(String value) {
		if (value == null) {
			return "null";
		}
		
	    // When none of the six escaped characters occurs, the input is returned as it is, with no
	    // buffer built.
	    if (value.indexOf('&') == -1 && value.indexOf('<') == -1 && value.indexOf('>') == -1 && value.indexOf('\"') == -1 && value.indexOf('\\') == -1 && value.indexOf('\'') == -1) {
	        return value;
	    }

	    StringBuffer sb = new StringBuffer();
	    char ch;
	    // Replaces each special char in turn, e.g. a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;,
	    // and copies every other char unchanged.
	    for (int i = 0; i < value.length(); i++ ) {
	        ch = value.charAt(i);
	        if (ch == '&') {
	        	sb.append("&amp;");
	        } else if (ch == '<') {
	        	sb.append("&lt;");
	        } else if (ch == '>') {
	        	sb.append("&gt;");
	        } else if (ch == '\"') {
	        	sb.append("&quot;");
	        } else if (ch == '\\') {
	        	sb.append("&#92;");
	        } else if (ch == '\'') {
	        	sb.append("&apos;");
	        } else {
	        	sb.append(ch);
	        }
	    }
	    return sb.toString();
	}	
	
	/**
	 * Gives a multi-line debugging view that prints the leg lists through their own toString and
	 * leaves out group, user and the public flag.
	 */
	public String toString() {
		String s = "PrismSpecification \n{\n";
		s += "   name: "+ name + "\n";
		s += "   pricing: " + pricingValue + "\n";
		s += "   color: " + this.colour + "\n";
		s += "   depthLevel: " + depthLevel + "\n";
		s += "   hotZoneSize: " + hotZoneSize + "\n";
		s += "   shadowOnFill " + shadowOnFill + "\n";
		s += "   illiquidManagement " + illiquidManagement + "\n";
		s += "   settlementUsed: " + settlementUsed + " \n"; 
		s += "   principalLegs: " + principalLegs + ",";
		s += "   shadowLegs: " + shadowLegs + " \n}";
		return s;
	}
	
	public boolean getShadowOnFill(){
		return shadowOnFill;
	}
	
	public void setShadowOnFill(boolean sof){
		shadowOnFill = sof;
	}

	public boolean getIlliquidManagement() {
		return illiquidManagement;
	}

	public void setIlliquidManagement(boolean illiquidManagement) {
		this.illiquidManagement = illiquidManagement;
	}
	
	public String getUser(){
		return user;
	}
	
	public void setUser(String user){
		this.user = user;
	}
	
	public boolean isPublic(){
		return publicPrism;
	}
	
	public void setPublic(boolean isPublic){
		publicPrism = isPublic;
	}
	
}
