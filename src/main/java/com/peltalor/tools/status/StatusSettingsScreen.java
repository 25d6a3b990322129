/*
 * Builds the order status tool's settings page from five kinds of settings panels laid out in a
 * grid, one of them shown only when the session has a given feature. Each panel reads its values
 * from the shared StatusTool in load and abort, and writes them back in commit. resetToDefaults
 * sets only the on-screen controls, so the tool changes only when commit runs afterwards. Every
 * inner panel reaches the same tool field and the resource bundle of the enclosing screen.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Settings screen for the order status tool: flash, recap, filter,
 * remote inactive order and activation confirmation preferences.
 */
public class StatusSettingsScreen extends SettingsScreen
{
 private StatusTool tool;

 public StatusSettingsScreen(StatusTool tool)
 {
  this.tool=tool;
  // The name "General" is set here in the constructor, but the panels are only built later, when
  // init runs.
  setName("General");
 }

 public void init()
 {
  setLayout(new BorderLayout());
  // Create a general content panel where other panels go
  JPanel contentPanel = new JPanel(new GridLayout(3,2));
  StatusFlashPrefs flashPanel = new StatusFlashPrefs();
  // Each panel is passed to addPanel and also placed in the grid. The grid only controls where the
  // panel appears on screen.
  addPanel(flashPanel);
  contentPanel.add(flashPanel);

  StatusRecapConfig recapPanel = new StatusRecapConfig();
  addPanel(recapPanel);
  contentPanel.add(recapPanel);

  FilterConfigPanel filterPanel = new FilterConfigPanel();
  addPanel(filterPanel);
  contentPanel.add(filterPanel);

  // The remote inactive order panel is built and added only when the session reports feature 16.
  // Without that feature its setting is never loaded or committed from this screen.
  if(SessionContext.getSessionContext().getSession().hasFeature(16))
  {
	  RemoteInactiveOrderPanel remoteOrderPanel = new RemoteInactiveOrderPanel();
	  addPanel(remoteOrderPanel);
	  contentPanel.add(remoteOrderPanel);
  }
  
  ActivateConfirmationPanel activationPanel = new ActivateConfirmationPanel();
  addPanel(activationPanel);
  contentPanel.add(activationPanel);
  
  // Placing the grid in NORTH keeps it at its preferred height instead of stretching it over the
  // whole screen.
  add(contentPanel, BorderLayout.NORTH);
 }

 /**
  * Flash preferences panel class
  */
 class StatusFlashPrefs extends SettingsPanel
 {
  private JSpinner flashes;
  private JSpinner rate;

  StatusFlashPrefs ()
  {
   setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Status_flash_panel_name")));
   setLayout(new BorderLayout());

   JPanel contentPanel = new JPanel(new GridLayout(2,2));

   // The rate spinner starts at 100 within 100 to 1000, and the flash count starts at 5 within 0
   // to 6. The reset values of 400 and 2 both fall inside these ranges.
   rate = createSpinner(100, 100, 1000);
   rate.setToolTipText(bundle.getString("Status_flash_rate_text_tt"));
   flashes = createSpinner(5, 0, 6);
   flashes.setToolTipText(bundle.getString("Status_flash_number_text_tt"));
   contentPanel.add (new JLabel(bundle.getString("Status_flash_number_text")));
   contentPanel.add(flashes);
   contentPanel.add(new JLabel(bundle.getString("Status_flash_rate_text")));
   contentPanel.add(rate);

   add(contentPanel, BorderLayout.CENTER);
  }

  public void load()
  {
   flashes.setValue(tool.getTotalCount());
   rate.setValue(tool.getFilteredCount());
  }

  public void commit()
  {
   // The spinner models are built from int arguments, so their values are Integers and these casts
   // hold.
   tool.setFlashCount(((Integer)flashes.getValue()).intValue());
   tool.setFlashInterval(((Integer)rate.getValue()).intValue());
  }

  public void abort()
  {
   flashes.setValue(tool.getTotalCount());
   rate.setValue(tool.getFilteredCount());
  }

  public void resetToDefaults(boolean globalReset)
  {
   flashes.setValue(2);
   rate.setValue(400);
  }

  private JSpinner createSpinner(int value, int minimum, int max)
  {
   // Only the lower bound is checked here. A value above max, or a min greater than max, is left
   // for SpinnerNumberModel, which also rejects such values with IllegalArgumentException.
   if (minimum > value)
   {
    throw new IllegalArgumentException("The minimum value is greater than the current value");
   }
   JSpinner spinner = new JSpinner (new SpinnerNumberModel(value, minimum, max, 1));
   ((JSpinner.NumberEditor)spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
   return spinner;
  }
 }

 /**
  * Recap configuration class
  */
 class StatusRecapConfig extends SettingsPanel
 {
  private JCheckBox multiRecap;

  StatusRecapConfig ()
  {
   setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Status_recap_panel_name")));
   setLayout(new GridLayout(1,1));
   multiRecap = new JCheckBox(bundle.getString("Status_multi_recap"), true);
   add(multiRecap);
  }

  public void load()
  {
   multiRecap.setSelected(tool.isMultiRecap());
  }

  public void commit()
  {
   tool.setMultiRecap(multiRecap.isSelected());
  }

  public void abort()
  {
   multiRecap.setSelected(tool.isMultiRecap());
  }

  public void resetToDefaults(boolean globalReset)
  {
   // The reset value is false, while the constructor builds the checkbox selected. A new panel
   // therefore shows true until load replaces it.
   multiRecap.setSelected(false);
  }
 }
 
  class RemoteInactiveOrderPanel extends SettingsPanel
  {
   JCheckBox showRemoteInactive = new JCheckBox(bundle.getString("Status_show_remote_inactive_order"), true);

   RemoteInactiveOrderPanel() {
     setLayout(new FlowLayout(FlowLayout.LEFT));
     String title = bundle.getString("Status_remote_inactive_title");
     setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
     add(showRemoteInactive);
   }

   public void load()
   {
     showRemoteInactive.setSelected(tool.isRemoteInactive());
   }

   public void commit()
   {
     tool.setRemoteInactive(showRemoteInactive.isSelected());
   }

   public void abort()
   {
     // Aborting simply reloads from the tool, which throws away any unsaved change to the
     // checkbox.
     load();
   }

   public void resetToDefaults(boolean globalReset)
   {
     // The default here is true, the same as the checkbox's initial state.
     showRemoteInactive.setSelected(true);
   }
 }
  
  class FilterConfigPanel extends SettingsPanel
  {
    private static final long serialVersionUID = -5306982088661425636L;
    
    private JCheckBox showExchangesWithOrders = new JCheckBox(bundle.getString("Status_Exchanges_Orders"), false);
    private JCheckBox showAccountsWithOrders = new JCheckBox(bundle.getString("Status_Accounts_Orders"), false);
    
    FilterConfigPanel()
    {
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Status_Filter_Title")));
      // GridLayout(2,0) stacks the two checkboxes in one column, with one checkbox on each row.
      setLayout(new GridLayout(2,0));
      add(showExchangesWithOrders);
      add(showAccountsWithOrders);
    }
    
    @Override
    public void load()
    {
      showExchangesWithOrders.setSelected(tool.isAvailablePossibilities());
      showAccountsWithOrders.setSelected(tool.isAccountsWithOrders());
    }
  
    @Override
    public void commit()
    {
      // The exchanges checkbox is stored through the AvailablePossibilities property, and load and
      // abort read it back from that same property.
      tool.setAvailablePossibilities(showExchangesWithOrders.isSelected());
      tool.setAccountsWithOrders(showAccountsWithOrders.isSelected());
    }

    @Override
    public void abort()
    {
      showExchangesWithOrders.setSelected(tool.isAvailablePossibilities());
      showAccountsWithOrders.setSelected(tool.isAccountsWithOrders());
    }

    @Override
    public void resetToDefaults(boolean globalReset)
    {
      showExchangesWithOrders.setSelected(false);
      showAccountsWithOrders.setSelected(false);
    }
  }

  class ActivateConfirmationPanel extends SettingsPanel
  {
    private static final long serialVersionUID = 3598381259088962871L;
    
    private JCheckBox enableConfirmation = new JCheckBox(bundle.getString("Status_Show_Confirm"), false);
    
    public ActivateConfirmationPanel()
    {
      buildGUI();
    }
    
    private void buildGUI()
    {
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                   bundle.getString("Status_Confirm_Title")));
      setLayout(new GridLayout(1, 0));
      add(enableConfirmation);
    }
    
    @Override
    public void load()
    {
      enableConfirmation.setSelected(tool.isOrderActivationConfirm());
    }
    
    @Override
    public void commit()
    {
      tool.setOrderActivationConfirm(enableConfirmation.isSelected());
    }
    
    @Override
    public void abort()
    {
      // Abort reuses load, so the confirmation checkbox shows the tool's current value again.
      load();
    }
    
    @Override
    public void resetToDefaults(boolean globalReset)
    {
      enableConfirmation.setSelected(false);
    }
  }
}
