package com.peltalor.tools.options;

import com.peltalor.swingext.ImageLoader;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Global handle to options tool resource bundle
 */
public class OptionsResources {

  /**
   * Not instantiable.
   */
  private OptionsResources() {
  }

  /**
   * Action to add expiry strikes below the defined range
   */
  public static final String ADD_LOW = "ADD_LOW";

  /**
   * Action to add expiry strikes above the defined range
   */
  public static final String ADD_HIGH = "ADD_HIGH";

  /**
   * Action to remove expiry strikes below the defined range
   */
  public static final String REMOVE_LOW = "REMOVE_LOW";

  /**
   * Action to remove expiry strikes above the defined range
   */
  public static final String REMOVE_HIGH = "REMOVE_HIGH";

  /**
   * Default number of strikes below the selected strike when displaying options
   */
  public static final int DEFAULT_OPTIONS_BELOW_STRIKE = 2;

  /**
   * Default number of strikes above the selected strike when displaying options
   */
  public static final int DEFAULT_OPTIONS_ABOVE_STRIKE = 2;

  /**
   * Notification event property name for a name change
   */
  public static final String NAME_CHANGE_EVENT = "NAME_CHANGE_EVENT";

  /**
   * resource bundles
   */
  public static final String UI_RESOURCES = "com.peltalor.generalgui.ui.ui_resources";
  /**
   * This is only a bundle name. The bundle below is loaded from UI_RESOURCES alone.
   */
  public static final String COMPONENT_RESOURCES = "com.peltalor.generalgui.ui.comp.component_resources";

  /**
   * resource bundles
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle(UI_RESOURCES);

  /**
   * Resources for the selected element in boolean settings
   */
  public static final Icon SELECTED_ICON = ImageLoader.loadImageFromBundle(bundle, "TickIcon");

  /**
   * Resources for the not selected element in boolean settings
   */
  public static final Icon NOT_SELECTED_ICON = ImageLoader.loadImageFromBundle(bundle, "CrossIcon");

  /**
   * Icon for an open node
   */
  public static final Icon OPEN_ICON = ImageLoader.loadImageFromBundle(bundle, "OpenNode_image");

  /**
   * Icon for a closed node
   */
  public static final Icon CLOSE_ICON = ImageLoader.loadImageFromBundle(bundle, "CloseNode_image");
}
