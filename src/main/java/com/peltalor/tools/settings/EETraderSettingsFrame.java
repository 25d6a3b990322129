package com.peltalor.tools.settings;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.dingostuff.LogSettingsScreen;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.ApiSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class EETraderSettingsFrame extends JWTWindowPane implements
		TreeSelectionListener {

	private static final long serialVersionUID = -2705005982777258989L;
	private static final String C_OK = "C_OK";
	private static final String C_APPLY = "C_APPLY";
	private static final String C_CANCEL = "C_CANCEL";	
	private static final Logger logger = Logger.getLogger(EETraderSettingsFrame.class);
    public static final Dimension WINDOW_SIZE = (IS_4K_DISPLAY ? new Dimension(2000, 1200) : new Dimension(900, 650));
    public static final int DIVIDER_LOCATION = (IS_4K_DISPLAY ? 400 : 200);

	/** The resource bundle for this class */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/** The resource bundle for all classes */
	private static final ResourceBundle resourceBundle = GuiUtils.getResourceBundle();
    private static final GUISettings settings = GUISettings.getSettings();

	/** A static reference to the singleton instance */
	private static EETraderSettingsFrame instance;
    /** Array list to hold user screens */
    private ArrayList<SettingsScreen> settingsScreens = new ArrayList<SettingsScreen>();
    /** The tree that displays the possible selections */
    private JTree settingsTree;
    /** Root node of the tree model */
    private DefaultMutableTreeNode rootNode;
    /** The current tree model */
    private DefaultTreeModel treeModel;
    /** The scrollpane that displays the current settings screen */
    private JScrollPane settingsViewport;
    /** The place holder panel that displayed when nothing else is to be shown */
    private JPanel emptyPanel;
    /**
     * The property name for firing a property change event when a new tree
     * selection has been made.
     */
    public static final String TREE_SELECTION_CHANGE = "settingsTreeSelectionChanged";

    /**
	 * Create or get a reference to the singleton instance of the
	 * <code>EETraderSettingsFrame</code> class.
	 * 
	 * @return A reference to the <code>EETraderSettingsFrame</code> singleton.
	 */
	public static synchronized EETraderSettingsFrame getInstance() {
		// The first call builds the frame; later calls reuse it, unlock it, restore it and give it
		// focus, so one set of screens is shared.
		if (instance == null) {
			instance = new EETraderSettingsFrame();
		} else {
			instance.setLocked(false);
			instance.restore();
			instance.requestFocus();
		}
		return instance;
	}

	/**
	 * Create a new instance of the <code>EETraderSettingsFrame</code> class.
	 */
		private EETraderSettingsFrame() {
	    	emptyPanel = new JPanel();
	    	rootNode = new DefaultMutableTreeNode();
	        settingsTree = new JTree();
	        settingsTree.setCellRenderer(new SettingsTreeCellRenderer());
	        treeModel = new DefaultTreeModel(rootNode);
	        settingsTree.setModel(treeModel);
	        settingsTree.addTreeSelectionListener(this);
	        addGeneralSettings(bundle.getString("GeneralTab"), rootNode);
	        addContractSettings(bundle.getString("ContractTab"), rootNode);
	        // Require this node for the other nodes to be added to.
	        ToolBarModel toolBarModel = ToolBarModel.getInstance();

	        // The node is kept so the tool nodes can be added under it and so it can be expanded
	        // once the tree is built.
	        DefaultMutableTreeNode toolsNode = (DefaultMutableTreeNode)addScreenNode(bundle.getString("ToolsNode"),
	                new TradingToolsSettingsScreen(), rootNode);
	        ArrayList<ToolDescriptor> list = new ArrayList<ToolDescriptor>();
	        for (int i = 0; i < toolBarModel.getSize(); i++) {
	        	list.add((ToolDescriptor)toolBarModel.getElementAt(i));
	        }
	        Collections.sort(list, new Comparator<ToolDescriptor>() {
	            // This equals always returns false, so no two comparators are ever reported equal;
	            // it has no effect on the sort itself.
	            public boolean equals(Object o) { return false; }
	            public int compare(ToolDescriptor tool1, ToolDescriptor tool2) {
	            	try {
		            	String s1 = null;
		            	String s2 = null;
		            	if (tool1 == null && tool2 == null) {
		            		return 0;
		            	} else if (tool1 == null) {
		            		return -1;
		            	} else if (tool2 == null) {
		            		return 1;
		            	} else {
		                	s1 = tool1.toString();
		                	s2 = tool2.toString();
		                	if (s1 == null && s2 == null) {
		                		return 0;
		                	} else if (s1 == null) {
		                		return -1;
		                	} else if (s2 == null) {
		                		return 1;
		                	} 
		            	}
	            	} catch(java.util.MissingResourceException ex) {
	            		logger.error("Unable to find resource", ex);
	            		MessagePoster.postMessage("UNABLE TO OPEN SETTINGS TOOL: Please contact support", MessageType.INTERNAL_ERROR,
	            				3);
	            		return 0;
	            	}
	                // Nulls sort first; two non-null names are compared by String.compareTo, which
	                // is case-sensitive, so "Zeta" sorts before "alpha".
	                return tool1.toString().compareTo(tool2.toString());
	            }
	    	});    
	        // Only tools visible by default get settings nodes; one failing tool is logged and
	        // skipped so the rest still appear.
	        for (ToolDescriptor tool : list) {
	        	// only add tool's settings if it is in the default toolbar
	        	if (tool.isVisibleByDefault()) {
	        		try {
	        			addToolSettings(tool, toolsNode);
	        		} catch(Exception ex) {
	            		logger.error("Unable to find resource", ex);
	            		MessagePoster.postMessage("UNABLE TO OPEN SETTINGS TOOL: Please contact support", MessageType.INTERNAL_ERROR,
                                0);
	        		}
	        	}
	        }
	        setModal(true);
	        setResizable2(true);
	        // Get toolDescriptor from the toolBar in order to set the window title/icon correctly.
	        ToolDescriptor toolDescriptor = ToolBarModel.getInstance().findTool(SettingsTool.TOOL_NAME);
	        // findTool is expected to return the settings tool's descriptor; a null here would
	        // throw before the window is laid out.
	        OverLayedIcon overlayIcon = toolDescriptor.getOverlayIcon();
	        if(overlayIcon != null) {
	        	setIcon2(overlayIcon.getBaseIcon());
	        }
	        setTitle(toolDescriptor.toString());
	        // The window is not closed by the frame's close control; it is closed only through OK
	        // or Cancel, which commit or abort first.
	        setCloseVetoed(true);
	        
	        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	        JScrollPane treeScroller = new JScrollPane();
	        treeScroller.setViewportView(settingsTree);
	        splitPane.add(treeScroller, JSplitPane.LEFT);
	        settingsViewport = new JScrollPane();
	        settingsViewport.setViewportView(new JPanel());
	        splitPane.add(settingsViewport, JSplitPane.RIGHT);
	        JPanel mainPanel = new JPanel(new BorderLayout());
	        mainPanel.add(splitPane, BorderLayout.CENTER);
	        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
	        setLayout(new BorderLayout());
	        add(mainPanel, BorderLayout.CENTER);
	        splitPane.setDividerLocation(DIVIDER_LOCATION);
	        // Row 0 is expanded while the root is still visible, so its children show once the
	        // root is hidden.
	        settingsTree.expandRow(0);
	        settingsTree.setRootVisible(false);
	        applySize(WINDOW_SIZE);
	        // After the root is hidden, row numbers follow visible rows, so the tools node's child
	        // index matches its row only while the nodes above it stay collapsed.
	        final int i = treeModel.getIndexOfChild(rootNode, toolsNode);
	        if(i >= 0) {
	            settingsTree.expandRow(i);
	        }
		}

		@Override
		protected String getDefaultName() {
			return "Settings";
		}

		@Override
		protected boolean isTradableRelevant2(Tradable paramTradable) {
			return false;
		}
		

	
	private void addToolSettings(ToolDescriptor toolDescriptor, DefaultMutableTreeNode parent) { 
        List<SettingsScreen> screens = toolDescriptor.getSettingsScreens();
        // A tool with no settings screens gets no node at all; an empty list still gets a node,
        // with no children.
        if(screens != null) {
            DefaultMutableTreeNode toolsNode = (DefaultMutableTreeNode) addScreenNode(toolDescriptor.getShortName(),
                    null, parent);
            // Replaces the user object set by addScreenNode so the node can carry an icon and,
            // later, the tool's "General" screen.
            SettingsTreeNodeObject tn = new SettingsTreeNodeObject(toolDescriptor.getShortName(), null);
            // The icon resource key is the tool's window title followed by "_image"; a missing key
            // makes getString throw MissingResourceException, which the constructor's loop catches
            // per tool.
            final ImageIcon imageIcon = new ImageIcon(GuiUtils.findResource(bundle.getString(toolDescriptor.getWindowTitle()+"_image")));
            Image image = imageIcon.getImage();
            // Icons are scaled to 20x20 pixels, or 30x30 on a 4K display, to match the row height
            // of the tree.
            int scale = (IS_4K_DISPLAY ? 30 : 20);
            tn.icon = new ImageIcon(image.getScaledInstance(scale, scale, Image.SCALE_AREA_AVERAGING));
            toolsNode.setUserObject(tn);
            // Sorts the tool's own list in place, so children appear in name order with null names
            // first as "". This reorders the list the descriptor returned.
            Collections.sort(screens, new SettingsScreenComparator());
            for(SettingsScreen screen : screens) {
                String name = screen.getName();
                if(name == null)
                    name = "";
                // A screen named "General" is not given a child node; it is shown when the tool's
                // own node is selected. A null name is treated as "" so this equals call and the
                // sort both see a non-null string.
                if(name.equals("General")) { // Put the settings for general in the top node for the tool.
                    tn.screen = screen;
                    settingsScreens.add(screen);
                    // Registers the same "General" screen a second time, so load, commit, abort
                    // and global reset each run twice on it; it is not added through addScreenNode
                    // because it has no node of its own.
                    settingsScreens.add(screen);
                } else {
                    // Add all of the other settings in were they are, in alphabetical order.
                    addScreenNode(name, screen, toolsNode);
                }
            }
        }
    }

	private void addGeneralSettings(String resourceTitle, DefaultMutableTreeNode rootNode) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)addScreenNode(resourceTitle,
	            new EETraderSettingsGeneralTab(), rootNode);
	    addScreenNode(bundle.getString("AlertsBorderTitle"), new AlertsPanel(), node);
        addScreenNode(bundle.getString("MouseSettingsNode"), new MouseSettingsScreen(), node);
        addScreenNode(bundle.getString("NotificationsLevelTab"), new NotificationsLevelSettiingsScreen(), node);
        addScreenNode(bundle.getString("PricesNode"), new PricesSettingsScreen(), node);
        addScreenNode(bundle.getString("ConfigNode"), new TimeZoneSettingsScreen(), node);
        addScreenNode(bundle.getString("LogNode"), new LogSettingsScreen(), node);
        // The API settings node is added only when the session reports at least one API setting.
        // Its name is the literal "ApiSettingsName", not a bundle lookup.
        List settings = SessionContext.getSessionContext().getSession().getExchanges();
        if(settings != null && settings.size() > 0) {
            addScreenNode("ApiSettingsName", new ApiSettingsScreen(settings), node);
        }
	}

    private JPanel createButtonPanel() {

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setOpaque(false);
        leftPanel.add(new JButton(new GlobalDefaultsAction()));
        leftPanel.add(new JButton(new DefaultsAction()));
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        rightPanel.setOpaque(false);
        ActionListener listener = new ButtonActionListener();
        JButton okButton = new JButton(resourceBundle.getString("OK"), ImageLoader.getOkIcon());
        okButton.setActionCommand(C_OK);
        okButton.addActionListener(listener);
        rightPanel.add(okButton);
        JButton applyButton = new JButton(resourceBundle.getString("Apply"), ImageLoader.getApplyIcon());
        applyButton.setActionCommand(C_APPLY);
        applyButton.addActionListener(listener);
        rightPanel.add(applyButton);
        JButton cancelButton = new JButton(resourceBundle.getString("Cancel"), ImageLoader.getCancelIcon());
        cancelButton.setActionCommand(C_CANCEL);
        cancelButton.addActionListener(listener);
        rightPanel.add(cancelButton);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        buttonPanel.add(leftPanel, BorderLayout.WEST);
        buttonPanel.add(rightPanel, BorderLayout.EAST);
        return buttonPanel;
    }

        /**
	 * Add a node to the tree model rooted at the specified node.
	 * 
	 * @param text The text to use for the node name.
	 * @param screen The <code>SettingsScreen</code> to display when clicking on
	 *            this node.  This value can be <code>null</code>.
	 * @param rootNode The root of the sub-tree.
	 * @return The newly added <code>TreeNode</code>.
	 */
	private TreeNode addScreenNode(String text, SettingsScreen screen,
			DefaultMutableTreeNode rootNode) {
		// Every screen passed here is registered once in settingsScreens, which drives load,
		// commit, abort and reset. A null screen gives a node that shows the empty panel.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(text);
		SettingsTreeNodeObject tn = new SettingsTreeNodeObject(text, screen);
		node.setUserObject(tn);
		rootNode.add(node);
		if (screen != null) {
			settingsScreens.add(screen);
		}
		return node;
	}
	
	/**
	 * Add a node for the contract settings to the tree model rooted at the
	 * specified node, with one child node per contract settings section.
	 * 
	 * @param text The text to use for the node name.
	 * @param rootNode The root of the sub-tree.
	 */
	private void addContractSettings(String text, DefaultMutableTreeNode rootNode) {
		EETraderSettingsContractTab settingsTab = new EETraderSettingsContractTab();
		// The contract tab listens for tree selection changes so it can react when the user moves
		// between its sections.
		addPropertyChangeListener(TREE_SELECTION_CHANGE, settingsTab);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)addScreenNode(text, settingsTab, rootNode);
		String[] tabs = settingsTab.tabTitles;
		DefaultMutableTreeNode sectionNode;
		// Each section title gets a child node holding its index; all of them show the one shared
		// contract tab, which switches section on selection.
		for (int i = 0; i < tabs.length; i++) {
            sectionNode = new DefaultMutableTreeNode(tabs[i]);
			node.add(sectionNode);
			sectionNode.setUserObject(new ContractSettingsTreeNodeObject(tabs[i], settingsTab, i));
		}
	}

	@Override
	protected void init() {}

    @Override
    public void addNotify() {
    	// The screens are reloaded each time the frame is added to a container, so reopening it
    	// shows the current values.
    	super.addNotify();
    	updateFrame();
    }

    @Override
    public boolean isCloseable() {
    	return false;
    }

    /**
	 * Update all the settings screens associated with this frame.
	 */
	private void updateFrame() {
		for (SettingsScreen screen: settingsScreens) {
			screen.load();
		}
	}
	
	/**
	 * Abort the pending changes on all the settings screens.
	 */
	private void notifyManager() {
		for (SettingsScreen screen: settingsScreens) {
			screen.abort();
		}
	}

	/**
	 * Commit all the changes made on any settings screen.
	 */
	private void commitScreens() {
		// The committing flag is set only while screens commit, so listeners on the settings can
		// tell a bulk commit from a single change. If a commit throws, the flag is never cleared.
		settings.setBatching(true);
		for (SettingsScreen screen: settingsScreens) {
			screen.commit();
		}
		settings.setBatching(false);
	}

	/**
	 * Walks up the parents until it finds a JFrame; if there is none, it returns null, which
	 * closeWindow checks before disposing.
	 */
	private JFrame findParentFrame(Container child) {
		if (child == null) {
			return null;
		} else if (child instanceof JFrame) {
			return (JFrame) child;
		} else {
			return findParentFrame(child.getParent());
		}
	}
	
	private void closeWindow() {
		// With the session enabled, the window is taken off the desktop, or its parent frame is
		// disposed; otherwise the enclosing window is only hidden.
		if(SessionContext.getSessionContext().isEnabled()) {
			BaseDesktop desktop = getDesktop();
			if(desktop != null) {
				desktop.removeWindow(this);
			} else {
				JFrame parent = findParentFrame(getParent());
				if(parent != null) {
					parent.dispose();
					parent.setVisible(false);
				}
			}
		} else {
			SwingUtilities.getAncestorOfClass(RootPaneContainer.class, this).setVisible(false);
		}
	}

	/**
	 * Class to handle the action events from the buttons panel.
	 * 
	 */
	private class ButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// OK commits, then closes. Apply commits and stays open. Cancel aborts the pending
			// edits on every screen, then closes.
			if (C_OK.equals(command)) {
				commitScreens();
				closeWindow();
			} else if (C_APPLY.equals(command)) {
				commitScreens();
			} else if (C_CANCEL.equals(command)) {
				notifyManager();
				closeWindow();
			} else {
				logger.error("EETraderSettingsFrame.ButtonActionListener.actionPerformed: Unknown action command (" + command + ")");
			}
		}

	}

	/**
	 * This is the action that is associated with the <em>reset to default on
	 * selected page</em> button.
	 * 
	 */
	private class DefaultsAction extends BasicAction {

		public DefaultsAction() {
			super(bundle.getString("SettingsDefaultsButton"));
			putValue(Action.SHORT_DESCRIPTION, bundle
					.getString("SettingsDefaultsToolTip"));
		}

		/**
		 * Resets only the screen on view; the empty panel is not a SettingsScreen, so nothing
		 * happens when no screen is shown.
		 */
		public void actionPerformed(ActionEvent ae) {
			Component viewedScreen = settingsViewport.getViewport().getView();
			if (viewedScreen instanceof SettingsScreen) {
				int result = DialogPane.showConfirmDialog((Component)ae.getSource(), bundle
						.getString("SettingsDefaultsConfirm"), bundle.getString("SettingsDefaultsTitle"), JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.OK_OPTION) {
					((SettingsScreen)viewedScreen).resetToDefaults(false);
				}
			}
		}

	}

	/**
	 * This is the action that is associated with the <em>reset to global
	 * default</em> button.
	 * 
	 */
	private class GlobalDefaultsAction extends BasicAction {

		public GlobalDefaultsAction() {
			super(bundle.getString("SettingsGlobalDefaultsButton"));
			putValue(Action.SHORT_DESCRIPTION, bundle
					.getString("SettingsGlobalDefaultsToolTip"));
		}

		/**
		 * After confirmation, resets every registered screen to its global defaults, not just the
		 * one on view.
		 */
		public void actionPerformed(ActionEvent ae) {
			int result = DialogPane.showConfirmDialog(
					(Component)ae.getSource(),
							bundle.getString("SettingsGlobalDefaultsConfirm"), bundle
							.getString("SettingsGlobalDefaultsTitle"), JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				for (SettingsScreen sc: settingsScreens) {
					sc.resetToDefaults(true);
					
				}
			}
		}

	}

	public String getHelpId() {
		return "Settings";
	}

	/**
	 * Handle user tree events.
	 * 
	 * @param e The <code>TreeSelectionEvent</code>
	 */
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath()
				.getLastPathComponent();
		if (node.getUserObject() instanceof SettingsTreeNodeObject) {
			SettingsTreeNodeObject tn = (SettingsTreeNodeObject) node
			.getUserObject();
			if (tn != null && tn.getSettingsScreen() != null) {
				settingsViewport.setViewportView(tn.getSettingsScreen());
			} else {
				settingsViewport.setViewportView(emptyPanel);
			}
		} else if (node.getUserObject() instanceof ContractSettingsTreeNodeObject) {
			ContractSettingsTreeNodeObject tn = (ContractSettingsTreeNodeObject) node
			.getUserObject();
			// The section is selected before the shared tab is shown, so it opens on the chosen
			// section.
			tn.selectThisNode();
			settingsViewport.setViewportView(tn.getSettingsScreen());
		} else {
			settingsViewport.setViewportView(emptyPanel);
		}
		// Fires on every selection. The old and new values differ (false to true), so the event is
		// not dropped as an unchanged value.
		firePropertyChange(TREE_SELECTION_CHANGE, false, true);
	}

	/**
	 * A node object that is used to associate a user object with each node in
	 * the tree model so that it can be used by the <code>JTree</code> to
	 * populate the <em>rightPanel</em>.
	 */
	class SettingsTreeNodeObject {
		/** The name used to display this node. */
		String name;
		/** The panel associated with this node. */
		SettingsScreen screen;
        Icon icon;
		/**
		 * Create a new instance of the <code>SettingsTreeNodeObject</code>
		 * class.
		 * 
		 * @param text The text used to display the tree node.
		 * @param screen The <code>SettingsScreen</code> to display in the
		 *            <em>rightPanel</em> when this node is selected.
		 */
		SettingsTreeNodeObject(String text, SettingsScreen screen) {
			name = text;
			this.screen = screen;
		}

		/**
		 * Return the text associated with this node object.
		 * 
		 * @return The text associated with this node.
		 */
		public String toString() {
			return name;
		}

		/**
		 * Return the <code>SettingsScreen</code> this node represents.
		 * 
		 * @return A reference to a <code>SettingsScreen</code>. This could
		 *         return null.
		 */
		public SettingsScreen getSettingsScreen() {
			return this.screen;
		}

        public Icon getIcon() {
            return icon;
        }
	}

	class ContractSettingsTreeNodeObject {
		/** The name used to display this node. */
		String name;
		/** The panel associated with this node. */
		EETraderSettingsContractTab screen;	
	
		int index;
		
		ContractSettingsTreeNodeObject(String text, EETraderSettingsContractTab screen, int index) {
			this.name = text;
			this.screen = screen;
			this.index = index;
		}

		/**
		 * Return the text associated with this node object.
		 * 
		 * @return The text associated with this node.
		 */
		public String toString() {
			return name;
		}

		/**
		 * Return the <code>SettingsScreen</code> this node represents.
		 * 
		 * @return A reference to a <code>SettingsScreen</code>. This could
		 *         return null.
		 */
		public SettingsScreen getSettingsScreen() {
			return this.screen;
		}
		public void selectThisNode() {
			screen.selectSection(name, index);
		}
	}
	
    private static final class SettingsScreenComparator implements Comparator<SettingsScreen> {
        public int compare(SettingsScreen o1, SettingsScreen o2) {
            // A null name is compared as "", so screens without a name sort first.
            String s1 = (o1.getName() == null) ? "" : o1.getName();
            String s2 = (o2.getName() == null) ? "" : o2.getName();
            return s1.compareTo(s2);
        }
    }
}
