package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

/**
 * This class is the place where the resources for the various elements that
 * collectively form the Position Tool can be found. These include the tool
 * button, window and settings screens.
 * 
 */
public class PositionTool extends AbstractTradingTool {

  /**
   * The Tools name
   */
  public static final String TOOL_NAME = "Position";

  /**
   * This reads the same resource bundle that PositionFrame uses.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  private static String POSITION = "PositionGroup";
  public static final GUIColor COLOR_POSITION_BG = new GUIColor(POSITION, "PositionBgColor", Color.white, "BgDescPos");
  public static final GUIColor COLOR_POSITION_ALT_BG = new GUIColor(POSITION, "PositionAltBgColor", GUIColors.COLOR_LIGHT_YELLOW, "AltBgDescPos");
  public static final GUIColor COLOR_POSITION_TOTAL_BG = new GUIColor(POSITION, "PositionTotalBgColor", Color.orange, "TotalBgDesc");
  public static final GUIColor COLOR_POSITION_FG = new GUIColor(POSITION, "PositionFgColor", Color.black, "FgDescPos");
  public static final GUIColor COLOR_POSITION_FILL_BG = new GUIColor(POSITION, "PositionFillsBgColor", Color.white,  "BgDescFills");
  public static final GUIColor COLOR_POSITION_FILL_ALT_BG = new GUIColor(POSITION, "PositionFillsAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "AltBgDescFill");
  public static final GUIColor COLOR_POSITION_FILL_FG = new GUIColor(POSITION, "PositionFillsFgColor", Color.black, "FgDescFill");

  // Whether the session allows the risk web report
  private boolean sessionEnabled = SessionContext.getSessionContext().getSession().isSecure();

  private static GUIColor[] colors = new GUIColor[] {
      COLOR_POSITION_BG, COLOR_POSITION_ALT_BG, COLOR_POSITION_TOTAL_BG, COLOR_POSITION_FG,
      COLOR_POSITION_FILL_BG, COLOR_POSITION_FILL_ALT_BG, COLOR_POSITION_FILL_FG };

  public final static String URL_DEFAULT_PREFIX = "http://";
  public final static String URL_DEFAULT_HTTPS_PREFIX = "https://";
  // Property Keys
  public final static String LOCAL_CURRENCY_ENABLED_KEY = "LOCAL_CURRENCY_ENABLED";
  public final static String RISK_WEB_REPORTS_URL = "RISK_WEB_REPORTS_URL";

  // Defaults
  public final static boolean DEFAULT_LOCAL_CURRENCY_ENABLED = false;

  // Property values
  private boolean localCurrencyEnabled = DEFAULT_LOCAL_CURRENCY_ENABLED;
  /**
   * The default is the bare prefix, which isRiskWebReportEnabled treats as no URL.
   */
  private String riskWebReportUrl = URL_DEFAULT_PREFIX;

  // Property Change
  public static final String LOCAL_CURRENCY_PROPERTY_CHANGE = "LOCAL_CURRENCY_PROPERTY_CHANGE";
  public static final String RISK_WEB_REPORT_PROPERTY_CHANGE = "RISK_WEB_REPORT_PROPERTY_CHANGE";

  /**
   * Creates the PositionTool.
   */
  public PositionTool() {
    super(false, true, false);
  }

  @Override
  public boolean isVisibleByDefault() {
    return true;
  }

  @Override
  public boolean isAvailable() {
    // The tool is hidden in JTrader sessions.
    return !SessionContext.getSessionContext().isJTrader();
  }

  @Override
  public boolean isMaximizable() {
    return isVisibleByDefault() && isAvailable();
  }

  @Override
  public boolean isEnabledForAccount() {
    return false;
  }

  @Override
  public String getWindowTitle() {
    return TOOL_NAME;
  }

  @Override
  public String getTooltip() {
    return bundle.getString("PositionTabTip");
  }

  @Override
  public AbstractButton createButton(DesktopController desktopController) {
    return new TradingToolButton(this, bundle, desktopController);
  }

  @Override
  public TradeInitiator[] getTradeInitiators() {
    // A null result means this tool offers no trade initiators.
    return null;
  }

  @Override
  public ManagedWindow createWindow() {
    PositionFrame frame = new PositionFrame();
    frame.setModal(true);
    return frame;
  }

  @Override
  public ManagedWindow createWindowForTradable(Tradable tradable) {
    PositionFrame frame = new PositionFrame();
    frame.addTradable(tradable);
    frame.setModal(true);
    return frame;
  }

  @Override
  public ManagedWindow createWindowForList(ArrayList tradables) {
    PositionFrame frame = new PositionFrame();
    frame.setTradables(tradables);
    frame.setModal(true);
    return frame;
  }

  @Override
  public GUIColor[] getColorPalette() {
    return colors;
  }

  /**
   * This tool has two screens, one for the colour and one for the general
   * settings.
   * 
   */
  private static ArrayList<SettingsScreen> settingsScreens;

  @Override
  public List<SettingsScreen> getSettingsScreens() {
    if (settingsScreens == null) {
      settingsScreens = new ArrayList<SettingsScreen>();
      settingsScreens.add(new ColorSettingsScreen(this));
      settingsScreens.add(new PositionsSettingsScreen(this));
    }
    return settingsScreens;
  }

  @Override
  public ManagedWindow createWindowForContext(TradingContext context) {
    return createWindow();
  }

  /**
   * @return Whether local currency option is enabled.
   */
  public boolean isLocalCurrencyEnabled() {
    return localCurrencyEnabled;
  }

  /**
   * Is a Valid Url Selected and does the session allow the risk web report.
   * 
   * @return true if enabled, false otherwise
   */
  public boolean isRiskWebReportEnabled() {
    boolean urlValid = !(riskWebReportUrl == null)
                       && riskWebReportUrl.trim().length() != 0
                       && !URL_DEFAULT_PREFIX.equalsIgnoreCase(riskWebReportUrl)
                       && !URL_DEFAULT_HTTPS_PREFIX.equalsIgnoreCase(riskWebReportUrl);
    return sessionEnabled && urlValid;
  }

  /**
   * Set whether the local currency option is enabled
   * @param localCurrencyEnabled the localCurrencyEnabled to set
   */
  public void setLocalCurrencyEnabled(boolean localCurrencyEnabled) {
    boolean oldValue = this.localCurrencyEnabled;
    this.localCurrencyEnabled = localCurrencyEnabled;

    if (changeSupport != null) {
      // The old value is passed in the old-value position and the new value in the new-value
      // position, so listeners receive them in that order.
      changeSupport.firePropertyChange(LOCAL_CURRENCY_PROPERTY_CHANGE, oldValue, localCurrencyEnabled);
    }
  }

  /**
   * @param riskWebReportUrl the riskWebReportUrl to set
   */
  public void setRiskWebReportUrl(String riskWebReportUrl) {

    String oldValue = this.riskWebReportUrl;
    this.riskWebReportUrl = riskWebReportUrl;

    if (changeSupport != null) {
      // The arguments are in the same order as the local currency event. Equal old and new
      // URLs fire no event.
      changeSupport.firePropertyChange(RISK_WEB_REPORT_PROPERTY_CHANGE, oldValue, riskWebReportUrl);
    }
  }

  /**
   *  @return Url
   */
  @Override
  public String getTabName() {
    return riskWebReportUrl;
  }

  /**
   * Saves the state of all attributes within the ToolUI object to the supplied
   * Preferences node. This allows the derived classes (actual ToolUI
   * implementations) to save any additional attributes not provided by the
   * abstract base class.
   * 
   * @param node Preferences node to save state to.
   * @throws BackingStoreException if storage cannot be accessed.
   */
  @Override
  public void saveState(Preferences node) throws BackingStoreException {
    super.saveState(node);
    node.put(PositionTool.LOCAL_CURRENCY_ENABLED_KEY, String.valueOf(localCurrencyEnabled));
    // String.valueOf stores a null URL as the text "null", which then reloads as a non-empty URL.
    node.put(PositionTool.RISK_WEB_REPORTS_URL, String.valueOf(riskWebReportUrl));
  }


  /**
   * Loads the attributes specific to the derived ToolUI object from the
   * supplied Preferences node.
   * 
   * @param node Preferences node to load state from.
   * @throws BackingStoreException if storage cannot be accessed.
   */
  @Override
  public void loadState(Preferences node) throws BackingStoreException {
    super.loadState(node);
    // Any stored value other than "true", in any case, loads as false.
    localCurrencyEnabled = node.get(LOCAL_CURRENCY_ENABLED_KEY, "false").equalsIgnoreCase("true");
    riskWebReportUrl = node.get(RISK_WEB_REPORTS_URL, URL_DEFAULT_PREFIX);
  }
}
