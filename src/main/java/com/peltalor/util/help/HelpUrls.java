/*
 * Picks a help-set path from the JVM default locale and from whether Config reports the JTrader
 * variant. Chinese is split into simplified Chinese and other Chinese, and Japanese has its own
 * pair of sets. Every other language falls back to the default pair.
 */
package com.peltalor.util.help;

import com.peltalor.util.config.Config;

import java.util.Locale;

import org.apache.log4j.Logger;

public class HelpUrls {

    private static final String ZH = "zh";
    private static final String JA = "ja";

    /** Default Help files */
    private static final String DEFAULT_HELP_SET = "pta/pta-promark-help.hs";
    private static final String DEFAULT_JT_HELP_SET = "pta/pta-jtrader-help.hs";
    /** Help Files for zh_CN locale */
    private static final String ZH_CN_HELP_SET = "pta-zh_CN/pta-promark-zh_CN.hs";
    private static final String ZH_CN_JT_HELP_SET = "pta-zh_CN/pta-jtrader-zh_CN.hs";
    /** Help Files for zh locale */
    private static final String ZH_HELP_SET = "pta-zh/pta-promark-zh.hs";
    private static final String ZH_JT_HELP_SET = "pta-zh/pta-jtrader-zh.hs";    
    /** Help Files for ja locale */
    private static final String JA_HELP_SET = "pta-ja/pta-promark-ja.hs";
    private static final String JA_JT_HELP_SET = "pta-ja/pta-jtrader-ja.hs";
    private static final Logger logger = Logger.getLogger(HelpUrls.class);

    /**
     * Get path of help set according to active locale
     * @return path (relative to base help directory)
     */
  public static String getHelpSetPath() {
      // Each locale has two sets, and this flag chooses between them in every branch below.
      boolean jTrader = Config.isJTrader();
      Locale locale = Locale.getDefault();
     
      logger.info("HelpSet Locale :" + locale);
      
      // The language is compared ignoring case, and only the language is checked at this point;
      // country and variant come in only in the Chinese branch.
      if(Locale.getDefault().getLanguage().equalsIgnoreCase(ZH)) {
          
          // Locale.SIMPLIFIED_CHINESE is zh_CN, and equals needs country and variant to match
          // exactly. zh_CN gives the zh_CN set, while zh_TW falls through to the plain zh set.
          if(Locale.SIMPLIFIED_CHINESE.equals(locale)) { 

              return jTrader ? ZH_CN_JT_HELP_SET : ZH_CN_HELP_SET;
              
          } else {
              return jTrader ? ZH_JT_HELP_SET : ZH_HELP_SET;
          }
          
      } else if(Locale.getDefault().getLanguage().equalsIgnoreCase(JA)) {
          return jTrader ? JA_JT_HELP_SET : JA_HELP_SET;
      } 
      
      // Example: en_US with JTrader off returns pta/pta-promark-help.hs.
      return jTrader ? DEFAULT_JT_HELP_SET : DEFAULT_HELP_SET;
      
  }
}
