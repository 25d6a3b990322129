package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Frame to display the positions of a List of tradables.
 */
public class PositionFrame extends JWTWindowPane {

  private static final long serialVersionUID = -4990897243311389947L;

  public static final String HELP_ID = "Position";

  private static Logger logger = Logger.getLogger(PositionFrame.class);
  /**
   * 4K displays get a window twice the size in each dimension.
   */
  public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 800) : new Dimension(600, 400);

  private PositionPanel positionPanel;

  private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

  /**
   * Default constructor creates empty window, allowing tradables to be added as
   * required.
   */
  public PositionFrame() {
    // A failed setup is logged inside initWindow and not rethrown, so construction still succeeds.
    // If the panel itself failed to build, later tradable calls will find it null.
    initWindow();
  }

  /**
   * @see com.peltalor.generalgui.jwt.JWTWindowPane#isTradableRelevant2(com.peltalor.api.Tradable).
   */
  @Override
  protected boolean isTradableRelevant2(final Tradable tradable) {
    // This window never treats a tradable as relevant through this hook. Tradables are pushed in
    // through setTradables instead.
    return false;
  }

  /**
   * @see com.peltalor.generalgui.jwt.JWTWindowPane#init().
   */
  @Override
  protected void init() {
  }

  /**
   * Creates the position panel and adds it to the frame.
   */
  private void updateFrame() throws Exception {
    positionPanel = new PositionPanel();

    add(positionPanel);
  }

  /**
   * Sets up the content, size, icon, title and on-top state of the window.
   * 
   * @return true if the window was set up, false on error.
   */
  protected boolean initWindow() {

    try {
      updateFrame();
      applySize(WINDOW_SIZE);

      // The tool is looked up under the help id "Position", which must match a tool registered in
      // the toolbar model, or desc is null and setup aborts.
      ToolDescriptor desc = ToolBarModel.getInstance().findTool(HELP_ID);
      OverLayedIcon overlay = desc.getOverlayIcon();
      if (overlay != null) {
        setIcon2(overlay.getBaseIcon());
      }
      setTitle(desc.toString());
      // The "positionOnTop" general setting decides whether the window stays on top.
      setFrozen(generalSettings.isNamedFlag("positionOnTop"));
    } catch (Exception e) {
      logger.error("error", e);
      return false;
    }
    return true;
  }

  /**
   * Adds the tradable to the position frame.
   * 
   * @param tradable the tradable added.
   */
  public void addTradable(final Tradable tradable) {

    List<Tradable> tradables = new ArrayList<Tradable>();
    tradables.add(tradable);
    setTradables(tradables);
  }

  /**
   * Allows the list of tradables to be modified.
   * 
   * @param selectedTradables the list of tradables to apply to this components
   *          allowed tradables.
   */
  public void setTradables(final List<Tradable> selectedTradables) {

    // we need to convert the list here to a temporary list that collects the
    // immediate sub objects.
    final ArrayList<Tradable> extTradables = new ArrayList<Tradable>(selectedTradables);

    // Only the direct sub objects are added, not deeper levels. A tradable can appear twice if it
    // is also a sub object of another selected one.
    for (Tradable tradable : selectedTradables) {
      if (tradable.getSubObjects() != null) {
        extTradables.addAll((List<Tradable>) tradable.getSubObjects());
      }
    }

    positionPanel.applyTradableFilter(extTradables);
  }

  @Override
  public String getHelpId() {
    return HELP_ID;
  }

  @Override
  protected String getDefaultName() {
    return HELP_ID;
  }
}
