/*
 * Builds a closed set of strategy type constants, each tying a numeric id, a display name, a leg
 * validator and a per-leg ratio array together. The static validators and ratio arrays are shared
 * by several constants. The resource bundle is loaded before any constant is built, because each
 * private constructor reads it to resolve the name. Callers can only obtain the prebuilt constants
 * and read their id, name and ratios.
 */
package com.peltalor.core.common.strategyval;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class StrategyType {
    
	/**
	 * One entry per leg: the sign sets the leg's side relative to the others and the magnitude
	 * sets its size, so the butterfly 1,-2,1 trades the middle leg at twice the outer legs' size
	 * on the opposite side.
	 */
	private static int[] CONDOR_RATIO = new int[]{1,-1,-1,1};
	private static int[] BUTTERFLY_RATIO = new int[]{1,-2,1};
	private static int[] BUYSELL_RATIO = new int[]{1,-1};
	private static int[] SELLBUY_RATIO = new int[]{-1,1};
	private static int[] BUYSELLSELL_RATIO = new int[]{1,-1,-1};
	private static int[] SELLBUYBUY_RATIO = new int[]{-1,1,1};
	private static int[] TWO_BUYS = new int[]{1,1};

	/**
	 * Validators are created once and reused: PUT_CALENDAR, for example, backs both
	 * PUT_BS_CALENDAR and PUT_SB_CALENDAR, which differ only in their ratios, 1,-1 versus -1,1.
	 */
	private static final OptionsStrategyValidator CALL_CALENDAR = new OptionsStrategyValidator(new int[]{0,0},true);
	private static final OptionsStrategyValidator PUT_CALENDAR = new OptionsStrategyValidator(new int[]{1,1},true);
	private static final OptionsStrategyValidator TWO_CALLS = new OptionsStrategyValidator(new int[]{0,0},false);
	private static final OptionsStrategyValidator TWO_CALLS_AND_A_PUT = new OptionsStrategyValidator(new int[]{0,0,1},false);
	private static final OptionsStrategyValidator TWO_PUTS = new OptionsStrategyValidator(new int[]{1,1},false);
	private static final OptionsStrategyValidator TWO_PUTS_AND_A_CALL = new OptionsStrategyValidator(new int[]{1,1,0},false);
	private static final FuturesStrategyLegValidator TWO_FUTURES = new FuturesStrategyLegValidator(2);
	private static final PromptsStrategyLegValidator TWO_PROMPTS = new PromptsStrategyLegValidator(2);
	private static final OptionsStrategyValidator THREE_CALLS = new OptionsStrategyValidator(new int[]{0,0,0},false);
	private static final OptionsStrategyValidator THREE_PUTS = new OptionsStrategyValidator(new int[]{1,1,1},false);
	private static final FuturesStrategyLegValidator THREE_FUTURES = new FuturesStrategyLegValidator(3);
	private static final OptionsStrategyValidator FOUR_CALLS = new OptionsStrategyValidator(new int[]{0,0,0,0},false);
	private static final OptionsStrategyValidator FOUR_PUTS = new OptionsStrategyValidator(new int[]{1,1,1,1},false);
	private static final FuturesStrategyLegValidator FOUR_FUTURES = new FuturesStrategyLegValidator(4);
	private static Logger logger = Logger.getLogger(StrategyType.class);
    // must be initialised before the constants below, whose constructors read it
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

    public static final StrategyType CALL_BUTTERFLY = new StrategyType(1, "CallButterfly", THREE_CALLS,BUTTERFLY_RATIO);
    public static final StrategyType PUT_BUTTERFLY = new StrategyType(2, "PutButterfly", THREE_PUTS,BUTTERFLY_RATIO);
    public static final StrategyType FUTURE_BUTTERFLY = new StrategyType(2, "Butterfly", THREE_FUTURES,BUTTERFLY_RATIO);
    public static final StrategyType PUT_BS_CALENDAR = new StrategyType(6, "", PUT_CALENDAR,BUYSELL_RATIO);
    public static final StrategyType CALL_BS_CALENDAR = new StrategyType(7, "", CALL_CALENDAR,BUYSELL_RATIO);
    public static final StrategyType FUTURE_CALENDAR = new StrategyType(8, "", TWO_FUTURES,BUYSELL_RATIO);
    public static final StrategyType FUTURE_CARRY = new StrategyType(107, "", TWO_PROMPTS,BUYSELL_RATIO);
    public static final StrategyType PUT_SB_CALENDAR = new StrategyType(98, "",PUT_CALENDAR, SELLBUY_RATIO);
    public static final StrategyType CALL_SB_CALENDAR = new StrategyType(99, "", CALL_CALENDAR, SELLBUY_RATIO);

    public static final StrategyType CALL_SPREAD = new StrategyType(9, "", TWO_CALLS, BUYSELL_RATIO);
    public static final StrategyType CALL_SPREAD_VS_PUT = new StrategyType(10, "", TWO_CALLS_AND_A_PUT, BUYSELLSELL_RATIO);
    /**
     * The covered variants wrap the same shared validator as their plain counterpart, such as
     * TWO_CALLS, which serves both CALL_SPREAD and CALL_SPREAD_VS_UL.
     */
    public static final StrategyType CALL_SPREAD_VS_PUT_VS_UL = new StrategyType(11, "",  new CoveredStrategyValidator(TWO_CALLS_AND_A_PUT), BUYSELLSELL_RATIO);
    public static final StrategyType CALL_SPREAD_VS_UL = new StrategyType(12, "", new CoveredStrategyValidator(TWO_CALLS), BUYSELL_RATIO);

    public static final StrategyType PUT_SPREAD = new StrategyType(29, "", TWO_PUTS, BUYSELL_RATIO);
    public static final StrategyType PUT_SPREAD_VS_CALL = new StrategyType(30, "", TWO_PUTS_AND_A_CALL, BUYSELLSELL_RATIO);
    public static final StrategyType PUT_SPREAD_VS_PUT_VS_UL = new StrategyType(31, "", new CoveredStrategyValidator(TWO_PUTS_AND_A_CALL), BUYSELLSELL_RATIO);
    public static final StrategyType PUT_SPREAD_VS_UL = new StrategyType(32, "", new CoveredStrategyValidator(TWO_PUTS), BUYSELL_RATIO);
    
    private static Map<Integer,StrategyType> strategyTypeMap = new HashMap<Integer,StrategyType>();
    
    private StrategyLegValidator validator;
	private int[] ratios;
    private int strategyTypeNumber;
    private String strategyName;
    
    /**
     * Resolves the display name by looking the key up in the bundle. If the lookup throws
     * MissingResourceException, the key itself is kept as the name, so a missing bundle entry does
     * not make construction fail.
     */
    private StrategyType(int strategyType, String bundleKey, StrategyLegValidator validator, int[] ratios){
        this.validator = validator;
        this.ratios = ratios;
        this.strategyTypeNumber = strategyType;
        try{
            strategyName = bundle.getString(bundleKey);
        }catch(MissingResourceException mre){
            strategyName = bundleKey;
        }
    }
    
    /*
     * returns an integer representing this strategy type. 
     */
    public int getTypeId() {
        return strategyTypeNumber;
    }
    
    /**
     * Holds either the bundle text or, when the bundle has no entry for the key, the raw key.
     */
    public String getDisplayName() {
        return strategyName;
    }

	/**
	 * Returns the stored array itself, which is shared with every constant built from the same
	 * ratio, so writing into it changes the ratios seen by all of them.
	 */
	public int[] getRatios() {
		return ratios;
	}

}
