/*
 * Serializable string form of a BEP specification, which createSpec turns into a BEPSpec for a
 * session. The params array gives the name, depth and tick size. Each row of legs is resolved to a
 * tradable through Utils4Tickets.findTradable and parsed into ratios and an implied flag, in row
 * order. Parsing happens on each createSpec call, so bad text only shows up then.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DOBepSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each row holds: 0 commodity, 1 period, 2 name, 3 volume ratio as int, 4 price ratio as
     * double, 5 uses-implied flag. For example, {c, p, n, "2", "0.5", "true"} gives volume 2,
     * price 0.5 and implied true.
     */
    public String[][]  legs; // Array of String[6].
    public String[]    params; //{BEP NAME, BEP DEPTH, TICK SIZE}

    private static class KoalaBEPSpec extends BEPSpec
    {
        public KoalaBEPSpec(String name, int depth, TickSize pricing, List<BEPLegSpec> legs)
        {
            this.name = name; // display name
            // Every spec built here is shown in red.
            this.color = Color.RED;
            this.depth = depth;
            this.pricing = pricing;
            this.legs = legs;
        }
    }

    /**
     * Non-static, so each instance is tied to the DOBepSpecification that created it.
     */
    public class KoalaLegSpecImpl extends BEPLegSpec
    {
        public KoalaLegSpecImpl(
                final Tradable tradable,
                final boolean  usesImplied,
                final double   ratio,
                final int      volume)
        {
            this.tradable = tradable;
            this.usesImplied = usesImplied;
            this.priceRatio = ratio;
            this.volumeRatio = volume;
        }

    }

    public BEPSpec createSpec(Session session) {
        // A non-integer depth makes Integer.parseInt throw NumberFormatException, and a tick size
        // with no match passes null as the pricing.
        return new KoalaBEPSpec(params[0], Integer.parseInt(params[1]),
                parseTickSize(), createLegs(session));
    }

    private List<BEPLegSpec> createLegs(Session session) {
        List<BEPLegSpec> ret = new ArrayList<BEPLegSpec>();
        for(String[] leg : legs){
            String commodity = leg[0];
            String period = leg[1];
            String name = leg[2];
            Tradable tradable = Utils4Tickets.findTradable(session,commodity,period,name);
            boolean   usesImplied =  parseUsesImplied(leg);
            double    priceRatio  = parsePriceRatio(leg);
            int       volumeRatio =   parseVolumeRatio(leg);

            KoalaLegSpecImpl ls = new KoalaLegSpecImpl(tradable,
                    usesImplied,priceRatio,  volumeRatio);
            ret.add(ls);
        }
        return ret;

    }

    public boolean parseUsesImplied(String[] leg) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // including null, yields false.
        return Boolean.parseBoolean(leg[5]);
    }

    public double parsePriceRatio(String[] leg) {
        return Double.parseDouble(leg[4]);
    }

    public int parseVolumeRatio(String[] leg) {
        return Integer.parseInt(leg[3]);
    }

    private BEPSpec.TickSize parseTickSize() {
        for(BEPSpec.TickSize sz : BEPSpec.TickSize.values()){
            // Matches on the enum constant's toString, so the text must match exactly, including
            // case.
            if(sz.toString().equals(params[2])) return sz;
        }
        return null;
    }
}
