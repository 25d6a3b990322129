/*
 * Presents an option-valued algo tag in one of two interchangeable forms stacked in a CardLayout:
 * a combo box of the tag's possible values, or a read-only text field with a "..." button that
 * opens an option picker. The account selection method from the general GUI settings picks the
 * visible card, and settings events re-run that choice. Both cards receive the same selected value
 * through applySelectedValue; a user choice in either card writes an OptionAlgoValue to the ticket
 * model, and model events for the tag flow back through propertyChange to both cards.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.OptionAlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.WidgetGuiType;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AlgoEnumWidget extends AbstractWidget implements Disposable, PropertyChangeListener {

    /**
     * Common contract for the two cards, so the outer widget can forward values, enablement,
     * editability and tooltips without knowing which card is shown.
     */
    private abstract class AbstractAlgoComponent extends JPanel {

        public abstract void setAlgoList(AlgoTag algoTag, OptionAlgoValue selectedValue);

        protected abstract void setSelection(OptionAlgoValue value);

        public abstract void setEnabled(boolean b);

        public abstract boolean isEnabled();

        public abstract void setEditable(boolean b);

        public abstract void setValue(OptionAlgoValue value);
        
    }

    /**
     * Card built on the outer widget's shared comboBox field, which its field initializer creates
     * before the outer constructor body runs.
     */
    private class AlgoPulldownComponent extends AbstractAlgoComponent implements ActionListener {

        public AlgoPulldownComponent() {
            super();
            setLayout(new BorderLayout());
            add(comboBox, BorderLayout.CENTER);
            setAlgoList(algoTag, null);
        }

        /**
         * Fills the combo with the tag's possible values and selects the given option; a null
         * selection leaves nothing selected. The selection is set before the listener is added, so
         * the first call, from the constructor, does not write to the ticket model.
         */
        public void setAlgoList(AlgoTag algoTag, OptionAlgoValue selection) {
            cmbmodel = new DefaultComboBoxModel(algoTag.getPossibleValues().toArray());
            comboBox.setModel(cmbmodel);

            comboBox.setSelectedItem(selection);
            revalidate();
            
            comboBox.addActionListener(this);
        }

        protected void setSelection(OptionAlgoValue value) {
            ticketModel.setAlgoValue(value);
        }

        public void setEnabled(boolean b) {
            comboBox.setEnabled(b);
        }

        public boolean isEnabled() {
            return comboBox.isEnabled();
        }

        public void setEditable(boolean b) {
            comboBox.setEditable(b);
        }

        /**
         * The listener is detached around the programmatic selection so that mirroring a value
         * from the model does not fire actionPerformed and write it straight back.
         */
        public void setValue(OptionAlgoValue value) {
            comboBox.removeActionListener(this);
            comboBox.setSelectedItem(value.getValue());
            comboBox.addActionListener(this);
        }

        /**
         * Wraps whatever the combo now shows in a new OptionAlgoValue and stores it in the ticket
         * model.
         */
        public void actionPerformed(ActionEvent e) {
            AlgoTag.AlgoOption v = (AlgoTag.AlgoOption) comboBox.getSelectedItem();
            setSelection(new OptionAlgoValue(algoTag, v));
        }

        private ComboBoxModel cmbmodel;

    }

    private class AlgoPopupComponent extends AbstractAlgoComponent {

        public AlgoPopupComponent() {
            super();

            buildGui();
        }

        public void setAlgoList(AlgoTag algoTag, OptionAlgoValue selection) {
            algoPopup.setTag(algoTag);
            algoPopup.setSelection(selection);
        }

        /**
         * Keeps picker, text field and ticket model in step after a choice made in the picker.
         */
        protected void setSelection(OptionAlgoValue value) {
            this.algoPopup.setSelection(value);
            mTextField.setText(value.getValue().getDisplayValue());
            ticketModel.setAlgoValue(value);
        }

        public void setEnabled(boolean b) {
            mTextField.setEnabled(b);
            popupButton.setEnabled(b);
        }

        public boolean isEnabled() {
            return mTextField.isEnabled();
        }

        public void setEditable(boolean b) {
            mTextField.setEditable(b);
        }

        /**
         * A null value is ignored, and the picker is updated only if a first click has already
         * built it.
         */
        public void setValue(OptionAlgoValue newValue) {
            if (newValue == null) {
                return;
            }

            if (algoPopup != null) {
                algoPopup.setSelection(newValue);
            }

            mTextField.setText(newValue.getValue().getDisplayValue());
        }

        private void buildGui() {

            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

            // selectedValue is still null while buildCards runs from the outer constructor, so the
            // field normally starts empty and is filled later through setValue.
            mTextField = new JTextField(10);
            mTextField.setEditable(false);
            if (selectedValue != null) {
                mTextField.setText(selectedValue.getValue().toString());
            }
            add(mTextField, c);

            c.gridx++;
            c.fill = GridBagConstraints.VERTICAL;
            c.weightx = 0;
            // Assigns the outer popupButton field, which getContentComponent returns when the
            // popup form is in use.
            popupButton = new JButton("...");
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(SELECTION_CHANGED);
            popupButton.addActionListener(new PopupActionListener());
            add(popupButton, c);

            setOpaque(false);
        }

        public void setToolTipText(String tip) {
            super.setToolTipText(tip);
            mTextField.setToolTipText(tip);
            popupButton.setToolTipText(tip);
        }

        private class PopupWindowListener extends WindowAdapter {

            @Override
            public void windowClosed(WindowEvent we) {
            }
        }

        private class PopupActionListener implements ActionListener {

            public void actionPerformed(ActionEvent ae) {
                showPopup();
                fireActionEvent(SELECTION_CHANGED);
            }
        }

        /**
         * The picker is created on the first click only, owned by the enclosing Frame or JDialog
         * and given a listener that copies its selection into this card; later clicks reuse it,
         * moving it back onto this component before showing it again.
         */
        private void showPopup() {
            if (algoPopup == null) {
                Window parent = SwingUtilities.getWindowAncestor(this);
                if (parent instanceof Frame) {
                    ActionListener algoListener =
                            new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    setSelection(algoPopup.getSelection());
                                }
                            };
                    algoPopup = new AlgoOptionPicker((JFrame) parent, algoTag, selectedValue, algoListener);
                }

                if (parent instanceof JDialog) {
                    ActionListener algoListener = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setSelection(algoPopup.getSelection());
                        }
                    };
                    algoPopup = new AlgoOptionPicker((JDialog) parent, algoTag, selectedValue, algoListener);
                }

                // A parent that is neither a Frame nor a JDialog leaves algoPopup null, and no
                // picker is shown.
                if (algoPopup == null) {
                    return;
                }
                algoPopup.setLocation(getLocationOnScreen());

                algoPopup.addWindowListener(new PopupWindowListener());

                algoPopup.pack();

                algoPopup.setTitle(title);
                algoPopup.setVisible(true);
            } else {
                algoPopup.setLocation(getLocationOnScreen());
                algoPopup.setVisible(true);
            }
        }

        private AlgoOptionPicker algoPopup;

        private JTextField mTextField;

    }

    /**
     * The popup card is added first, so CardLayout shows it until setGuiType picks another; each
     * card is registered under its WidgetGuiType name, which setGuiType uses to switch.
     */
    private void buildCards() {
        setLayout(new CardLayout());
        AbstractAlgoComponent popup = new AlgoPopupComponent();
        components.add(popup);
        add(popup, WidgetGuiType.POPUP.toString());

        AbstractAlgoComponent pulldown = new AlgoPulldownComponent();
        components.add(pulldown);
        add(pulldown, WidgetGuiType.PULLDOWN.toString());
    }

    /**
     * Compares by reference, so only a different object is forwarded to every card and pushed to
     * the ticket model; if the model reports the same object back, the check ends the round trip.
     */
    public void applySelectedValue(OptionAlgoValue selectedValue) {

        if (this.selectedValue != selectedValue) {
            this.selectedValue = selectedValue;
            
            // set the same selected value for each component
            Iterator<AbstractAlgoComponent> it = components.iterator();
            while (it.hasNext()) {
                AbstractAlgoComponent comp = it.next();
                comp.setValue(selectedValue);
            }

            pushValueToModel();
        }

    }

    /**
     * Receives both GUI settings events, where the "General" name re-applies the card choice, and
     * ticket model events named after this tag, whose OptionAlgoValue is applied; other new values
     * are ignored.
     */
    public void propertyChange(PropertyChangeEvent pce) {

        if ("General".equals(pce.getPropertyName())) {
            applyGuiSettings();
        }
        
        String propertyName = pce.getPropertyName();
        if (propertyName.equals(algoTag.getTag())) {
            Object value = pce.getNewValue();
            if (value instanceof OptionAlgoValue) {
                this.applySelectedValue((OptionAlgoValue) value);
            }
        }

    }

    /**
     * Method 2 shows the pulldown and method 1 the popup; any other value leaves the current card.
     * A rejected type is logged rather than thrown, so construction and settings handling carry
     * on.
     */
    private void applyGuiSettings() {
        int currentAccountSelectionMethod = generalSettings.getAccountSelectionMethod();

        try {
            if (currentAccountSelectionMethod == 2) {
                setGuiType(WidgetGuiType.PULLDOWN);
            } else if (currentAccountSelectionMethod == 1) {
                setGuiType(WidgetGuiType.POPUP);
            }
        }
        catch (Exception ex) {
            logger.error("Unsupported GUI type selected: ", ex);
        }
    }

    /**
     * Checked against the static supported list before showing the card registered under
     * guiType.toString().
     */
    public void setGuiType(WidgetGuiType guiType) throws Exception {
        if (!isGuiTypeSupported(guiType)) {
            throw new Exception("GUI type not supported");
        } else {
            ((CardLayout) getLayout()).show(this, guiType.toString());
        }
    }

    public static final String SELECTION_CHANGED = "SELECTION_CHANGED";

    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

    private static final Logger logger = Logger.getLogger(AlgoEnumWidget.class);

    private OptionAlgoValue selectedValue;

    private FormComboBox comboBox = new FormComboBox();

    private List<AbstractAlgoComponent> components = new LinkedList<AbstractAlgoComponent>();

    private String title;

    private JButton popupButton;

    /**
     * Order matters: the tag and model fields must be set before the cards are built, since the
     * pulldown card reads the tag's possible values in its constructor, and the cards must exist
     * before applyGuiSettings can show one.
     */
    public AlgoEnumWidget(AlgoTag algoTag, String title, TradeTicketModel ticketModel) {
        super();

        this.title = title;
        this.algoTag = algoTag;
        this.ticketModel = ticketModel;
        buildCards();
        applyGuiSettings();

        ticketModel.addPropertyChangeListener(algoTag.getTag(), this);
        GUISettings.getSettings().addSettingsListener(this);

        // Pulls any existing option value into both cards, which also writes it back to the model
        // through pushValueToModel.
        loadValueFromModel();

        updateEnabledState();
    }

    public void setEnabled(boolean b) {

        Iterator i = components.iterator();
        while (i.hasNext()) {
            AbstractAlgoComponent comp = (AbstractAlgoComponent) i.next();
            comp.setEnabled(b);
        }
    }
    
    /**
     * Returns the button in popup mode (method 1) and the combo box for every other method.
     */
    @Override
    public Component getContentComponent() {
    	if(generalSettings.getAccountSelectionMethod() == 1) {
    		return this.popupButton;
    	}
    	return this.comboBox;
    }

    /**
     * Reports the state of the first card only, which is the popup card; with no cards it returns
     * false.
     */
    public boolean isEnabled() {

        Iterator i = components.iterator();
        while (i.hasNext()) {
            AbstractAlgoComponent comp = (AbstractAlgoComponent) i.next();
            return comp.isEnabled();
        }

        return false;
    }

    public static synchronized  boolean isGuiTypeSupported(WidgetGuiType guiType) {
    	return supportedGuiList.contains(guiType);
    }

    private void loadValueFromModel() {
        AlgoValue value = ticketModel.getAlgoValue(algoTag);
        if (value instanceof OptionAlgoValue) {
            this.applySelectedValue((OptionAlgoValue) value);
        }
    }

    private void pushValueToModel() {
        ticketModel.setAlgoValue(selectedValue);
    }

    private AlgoTag algoTag;

    private TradeTicketModel ticketModel;

    public void dispose() {
        ticketModel.removePropertyChangeListener(algoTag.getTag(), this);
    }

    /**
     * Forwards the tip to each card; the popup card also sets it on its text field and button.
     */
    public void setToolTipText(String tip) {
        Iterator i = components.iterator();

        while (i.hasNext()) {
            AbstractAlgoComponent comp = (AbstractAlgoComponent) i.next();
            comp.setToolTipText(tip);
        }
    }

    /**
     * Without a selected order carrying order info everything stays enabled; otherwise bit value 4
     * of the amendable fields mask decides, e.g. mask 12 enables and mask 8 disables.
     */
    private void updateEnabledState() {

        boolean controlsEnabled = true;

        Order order = this.ticketModel.getSelectedOrder();
        if (order != null && order.getOrderInfo() != null) {
            int amendableFieldsMask = order.getOrderInfo().getAmendableFields();
            controlsEnabled = ((amendableFieldsMask & 4) != 0);
        }

        Component[] components = getComponents();
        for (Component c : components) {
            c.setEnabled(controlsEnabled);
        }

        setEnabled(controlsEnabled);
    }

}
