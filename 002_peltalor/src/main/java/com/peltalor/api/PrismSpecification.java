/*
 * Holds one prism specification: its name, group, owner and visibility, pricing value, hot zone
 * size, display colour, depth level, three boolean options, and two ordered lists of legs,
 * principal and shadow. The leg count is derived from the two list sizes rather than stored.
 * getXMLString writes the specification as an indented XML fragment using element names from
 * PrismConstants. It escapes text through encodeXMLvalue and embeds each leg's own XML inside a
 * principal or shadow wrapper. The getters return the leg lists directly, so changes made through
 * them alter the specification.
 */
package com.peltalor.api;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrismSpecification {

	private String name;
	private String group;
	private PricingValue pricingValue;
	/**
	 * Starts at 0 until set; no range check against the PrismConstants limits is made in this
	 * class.
	 */
	private int hotZoneSize;
	/**
	 * Starts as pure red; getXMLString reads its red, green and blue components without a null
	 * check, so the colour must be non-null before serialising.
	 */
	private Color colour = new Color(255, 0, 0);
	private int depthLevel;
	private boolean settlementUsed;
	private List<PrismStrategyLeg> principalLegs = new ArrayList<PrismStrategyLeg>();
	private List<PrismStrategyLeg> shadowLegs = new ArrayList<PrismStrategyLeg>();
	private boolean shadowOnFill = false;
	private boolean illiquidManagement = false;
	/**
	 * user, group and isPublic are held here but appear in neither getXMLString nor toString.
	 */
	private String user ;
	private boolean isPublic = true;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Counts legs in both lists; two principal legs and one shadow leg give 3, which is also the
	 * value written as numberOfLegs.
	 */
	public int getNumberOfLegs() {
		return (principalLegs.size() + shadowLegs.size());
	}

	public PricingValue getPricingValue() {
		return pricingValue;
	}

	public void setPricingValue(PricingValue pricingValue) {
		this.pricingValue = pricingValue;
	}

	/**
	 * Converts the label through PricingValue.findByLabel and stores whatever that returns.
	 */
	public void setPricingValue(String pricingStr) {
		this.setPricingValue(PricingValue.findByLabel(pricingStr));
	}

	public int getHotZoneSize() {
		return hotZoneSize;
	}

	public void setHotZoneSize(int hotZoneSize) {
		this.hotZoneSize = hotZoneSize;
	}

	public Color getColour() {
		return colour;
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}

	public int getDepthLevel() {
		return depthLevel;
	}

	public void setDepthLevel(int depthLevel) {
		this.depthLevel = depthLevel;
	}

	public boolean isSettlementUsed() {
		return settlementUsed;
	}

	public void setIsSettlementUsed(boolean settlementUsed) {
		this.settlementUsed = settlementUsed;
	}

	public List<PrismStrategyLeg> getShadowLegs() {
		return shadowLegs;
	}

	/**
	 * Duplicates are allowed; the same leg added twice counts twice in getNumberOfLegs and is
	 * serialised twice.
	 */
	public void addPrincipalLeg(PrismStrategyLeg leg) {
		principalLegs.add(leg);
	}

	/**
	 * List.remove(Object) removes only the first leg equal to the argument; if none matches, the
	 * list is left unchanged.
	 */
	public void removePrincipalLegs(PrismStrategyLeg leg) {
		if (principalLegs.contains(leg)) {
			principalLegs.remove(leg);
		}
	}

	public List<PrismStrategyLeg> getPrincipalLegs() {
		return principalLegs;
	}

	public void addShadowLeg(PrismStrategyLeg leg) {
		shadowLegs.add(leg);
	}

	public void removeShadowLeg(PrismStrategyLeg leg) {
		if (shadowLegs != null && shadowLegs.size() > 0) {
			if (shadowLegs.contains(leg)) {
				shadowLegs.remove(leg);
			}
		}
	}

	/**
	 * Elements come out in a fixed order: name, leg count, pricing value, hot zone, colour as
	 * attributes of an empty element, depth, the three flags, then all principal legs and then all
	 * shadow legs. Numbers and booleans become text through string concatenation before escaping.
	 */
	public String getXMLString() {
		String ret = "";
		ret += "\n\t<" + PrismConstants.XML_TAG_PRISMSPEC + ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_NAME + ">"
				+ encodeXMLvalue(name) + "</" + PrismConstants.XML_TAG_NAME
				+ ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_LEGS + ">"
				+ encodeXMLvalue("" + this.getNumberOfLegs()) + "</"
				+ PrismConstants.XML_TAG_LEGS + ">";
		// A null pricing value is written as the label "Default" rather than being omitted.
		if (pricingValue != null) {
			ret += "\n\t\t<" + PrismConstants.XML_TAG_PRICING_VALUE + ">"
					+ encodeXMLvalue(pricingValue.getLabel()) + "</"
					+ PrismConstants.XML_TAG_PRICING_VALUE + ">";
			} else{
				ret += "\n\t\t<" + PrismConstants.XML_TAG_PRICING_VALUE + ">"
				+ encodeXMLvalue("Default") + "</"
				+ PrismConstants.XML_TAG_PRICING_VALUE + ">";
			}
		ret += "\n\t\t<" + PrismConstants.XML_TAG_HOTZONE + ">"
				+ encodeXMLvalue("" + hotZoneSize) + "</"
				+ PrismConstants.XML_TAG_HOTZONE + ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_COLOR + " "
				+ PrismConstants.XML_TAG_RED + "=\"" + colour.getRed() + "\" "
				+ PrismConstants.XML_TAG_GREEN + "=\"" + colour.getGreen()
				+ "\" " + PrismConstants.XML_TAG_BLUE + "=\""
				+ colour.getBlue() + "\"/>";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_DEPTH + ">"
				+ encodeXMLvalue("" + depthLevel) + "</"
				+ PrismConstants.XML_TAG_DEPTH + ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_SETTLEMENT + ">"
				+ encodeXMLvalue("" + settlementUsed) + "</"
				+ PrismConstants.XML_TAG_SETTLEMENT + ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_SHADOW_ON_FILL + ">"
		+ encodeXMLvalue("" + shadowOnFill) + "</"
		+ PrismConstants.XML_TAG_SHADOW_ON_FILL + ">";
		ret += "\n\t\t<" + PrismConstants.XML_TAG_ILLIQUID_MANAGEMENT + ">"
		+ encodeXMLvalue("" + illiquidManagement) + "</"
		+ PrismConstants.XML_TAG_ILLIQUID_MANAGEMENT + ">";
		
		Iterator<PrismStrategyLeg> itr = principalLegs.iterator();
		while (itr.hasNext()) {
			ret += "\n\t\t<" + PrismConstants.XML_TAG_PRINCIPAL + ">";
			PrismStrategyLeg leg = itr.next();
			// The leg's XML is appended as it is, without passing through encodeXMLvalue, so any
			// escaping inside it is left to the leg.
			ret += leg.getXMLString();
			ret += "\n\t\t</" + PrismConstants.XML_TAG_PRINCIPAL + ">";
		}

		itr = shadowLegs.iterator();
		while (itr.hasNext()) {
			ret += "\n\t\t<" + PrismConstants.XML_TAG_SHADOW + ">";
			PrismStrategyLeg leg = itr.next();
			ret += leg.getXMLString();
			ret += "\n\t\t</" + PrismConstants.XML_TAG_SHADOW + ">";
		}
		ret += "\n\t</" + PrismConstants.XML_TAG_PRISMSPEC + ">";
		return ret;
	}

	/**
	 * A null value becomes the literal text "null", not an empty element. The scan that follows
	 * avoids creating a buffer when nothing needs escaping. A backslash is escaped as a numeric
	 * reference, for example a\b becomes a&#92;b.
	 */
	public static String encodeXMLvalue(String str) {
		if (str == null) {
			return "null";
		} else if (str.indexOf('&') == -1 && str.indexOf('<') == -1
				&& str.indexOf('>') == -1 && str.indexOf('"') == -1
				&& str.indexOf('\\') == -1 && str.indexOf('\'') == -1) {
			return str;
		} else {
			StringBuffer strBuffer = new StringBuffer();
			// Each special character becomes its entity, so "a<b & c" becomes "a&lt;b &amp; c";
			// all other characters are copied unchanged.
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (ch == '&') {
					strBuffer.append("&amp;");
				} else if (ch == '<') {
					strBuffer.append("&lt;");
				} else if (ch == '>') {
					strBuffer.append("&gt;");
				} else if (ch == '"') {
					strBuffer.append("&quot;");
				} else if (ch == '\\') {
					strBuffer.append("&#92;");
				} else if (ch == '\'') {
					strBuffer.append("&apos;");
				} else {
					strBuffer.append(ch);
				}
			}
			return strBuffer.toString();
		}
	}

	@Override
	public String toString() {
		// Text for logs and debugging; the leg lists print through List.toString, which uses each
		// leg's own toString.
		String ret = "PrismSpecification \n{\n";
		ret += "   name: " + name + "\n";
		ret += "   pricing: " + pricingValue + "\n";
		ret += "   color: " + colour + "\n";
		ret += "   depthLevel: " + depthLevel + "\n";
		ret += "   hotZoneSize: " + hotZoneSize + "\n";
		ret += "   shadowOnFill " + shadowOnFill+ "\n";
		ret += "   illiquidManagement " + illiquidManagement+ "\n";
		ret += "   settlementUsed: " + settlementUsed + " \n";
		ret += "   principalLegs: " + principalLegs + ",";
		ret += "   shadowLegs: " + shadowLegs + " \n";
		ret += "}";
		return ret;
	}

	public boolean getShadowOnFill() {
		return shadowOnFill;
	}

	public void setShadowOnFill(boolean shadowOnFill) {
		this.shadowOnFill = shadowOnFill;
	}

	public boolean getIlliquidManagement() {
		return illiquidManagement;
	}

	public void setIlliquidManagement(boolean illiquidManagement) {
		this.illiquidManagement = illiquidManagement;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	
	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

}
