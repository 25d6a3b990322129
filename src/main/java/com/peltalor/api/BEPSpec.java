/*
 * Describes a BEP strategy: its display color, book depth, name, tick-size pricing and an ordered
 * list of leg specs. `DEFAULT` supplies fixed values. `setDepth` ignores values outside 1 to 20,
 * and `setColor` ignores null. Equality looks at name, pricing and legs only.
 */
package com.peltalor.api;

import java.awt.Color;
import java.util.List;

public abstract class BEPSpec
{
    public static enum TickSize
    {
        defaultSize,
        overOne,
        overTen,
        overHundred,
        overThousand,
        overTenThousand;

        /**
         * Gives each size a label, such as "1/100" for `overHundred`. Any constant without a case
         * falls back to the enum name.
         */
        @Override
        public String toString()
        {
            switch (this)
            {
                case defaultSize:
                    return "Default";
                case overOne:
                    return "1";
                case overTen:
                    return "1/10";
                case overHundred:
                    return "1/100";
                case overThousand:
                    return "1/1000";
                case overTenThousand:
                    return "1/10000";
            }
            return super.toString();
        }
    }
    /**
     * Overrides every getter with constants, so calling `setColor` or `setDepth` on `DEFAULT` has
     * no visible effect. Its leg list is null.
     */
    public static final BEPSpec DEFAULT = new BEPSpec()
    {
        @Override
        public Color getColor()
        {
            return new Color(0,64,255);
        }
        @Override
        public int getDepth()
        {
            return 5;
        }
        @Override
        public String getName()
        {
            return "";
        }
        @Override
        public BEPSpec.TickSize getPricing()
        {
            return BEPSpec.TickSize.defaultSize;
        }
        @Override
        public List<BEPLegSpec> getLegsSpec()
        {
            return null;
        }
    };

    protected Color color;
    protected int depth;
    protected String name;
    protected TickSize pricing;
    protected List<BEPLegSpec> legs;

    /**
     * Of these bounds, only the depth range is applied inside this class, by `setDepth`.
     */
    public static final int MIN_DEPTHLEVEL = 1;
    public static final int MAX_DEPTHLEVEL = 20;
    public static final int MIN_LEGS = 2;
    public static final int MAX_LEGS = 4;
    public static final int MAX_NAME_LENGTH = 50;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
		if (color != null)
			this.color = color;
    }

    public int getDepth()
    {
        return depth;
    }

    public void setDepth(int depth)
    {
        // Out-of-range depths are dropped silently. For example, 0 or 21 leave the old depth in
        // place, while 1 and 20 are accepted.
        if (depth < MIN_DEPTHLEVEL || depth > MAX_DEPTHLEVEL)
            return;
        this.depth = depth;
    }

    public String getName()
    {
        return name;
    }

    public TickSize getPricing()
    {
        return pricing;
    }

    public List<BEPLegSpec> getLegsSpec()
    {
        return legs;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The same instance returns true, so a spec always equals itself.
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof BEPSpec))
            return false;
        
        BEPSpec bs = (BEPSpec)obj;
        List<BEPLegSpec> legs = getLegsSpec();        
        List<BEPLegSpec> objLeg = bs.getLegsSpec();        

        // Color and depth are never compared, so two specs that differ only in those are equal.
        if (!bs.getName().equals(getName()))
            return false;

        if (!bs.getPricing().equals(getPricing()))
            return false;

        // A null leg list equals only another null list. Otherwise the legs must match pairwise in
        // the same order.
        if (legs == null || objLeg == null)
            return legs == objLeg;
        
        if (legs.size()!=objLeg.size())
            return false;
        
        int size=legs.size();
        for (int i=0;i<size;i++)
        {
	        if (!legs.get(i).equals(objLeg.get(i)))
	        	return false;
        }

        return true;
    }
}
