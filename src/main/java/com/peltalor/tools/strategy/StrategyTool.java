/*
 * Trading tool that owns one StrategyWindow kept in a static field; every window-creation entry
 * point ends in createWindow, which creates it once and then brings it forward. Tradable and list
 * requests replace the window's tradables. Context requests also copy the context's order handler
 * and align its account with the session. The tool also carries a confirm-dialog flag, persisted
 * in Preferences and edited through StrategySettingsScreen.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class StrategyTool extends AbstractTradingTool {

  public static final String NAME = "StrategyManager";

  /**
   * Preference key shared by saveState and loadState for confirmDialog.
   */
  private static final String SHOW_CONFIRM_DIALOG = "showConfirmDialog";

  private static final GUIColor COLOR_STRIKE_BG = new GUIColor(NAME,
      "StrategyStrikeFg", GUIColors.COLOR_LIGHT_GREEN, "StrikeBgColor");
  private static final GUIColor COLOR_STRIKE_FG = new GUIColor(NAME,
      "StrategyStrikeFg", Color.black, "StrikeFgColor");
  private static final GUIColor colors[] = new GUIColor[] { COLOR_STRIKE_BG,
      COLOR_STRIKE_FG };

  /**
   * Static, so every StrategyTool and caller shares the same window.
   */
  private static StrategyWindow theOnlyInstance;

  private boolean confirmDialog;

  private ArrayList<SettingsScreen> settingsScreens;

  public StrategyTool() {
    super(false, true, false);
  }

  /**
   * Only the first non-null window is kept; later calls, or calls after createWindow has made one,
   * are ignored.
   */
  public static void setTheOnlyInstance(StrategyWindow theOnlyInstance) {
    if (StrategyTool.theOnlyInstance == null)
      StrategyTool.theOnlyInstance = theOnlyInstance;
  }

  @Override
  public StrategyWindow createWindow() {

    // Created once; each call still refreshes, shows, unlocks, restores and focuses the same
    // window.
    if (theOnlyInstance == null)
      theOnlyInstance = new StrategyWindow();
    theOnlyInstance.updateFrame();
    theOnlyInstance.setVisible(true);
    theOnlyInstance.setLocked(false);
    theOnlyInstance.restore();
    theOnlyInstance.requestFocus();

    return theOnlyInstance;
  }

  @Override
  public StrategyWindow createWindowForTradable(Tradable aTradable) {
    // Raw one-element list; a null tradable is added as is.
    ArrayList list = new ArrayList();
    list.add(aTradable);
    return createWindowForList(list);
  }

  @Override
  public StrategyWindow createWindowForContext(TradingContext context) {
    // The single tradable and the collection are merged, so one present in both appears twice.
    ArrayList list = new ArrayList();

    if (context.getTradable() != null)
      list.add(context.getTradable());
    if (context.getTradables() != null)
      list.addAll(context.getTradables());

    StrategyWindow window = createWindowForList(list);
    // The handler is copied after the tradables are set. The session account is the data source
    // default for JTrader sessions, else the account group's selection. It replaces the copied
    // account only when both exist and differ: handler A with session B becomes B, while a null on
    // either side leaves the copy unchanged.
    if (context.getOrderHandler() != null) {
      window.getOrderHandler().copy(context.getOrderHandler());
      AbstractTradable2 handlerAccount = window.getOrderHandler()
          .getSelectedAccount();
      AbstractTradable2 sessionAccount;
      //select the selected leader / trader here..
      if (SessionContext.getSessionContext().isJTrader())
        sessionAccount = SessionContext.getSessionContext().getSession().getDataSource()
            .getDefaultAccount();
      else
        sessionAccount = SessionContext.getSessionContext()
            .getAccountGroupContext().getSelectedAccount();
      if (handlerAccount != null && sessionAccount != null && !handlerAccount.equals(sessionAccount))
        window.getOrderHandler().setSelectedAccount(sessionAccount);

    }
    return window;
  }

  @Override
  public StrategyWindow createWindowForList(ArrayList tradables) {
    // Reuses the single window, so the new list replaces whatever tradables it showed before.
    StrategyWindow window = createWindow();
    window.setTradables(tradables);
    return window;
  }

  @Override
  public boolean isEnabledForAccount() {
    return false;
  }

  @Override
  public TradeInitiator[] getTradeInitiators() {
    return StrategyClickInitiator.ALL;
  }

  @Override
  public GUIColor[] getColorPalette() {
    return colors;
  }

  @Override
  public boolean isVisibleByDefault() {
    // Visible by default only when the session reports feature 9.
    return SessionContext.getSessionContext().getSession().hasFeature(
        9);
  }

  @Override
  public String getWindowTitle() {
    return NAME;
  }

  @Override
  public String getTooltip() {
    return bundle.getString("StrategyManagerTabTip");
  }

  /**
   * Read by the settings panel's load and set by its commit.
   */
  public boolean getConfirmDialog() {
    return confirmDialog;
  }

  public void setConfirmDialog(boolean confirmDialog) {
    this.confirmDialog = confirmDialog;
  }

  @Override
  public List<SettingsScreen> getSettingsScreens() {
    // Built once and reused, so later calls return the same screens in the same order: initiators,
    // colors, then general.
    if (settingsScreens == null) {

      settingsScreens = new ArrayList<SettingsScreen>();
      settingsScreens.add(new TradeInitiatorSettingsScreen(this));
      settingsScreens.add(new ColorSettingsScreen(this));
      settingsScreens.add(new StrategySettingsScreen());
    }

    return settingsScreens;
  }

  @Override
  public void saveState(Preferences node) throws BackingStoreException {
    super.saveState(node);
    // The superclass state is written first, then the flag under SHOW_CONFIRM_DIALOG.
    node.putBoolean(SHOW_CONFIRM_DIALOG, confirmDialog);
  }

  @Override
  public void loadState(Preferences node) throws BackingStoreException {
    super.loadState(node);
    // Defaults to true when no value was saved, matching the settings panel's reset.
    confirmDialog = node.getBoolean(SHOW_CONFIRM_DIALOG, true);
  }

}
