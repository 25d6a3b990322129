/*
 * Builds the "General" settings screen of the position tool. It holds a local-currency checkbox
 * panel and, only when the local flag in init is true, a risk web report URL panel. Each panel is
 * registered with addPanel and laid out in a grid. Each panel's load and abort copy the tool's
 * current value into its control, and commit writes the control back through the tool's setter,
 * which fires a property change. resetToDefaults writes the tool default straight to the tool
 * without touching the control.
 */
package com.peltalor.tools.position;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

class PositionsSettingsScreen extends SettingsScreen {

  private PositionTool tool;

  public PositionsSettingsScreen(PositionTool tool) {
    this.tool = tool;
    this.setName("General");
  }

  @Override
  public void init() {

    // Panel p stacks the settings panels in column 0. The shared constraints have gridy raised for
    // each later panel, so each one lands a row lower.
    JPanel p = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();

    LocalCurrencyPanel currencyPanel = new LocalCurrencyPanel();
    this.addPanel(currencyPanel);
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(currencyPanel, c);

    // the risk web report panel is currently never shown
    boolean riskWebReportEnabled = false;
    RiskWebReportPanel riskWebReportPanel = null;
    if (riskWebReportEnabled) {
      riskWebReportPanel = new RiskWebReportPanel();
    }
    if (riskWebReportPanel != null) {
      this.addPanel(riskWebReportPanel);
      c.gridy++;
      // Pads the URL panel's height by 20 pixels. Because the constraints object is reused, any
      // panel added after it would inherit this padding.
      c.ipady = 20;
      p.add(riskWebReportPanel, c);
    }

    // Full weights with the default fill give p's cell all spare space while p keeps its preferred
    // size, pinned top-left with a 2-pixel margin.
    this.setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.insets = new Insets(2, 2, 2, 2);
    add(p, gc);
  }

  class LocalCurrencyPanel extends SettingsPanel {
    private JCheckBox localCurrencyEnabledCheckBox = new JCheckBox(PositionsSettingsScreen.bundle.getString("PositionLocalCurrencySetting"));

    LocalCurrencyPanel() {
      this.setBorder(BorderFactory.createTitledBorder(
              BorderFactory.createEtchedBorder(), bundle
                  .getString("PositionLocalCurrencySettingTitle")));
      this.setLayout(new BorderLayout());
      this.add(localCurrencyEnabledCheckBox, BorderLayout.CENTER);

    }

    @Override
    public void load() {
      localCurrencyEnabledCheckBox.setSelected(tool.isLocalCurrencyEnabled());
    }

    @Override
    public void commit() {
      tool.setLocalCurrencyEnabled(localCurrencyEnabledCheckBox.isSelected());
    }

    @Override
    public void abort() {
      // Abort drops unsaved edits by reloading the checkbox from the tool, the same as load.
      localCurrencyEnabledCheckBox.setSelected(tool.isLocalCurrencyEnabled());
    }

    @Override
    public void resetToDefaults(boolean applyToAll) {
      // applyToAll is ignored. The default reaches only the tool, so the checkbox shows it after
      // the next load or abort.
      tool.setLocalCurrencyEnabled(PositionTool.DEFAULT_LOCAL_CURRENCY_ENABLED);
    }
  }

  class RiskWebReportPanel extends SettingsPanel {

    private JTextField urlField = null;

    RiskWebReportPanel() {

      // The field starts with the bare default prefix and is 30 columns wide.
      urlField = new JTextField(PositionTool.URL_DEFAULT_PREFIX, 30);
      JLabel riskWebReports = new JLabel(PositionsSettingsScreen.bundle.getString("PositionRiskWebReportsAddress"));

      SpringLayout springLayout = new SpringLayout();
      this.setLayout(springLayout);

      this.setBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(), bundle
                   .getString("PositionRiskWebReportsSettingTitle")));

      this.add(riskWebReports);
      this.add(urlField);

      // The label sits 2 pixels from the left and top edges, and the field 5 pixels right of the
      // label. The panel's east edge follows 2 pixels past the field, so the panel's width tracks
      // the field.
      springLayout.putConstraint(SpringLayout.WEST, riskWebReports, 2,
          SpringLayout.WEST, this);
      springLayout.putConstraint(SpringLayout.NORTH, riskWebReports, 2,
          SpringLayout.NORTH, this);
      springLayout.putConstraint(SpringLayout.WEST, urlField, 5,
          SpringLayout.EAST, riskWebReports);
      springLayout.putConstraint(SpringLayout.EAST, this, 2,
          SpringLayout.EAST, urlField);
    }

    @Override
    public void load() {
      urlField.setText(tool.getTabName());
    }

    @Override
    public void commit() {
      // The text is stored as typed, untrimmed. The tool's isRiskWebReportEnabled later decides
      // whether it counts as a usable URL, rejecting blank text and a bare prefix.
      tool.setRiskWebReportUrl(urlField.getText());
    }

    @Override
    public void abort() {
      urlField.setText(tool.getTabName());
    }

    @Override
    public void resetToDefaults(boolean applyToAll) {
      // Resetting stores only the prefix, which the tool treats as no report URL.
      tool.setRiskWebReportUrl(PositionTool.URL_DEFAULT_PREFIX);
    }
  }

  public final static String COPYRIGHT = "Copyright (c) Acme Trading Software Inc. 2000-2005";

}
