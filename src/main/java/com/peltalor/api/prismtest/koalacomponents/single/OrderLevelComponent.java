/*
 * A Swing panel that edits an order-level value as four parts: two choice boxes, a top-or-sub box
 * and a numeric spinner. setValue splits a string with Utils4Tickets.parseVsPath and fills the
 * controls from four consecutive entries. getValue joins the current selections back together with
 * formatOrderLevel. Each box change calls updateVisibility, which hides a later control unless
 * every box before it has a selection past index 0.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class OrderLevelComponent extends JPanel implements ActionListener {
    JComboBox orderPrismOrVs;
    JComboBox orderVsProncipalOrShadow;
    JComboBox topOrSub;
    JSpinner subNumber;
    public OrderLevelComponent(){
        this.orderPrismOrVs = new JComboBox(Utils4Tickets.ORDER_LEVEL_VS_TYPES);
        this.orderVsProncipalOrShadow = new JComboBox(Utils4Tickets.ORDER_LEVEL_VS);
        this.topOrSub = new JComboBox(Utils4Tickets.ORDER_LEVEL_TOP_OR_SUB);
        this.subNumber = new JSpinner();
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        this.setBorder(null);
        this.add(orderPrismOrVs);
        this.add(orderVsProncipalOrShadow);
        this.add(topOrSub);
        orderPrismOrVs.addActionListener(this);
        orderVsProncipalOrShadow.addActionListener(this);
        topOrSub.addActionListener(this);
        // Setting 100 and then fixing the preferred size sizes the spinner for three digits. The
        // value is then reset to 0.
        subNumber.setValue(new Integer(100));
        subNumber.setPreferredSize(subNumber.getPreferredSize());
        subNumber.setValue(new Integer(0));
        this.add(subNumber);
        updateVisibility();
    }
    public void setValue(String value){
        setValue(Utils4Tickets.parseVsPath(value),0);
    }
    /**
     * The array needs at least startindex+4 entries. Integer.decode throws NumberFormatException
     * on a non-numeric fourth entry.
     */
    public void setValue(String[] value, int startindex){
        orderPrismOrVs.setSelectedItem(value[startindex]);
        orderVsProncipalOrShadow.setSelectedItem(value[startindex+1]);
        topOrSub.setSelectedItem(value[startindex+2]);
        subNumber.setValue(Integer.decode(value[startindex+3]));
        updateVisibility();
    }
    public String getValue(){
        int sub = 0;
        // Any non-Integer spinner value is sent as "0".
        if (subNumber.getValue() instanceof Integer){
            sub = ((Integer)subNumber.getValue()).intValue();
        }
        return Utils4Tickets.formatOrderLevel(
            (String)orderPrismOrVs.getSelectedItem(),
            (String)orderVsProncipalOrShadow.getSelectedItem(),
            (String)topOrSub.getSelectedItem(),
            ""+sub
        );
    }
    /**
     * For example, index 0 in the first box hides all three later controls.
     */
    private void updateVisibility(){
        orderVsProncipalOrShadow.setVisible(orderPrismOrVs.getSelectedIndex()>0);
        topOrSub.setVisible((orderPrismOrVs.getSelectedIndex()>0
                             &&orderVsProncipalOrShadow.getSelectedIndex()>0));
        subNumber.setVisible((orderPrismOrVs.getSelectedIndex()>0
                             &&orderVsProncipalOrShadow.getSelectedIndex()>0
                             &&topOrSub.getSelectedIndex()>0));
    }
    /**
     * Only the three boxes register this listener, so spinner changes never reach it.
     */
    public void actionPerformed(ActionEvent e) {
        updateVisibility();
    }
}
