/*
 * Builds a dialog of checkboxes, one per entry in the given list, with OK, Apply and Cancel
 * buttons. Each checkbox writes its state straight into its shared DeliveryMonthFilterData object,
 * so the caller's list changes on every click. The Apply action can therefore read the current
 * choices at once.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DeliveryMonthFilterDialogPane extends DialogPane {

  private List<DeliveryMonthFilterData> filterData;

  private Action applyAction;

  public DeliveryMonthFilterDialogPane(List<DeliveryMonthFilterData> dmFilterDataList, Action applyAction) {
    this.filterData = dmFilterDataList;
    this.applyAction = applyAction;
    buildContent();
  }

  public void setValue(Object value) {
    super.setValue(value);
  }

  private void buildContent() {
    // Zero rows means three columns with as many rows as needed, so seven contracts give three
    // rows.
    JPanel optionCheckBoxPanel = new JPanel(new GridLayout(0, 3));
    // Each checkbox starts from the stored flag and is labelled with the contract's short display
    // name.
    for (final DeliveryMonthFilterData dmfData : filterData) {
      final JCheckBox item = new JCheckBox(dmfData.getDeliveryMonth().getShortDisplayName(),
          dmfData.isFiltered());
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dmfData.setFiltered(item.isSelected());
        }
      });
      optionCheckBoxPanel.add(item);
    }
    // Build scrollpane
    JPanel checkPanel = new JPanel(new BorderLayout());
    // NORTH keeps the checkboxes at their preferred height instead of stretching them to fill the
    // scroll area.
    checkPanel.add(optionCheckBoxPanel, BorderLayout.NORTH);

    JScrollPane scrollPane = new JScrollPane(checkPanel,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setPreferredSize(new Dimension(225, 200));
    setMessage(scrollPane);

    // Buttons
    setOptions(new Object[]{OK_BUTTON, new ApplyAction(), CANCEL_BUTTON});
    this.setDisplayLocation(4);
  }

  private class ApplyAction extends BasicAction {

    ApplyAction() {
      super(GuiUtils.getResourceBundle().getString("Apply"), null, ImageLoader.getApplyIcon());
      // The label and mnemonic come from the shared resource bundle under the keys Apply and
      // ApplyMnemonic.
      putValue(MNEMONIC_KEY, GuiUtils.getResourceBundle().getString("ApplyMnemonic"));
    }

    public void actionPerformed(ActionEvent evt) {
      // With no apply action the Apply button is still shown but does nothing.
      if(applyAction != null) {
        applyAction.actionPerformed(evt);
      }
    }
  }

}
