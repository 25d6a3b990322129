/*
 * Builds the application's main launcher frame: a fixed-size window whose bottom toolbar holds a
 * link status panel, Links and Tools popup menus and window-management buttons, and whose tiled
 * background panel holds the desktop list and the About, Settings and Exit buttons. Menu items are
 * labelled with localized titles, and their listener resolves a label first through the link alias
 * map and then through the title-to-tool-name map, opening tools from ToolBarModel on the active
 * desktop or otherwise passing the command to the Windows URL handler. Shown windows get a close
 * listener that, together with desktop activation events, keeps the tile and minimize buttons in
 * step with how many windows exist. Callers must invoke addActionListener after construction to
 * wire Exit, Save and the error report item.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Session;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopListEvent;
import com.peltalor.swingext.desktop.DesktopListListener;
import com.peltalor.swingext.desktop.DesktopView;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class JTraderAppFrame extends JFrame
{
  
  private static final long serialVersionUID = -6322437072154293793L;

  /**
   * Supplies the tile icons, which are looked up here rather than in the general UI bundle used
   * for all the labels.
   */
  private static final ResourceBundle desktopBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");

  private static final ResourceBundle resBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
 
  /**
   * Run time configuration parameter holding the comma separated entries
   * of the Links menu.
   */
  protected static final String PARAM_LINKS = "links";
  
  /**
   * Name of the run-time parameter read by readBooleanParam in buildLinksMenu; when it reads true,
   * the vendor entry is left out of the Links menu.
   */
  protected static final String PARAM_DISABLE_PATS_LINK = "disable-pats-link";
  /**
   * Default for that parameter, so the vendor entry is shown when the parameter is absent or is
   * neither true nor false.
   */
  protected static final boolean DISABLE_PATS_LINK = false;

  private static final ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
  
  private static final String VERSION_STRING = systemBundle.getString("com.peltalor.generalgui.system.version");
  
  private static final String BUILD_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildnumber");
  
  public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
  
  /**
   * The frame is built not resizable, so this fixed size must already fit a scaled 4K display;
   * there it is roughly twice the normal 635 by 135.
   */
  public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 270) : new Dimension(635, 135);

  private final JtraderFrameButtonListener buttonListener = new JtraderFrameButtonListener();
  private final JtraderFrameMenuMouseListener menuMouseListener = new JtraderFrameMenuMouseListener();
  private final JtraderFrameMenuItemListener menuItemListener = new JtraderFrameMenuItemListener();

  /**
   * Shared desktop controller; getDesktop, showWindow and the desktop view built in buildLayout
   * all work through this one instance.
   */
  private DesktopController desktopController = DesktopController.getInstanceWithDefaults();
  
  /**
   * Captured once at construction; the feature checks that decide which Tools items appear use
   * this session.
   */
  private Session session = SessionContext.getSessionContext().getSession();

  /** Tool bar along the bottom of the frame */
  private JToolBar toolBar = null;

  /** Links menu */
  private JPopupMenu linksMenu = null;
  
  /**
   * Popup filled in buildLayout with tool entries, a separator and an options submenu; shown by
   * the mouse listener when the Tools button is pressed.
   */
  private JPopupMenu toolsMenu = null;

  /** Links alias to name mapping */
  private Map<String, String> linkAliases = null;


  /**
   * The window-management buttons are fields because the button listener identifies the pressed
   * button by comparing event sources with them.
   */
  private JButton linksButton;
  private JButton toolsButton;
  private JButton newWindowButton;
  private JButton tileHorizontalButton;
  private JButton tileVerticalButton;
  private JButton minimizeAllButton;
  private JButton aboutButton;
  private JButton settingsButton;
  private JButton exitButton;
 
  /**
   * Built in buildLayout but given listeners only by addActionListener, so it does nothing until
   * that is called.
   */
  private JMenuItem errorReportItem = null;
  
 
  private JMenuItem saveItem = null;
  
  /**
   * Maps each localized menu title to the tool name that ToolBarModel.findTool expects. A menu
   * item's action command defaults to its label, so this map turns a clicked label into a tool.
   */
  private final Map<String,String> windowNames = new HashMap<String,String>();
  
  private final String chartsTitle = resBundle.getString("ChartsTitle");
  private final String messageWindowTitle = resBundle.getString("MessageWindowTitle");
  private final String listTickerTitle = resBundle.getString("ListTickerTitle");
  private final String scrollTickerTitle = resBundle.getString("ScrollTickerTitle");
  private final String strategyManagerTitle = resBundle.getString("StrategyManagerTabTitle");
  private final String selectorTitle = resBundle.getString("JTrader_Selector");
  private final String bulkOrderTitle = resBundle.getString("BulkOrderTabTitle");
  private final String fillMessagesTitle = resBundle.getString("FillMessages");
  private final String webServerTitle = resBundle.getString("WebServerTabTitle");
  private final String prismTemplateManagerTitle = resBundle.getString("PrismTemplateManagerTabTitle");
  private final String prismMonitorTitle = resBundle.getString("PrismMonitorTabTitle");
  private final String bepTemplateManagerTitle = resBundle.getString("BEPTemplateManager_short");
  /**
   * Not in windowNames; the item listener checks this title separately and launches reports
   * instead of opening a window.
   */
  private final String webReportsTitle = resBundle.getString("WebReportsTabTitle");
  
  private final String saveMenuItemTitle = resBundle.getString("SaveMenuItem");
  private final String minimizeAllTitle = resBundle.getString("MinimizeAll");
  private final String restoreAllTitle = resBundle.getString("RestoreAll");
  private final String errorReportTitle = resBundle.getString("ErrorReportMenuItem");

  // Re-evaluates the window buttons whenever a managed window closes.
  private WindowAdapter windowCloseListener = 
		   new WindowAdapter()
		   {
		     @Override
		     public void windowClosed(WindowEvent e)
		     {
		       // The threshold here is more than one counted window, unlike the activation
		       // handler, which enables at more than zero.
		       setWindowButtonsEnabled(getDesktop().getWindowCount() > 1);
		     }
		   };
 
  
  

  public JTraderAppFrame()
  {
    // Fixed size and icon are set before buildLayout so the content is laid out once at the final
    // size.
    setResizable(false);
    setSize(WINDOW_SIZE);
    // Must run before buildLayout: the menu item listener relies on the map, and the titles it
    // uses are initialized in their field declarations.
    initWindowNames();
    setIconImage(Branding.getIconImage().getImage());
    buildLayout();
  }
  
  /**
   * Fills windowNames; a title added here also needs a matching menu item in buildLayout and a
   * tool of that name in ToolBarModel.
   */
  private void initWindowNames()
  {
    windowNames.put(chartsTitle, "Charts");
    windowNames.put(messageWindowTitle, "Message");
    windowNames.put(listTickerTitle, "ListTicker");
    windowNames.put(scrollTickerTitle, "ScrollTicker");
    windowNames.put(strategyManagerTitle, "StrategyManager");
    windowNames.put(selectorTitle, "Selector");
    windowNames.put(bulkOrderTitle, "BulkOrder");
    windowNames.put(fillMessagesTitle, "Fills");
    windowNames.put(webServerTitle, "WebServer");
    windowNames.put(prismTemplateManagerTitle, "PrismTemplateManager");
    windowNames.put(prismMonitorTitle, "PrismMonitor");
    windowNames.put(bepTemplateManagerTitle, "BEPTemplateManager");
  }
  
  private void buildLayout()
  {
    // ---------------------------------------------------------------
    // Build the menu, toolbar, and supporting buttons
    toolBar = new JToolBar();
    // Fixed and transparent so the toolbar stays docked at the bottom and the frame background
    // shows through.
    toolBar.setFloatable(false);
    toolBar.setOpaque(false);
    
    linksMenu = new JPopupMenu();
    toolsMenu = new JPopupMenu();

    // Must exist before buildLinksMenu runs, since that method stores every configured link in it.
    linkAliases = new HashMap<String, String>();

    linksButton = new JButton(resBundle.getString("Links"));
    linksButton.setIcon(ImageLoader.loadImageFromBundle(resBundle, "Popdown_image"));
    buildLinksMenu();
    // The Links and Tools buttons open their popups through a mouse listener on press rather than
    // through an action listener.
    linksButton.addMouseListener(menuMouseListener);
    linksButton.setBorderPainted(false);
   
    toolsButton = new JButton(resBundle.getString("Tools"));
    toolsButton.setIcon(ImageLoader.loadImageFromBundle(resBundle, "Popdown_image"));
    toolsButton.addMouseListener(menuMouseListener);
    toolsButton.setBorderPainted(false);
   
    // Numbered session features decide which Tools entries appear or are enabled; entries behind
    // feature 4 are left out entirely rather than disabled.
    final boolean enterpriseOnly = session.hasFeature(4);
    
    if (enterpriseOnly)
    {
      JMenuItem bep = new JMenuItem(bepTemplateManagerTitle);
      toolsMenu.add(bep);
      bep.addActionListener(menuItemListener);
    }

    JMenuItem bom = new JMenuItem(bulkOrderTitle);
    // Bulk orders, the two tickers and the strategy manager stay in the menu but are greyed out
    // when their feature is missing.
    bom.setEnabled(session.hasFeature(33));
    toolsMenu.add(bom);
    bom.addActionListener(menuItemListener);
       
    
    JMenuItem charts = new JMenuItem(chartsTitle);
    toolsMenu.add(charts);
    // The Charts entry is enabled only when a registered "Charts" tool is visible by default.
    charts.setEnabled(isWindowVisible("Charts"));
    charts.addActionListener(menuItemListener);

    if (session.hasFeature(27))
    {
      JMenuItem webServer = new JMenuItem(webServerTitle);
      toolsMenu.add(webServer);
      webServer.addActionListener(menuItemListener);
    }
    
    JMenuItem fills = new JMenuItem(fillMessagesTitle);
    toolsMenu.add(fills);
    fills.addActionListener(menuItemListener);

    JMenuItem listTicker = new JMenuItem(listTickerTitle);
    listTicker.setEnabled(session.hasFeature(30));
    toolsMenu.add(listTicker);
    listTicker.addActionListener(menuItemListener);
    
    JMenuItem messages = new JMenuItem(messageWindowTitle);
    toolsMenu.add(messages);
    messages.addActionListener(menuItemListener);

    if (enterpriseOnly)
    {
      JMenuItem prismMonitor = new JMenuItem(prismMonitorTitle);
      toolsMenu.add(prismMonitor);
      prismMonitor.addActionListener(menuItemListener);
  
      JMenuItem prismTm = new JMenuItem(prismTemplateManagerTitle);
      toolsMenu.add(prismTm);
      prismTm.addActionListener(menuItemListener);
    }

    JMenuItem scrollTicker = new JMenuItem(scrollTickerTitle);
    scrollTicker.setEnabled(session.hasFeature(30));
    toolsMenu.add(scrollTicker);
    scrollTicker.addActionListener(menuItemListener);

    JMenuItem selector = new JMenuItem(selectorTitle);
    toolsMenu.add(selector);
    selector.addActionListener(menuItemListener);

    JMenuItem strategyMgr = new JMenuItem(strategyManagerTitle);
    strategyMgr.setEnabled(session.hasFeature(9));
    toolsMenu.add(strategyMgr);
    strategyMgr.addActionListener(menuItemListener);

    // The web reports entry is added only while this constant is true, and when added it is
    // enabled only for a secure session.
    if (DISABLE_PATS_LINK)
    {
      JMenuItem webReports = new JMenuItem(webReportsTitle);
      webReports.setEnabled(session.isSecure());
      toolsMenu.add(webReports);
      webReports.addActionListener(menuItemListener);
    }
    
    
    toolsMenu.addSeparator();
    
    
    saveItem = new JMenuItem(saveMenuItemTitle);
    // Explicit action commands let an outside listener from addActionListener tell Save and the
    // error report apart without comparing localized labels.
    saveItem.setActionCommand("C_SAVE");
    
    errorReportItem = new JMenuItem(errorReportTitle);
    errorReportItem.setActionCommand("C_ERROR_REPORT");
    
    // Options submenu from the desktop controller, extended with Save and the error report and
    // appended last to the Tools menu.
    JMenu toolsOptions = desktopController.createOptionsMenu(true);
    toolsOptions.add(saveItem);
    toolsOptions.add(errorReportItem);

    toolsMenu.add(toolsOptions);

    

    newWindowButton = new JButton(resBundle.getString("NewWindowTool"));
    newWindowButton.setIcon(ImageLoader.loadImageFromBundle(resBundle, "JTNewWindow"));
    newWindowButton.addActionListener(buttonListener);
    newWindowButton.setBorderPainted(false);

    tileHorizontalButton = new JButton(resBundle.getString("TileHorizontal"));
    tileHorizontalButton.setIcon(ImageLoader.loadImageFromBundle(desktopBundle, "HTile_image"));
    tileHorizontalButton.addActionListener(buttonListener);
    tileHorizontalButton.setBorderPainted(false);
    // The tile and minimize buttons start disabled; showWindow and the desktop listeners enable
    // them once a window exists.
    tileHorizontalButton.setEnabled(false);

    tileVerticalButton = new JButton(resBundle.getString("TileVertical"));
    tileVerticalButton.setIcon(ImageLoader.loadImageFromBundle(desktopBundle, "VTile_image"));
    tileVerticalButton.addActionListener(buttonListener);
    tileVerticalButton.setBorderPainted(false);
    tileVerticalButton.setEnabled(false);

    minimizeAllButton = new JButton(minimizeAllTitle);
    minimizeAllButton.addActionListener(buttonListener);
    minimizeAllButton.setBorderPainted(false);
    minimizeAllButton.setEnabled(false);

    // Placed first on the toolbar, showing the session's host and price feed link states under
    // localized captions.
    LinkStatusPanel statusPanel = 
    	new LinkStatusPanel(session, 
    			resBundle.getString("Host"), resBundle.getString("PriceFeed"));
    statusPanel.setBorder(new EmptyBorder(0,10,0,5));
    toolBar.add(statusPanel);

    toolBar.add(linksButton);
    
    toolBar.add(toolsButton);
    toolBar.add(newWindowButton);
    toolBar.add(tileHorizontalButton);
    toolBar.add(tileVerticalButton);
    toolBar.add(minimizeAllButton);

    // Build the About, Settings, and Exit button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    // Stacks About, Settings and Exit in one column at the right side of the background panel.
    buttonPanel.setLayout(new GridLayout(3, 1, 1, 1));

    aboutButton = new JButton(resBundle.getString("About"),
    		                      ImageLoader.loadImageFromBundle(resBundle, "JTSMQuest"));
    aboutButton.setMargin(new Insets(1, 1, 1, 1));
    aboutButton.addActionListener(buttonListener);

    settingsButton = new JButton(resBundle.getString("Settings"),
    		                         ImageLoader.loadImageFromBundle(resBundle, "JTSettings"));
    settingsButton.setMargin(new Insets(1, 1, 1, 1));
    settingsButton.addActionListener(buttonListener);

    exitButton = new JButton(resBundle.getString("Exit"));
    // Exit gets no listener from this class; its command is meant for the listeners added later
    // through addActionListener.
    exitButton.setActionCommand("C_EXIT");
    exitButton.setMargin(new Insets(1, 1, 1, 1));


    buttonPanel.add(aboutButton);
    buttonPanel.add(settingsButton);
    buttonPanel.add(exitButton);
    buttonPanel.setBorder(new EmptyBorder(5,2,1,2));

    // Set the title of the frame
    String title = Branding.getProductName()+"  "+VERSION_STRING+"  "+BUILD_STRING; 
    // In demo mode the title gets " [DEMO] " after product name, version and build, which are
    // separated by two spaces.
    if (DemoContext.INSTANCE.isDemo())
    {
      title += " [DEMO] ";        
    }
    this.setTitle(title);
    
    // Create the background image panel
    final JPanelWithBackground panelWithBg = new JPanelWithBackground(Branding.getBackgroundImage().getImage(), this);
    HelpManager helpManager = SessionContext.getSessionContext().getHelpHandler();
    if (helpManager != null)
    {
    	// Registers the background panel under its help id, PTAMainScreen; skipped when the
    	// session context has no help handler.
    	helpManager.enableComponentHelp(panelWithBg, panelWithBg.getHelpId());
    }
    panelWithBg.setBorder(new EmptyBorder(2,12,8,2));
    panelWithBg.setLayout(new BorderLayout(5, 5));  

    // Get the text image and add it to the background image panel
    JLabel textImage = new JLabel(Branding.getBackgroundTextImage());
    textImage.setOpaque(false);
    
    panelWithBg.add(textImage, BorderLayout.WEST);
    
    DesktopView desktopView = DesktopView.create(desktopController);
    // The button listener also receives desktop controller actions, which is how CreateNewWindow
    // and CloseNewWindow commands reach it.
    desktopController.addActionListener(buttonListener);
    desktopController.addStateListener(new DesktopListListener()
    {
      @Override
    	public void stateChanged(DesktopListEvent evt)
      {
        switch (evt.getType())
        {
          // a desktop was selected
          case DesktopListEvent.DESKTOP_ACTIVATED:
            // Activation with no desktop is ignored; otherwise listeners are moved onto the newly
            // active desktop's windows and the buttons enabled if it holds any window.
            if (evt.getDesktop() != null)
            {
            	reattachWindowListeners();
              setWindowButtonsEnabled(getDesktop().getWindowCount() > 0);
            }
            break;

          default:
          	break;
        }
      }

    });
    
    desktopView.setBorder(new EmptyBorder(0, 80, 0, 15));
    desktopView.setOpaque(false);
    desktopView.setForeground(Branding.getMainScreenForeground());
    desktopView.setSelectionBackground(Color.yellow);
    desktopView.setSelectionForeground(Color.black);
    desktopView.setVisible(true);
    panelWithBg.add(desktopView, BorderLayout.CENTER);
    
    //--------------------------------------------------------------
    // Add the About, Settings, and Exit button panel
    panelWithBg.add(buttonPanel, BorderLayout.EAST);
    
    // Assemble the frame content
    this.getContentPane().add(toolBar, BorderLayout.SOUTH);
    // Toolbar goes to the south edge and the background panel fills the rest of the content pane.
    this.getContentPane().add(panelWithBg, BorderLayout.CENTER); 
    
    // Revalidates and repaints only after the constructor returns and earlier queued events run,
    // so the assembled panel is laid out and drawn together.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
    	public void run()
      {
      	panelWithBg.revalidate();
      	panelWithBg.repaint();
      	repaint();
      }
    });
  }
  
  
  /**
   * Builds the Links popup from run-time parameters: an optional vendor entry, then one item per
   * entry in the comma-separated links parameter.
   */
  private void buildLinksMenu()
  {
    // Build the Links popup menu items
    if (!readBooleanParam(PARAM_DISABLE_PATS_LINK, DISABLE_PATS_LINK))
    {
      // Build the vendor site popup menu item
      JMenuItem patsLink = new JMenuItem("Acme Trading");
      // Its action command is set directly, so the item listener finds it in neither map and
      // passes it straight to the URL handler.
      patsLink.setActionCommand("http://www.acmetrading.example");
      patsLink.addActionListener(menuItemListener);
      linksMenu.add(patsLink);
    }

    // Get the optional configured links if present
    String linkParam = JnlpAwareProperties.getProperty(PARAM_LINKS);

    // With no links parameter the menu holds at most the vendor entry.
    if (linkParam != null)
    {
      // Split up the comma delimited links list
      String[] links = linkParam.split(",");

      // Process each link
      for (String link : links)
      {
        // Each entry is either a plain target or alias:target; splitting with a limit of 2 means
        // "A:b:c" gives the label "A" and the target "b:c".
        String linkName = "";

        // Look for the alias mapping delimiter
        String[] aliasParts = link.split(":", 2);

        // If the link name has an alias...
        if (aliasParts.length == 2)
        {
          String linkAlias = aliasParts[0];

          linkName = aliasParts[0];

          // The label is the map key; when clicked, the item listener replaces the label with this
          // target before acting on it.
          linkAliases.put(linkAlias, aliasParts[1]);
        }
        else
        {
          linkName = link;

          // An entry without a colon maps to itself, so the label is also the target.
          linkAliases.put(link, link);
        }

        // Create and add the new link item to the list
        JMenuItem linkItem = new JMenuItem(linkName);

        linksMenu.add(linkItem);
        linkItem.addActionListener(menuItemListener);
      }
    }
  }
  
  /**
   * Creates a fresh window from the tool registered under name and shows it. An unknown name
   * returns quietly; the descriptor must be a TradingToolDescriptor and the window a
   * HelpEnabledWindowPane, or the casts throw.
   */
  private void openWindowNamed(String name)
  {
		TradingToolDescriptor tool = (TradingToolDescriptor)ToolBarModel.getInstance().findTool(name);
		if (tool == null)
		{
			return;
		}
		ManagedWindow window = tool.createWindow();
		WindowFontUpdater.refreshWindow((HelpEnabledWindowPane)window);
    showWindow(window);
  }

  /**
   * Puts the window on the active desktop, moving it across if it belongs to another desktop, then
   * attaches the close listener and enables the window buttons. A null window does nothing.
   */
  private void showWindow(ManagedWindow window)
  {
    if (window != null)
    {
      if (window.getDesktop() != null && !window.getDesktop().equals(getDesktop()))
      {
        desktopController.moveWindowToDesktop(window, getDesktop());
      }
      else
      {
        getDesktop().addWindow(window);
      }

      window.addListener3(windowCloseListener);
      setWindowButtonsEnabled(true);
    }
  }
  
  /**
   * Returns the controller's active desktop, creating a default one and making it active when none
   * is set, so callers do not need a null check.
   */
  public BaseDesktop getDesktop()
  {
    BaseDesktop desktop = desktopController.getActiveDesktop();
    
    if (desktop == null)
    {
      desktop = desktopController.createDefaultDesktop();
      desktopController.setActiveDesktop(desktop);
    }
    
    return desktop;
  }

  /**
   * Add a global listener for button/menu/etc actions
   * @param actionListener
   */
  public void addActionListener(ActionListener actionListener)
  {
    // This must be called after construction. The exit button has no other listener, so Exit does
    // nothing until one is added. The save item is handled only by the global listeners.
    exitButton.addActionListener(actionListener);
    // Each call adds the listener again, so calling this twice makes Exit and Save run twice.
    saveItem.addActionListener(actionListener);
    errorReportItem.addActionListener(actionListener);
  }
  
  /**
   * Turns both tile buttons and Minimize All on or off together and repaints the frame.
   */
  public void setWindowButtonsEnabled(boolean enabled)
  {
    tileHorizontalButton.setEnabled(enabled);
    tileVerticalButton.setEnabled(enabled);
    minimizeAllButton.setEnabled(enabled);
    repaint();
  }
  
  /**
   * Moves the close listener onto every window of the active desktop. Removing before adding keeps
   * repeated activations of one desktop from adding a second copy of the listener.
   */
  public void reattachWindowListeners()
  {
	  ManagedWindow[] windows = getDesktop().getWindows();
	  for (int i = 0; i < windows.length ; i++)
	  {
		  windows[i].removeListener3(windowCloseListener);
	       windows[i].addListener3(windowCloseListener);
	  }
  }

  
  /**
   * Handles toolbar buttons, side buttons and desktop controller actions; the first matching
   * branch runs, and the CloseNewWindow check at the end runs for any event.
   */
  private class JtraderFrameButtonListener
      implements
        ActionListener
  {
  	@Override
  	public void actionPerformed(ActionEvent e)
    {
      Object source = e.getSource();
      String actionCommand = e.getActionCommand();

      // Both the New Window button and the controller's CreateNewWindow command open the tool
      // named NewWindow.
      if (source == newWindowButton || "CreateNewWindow".equalsIgnoreCase(actionCommand))
      {
      	openWindowNamed("NewWindow");
      }
      else if (source == tileHorizontalButton)
      {
      	getDesktop().tileHorizontallyIn(getAvailableSpace());
      }
      else if (source == tileVerticalButton)
      {
      	getDesktop().tileVerticallyIn(getAvailableSpace());
      }
      else if (source == minimizeAllButton)
      {
        // The label doubles as the toggle state: reading Minimize All with at least one window, it
        // minimizes all and switches to Restore All; otherwise it restores all and switches back.
        if (getDesktop().getWindowCount() >= 1 && minimizeAllButton.getText().equalsIgnoreCase(minimizeAllTitle))
        {
          getDesktop().iconifyAllWindows();
          minimizeAllButton.setText(restoreAllTitle);
          minimizeAllButton.repaint();
        }
        else
        {
          getDesktop().deiconifyAllWindows();
          minimizeAllButton.setText(minimizeAllTitle);
          minimizeAllButton.repaint();
        }
      }
      else if (source == minimizeAllButton)
      {
        if (minimizeAllButton.getText().equalsIgnoreCase(restoreAllTitle) && getDesktop().isIconified())
        {
          getDesktop().deiconifyAllWindows();
          minimizeAllButton.setText(minimizeAllTitle);
          minimizeAllButton.repaint();
        }
      }
      else if (source == aboutButton)
      {
        // About gets a new frame on each click; showWindow places it on the active desktop like
        // any other tool window.
        showWindow(new AboutFrame());
      }
      else if (source == settingsButton)
      {
      	ToolDescriptor tool = ToolBarModel.getInstance().findTool("Settings");
        showWindow(tool.createWindow());
      }

      if ("CloseNewWindow".equalsIgnoreCase(actionCommand))
      {
        // Re-evaluates the window buttons on a CloseNewWindow command, enabling them only while
        // more than one window is counted.
        setWindowButtonsEnabled(getDesktop().getWindowCount() > 1);
      }
    }

    /**
     * Area below this frame used for tiling: for a frame at screen y 0 and 135 pixels high on a
     * desktop 1080 high, it gives (0, 135, desktop width, 945).
     */
    private Rectangle getAvailableSpace()
    {
      int top = getLocationOnScreen().y + JTraderAppFrame.this.getSize().height;
      int height = getDesktop().getDesktopBounds().height - top;
      int width = getDesktop().getDesktopBounds().width;
      
      return new Rectangle(0, top, width, height);
    }
  } // end inner class JtraderFrameButtonListener
  
  
  /**
   * Opens the matching popup on mouse press, anchored 1 pixel right and 32 pixels below the
   * pressed button's top-left corner.
   */
  private class JtraderFrameMenuMouseListener
      extends
        MouseAdapter
  {
    public JtraderFrameMenuMouseListener()
    {
      super();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      if (e.getSource() == linksButton)
      {
        linksMenu.show(e.getComponent(), 1, 32);
      }
      
      if (e.getSource() == toolsButton)
      {
        toolsMenu.show(e.getComponent(), 1, 32);
      }
      
    }

  } // end inner class JtraderFrameMenuMouseListener
  
  
  /**
   * Acts on a menu item's action command, which is its label unless set explicitly: alias lookup
   * first, then a tool window, then web reports, else an external link.
   */
  private class JtraderFrameMenuItemListener
      implements
        ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // String.valueOf turns a null command into the text "null", so the lookups below never
      // receive null.
      String command = String.valueOf(e.getActionCommand());

      // Resolve a link alias to its target
      if (linkAliases.containsKey(command))
      {
        command = linkAliases.get(command);
      }
      
      // Aliases are resolved before this check, so a link whose target equals a tool title opens
      // that tool instead of a browser.
      if (windowNames.containsKey(command))
      {
      	openWindowNamed(windowNames.get(command));
      }
      else if (webReportsTitle.equals(command))
      {
      	// Starts a reports task for the session's user and session id, named by the WebReports
      	// tool's tab name.
      	ToolDescriptor tool = ToolBarModel.getInstance().findTool("WebReports");
        Session session = SessionContext.getSessionContext().getSession();
        LaunchReportsTask task = 
        	new LaunchReportsTask(tool.getTabName(), session.getUserName2(), session.getSessionId());
        task.start();
      }
      // Else the default action is to launch an external link with a browser
      else 
      {
        try
        {
          // Asks Windows' rundll32 URL handler to open the command, so links open in the default
          // browser; an IOException is only printed.
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + command);
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    }

  } // end inner class JtraderFrameMenuItemListener
  
  /**
   * Reads a boolean parameter from the JNLP file. 
   * 
   * @param name the parameter name to read
   * @param defaultValue the default value to use if the name is not present
   * @return <tt>true</tt> if the parameter was set to <tt>true</tt> (ignoring case)
   * or <tt>false</tt> if set to <tt>false</tt> (ignoring case). If neither, then the
   * <tt>defaultValue</tt> is returned. 
   */
  protected boolean readBooleanParam(String name, boolean defaultValue)
  {
    // For example " true " trims and upper-cases to TRUE and gives true, while "yes" or an empty
    // value leaves the default.
    boolean value = defaultValue;
    
    String propVal = JnlpAwareProperties.getProperty(name);
    
    if (propVal != null)
    {
      propVal = propVal.trim().toUpperCase();
  
      if ("TRUE".equals(propVal))
      {
        value = true;
      }
      else if ("FALSE".equals(propVal))
      {
        value = false;
      }
    }
    
    return value;
  }
  
  /**
   * Used for the Charts menu entry; returns true only when the tool exists and is marked visible
   * by default.
   */
  private boolean isWindowVisible(String name)
  {
    // A tool not registered in ToolBarModel (Charts comes only from the tool preferences) counts as not visible.
    ToolDescriptor tool = ToolBarModel.getInstance().findTool(name);
    boolean visible = tool != null && tool.isVisibleByDefault();
    
    if (visible)
    {
      return true;
    }
    return false;
  }
  
  
  /**
   * Content panel that tiles the branding background image behind its children and reports a fixed
   * help id.
   */
  public class JPanelWithBackground
      extends
        JPanel
      implements HelpAware
  {
	private static final long serialVersionUID = 8681201781768539000L;

    private Image backgroundImage;

    public JPanelWithBackground(Image localImageIcon, JFrame frame)
    {
      super();

      this.backgroundImage = localImageIcon;
    }

    @Override
  	public void paintComponent(Graphics g) 
    {
      super.paintComponent(g);
      
      int panelWidth = getWidth();
      int panelHeight = getHeight();
      int imageWidth = backgroundImage.getWidth(this);
      int imageHeight = backgroundImage.getHeight(this);
      // A width or height not yet known is reported as zero or negative; painting stops then,
      // which also keeps the loops below from stepping by zero forever.
      if (imageWidth <= 0 || imageHeight <= 0)
      {
        return;
      }
      // Tile the background image over the whole panel
      for (int y = 0; y < panelWidth; y += imageWidth)
      {
        for (int x = 0; x< panelHeight; x += imageHeight)
        {
          g.drawImage(backgroundImage, y, x, this);
        }
      }
    }

		@Override
		public String getHelpId() 
		{
			// Used when help is enabled for this panel in buildLayout.
			return "PTAMainScreen";
		}
  } // end inner class JPanelWithBackground

}
