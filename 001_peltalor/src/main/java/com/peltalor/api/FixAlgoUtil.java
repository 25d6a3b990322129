package com.peltalor.api;

import java.util.List;

/**
 * Helpers for FIX algo order parameters: tag lookup, deciding whether a value is sent, and
 * converting slice times between "mm:ss" text and seconds.
 */
public class FixAlgoUtil {
    
    // SHARED CONSTANTS
    public static final int MAX_SLICE_TIME_TO_MARKET = 300;
    public static final int MAX_PERCENT_VALUE = 100;
    public static final int MAX_PEG_OFFSET_OVERRIDE = 20;
    public static final String SLICE_OPTION = "OVERRIDE";
    public static final String THRESHOLD_MAX_QTY_OPTION = "MAX_QTY";
    /**
     * An empty selection means no threshold type is chosen; isThresholdEnabled depends on this
     * value.
     */
    public static final String THRESHOLD_EMPTY_OPTION = "";
    
    public enum FixTagID {
        
        VOLUME,
        START_TIME,
        END_TIME,
        THRESHOLD_TYPE,
        THRESHOLD_VALUE,
        CONVERT_SLICE_TIME_TO_MARKET_OPTION,
        SLICE_TIME_TO_MARKET,
        PEG_OFFSET_OVERRIDE;
        
        /**
         * Returns the FIX tag number as text, so it can be compared with AlgoTag.getTag().
         */
        public String tagID(){
            switch (this) {
                case VOLUME:
                    return "38";
                case START_TIME:
                    return "6062";
                case END_TIME:
                    return "6063";
                case THRESHOLD_TYPE:
                    return "6273";
                case THRESHOLD_VALUE:
                    return "6274";
                case CONVERT_SLICE_TIME_TO_MARKET_OPTION:
                    return "6275";
                case SLICE_TIME_TO_MARKET:
                    return "6283";
                case PEG_OFFSET_OVERRIDE:
                    return "6271";
            }
            // Only reached if a constant is added without a case; it then yields the constant's
            // name rather than a tag number.
            return super.toString();
        }
    }
    
    /**
     * This method is used to determine if the AlgoValue should be sent.
     * The convert slice time to market option and threshold type are not sent when empty;
     * the peg offset override, slice time to market and threshold value are not sent when 0.
     */
    public static boolean shouldAlgoValueSend(AlgoValue value) {
        boolean shouldAlgoValueSend = true;
        
        // Matching is by tag number text, so a tag whose number is not listed here is always sent.
        String tagValue = value.getTag().getTag();
        Object algoValue = value.getValue();
        
        if (tagValue.equals(FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID())
                || tagValue.equals(FixTagID.THRESHOLD_TYPE.tagID())) {
            // toString on the value means a null value throws here.
            if ("".equals(algoValue.toString())) {
                shouldAlgoValueSend = false;
            }
        }
        else if((tagValue.equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID())
                    || tagValue.equals(FixTagID.SLICE_TIME_TO_MARKET.tagID())
                    || tagValue.equals(FixTagID.THRESHOLD_VALUE.tagID())) 
                && (Integer)algoValue == 0){

            shouldAlgoValueSend= false;
        }
        
        return shouldAlgoValueSend;
        
    }
    
    /**
     * This method is used to get the formatted string for the duration of the SliceToMarket i.e.
     * for 67 seconds it would return 01:07
     */
    public static String getFormattedValue(int value){
        int minuteValue = 0;
        int secondValue = 0;
        
        // Clamps into 0..300 before formatting, so the result is never above "05:00".
        if(value < 0){
            value = 0;
        }else if (value > MAX_SLICE_TIME_TO_MARKET){
            value = MAX_SLICE_TIME_TO_MARKET;
        }
        
        minuteValue = value/60;
        secondValue = value%60;
        String zeroValue = "";
        if(secondValue < 10){
            zeroValue = "0";
        }
        // The leading "0" assumes one minute digit, which holds because minutes never exceed 5;
        // for example 300 gives "05:00".
        return "0"+minuteValue+":"+zeroValue+secondValue;
    }
    
    /**
     * This method gets the string value in the field and determines the numeric value in seconds it represents.
     * i.e. for 01:07 it would return 67
     */
    public static int getTotalValue(String text){
        
        // Text without ":" yields one element, so values[1] throws and the seconds fall back to 0;
        // "3" gives 180.
        String[] values = text.split(":");
        
        int totalValue = 0;
        if(values != null && values.length > 0){
            int minutes;
            try{
                minutes = Integer.valueOf(values[0]);            
                
                // Minutes are clamped to 0..5 and seconds to 0..59; text that fails to parse
                // counts as 0.
                if(minutes > 5){
                    minutes = 5;
                }else if(minutes < 0){
                    minutes = 0;
                }
            }catch (Exception e) {
                minutes = 0;
            }
            
            int seconds;
            try{
                seconds = Integer.valueOf(values[1]);
                
                if (seconds > 59){
                    seconds = 59;
                }else if(seconds < 0){
                    seconds = 0;
                }
            }catch (Exception e) {
                seconds = 0;
            }
            
            
            totalValue = minutes*60+seconds;
            
            // "05:59" would give 359, so the total is capped again at 300.
            if(totalValue > MAX_SLICE_TIME_TO_MARKET){
                totalValue = MAX_SLICE_TIME_TO_MARKET;
            }
        }
        
        return totalValue;
    }
    
    /**
     * Gets the algo tag from a lists of algo tags for the tag ID specified
     */
    public static AlgoTag giveAlgoTag(List<AlgoTag> algoTags, String tag){
        // Returns the first tag with a matching number, or null when none matches; a null list
        // throws.
        for (AlgoTag algoTag : algoTags) {
            if(algoTag.getTag().equals(tag)){
                return algoTag;
            }
        }
        return null;
    }
    
    public static boolean isSliceEnabled(String selectedType){
        
        boolean isSliceEnabled = false;
        if(SLICE_OPTION.equals(selectedType)){
            isSliceEnabled = true;
        }
        
        return isSliceEnabled;
    }
    
    public static boolean isThresholdEnabled(String selectedType){
        
        boolean isThresholdEnabled = false;
        // Any selection other than the empty option, including null, enables the threshold.
        if(!THRESHOLD_EMPTY_OPTION.equals(selectedType)){
            isThresholdEnabled = true;
        }
        
        return isThresholdEnabled;
    }
    
}
