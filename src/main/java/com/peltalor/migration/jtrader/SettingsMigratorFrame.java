/*
 * Builds a Swing window that converts per-user trading-client profiles, stored as .properties
 * files in a source directory, into Preferences trees exported as XML files in a target directory.
 * The constructor resolves both directories and then lays out the frame; the source list model
 * scans the source directory for user names, and selecting any of them enables Migrate. Migrate
 * runs on a background thread: for each selected user it reads the general file and the numbered
 * window files into shared maps, writes a login subtree and exports it to login.xml, then builds
 * one desktop node per window file and exports the whole user preference root to <user>.xml. The
 * live or test mode, read from the "live" system property, picks both the preference branch and
 * the default target folder.
 */
package com.peltalor.migration.jtrader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Utility program for migrating old J-Trader settings to Pro-Mark format.
 */
public class SettingsMigratorFrame extends JFrame {

  // default directory for J-Trader property files
  private String jtraderDirectory;

  // default directory for Pro-Mark property files
  private String promarkDirectory;

  // list of J-Trader usernames matching properties files found in the
  // source directory
  private ArrayList<String> jtraderUserNames = new ArrayList<String>();

  // list of Pro-Mark users names, matching the ones written for each
  // J-Trader user.
  private ArrayList<String> promarkUserNames = new ArrayList<String>();

  // lists of J-Trader and Pro-Mark user names
  private JList jtraderUserList, promarkUserList;

  // models for the JLists
  private JTraderUsersListModel jtraderUsersModel;
  private PromarkUsersListModel promarkUsersModel;

  /**
   * Both labels show the current directory and its tooltip; destDirLabel takes its font from
   * sourceDirLabel, so the source panel must be built first.
   */
  private JLabel sourceDirLabel, destDirLabel;
  /**
   * Set on the event thread when Migrate is pressed, and again through invokeLater when the
   * background run ends.
   */
  private JLabel statusLabel = new JLabel();
  private JButton migrateButton = new JButton("Migrate");
  private JButton clearButton = new JButton("Clear");
  private JButton closeButton = new JButton("Close");

  // J-Trader window list for each user
  private Map<String, List> profileWindows = new HashMap<String, List>();

  // J-Trader general properties for each user
  private Map<String, Map> userProperties = new HashMap<String, Map>();

  /**
   * property constants
   */
  private static final String WINDOW_COUNT = "windows.count";
  private static final String WINDOW = "window";
  private static final String BOUNDS = "bounds";
  /**
   * Exported from the login preference node into the target directory only when no file of this
   * name exists there yet.
   */
  private static final String LOGIN_FILE = "login.xml";

  /**
   * System property to run in either live or test environment
   */
  private static final String SYSTEM_PROPERTY_LIVE_ENVIRONMENT = "live";

  /**
   * J-Trader properties files that are not user profiles
   */
  private static final List JTRADER_PROPERTIES_FILES = new ArrayList();
  static {
    // refreshJTraderUsers compares whole file names against this list and hides any exact match
    // from the user list.
    JTRADER_PROPERTIES_FILES.add("JTrader.properties");
    JTRADER_PROPERTIES_FILES.add("JTraderGlobal.properties");
    JTRADER_PROPERTIES_FILES.add("DemoJTraderGlobal.properties");
    JTRADER_PROPERTIES_FILES.add("ChartsHistoryServerConfig.properties");
    JTRADER_PROPERTIES_FILES.add("PatsToESignalCommodityCodeMap.properties");
    JTRADER_PROPERTIES_FILES.add("PatsToESignalMonthCodeMap.properties");
    JTRADER_PROPERTIES_FILES.add("PatsToFidesCommodityCodeMap.properties");
    JTRADER_PROPERTIES_FILES.add("PatsToFidesMonthCodeMap.properties");
    JTRADER_PROPERTIES_FILES.add("PatsToESignalMonthCodeMap.properties");
    JTRADER_PROPERTIES_FILES.add("TimeZone.properties");
  }

  // these layouts are percentage of top left, width and
  // height from the available workspace
  public static final int[] TOOLBAR_LAYOUT = new int[] { 0, 0, 100, 10 };;
  /**
   * Each array is {left, top, width, height}. The selector, live quotes and position windows share
   * the band from 10 to 60 percent of the height, and the order book and reflectors fill the band
   * from 60 to 100.
   */
  public static final int[] SELECTOR_LAYOUT = new int[] { 0, 10, 15, 50 };;
  public static final int[] LIVE_QUOTES_LAYOUT = new int[] { 15, 10, 46, 50 };;
  public static final int[] POSITION_LAYOUT = new int[] { 61, 10, 38, 50 };;
  public static final int[] ORDER_BOOK_LAYOUT = new int[] { 0, 60, 61, 40 };;
  /**
   * The two reflector slots divide the bottom-right strip, which runs from 61 to 99 percent of the
   * width, into two columns of 19 percent each.
   */
  public static final int[] REFLECTOR_ONE_LAYOUT = new int[] { 61, 60, 19, 40 };
  public static final int[] REFLECTOR_TWO_LAYOUT = new int[] { 80, 60, 19, 40 };

  static {
    // configure preferences to use the XML preferences factory
    System.setProperty("java.util.prefs.PreferencesFactory",
        "com.peltalor.util.config.XMLPreferencesFactory");
  }

  /**
   * Directories must be resolved before buildWindow, because the panels show them and the source
   * list model scans jtraderDirectory while it is being constructed.
   */
  public SettingsMigratorFrame() {
    initDirectories();
    buildWindow();
  }

  /**
   * The source side is assembled before the destination side, and createDestinationPanel depends
   * on that order for the font of sourceDirLabel.
   */
  private void buildWindow() {
    setTitle("J-Trader Profile Migration Tool");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    JSplitPane sourceSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JPanel sourcePanel = new JPanel(new BorderLayout(20, 20));
    sourcePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    sourcePanel.add(createSourcePanel(), BorderLayout.NORTH);
    sourcePanel.add(createJTraderPanel(), BorderLayout.CENTER);
    sourcePanel.add(createMigratePanel(), BorderLayout.SOUTH);
    sourceSplitPane.setLeftComponent(sourcePanel);

    JPanel destinationPanel = new JPanel(new BorderLayout(20, 20));
    destinationPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    destinationPanel.add(createDestinationPanel(), BorderLayout.NORTH);
    destinationPanel.add(createPromarkPanel(), BorderLayout.CENTER);
    destinationPanel.add(createClearPanel(), BorderLayout.SOUTH);
    sourceSplitPane.setRightComponent(destinationPanel);

    contentPane.add(sourceSplitPane, BorderLayout.CENTER);
    contentPane.add(createFooterPanel(), BorderLayout.SOUTH);

    addWindowListener(new WindowListener() {

      @Override
      public void windowActivated(WindowEvent e) {
      }

      @Override
      public void windowClosed(WindowEvent e) {
        // Any closing of the frame ends the whole program, since it is the only window.
        System.exit(0);
      }

      @Override
      public void windowClosing(WindowEvent e) {
      }

      @Override
      public void windowDeactivated(WindowEvent e) {
      }

      @Override
      public void windowDeiconified(WindowEvent e) {
      }

      @Override
      public void windowIconified(WindowEvent e) {
      }

      @Override
      public void windowOpened(WindowEvent e) {
      }
    });

    setBounds(100, 100, 800, 500);
    setVisible(true);
    // A proportional divider location only takes effect once the split pane is realized on screen,
    // so it is set after setVisible; 0.5 splits the 800-pixel frame into two equal halves.
    sourceSplitPane.setDividerLocation(0.5);
  }

  /**
   * Each directory falls back to the absolute path of the working directory when its default
   * folder is missing, so both fields are never null after this call.
   */
  private void initDirectories() {
    // check if default directory exists, otherwise use current directory
    jtraderDirectory = "C:\\Program Files\\PATS JTrader Client";
    if (!new File(jtraderDirectory).exists()) {
      jtraderDirectory = new File(".").getAbsolutePath();
    }

    // set profile directory based on user.home directory
    String userHomeDirectory = System.getProperty("user.home");
    // Live mode uses the live config folder under user.home and test mode uses the test folder,
    // matching the preference branch that getPromarkPreferences chooses.
    if (isLiveEnvironment()) {
      promarkDirectory = userHomeDirectory + "\\.promark\\config";
    }
    else {
      promarkDirectory = userHomeDirectory + "\\.promarkTest\\config";
    }

    // check if default directory exists, otherwise use current directory
    if (!new File(promarkDirectory).exists()) {
      promarkDirectory = new File(".").getAbsolutePath();
    }

  }

  private Component createJTraderPanel() {
    JPanel container = new JPanel(new BorderLayout());

    JLabel label = new JLabel("Select JTrader profiles to migrate");
    label.setHorizontalAlignment(JLabel.LEFT);
    container.add(label, BorderLayout.NORTH);

    jtraderUsersModel = new JTraderUsersListModel();
    jtraderUserList = new JList(jtraderUsersModel);
    jtraderUserList.addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Migrate is enabled only while at least one row is selected.
        int[] indexes = jtraderUserList.getSelectedIndices();
        migrateButton.setEnabled(indexes != null && indexes.length > 0);
      }
    });
    container.add(new JScrollPane(jtraderUserList), BorderLayout.CENTER);

    return container;
  }

  private Component createPromarkPanel() {
    JPanel container = new JPanel(new BorderLayout());

    JLabel label = new JLabel("Exported Pro-Mark profiles");
    label.setHorizontalAlignment(JLabel.LEFT);
    container.add(label, BorderLayout.NORTH);

    promarkUsersModel = new PromarkUsersListModel();
    promarkUserList = new JList(promarkUsersModel);
    container.add(new JScrollPane(promarkUserList), BorderLayout.CENTER);

    return container;
  }

  private Component createMigratePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    // Starts disabled because no user is selected when the window opens.
    migrateButton.setEnabled(false);
    migrateButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Disabling the button here blocks a second run while the worker thread is busy. The
        // button comes back on through invokeLater, whatever the selection is at that time.
        migrateButton.setEnabled(false);
        statusLabel.setText("JTrader profile migration is in progress. Please wait....");
        new Thread() {

          @Override
          public void run() {
            // Runs the file reads, the preference writes and any confirmation dialogs on the
            // worker thread, off the event thread.
            migrateSelectedUsers();
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                migrateButton.setEnabled(true);
                statusLabel.setText("JTrader profile migration has finished.");
              }
            });
          }
        }.start();
      }
    });
    JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    buttonPanel.add(migrateButton);
    panel.add(buttonPanel, BorderLayout.EAST);

    return panel;
  }

  private Component createClearPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    clearButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Only empties the displayed list of exported names; the written XML files and the stored
        // preferences are left in place.
        promarkUserNames.clear();
        promarkUsersModel.refresh();
      }
    });
    JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    buttonPanel.add(clearButton);
    panel.add(buttonPanel, BorderLayout.EAST);

    return panel;
  }

  private Component createFooterPanel() {
    JPanel footerPanel = new JPanel(new BorderLayout());

    closeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints cs = new GridBagConstraints();
    // The status label sits in the first grid row and stretches across the width; the close button
    // goes in the next row at its natural size, centred.
    cs.gridy = 1;
    cs.gridx = 1;
    cs.anchor = GridBagConstraints.CENTER;
    cs.insets = new Insets(2, 2, 2, 2);
    cs.weightx = 1;
    cs.fill = GridBagConstraints.HORIZONTAL;
    statusLabel.setPreferredSize(new Dimension(300, 20));
    statusLabel.setHorizontalAlignment(JLabel.CENTER);
    statusLabel.setBackground(new Color(200, 175, 150));
    statusLabel.setOpaque(true);
    buttonPanel.add(statusLabel, cs);

    cs.gridy++;
    cs.weightx = 0;
    cs.fill = GridBagConstraints.NONE;
    buttonPanel.add(closeButton, cs);

    footerPanel.add(buttonPanel, BorderLayout.SOUTH);
    footerPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    return footerPanel;
  }

  /**
   * For each selected name the steps run in a fixed order. The window files must be loaded before
   * writeUserProfile reads profileWindows, and the login node must be written before
   * exportLoginFile exports it.
   */
  private void migrateSelectedUsers() {
    try {
      Object[] selectedValues = jtraderUserList.getSelectedValues();
      for (int i = 0; i < selectedValues.length; i++) {
        String userName = (String) selectedValues[i];
        System.out.println("Exporting profile for J-Trader user: " + userName);
        try {
          loadUserProperties(userName);
          loadUserWindowFiles(userName);
          writeLoginPreferences(userName);
          exportLoginFile();
          writeUserProfile(userName);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    catch (Exception ex) {
      // Only errors raised outside the per-user steps reach this dialog.
      JOptionPane.showMessageDialog(this, ex.getMessage());
    }
  }

  @SuppressWarnings("rawtypes")
  private void writeLoginPreferences(String userName) {
    File f = new File(jtraderDirectory, "JTraderGlobal.properties");
    Preferences prefs = getPromarkPreferences();

    try {
      // Removing the whole node first ensures that no servers or price feeds left over from an
      // earlier user remain in the tree.
      if (prefs.nodeExists("login")) {
        prefs.node("login").removeNode();
      }

      // In test mode the keys read are, for example, "test.hostAddress.count", then
      // "test.hostAddress0", "test.hostAddress1" and so on.
      String envPrefix = isLiveEnvironment() ? "live." : "test.";
      if (f.exists()) {
        Properties jtraderGlobalProperties = new Properties();
        try {
          jtraderGlobalProperties.load(new FileInputStream(f));

          int hostAddressesCount = 0;
          try {
            // A missing or non-numeric count leaves the value at 0, which gives an empty array and
            // writes no server entries.
            hostAddressesCount = Integer.parseInt(jtraderGlobalProperties
                .getProperty(envPrefix + "hostAddress.count"));
          }
          catch (Exception ex) {
            System.out.println("Cannot find any " + (isLiveEnvironment() ? "live" : "test")
                + " host addresses");
          }
          String[] targetHosts = new String[hostAddressesCount];
          for (int i = 0; i < targetHosts.length; i++) {
            // An indexed entry that is missing gives null in the array, and it is later written as
            // an empty string.
            targetHosts[i] = (String) jtraderGlobalProperties.get(envPrefix + "hostAddress" + i);
          }

          int priceFeedAddressesCount = 0;
          try {
            priceFeedAddressesCount = Integer.parseInt(jtraderGlobalProperties
                .getProperty(envPrefix + "priceFeedAddress.count"));
          }
          catch (Exception ex) {
            System.out.println("Cannot find any " + (isLiveEnvironment() ? "live" : "test")
                + " price feed addresses");
          }
          String[] priceFeedHosts = new String[priceFeedAddressesCount];
          for (int i = 0; i < priceFeedHosts.length; i++) {
            priceFeedHosts[i] = (String) jtraderGlobalProperties.get(envPrefix + "priceFeedAddress"
                + i);
          }

          Preferences loginServerPrefs = prefs.node("login").node("servers");
          prefs.node("login").put("server",
              targetHosts.length > 0 ? "socket://" + targetHosts[0] : "");
          prefs.node("login").put("stasSsl", "false");
          prefs.node("login").put("pddSsl", "false");
          prefs.node("login").put("userName", userName);

          // we will map the targetHosts as multiple target hosts
          for (int i = 0; i < targetHosts.length; i++) {
            // Servers are stored under keys "0", "1", … in the same order as the indexed source
            // entries.
            loginServerPrefs.put(i + "", targetHosts[i] != null ? "socket://" + targetHosts[i] : "");
          }

          Preferences priceFeedPrefs = loginServerPrefs.node("price");
          priceFeedPrefs.put("priceFeedCount", "1");
          priceFeedPrefs.put("priceFeedSelected", "0");

          Preferences peltalorPriceFeedPrefs = priceFeedPrefs
              .node("Peltalor Market Data Server");
          // Records how many feed hosts follow; "-1" is written as the selected feed.
          peltalorPriceFeedPrefs.put("priceFeedCount", priceFeedHosts.length + "");
          peltalorPriceFeedPrefs.put("priceFeedSelected", "-1");

          for (int i = 0; i < priceFeedHosts.length; i++) {
            String priceFeedHost = priceFeedHosts[i];
            // Each feed entry must be present and in the form name:port. Anything else throws an
            // exception that is not an IOException, so it escapes to the per-user catch, and the
            // login export and profile writing for that user are skipped.
            String[] host = priceFeedHost.split(":");
            String priceFeedIp = host[0];
            String priceFeedPort = host[1];
            Preferences priceFeedHostPrefs = peltalorPriceFeedPrefs.node(i + "");
            priceFeedHostPrefs.put("priceFeedIP", priceFeedIp);
            priceFeedHostPrefs.put("priceFeedPort", priceFeedPort);
            priceFeedHostPrefs.put("priceFeedPasswd", "");
            priceFeedHostPrefs.put("priceFeedAdapter", "");
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    catch (BackingStoreException ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Writes the user branch (firstLogin, desktop type 0 and the desktops) into the shared
   * preference tree, then records the name in the target list.
   */
  private void writeUserProfile(String name) throws Exception {
    File profileFile = new File(promarkDirectory, name + ".xml");
    if (profileFile.exists()) {
      // Any answer other than Yes, including No, Cancel or closing the dialog, skips this user,
      // who is then not added to the target list.
      if (JOptionPane.showConfirmDialog(this, name
          + " profile already exists. Do you want to overwrite?", "Confirm",
          JOptionPane.YES_NO_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
    }
    Preferences userRootPrefs = getPromarkPreferences();
    Preferences userPrefs = userRootPrefs.node("user").node(name);
    userPrefs.put("firstLogin", "true");
    Preferences desktopsPrefs = userPrefs.node("desktop");
    desktopsPrefs.put("type", "0");

    // Window file i becomes desktop i. With no window files nothing is exported to the profile
    // file, but the name is still listed as exported.
    List windows = profileWindows.get(name);
    if (windows != null) {
      for (int i = 0; i < windows.size(); i++) {
        Map windowProperties = (Map) windows.get(i);
        writeDesktop(windowProperties, desktopsPrefs, profileFile, i);
      }
    }
    promarkUserNames.add(name);
    promarkUsersModel.refresh();
  }

  /**
   * Exports the login node as writeLoginPreferences left it. With several users selected, the
   * first user who has no existing file writes it, and later users find it present and skip it.
   */
  private void exportLoginFile() throws IOException, BackingStoreException {
    Preferences loginRoot = getPromarkPreferences();
    loginRoot = loginRoot.node("login");
    File f = new File(promarkDirectory, LOGIN_FILE);
    if (!f.exists()) {
      System.out.println("Writing login preference to: " + f);
      FileOutputStream fout = new FileOutputStream(f);
      loginRoot.exportSubtree(fout);
    }
    else {
      System.out.println("Skipping login.xml file as it already exists.");
    }
  }

  /**
   * Live and test data stay in separate sibling branches (pts_live and pts_test) under the same
   * "promark" node of the user root.
   */
  private Preferences getPromarkPreferences() {
    Preferences promarkRoot = Preferences.userRoot().node("promark");
    Preferences rootPrefs;
    if (isLiveEnvironment()) {
      rootPrefs = promarkRoot.node("pts_live");
    }
    else {
      rootPrefs = promarkRoot.node("pts_test");
    }
    return rootPrefs;
  }

  /**
   * The mode is live unless the property equals "false" in any case. For example, -Dlive=FALSE
   * selects test, while an unset property or -Dlive=no selects live.
   */
  private boolean isLiveEnvironment() {
    System.getProperty(SYSTEM_PROPERTY_LIVE_ENVIRONMENT);
    return !System.getProperty(SYSTEM_PROPERTY_LIVE_ENVIRONMENT, "true").equalsIgnoreCase("false");
  }

  @SuppressWarnings("rawtypes")
  private void loadUserProperties(String name) throws Exception {
    File dir = new File(jtraderDirectory);
    File userWindowFile = new File(dir, name + ".properties");
    BufferedReader fr;
    // process general property file
    Map propertyMap = new HashMap();
    userProperties.put(name, propertyMap);
    fr = new BufferedReader(new FileReader(userWindowFile));
    String line;
    while ((line = fr.readLine()) != null) {
      // The split happens at the first '=' only and nothing is trimmed: "a=b=c" gives key "a" and
      // value "b=c". Lines without '=' are ignored.
      int i = line.indexOf("=");
      if (i != -1) {
        String lineKey = line.substring(0, i);
        String lineValue = line.substring(i + 1, line.length());
        propertyMap.put(lineKey, lineValue);
      }
    }
    fr.close();
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void loadUserWindowFiles(String name) throws Exception {
    int windowCount = 0;
    File dir = new File(jtraderDirectory);
    BufferedReader fr;
    while (true) {
      File userWindowFile = new File(dir, name + "_" + windowCount + ".properties");
      // The probe stops at the first missing index, so with files _0, _1 and _3 present only _0
      // and _1 are read.
      if (userWindowFile.exists()) {
        fr = new BufferedReader(new FileReader(userWindowFile));
        List windows = profileWindows.get(name);
        if (windows == null) {
          windows = new ArrayList();
          profileWindows.put(name, windows);
        }
        Map windowProperties = new HashMap();
        windows.add(windowProperties);
        List wnPropertyLines = new ArrayList();

        /**
         * process window property file
         */
        int count = 0;
        String line;
        while ((line = fr.readLine()) != null) {
          // Every line is buffered because the count has to be known before the per-window maps
          // are created. If windows.count appears more than once, the last value wins.
          if (line.startsWith(WINDOW_COUNT)) {
            String value = line.substring(line.indexOf("=") + 1, line.length());
            count = Integer.parseInt(value);
          }
          wnPropertyLines.add(line);
        }
        fr.close();

        // prepare the windowProperties map
        for (int i = 0; i < count; i++) {
          String windowName = WINDOW + i;
          windowProperties.put(windowName, new HashMap());
        }

        // process each window property based on the window name
        for (Iterator iter = wnPropertyLines.iterator(); iter.hasNext();) {
          String wnLine = (String) iter.next();
          // The key "windows.count" itself begins with "window", which is why it is filtered out
          // here.
          if (wnLine.startsWith(WINDOW) && !wnLine.contains(WINDOW_COUNT)) {
            // For example, "window2.CLASS=peltalor.ui.MainFrame" selects the map window2 and
            // stores key "CLASS" with the value after the first '='.
            int firstDotIndex = indexOfChar('.', wnLine);
            Map wnProperties = (Map) windowProperties.get(wnLine.substring(0, wnLine.indexOf(".")));
            int equalIndex = wnLine.indexOf("=");

            String wnPropertyKey = wnLine.substring(firstDotIndex + 1, equalIndex);
            String wnPropertyValue = wnLine.substring(equalIndex + 1, wnLine.length());
            wnProperties.put(wnPropertyKey, wnPropertyValue);
          }
        }
        windowCount++;
      }
      else {
        break;
      }
    }
  }

  @SuppressWarnings("rawtypes")
  private void writeDesktop(Map windowProperties, Preferences desktopPrefs, File dest, int deskIndex)
      throws Exception {
    desktopPrefs.put("count", String.valueOf(deskIndex + 1));
    Preferences desktopPrefNode = desktopPrefs.node(String.valueOf(deskIndex)).node("state");
    desktopPrefNode.put("visible", "true");
    desktopPrefNode.put("iconfied", "false");
    String desktopName = "Desktop" + deskIndex;
    desktopPrefNode.put("name", desktopName);
    desktopPrefs.put("active", desktopName);
    desktopPrefNode.put("visible", "true");
    Preferences wnPrefNode = desktopPrefNode.node("windows");
    wnPrefNode.put("selected", "1");

    int windowIndex = 0;

    // Three fixed windows always take indices 0 to 2 and live quotes takes 3, so any reflectors
    // start at index 4.
    writeWindow("Selector", wnPrefNode, "com.peltalor.generalgui.ui.selector.TradableSelectorPanel",
        SELECTOR_LAYOUT, windowIndex++);
    writeWindow("Order Book", wnPrefNode, "com.peltalor.tools.status.StatusFrame",
        ORDER_BOOK_LAYOUT, windowIndex++);
    writeWindow("Position", wnPrefNode, "com.peltalor.tools.position.PositionFrame",
        POSITION_LAYOUT, windowIndex++);
    writeLiveQuotesWindow(windowProperties, wnPrefNode, windowIndex++);
    // Advances the index by the number of reflectors written, so that "count" covers every window
    // node.
    int nReflectorsWritten = writeReflectorWindows(windowProperties, wnPrefNode, windowIndex);
    if (nReflectorsWritten > 0) {
      windowIndex += nReflectorsWritten;
    }

    wnPrefNode.put("count", String.valueOf(windowIndex));

    // export the prefs to xml
    System.out.println("Writing Pro-Mark profile to: " + dest);
    // Exports the entire user preference root, not only this user's branch, and rewrites the file
    // on every desktop, so the file left after the last desktop holds all of them. The flush then
    // persists the tree to the backing store.
    FileOutputStream fout = new FileOutputStream(dest);
    Preferences.userRoot().exportSubtree(fout);
    Preferences.userRoot().flush();
    fout.close();
  }

  // convert percentage layout to actual bounds
  private String computeLayoutBounds(int[] percentageLayout) {
    int x, y, width, height;
    String bounds = "";
    GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = graphicsEnv.getScreenDevices();
    // Only the first screen device and its first configuration are used, even on a machine with
    // several monitors.
    if (devices != null && devices.length > 0) {
      GraphicsConfiguration[] configurations = devices[0].getConfigurations();
      if (configurations != null && configurations.length > 0) {
        Rectangle bounds2d = configurations[0].getBounds();

        // compute one percent width and height
        double onePercentWidth = (bounds2d.getWidth() / 100);
        double onePercentHeight = (bounds2d.getHeight() / 100);

        x = (int) (percentageLayout[0] * onePercentWidth);
        y = (int) (percentageLayout[1] * onePercentHeight);
        width = (int) (percentageLayout[2] * onePercentWidth);
        height = (int) (percentageLayout[3] * onePercentHeight);

        bounds = x + "," + y + "," + width + "," + height;
      }
    }
    // The fixed bounds are used only when no screen device or configuration could be found.
    return bounds.equals("") ? "0, 0, 1280, 1024" : bounds;
  }

  /**
   * Creates window node windowIndex under the windows node, stores the class name, and writes the
   * common state flags and the scaled bounds under its "state" child.
   */
  private void writeWindow(String name, Preferences wnPrefNode, String wnClass, int[] layout,
      int windowIndex) {
    Preferences windowPrefNode = null;

    windowPrefNode = wnPrefNode.node(Integer.toString(windowIndex));
    windowPrefNode.put("class", wnClass);

    Preferences tradableSelectorPrefNode = windowPrefNode.node("state");
    writeWindowState(tradableSelectorPrefNode, name);
    tradableSelectorPrefNode.put(BOUNDS, computeLayoutBounds(layout));
  }

  /**
   * Every window written here is marked visible, resizable, not iconified and not standalone.
   */
  private void writeWindowState(Preferences wnPrefNode, String name) {
    wnPrefNode.put("name", name);
    wnPrefNode.put("visible", "true");
    wnPrefNode.put("resizable", "true");
    wnPrefNode.put("iconified", "false");
    wnPrefNode.put("standalone", "false");
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void writeLiveQuotesWindow(Map wnProperties, Preferences wnPrefNode, int windowIndex) {
    Preferences liveQuotePrefNode = wnPrefNode.node(Integer.toString(windowIndex));
    liveQuotePrefNode.put("class", "com.peltalor.tools.hotquotes.HotQuotesFrame");

    Preferences liveQuoteWnPrefNode = liveQuotePrefNode.node("state");
    writeWindowState(liveQuoteWnPrefNode, "Live Quotes");
    Preferences contentPrefNode = liveQuoteWnPrefNode.node("content").node("tabs");
    contentPrefNode.put("visible", "true");
    liveQuoteWnPrefNode.put(BOUNDS, computeLayoutBounds(LIVE_QUOTES_LAYOUT));

    // find all tabbed window title
    int tabsCount = 0;
    // The window maps are walked in HashMap order, so tab numbering does not follow the source
    // window numbers.
    for (Iterator iter = wnProperties.keySet().iterator(); iter.hasNext();) {
      String key = (String) iter.next();
      Map keyProperties = (Map) wnProperties.get(key);
      String windowClass = (String) keyProperties.get("CLASS");
      if (windowClass != null && windowClass.equals("peltalor.ui.MainFrame")) {
        // search all tradables
        Map tabQuotes = new HashMap();
        String searchString = "hotQuotes.TradableItem.";
        for (Iterator iterator = keyProperties.keySet().iterator(); iterator.hasNext();) {
          String keyAttrib = (String) iterator.next();
          // A key such as "hotQuotes.TradableItem.3" with value "X,Y" is stored in the tab's
          // contracts node as key "3" with value "X/Y".
          if (keyAttrib.startsWith(searchString)) {
            tabQuotes.put(keyAttrib.substring(keyAttrib.indexOf(searchString)
                + searchString.length(), keyAttrib.length()), ((String) keyProperties.get(keyAttrib))
                .replace(",", "/"));
          }
        }
        if (tabQuotes.size() > 0) {
          String windowName = (String) keyProperties.get("title");
          // The tab counter is bumped after it is used as the suffix, so the first tab becomes
          // name.0 with count 1 and the second becomes name.1 with count 2.
          contentPrefNode.put("name." + tabsCount++, windowName);
          contentPrefNode.put("count", String.valueOf(tabsCount));
          contentPrefNode.put("selected", "0");

          Preferences prefNode = contentPrefNode.node(windowName).node("contracts");
          for (Iterator j = tabQuotes.keySet().iterator(); j.hasNext();) {
            String tabAttrib = (String) j.next();
            String value = (String) tabQuotes.get(tabAttrib);
            prefNode.put(tabAttrib, value);
          }
        }
      }
    }

  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private int writeReflectorWindows(Map wnProperties, Preferences wnPrefNode, int windowIndex) {
    int reflectorCount = 0;
    for (Iterator iter = wnProperties.keySet().iterator(); iter.hasNext();) {
      String key = (String) iter.next();
      Map keyProperties = (Map) wnProperties.get(key);
      String windowClass = (String) keyProperties.get("CLASS");
      // search for reflector class
      if (windowClass != null && windowClass.equals("peltalor.ui.reflector.Reflector")) {

        Preferences prefNode = wnPrefNode.node(Integer.toString(windowIndex));
        prefNode.put("class", "com.peltalor.tools.reflector.RflrWindow");

        Preferences stateNode = prefNode.node("state");
        writeWindowState(stateNode, "Reflector");
        Preferences contentPrefNode = stateNode.node("content");
        contentPrefNode.putBoolean("compact", false);

        Preferences orderHandlerPrefNode = contentPrefNode.node("orderHandler");
        // The first reflector found gets the first slot and every later one gets the second slot,
        // so from the third reflector onward they share the same bounds.
        if (reflectorCount == 0) {
          stateNode.put(BOUNDS, computeLayoutBounds(REFLECTOR_ONE_LAYOUT));
        }
        else {
          stateNode.put(BOUNDS, computeLayoutBounds(REFLECTOR_TWO_LAYOUT));
        }

        String selectedContract = (String) keyProperties.get("contract");
        if (selectedContract != null) {
          // The contract value's commas become slashes, the same conversion used for live-quote
          // tradables; a reflector without a contract gets no selected tradable.
          orderHandlerPrefNode.put("selectedTradable", selectedContract.replace(",", "/"));
        }
        reflectorCount++;
        windowIndex++;

      }
    }
    return reflectorCount;

  }

  /**
   * Returns the index of the first occurrence of c in ss, or -1 when it is absent, the same result
   * as ss.indexOf(c).
   */
  private int indexOfChar(char c, String ss) {
    int i = 0;
    for (char _c : ss.toCharArray()) {
      if (_c == c) {
        return i;
      }
      i++;
    }
    return -1;
  }

  private Component createSourcePanel() {
    JPanel panel = new JPanel(new GridLayout(2, 1));
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1),
        BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    JPanel labelPanel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Source Directory for J-Trader Profile(s)");
    label.setOpaque(true);
    label.setBackground(Color.blue.darker().darker());
    label.setForeground(Color.white);
    label.setHorizontalAlignment(JLabel.LEFT);
    labelPanel.add(label, BorderLayout.NORTH);

    JPanel directoryPanel = new JPanel(new SandwichLayout(new int[] { 70, 30 }, 5, 5));
    sourceDirLabel = new JLabel(jtraderDirectory);
    sourceDirLabel.setBorder(BorderFactory.createEtchedBorder());
    sourceDirLabel.setFont(sourceDirLabel.getFont().deriveFont(Font.PLAIN));
    sourceDirLabel.setToolTipText(jtraderDirectory);
    directoryPanel.add(sourceDirLabel);
    JButton changeButton = new JButton("Change");
    changeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        chooseSourceDirectory();
      }
    });
    directoryPanel.add(changeButton);

    panel.add(labelPanel);
    panel.add(directoryPanel);

    return panel;
  }

  private Component createDestinationPanel() {
    JPanel panel = new JPanel(new GridLayout(2, 1));
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1),
        BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    JPanel labelPanel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Destination Directory for Pro-Mark Profile(s)");
    label.setOpaque(true);
    label.setBackground(Color.red.darker().darker());
    label.setForeground(Color.white);
    label.setHorizontalAlignment(JLabel.LEFT);
    labelPanel.add(label, BorderLayout.NORTH);

    JPanel directoryPanel = new JPanel(new SandwichLayout(new int[] { 70, 30 }, 5, 5));
    destDirLabel = new JLabel(promarkDirectory);
    destDirLabel.setBorder(BorderFactory.createEtchedBorder());
    // Relies on sourceDirLabel already existing, which holds because buildWindow creates the
    // source panel first.
    destDirLabel.setFont(sourceDirLabel.getFont().deriveFont(Font.PLAIN));
    destDirLabel.setToolTipText(promarkDirectory);
    directoryPanel.add(destDirLabel);
    JButton changeButton = new JButton("Change");
    changeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        chooseDestinationDirectory();
      }
    });
    directoryPanel.add(changeButton);

    panel.add(labelPanel);
    panel.add(directoryPanel);

    return panel;
  }

  /**
   * After a directory is approved, the user list is rescanned. Clearing the selection then
   * disables Migrate through the list listener whenever rows had been selected, and the model
   * refresh repaints the list.
   */
  private void chooseSourceDirectory() {
    JFileChooser fc = new JFileChooser();

    fc.setSelectedFile(new File(jtraderDirectory));
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      jtraderDirectory = file.getAbsolutePath();
      sourceDirLabel.setText(file.getAbsolutePath());
      sourceDirLabel.setToolTipText(file.getAbsolutePath());
      refreshJTraderUsers();
      jtraderUserList.clearSelection();
      jtraderUsersModel.refresh();
    }
  }

  /**
   * Changing the target empties the exported-names list, since those names refer to files in the
   * previous folder.
   */
  private void chooseDestinationDirectory() {
    JFileChooser fc = new JFileChooser();

    fc.setSelectedFile(new File(promarkDirectory));
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      promarkDirectory = file.getAbsolutePath();
      destDirLabel.setText(file.getAbsolutePath());
      destDirLabel.setToolTipText(file.getAbsolutePath());
      promarkUserList.clearSelection();
      promarkUserNames.clear();
      promarkUsersModel.refresh();
    }
  }

  /**
   * Rebuilds jtraderUserNames in place from the .properties files in the source directory; the
   * caller must refresh the model so the list repaints.
   */
  private void refreshJTraderUsers() {
    jtraderUserNames.clear();
    File sourceDir = new File(jtraderDirectory);
    if (sourceDir.exists()) {
      File[] files = sourceDir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.endsWith(".properties");
        }
      });
      for (File f : files) {
        String filename = f.getName();
        // Names containing _0 to _3, _PARKED or _MEL are treated as auxiliary files. For example,
        // "trader1_0.properties" is skipped, and so is any user whose name itself contains one of
        // these substrings.
        if (!JTRADER_PROPERTIES_FILES.contains(filename) && filename.indexOf("_0") == -1
            && filename.indexOf("_1") == -1 && filename.indexOf("_2") == -1
            && filename.indexOf("_3") == -1
            && filename.indexOf("_PARKED") == -1  && filename.indexOf("_MEL") == -1) {
          // The user name is everything before the first '.', so "trader1.properties" gives
          // "trader1".
          String uname = f.getName().substring(0, f.getName().indexOf("."));
          jtraderUserNames.add(uname);
        }
      }

    }
  }

  /**
   * Reads straight from the shared jtraderUserNames list instead of keeping a copy, so any change
   * to that list shows only after refresh is called.
   */
  private class JTraderUsersListModel extends AbstractListModel {

    public JTraderUsersListModel() {
      refreshJTraderUsers();
    }

    @Override
    public int getSize() {
      return jtraderUserNames.size();
    }

    @Override
    public Object getElementAt(int index) {
      return jtraderUserNames.get(index);
    }

    public void refresh() {
      // Reports the whole range as changed, which is enough for the JList to repaint after the
      // list was cleared and refilled.
      fireContentsChanged(this, 0, getSize());
    }

  }

  /**
   * Mirrors promarkUserNames, which writeUserProfile appends to and the Clear button and
   * destination change empty; each change is followed by refresh.
   */
  private class PromarkUsersListModel extends AbstractListModel {

    public PromarkUsersListModel() {
    }

    @Override
    public int getSize() {
      return promarkUserNames.size();
    }

    @Override
    public Object getElementAt(int index) {
      return promarkUserNames.get(index);
    }

    public void refresh() {
      fireContentsChanged(this, 0, getSize());
    }

  }
}
