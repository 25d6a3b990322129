package com.peltalor.api;

import java.awt.Color;
import java.util.List;

/**
 * A data class specifying the complete information set for a BEP.
 */
public abstract class BEPSpec {
	/**
	 * The Tick Size represents the tick size of the BEP.
	 */
	public static enum TickSize {
		defaultSize,
		overOne,
		overTen,
		overHundred,
		overThousand,
		overTenThousand;
		
		public String toString() {
			switch(this) {
					case defaultSize: return "Default";
					case overOne: return "1";
					case overTen: return "1/10";
					case overHundred: return "1/100";
					case overThousand: return "1/1000";
					case overTenThousand: return "1/10000";
			}
			// Reached only if a constant is added without a case above.
			return super.toString();
		}
	}
	
	protected Color color;
	protected int depth;
	protected String name;
	protected TickSize pricing;
	protected List<BEPLegSpec> legs;
	
	public static final int MIN_DEPTHLEVEL = 1;
	public static final int MAX_DEPTHLEVEL = 20;
	public static final int MIN_LEGS = 2;
	public static final int MAX_LEGS = 4;
	public static final int MAX_NAME_LENGTH = 50;
	
	/**
	 * The default BEP specification.
	 */
	public static final BEPSpec DEFAULT = new BEPSpec(){
		@Override
		public Color getColor() {
			return new Color(0, 64, 255);
		}
		@Override
		public int getDepth() {
			return 5;
		}
		@Override
		public String getName() {
			return "";
		}
		@Override
		public TickSize getPricing() {
			return TickSize.defaultSize;
		}
		@Override
		public List<BEPLegSpec> getLegsSpec() {
			return null;
		}
	};
	
	/**
	 * Returns the colour of the user defined grid view.
	 */
	public Color getColor() {return color;}

	/**
	 * Set the colour of user defined grid.
	 * @param color Default of (0,64,255)
	 */
	public void setColor(Color color) {
		// A null colour is ignored and leaves the previous colour in place.
		if(color != null) this.color = color;
	}

	/**
	 * Returns the number of depth levels displayed. (i.e. how many price rows).
	 * @return depth Default is 5
	 */
	public int getDepth() {return depth;}

	/**
	 * Set the number of depth levels (i.e. how many price rows) for the grid view.
	 * @param depth Way to specify the number of levels (or 'rows') of the grid in range [1,20]
	 */
	public void setDepth(int depth) {
		// Values outside 1 to 20 are dropped silently, with no exception.
		if(depth < MIN_DEPTHLEVEL || depth > MAX_DEPTHLEVEL) return;
		this.depth = depth;
	}

	/**
	 * The desired name of this BEP from within specification
	 * @return the name
	 */
	public String getName() {return name;}

	/**
	 * The desired tick size spread for this BEP from within specification.
	 * @return pricing DefaultSize, overOne, overTen, overHundred, overThousand and overTenThousand
	 */
	public TickSize getPricing() {return pricing;}

	/**
	 * Returns a list of BEPLegSpecs.
	 * @return legs Between two to four.
	 */
	public List<BEPLegSpec> getLegsSpec() {return legs;}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof BEPSpec)) return false;
		BEPSpec bepspec = (BEPSpec)obj;
		List<BEPLegSpec> ls = bepspec.getLegsSpec();
		List<BEPLegSpec> le = getLegsSpec();
		// Throws NullPointerException if either name or pricing is null. Colour and depth are not
		// part of equality.
		if(bepspec.getName().equals(getName()) &&
		bepspec.getPricing().equals(getPricing())) {
			// When either leg list is null, the specs are equal only if both lists are null.
			if(ls == null || le == null) return ls == le;
			if(ls.size() == le.size()) {
				final int size = ls.size();
				// Legs are compared in order, so the same legs in a different order are not equal.
				for(int x = 0; x < size; x++) {
					if(!ls.get(x).equals(le.get(x))) return false;
				}
			} else return false;
		} else return false;
		return true;
	}
}
