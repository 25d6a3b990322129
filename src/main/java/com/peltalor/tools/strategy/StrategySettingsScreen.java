/*
 * Settings tab named "General" holding one bordered panel with a checkbox bound to StrategyTool's
 * confirm-dialog flag. The panel finds the tool through ToolBarModel by StrategyTool.NAME. load
 * copies the flag into the box, commit writes the box back to the tool, and resetToDefaults ticks
 * it.
 */
package com.peltalor.tools.strategy;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class StrategySettingsScreen extends SettingsScreen {


  public StrategySettingsScreen() {
    super(new BorderLayout());
    setName("General");
  }

  @Override
  public void init() {

    // The FlowLayout container placed WEST keeps the panel at its 250x80 preferred size instead of
    // stretching it. addPanel hands it to the screen apart from the layout.
    JPanel container = new JPanel();
    ConfirmStrategyCreatePanel pane = new ConfirmStrategyCreatePanel();
    addPanel(pane);
    container.add(pane);
    add(container, BorderLayout.WEST);

  }

  class ConfirmStrategyCreatePanel extends SettingsPanel {
    private static final long serialVersionUID = -4875056748105458772L;
    private StrategyTool strategyTool;
    private JCheckBox confirmStrategyCheckBox;

    public ConfirmStrategyCreatePanel() {
      super();
      setPreferredSize(new Dimension(250, 80));
      setLayout(new BorderLayout());
      // Looked up once, so load and commit act on the tool registered when this panel was built.
      strategyTool = (StrategyTool) ToolBarModel.getInstance().findTool(
          StrategyTool.NAME);
      setBorder(BorderFactory.createTitledBorder(BorderFactory
          .createEtchedBorder(), bundle.getString("StrategyCreation")));
      confirmStrategyCheckBox = new JCheckBox(
          bundle.getString("StrategyCreationConfirm"));
      add(confirmStrategyCheckBox, BorderLayout.WEST);
    }

    @Override
    public void load() {
      confirmStrategyCheckBox.setSelected(strategyTool.getConfirmDialog());
    }

    @Override
    public void commit() {
      strategyTool.setConfirmDialog(confirmStrategyCheckBox.isSelected());
    }

    @Override
    public void abort() {
    }

    @Override
    public void resetToDefaults(boolean globalReset) {
      // Ticked to match the true default loadState uses when nothing is stored. The tool itself
      // changes only on commit.
      confirmStrategyCheckBox.setSelected(true);

    }
  }

}
