/*
 * Hosts the Accounts window as a tabbed component whose tabs are AccountGroup instances. The
 * constructor vetoes close and dispose, and initToolBarTab links the frame to the accounts tool,
 * sets the icon and title, and adds one tab creator named "Default". updateFrame then builds the
 * TabbableComponent from that creator list.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The Accounts window. This class has a tabbable component where
 * each tab represents an AccountGroup.
 */
public class AccountsFrame extends JWTWindowPane {

   /** The help ID for this window */
   public static final String HELP_ID = "Accounts";

   private static Logger logger = Logger.getLogger(AccountsFrame.class);
   
   /** The ResourceBundle for internationalization */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   private static final String ACCOUNT_GROUPS_KEY = "ACCOUNT_GROUPS_KEY";
   private static final String TABS_SHOWING_KEY = "TABS_SHOWING_KEY";
   private static final String TAB_SELECTED_KEY = "TAB_SELECTED_KEY";

   private TabbableComponent tabComponent;
   private List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();

   /**
    * Create a new AccountsFrame.
    */
   public AccountsFrame() {
      // With close and dispose vetoed, the window is kept rather than destroyed.
      setCloseVetoed(true);
      setDisposeVetoed(true);
      // Must run before updateFrame, because it fills tabCreators, which the tab component is
      // built from.
      initToolBarTab();
      updateFrame();
   }

   @Override
   protected boolean isTradableRelevant2(Tradable sym) {
      // Tradable changes never concern this window.
      return false;
   }

   /**
    * Builds a new tab component and adds it to the frame on each call.
    */
   public void updateFrame() {
      tabComponent = 
         new TabbableComponent(
            tabCreators,
                               bundle.getString("Favourites"),
                               this, false);
      tabComponent.registerShortcuts();

      add(tabComponent);
   }

   protected void init() {
   }

   protected boolean initToolBarTab() {
      // Any failure here, such as a missing tool or resource key, is logged and returns false;
      // tabCreators then stays empty.
      try {
         ToolBarModel model = ToolBarModel.getInstance();
         ToolDescriptor tool =
            model.findTool(AccountsTool.TOOL_NAME);
         ((AccountsTool)tool).setFrame(this);
         
         String key = tool.getWindowTitle() + "_image";

         String image = bundle.getString(key);

         setIcon2(ImageLoader.loadImage(getClass(), image));

         setTitle(bundle.getString("AccountsTabTitle"));
         
         tabCreators.add(createTabCreator("Default"));

         setVisible(true);
         return true;
      } catch (Exception e) {
         logger.error("error", e);
      }
      return false;
   }
    
   private TabbableComponent.TabCreator createTabCreator(String forName) {
       return new TabbableComponent.TabCreator() {
           String name = forName;
           
           public String getName() {
               return name;
           }
           
        // Each new tab is a new AccountGroup for the given window name.
        public TabComponentHolder createTab(String windowName) {
           return new AccountGroup(windowName, true);
        }
      };
   }

   public String getHelpId() {
      return HELP_ID;
   }
   
   @Override
   protected String getDefaultName() {
	      return "Accounts";
	   }
}
