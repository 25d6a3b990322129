/*
 * Lets the user pick a speculative/hedge type for an order, either from a read-only text field
 * with an ellipsis button that opens a dialog of toggle buttons, or from a combo box. Both editors
 * are inner panels stacked in a CardLayout under the POPUP and PULLDOWN keys, and the account
 * selection method in the general settings decides which card shows. The widget listens to the
 * settings, so a change to the "General" property applies that choice again. The two editors share
 * the outer hedgeType string and the combo box field, and each one, when its type is set, writes
 * hedgeType and fires a SPECULATIVE_HEDGE_CHANGE property change.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SpeculativeHedgeSelectionWidget extends AbstractWidget implements PropertyChangeListener
{
    public static final String SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION = "SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION";
    private OrderHandler orderHandler;
    /**
     * Holds the current type's toString name; both editors overwrite it in setType, and the popup
     * editor reads it to choose which button starts selected.
     */
    private String hedgeType;
    /**
     * Holds the two editors added in buildComponents, popup first and pulldown second; each loop
     * over it casts elements to AbstractSpeculativeHedgeTypeComponent.
     */
    private List components = new LinkedList();
    private String title;
    /**
     * Assigned by the popup editor's buildGui while buildComponents runs, so it is set once the
     * constructor has built the components.
     */
    private JButton ellipsisButton;
    /**
     * Shared combo box used by the pulldown editor; its preferred height is fixed at 20 pixels
     * while the width keeps the normal calculation.
     */
    FormComboBox pulldownComboBox = new FormComboBox()
    {
        public Dimension getPreferredSize()
        {
            return new Dimension(super.getPreferredSize().width, 20);
        }
    };
    private static final Logger logger = Logger.getLogger(SpeculativeHedgeSelectionWidget.class);
    public static final String EXTRA_ORDER_FIELDS_SELECTION_ACTION = "EXTRA_ORDER_FIELDS_SELECTION_ACTION";
    private static final GUIGeneralSettings generalSettings;

    static
    {
        // Only the popup and pulldown presentations are listed, so showGuiType rejects any other
        // WidgetGuiType.
        supportedGuiList = Arrays.asList(new WidgetGuiType[] {WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN});
        generalSettings = GUISettings.getGeneralSettings();
    }

    public SpeculativeHedgeSelectionWidget(OrderHandler orderHandler, String hedgeType, String title)
    {
        this.orderHandler = orderHandler;
        this.hedgeType = hedgeType;
        this.title = title;
        // The card layout and component list must exist before the settings choose a card and
        // before the type is pushed into the editors, since both steps use them.
        buildComponents();
        applyGuiTypeFromSettings();
        applyHedgeType(hedgeType);
        GUISettings.getSettings().addSettingsListener(this);
    }

    public String getHedgeType()
    {
        return hedgeType;
    }

    /**
     * Maps the name to a constant by comparing it with each constant's toString, so an unknown or
     * empty string gives NONE, then sets that type on both editors, each firing its own property
     * change; a null argument throws NullPointerException because the list is never empty here.
     */
    public void applyHedgeType(String type)
    {
        for (Iterator it = components.iterator(); it.hasNext();)
        {
            SpeculativeHedgeType t =
                type.equals(SpeculativeHedgeType.HEDGE.toString()) ? SpeculativeHedgeType.HEDGE
                    : type.equals(SpeculativeHedgeType.SPECULATIVE.toString()) ? SpeculativeHedgeType.SPECULATIVE
                    : SpeculativeHedgeType.NONE;
            ((AbstractSpeculativeHedgeTypeComponent) it.next()).setType(t);
        }
    }

    /**
     * Acts only when show is false, closing the popup editor's dialog if one is open; the loop
     * stops at the first popup editor.
     */
    public void setPopupVisible(boolean show)
    {
        for (Object component : components)
        {
            if (component instanceof SpeculativeHedgeTypePopupComponent)
            {
                if (!show)
                    ((SpeculativeHedgeTypePopupComponent) component).hidePopup();
                break;
            }
        }
    }

    /**
     * Brings forward the card registered under type.toString(), the same key buildComponents used
     * when adding it; unsupported types throw before the layout changes.
     */
    public void showGuiType(WidgetGuiType type) throws Exception
    {
        if (!isGuiTypeSupported(type))
            throw new Exception("GUI type not supported");
        ((CardLayout) getLayout()).show(this, type.toString());
    }

    public void setEnabled(boolean enable)
    {
        for (Iterator it = components.iterator(); it.hasNext();)
            ((AbstractSpeculativeHedgeTypeComponent) it.next()).setEnabled(enable);

    }

    /**
     * Reads the setting on every call, so the returned control follows settings changes without
     * any refresh.
     */
    public Component getContentComponent()
    {
        // 1 selects the popup style, anything else the pulldown
        if (generalSettings.getAccountSelectionMethod() == 1)
            return ellipsisButton;
        else
            return pulldownComboBox;
    }

    /**
     * Reports the first editor in the list, the popup editor; setEnabled always updates both
     * editors together, so they agree.
     */
    public boolean isEnabled()
    {
        for (Iterator it = components.iterator(); it.hasNext();)
            return ((AbstractSpeculativeHedgeTypeComponent) it.next()).isEnabled();

        return false;
    }

    private void buildComponents()
    {
        setLayout(new CardLayout());
        SpeculativeHedgeTypePopupComponent popupComp = new SpeculativeHedgeTypePopupComponent();
        components.add(popupComp);
        // Each editor is added under its WidgetGuiType string so that showGuiType can show it by
        // the same key.
        add(popupComp, WidgetGuiType.POPUP.toString());
        AbstractSpeculativeHedgeTypeComponent pulldownComp = new SpeculativeHedgeTypePulldownComponent();
        List types = new ArrayList();
        types.add(SpeculativeHedgeType.NONE);
        types.add(SpeculativeHedgeType.HEDGE);
        types.add(SpeculativeHedgeType.SPECULATIVE);
        // Only the pulldown editor gets its type list here; the popup editor builds a fresh list
        // each time it opens.
        pulldownComp.setTypes(types);
        components.add(pulldownComp);
        add(pulldownComp, WidgetGuiType.PULLDOWN.toString());
        setOpaque(false);
    }

    /**
     * Value 2 shows the pulldown and 1 the popup; any other value leaves the current card, which
     * for a new CardLayout is the first added, the popup.
     */
    private void applyGuiTypeFromSettings()
    {
        int value = generalSettings.getAccountSelectionMethod();
        try
        {
            if (value == 2)
                showGuiType(WidgetGuiType.PULLDOWN);
            else
            if (value == 1)
                showGuiType(WidgetGuiType.POPUP);
        }
        catch (Exception ex)
        {
            // The error is logged and not rethrown, so neither the constructor nor the settings
            // callback passes it on.
            logger.error("Unsupported GUI type selected: ", ex);
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Other settings properties leave the shown card unchanged.
        if ("General".equals(evt.getPropertyName()))
            applyGuiTypeFromSettings();
    }

    public static synchronized boolean isGuiTypeSupported(WidgetGuiType type)
    {
        return supportedGuiList.contains(type);
    }

    /**
     * The dialog exists only while it is open; popup is null otherwise.
     */
    private class SpeculativeHedgeTypePopupComponent extends AbstractSpeculativeHedgeTypeComponent
    {

        private SpeculativeHedgeTypePopup popup;
        private JTextField speculativeHedgeTypeTextField;

        public void setEnabled(boolean enable)
        {
            speculativeHedgeTypeTextField.setEnabled(enable);
            ellipsisButton.setEnabled(enable);
        }

        /**
         * Closes and releases the dialog and clears the field so the next button press builds a
         * new one; with no dialog open it does nothing.
         */
        public void hidePopup()
        {
            if (popup != null)
            {
                popup.setVisible(false);
                popup.dispose();
                popup = null;
            }
        }

        public boolean isEnabled()
        {
            return speculativeHedgeTypeTextField.isEnabled();
        }

        public void setEditable(boolean editable)
        {
            speculativeHedgeTypeTextField.setEditable(editable);
        }

        /**
         * The old value passed is an empty string, which never equals the enum constant, so
         * listeners are notified on every call even when the type is unchanged.
         */
        protected void setType(SpeculativeHedgeType type)
        {
            hedgeType = type.toString();
            speculativeHedgeTypeTextField.setText(type.equals(SpeculativeHedgeType.HEDGE) ? SpeculativeHedgeType.HEDGE.toString()
                : type.equals(SpeculativeHedgeType.SPECULATIVE) ? SpeculativeHedgeType.SPECULATIVE.toString()
                : SpeculativeHedgeType.NONE.toString());
            SpeculativeHedgeSelectionWidget.this.firePropertyChange("SPECULATIVE_HEDGE_CHANGE", "", type);
        }

        protected void setTypes(List<SpeculativeHedgeType> types)
        {
            popup.setTypes(types);
        }

        private void buildGui()
        {
            setLayout(new GridBagLayout());
            // Text field in column 0 takes all extra width: weightx 1, fill 2 (HORIZONTAL), anchor
            // 10 (CENTER).
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 10, 2, new Insets(0, 0, 0, 0),
                0, 0);
            speculativeHedgeTypeTextField = new JTextField();
            speculativeHedgeTypeTextField.setEditable(false);
            speculativeHedgeTypeTextField.setText(hedgeType);
            add(speculativeHedgeTypeTextField, gbc);
            gbc.gridx++;
            // Button in column 1 uses fill 3 (VERTICAL) and gets no extra width.
            gbc.fill = 3;
            gbc.weightx = 0.0D;
            ellipsisButton = new JButton("...");
            ellipsisButton.setMargin(GuiUtils.getNoMargin());
            ellipsisButton.setActionCommand("EXTRA_ORDER_FIELDS_SELECTION_ACTION");
            ellipsisButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    showPopup();
                }
            });
            add(ellipsisButton, gbc);
            setOpaque(false);
        }

        /**
         * Opens a dialog only when none is open, so repeated clicks do nothing while it is up;
         * hedgeType, or an empty string if null, picks the preselected button.
         */
        private void showPopup()
        {
            if (popup == null)
            {
                String type = hedgeType != null ? hedgeType : "";
                Window root = SwingUtilities.getWindowAncestor(this);
                List types = new ArrayList();
                types.add(SpeculativeHedgeType.NONE);
                types.add(SpeculativeHedgeType.HEDGE);
                types.add(SpeculativeHedgeType.SPECULATIVE);
                // A JFrame ancestor owns the popup; inside a dialog or unattached the popup has no
                // owner.
                popup = new SpeculativeHedgeTypePopup(root instanceof JFrame ? (JFrame) root : null, types,
                    new PopupActionListener(), type);
                popup.addWindowListener(new PopupWindowListener());
                // The dialog is placed at this panel's screen position, which requires the panel
                // to be showing; pack then sizes it to its buttons.
                popup.setLocation(getLocationOnScreen());
                popup.pack();
                popup.setTitle(title);
                popup.setVisible(true);
            }
        }

        public SpeculativeHedgeTypePopupComponent()
        {
            buildGui();
        }

        private class PopupActionListener
            implements ActionListener
        {

            /**
             * Turns the clicked button's action command back into a type with the same toString
             * matching as applyHedgeType, stores it, fires EXTRA_ORDER_FIELDS_SELECTION_ACTION,
             * then disposes the dialog so the next click opens a new one.
             */
            public void actionPerformed(ActionEvent ae)
            {
                String type = ae.getActionCommand();
                SpeculativeHedgeType t =
                    type.equals(SpeculativeHedgeType.HEDGE.toString()) ? SpeculativeHedgeType.HEDGE
                        : type.equals(SpeculativeHedgeType.SPECULATIVE.toString()) ? SpeculativeHedgeType.SPECULATIVE
                        : SpeculativeHedgeType.NONE;
                if (t != null)
                    setType(t);
                fireActionEvent("EXTRA_ORDER_FIELDS_SELECTION_ACTION");
                if (popup != null)
                {
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }

        }

        private class PopupWindowListener extends WindowAdapter
        {

            /**
             * Closing from the title bar disposes the dialog in the same way, after removing this
             * listener, and leaves the type unchanged.
             */
            public void windowClosing(WindowEvent evt)
            {
                if (popup != null)
                {
                    popup.removeWindowListener(this);
                    popup.setVisible(false);
                    popup.dispose();
                    popup = null;
                }
            }
        }
    }

    /**
     * Combo box editor whose items are the enum constants themselves, not their names.
     */
    private class SpeculativeHedgeTypePulldownComponent extends AbstractSpeculativeHedgeTypeComponent
        implements ActionListener
    {

        /**
         * Records the type and selects it in the shared combo box, then fires
         * SPECULATIVE_HEDGE_CHANGE as the popup editor does.
         */
        protected void setType(SpeculativeHedgeType type)
        {
            hedgeType = type.toString();
            pulldownComboBox.setSelectedItem(type);
            SpeculativeHedgeSelectionWidget.this.firePropertyChange("SPECULATIVE_HEDGE_CHANGE", "", type);
        }

        /**
         * Appends each type as an item; existing items stay, so a second call lists the types
         * twice.
         */
        protected void setTypes(List<SpeculativeHedgeType> types)
        {
            for (Iterator it = types.iterator(); it.hasNext(); pulldownComboBox.addItem((SpeculativeHedgeType) it.next()));
        }

        public void setEnabled(boolean enable)
        {
            pulldownComboBox.setEnabled(enable);
        }

        public boolean isEnabled()
        {
            return pulldownComboBox.isEnabled();
        }

        public void setEditable(boolean editable)
        {
            pulldownComboBox.setEditable(editable);
        }

        private void buildGui()
        {
            setLayout(new BorderLayout());
            add(pulldownComboBox, "Center");
            pulldownComboBox.addActionListener(this);
            setOpaque(false);
        }

        /**
         * On a user selection, stores the chosen item as the type and then fires
         * SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION.
         */
        public void actionPerformed(ActionEvent ae)
        {
            setType((SpeculativeHedgeType) pulldownComboBox.getSelectedItem());
            fireActionEvent("SPECULATIVE_HEDGE_TYPE_SELECTION_ACTION");
        }

        public SpeculativeHedgeTypePulldownComponent()
        {
            buildGui();
        }
    }

    /**
     * Common contract that lets the widget drive both editors through the component list.
     */
    private abstract class AbstractSpeculativeHedgeTypeComponent extends JPanel
    {

        protected abstract void setType(SpeculativeHedgeType speculativeHedgeType);

        protected abstract void setTypes(List<SpeculativeHedgeType> list);

        public abstract void setEnabled(boolean flag);

        public abstract boolean isEnabled();

        public abstract void setEditable(boolean flag);

        private AbstractSpeculativeHedgeTypeComponent()
        {
        }

    }

}
