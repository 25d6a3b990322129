/*
 * Abstract Swing spinner panel that stacks an up arrow button, a text component supplied by the
 * subclass and a down arrow button, with an optional centred label on top. Arrow buttons, the
 * arrow keys, the mouse wheel, the reset action and committed text edits all go through private
 * wrappers that call the subclass hook and then the optional validator. Subclasses hold the value
 * logic through the abstract tick, reset and handleEditingCompleted methods and getTextComponent.
 * The panel can also track a Tradable, dropping it once it is purged, and relays change and
 * property events to its own listeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/*
 * Displays the current value of a spinner as text with up and down buttons that can be clicked to increase or decrease the value.
 * Focusing the field selects its contents and losing focus commits any edit made by the user. Pressing the up and down cursor keys
 * while the text field is focused, or turning the mouse wheel, ticks the value up or down.
 */
public abstract class SpinnerWithBigButtons extends JPanel implements Disposable, MouseListener, MouseWheelListener {
    /**
     * Optional hook run after every tick, reset or committed edit; null means no validation.
     */
    private ValueValidator validator = null;
    protected int tabOrder = 0;

    public void setTabOrder(int tabOrder) {
        this.tabOrder = tabOrder;
    }

    // Subclasses implement what to do depending on the value of the spinner.

    // Single tick upwards
    protected abstract void tickUp();

    // Single tick downwards
    protected abstract void tickDown();

    // Lots of fast ticks upwards
    protected abstract void tickUpFast();

    // Lots of fast ticks downwards
    protected abstract void tickDownFast();

    // spinner reset to some default position defined by the client code
    protected abstract void reset();

    /**
     * Input paths call these wrappers rather than the abstract hooks directly, so the validator
     * runs after the subclass has changed the value; new input paths should go through them too.
     */
    private void tickUp_noClientCode() {
        tickUp();
        if (validator != null) {
            validator.validate();
        }
    }

    private void tickDown_noClientCode() {
        tickDown();
        if (validator != null) {
            validator.validate();
        }
    }

    private void tickUpFast_noClientCode() {
        tickUpFast();
        if (validator != null) {
            validator.validate();
        }
    }

    private void tickDownFast_noClientCode() {
        tickDownFast();
        if (validator != null) {
            validator.validate();
        }
    }

    private void reset_noClientCode() {
        reset();
        if (validator != null) {
            validator.validate();
        }
    }

    /**
     * A committed edit is handed to handleEditingCompleted and then validated like any tick.
     */
    private void updateText_noClientCode() {
        handleEditingCompleted();
        if (validator != null) {
            validator.validate();
        }
    }

    private static final Logger logger = Logger.getLogger(SpinnerWithBigButtons.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Raw Vector of ChangeListener objects; duplicates are kept and each copy is notified.
     */
    private Vector changeListeners = new Vector();
    private Vector propertyChangeListeners = new Vector();
    private ArrowButton upButton = null;
    private ArrowButton dnButton = null;
    private Tradable tradable = null;
    /**
     * Doubled on a 4K display, 120x40 pixels instead of 60x20, and set as both preferred and
     * minimum size of each button.
     */
    private final static Dimension ARROW_BUTTON_SIZE = DisplayScaling.is4KDisplay() ? new Dimension(120, 40) : new Dimension(60, 20);
    private ResetAction resetAction = null;
    private JPanel wrapperPanel = null; // buttons and text comp
    private InputMap inputMap;
    private JLabel label = null;
    /**
     * Read once when the class loads; the label and text component fonts come from it.
     */
    private static GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    public static Font DEFAULT_FONT = generalSettings.getFont();
    protected Font font = generalSettings.getFont();
    /**
     * Fixed at construction; when false the text component gets no mouse listener, so hovering
     * neither focuses nor commits.
     */
    private boolean hooverSensitive = true;

    public void setTitle(String title) {
        // The title is drawn on the up button, not on the label.
        upButton.setLabel(title);
    }

    /**
     * Called from the base constructor, before any subclass field initialiser or constructor body
     * has run, so it must already return a non-null component then, and the same instance on every
     * later call.
     */
    public abstract JTextComponent getTextComponent();

    public SpinnerWithBigButtons(boolean hooverSensitive) {
        this(null, generalSettings.getFont(), hooverSensitive);
    }

    public ValueValidator getValidator() {
        return validator;
    }

    public void setValidator(ValueValidator hook) {
        validator = hook;
    }

    public interface ValueValidator {
        public void validate();
    }

    /**
     * Registered on the current tradable for ExpiryStatus changes; once it reports PURGED the
     * spinner unregisters and drops it, so getTradable then returns null.
     */
    PropertyChangeListener pcl = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("ExpiryStatus")) {
                Object obj = evt.getSource();
                if (obj instanceof Tradable) {
                    if (((Tradable) obj).getExpiryStatus() == ExpiryStatus.PURGED) {
                        removeTradable();
                    }
                }
            }
        }
    };

    private void removeTradable() {
        if (tradable != null) {
            tradable.removePropertyChangeListener("ExpiryStatus", pcl);
            tradable = null;
        }
    }

    public void setTradable(Tradable tradable) {
        // Registration changes only when a different instance is passed, so setting the same
        // tradable twice leaves one listener; passing null just detaches the old one.
        if (this.tradable != tradable) {
            removeTradable();
            if (tradable != null) {
                tradable.addPropertyChangeListener("ExpiryStatus", pcl);
            }
        }
        this.tradable = tradable;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /**
     * @param label
     *            The label to place above the spinner
     * @param hooverSensitive
     *            True if the spinner is to commit the value that was typed in when the user moves their mouse
     *            away from it (and change has been made from original position). False if spinner should only be commited when
     *            focus is lost otherwise.
     */
    public SpinnerWithBigButtons(String label, Font font, boolean hooverSensitive) {
        this.hooverSensitive = hooverSensitive;
        swingPropertyChangeSupport = new PropertyChangeSupport(this);
        // With a label, the buttons and text sit in an inner panel centred under the label;
        // without one they go straight into this panel.
        if (label != null) {
            wrapperPanel = new JPanel(new BorderLayout());
            this.label = new JLabel(label);
            this.label.setFont(generalSettings.getFont());
        }
        else {
            wrapperPanel = this;
        }
        setBorder(null);
        // initialiseComponents must run before buildGUI, because buildGUI adds the buttons it
        // creates.
        initialiseComponents();
        buildGUI();

        if (hooverSensitive) {
            getTextComponent().addMouseListener(this);
        }
        setOpaque(false); // dont paint the background, will result in underlying field that user changes to be painted over
    }

    /**
     * Hovering moves focus into the text field, which fires focusGained: the text is selected and
     * snapshotted for the later commit.
     */
    public void mouseEntered(MouseEvent e) {
        if (isEnabled()) {
            getTextComponent().requestFocusInWindow();
        }
    }

    /**
     * Leaving a hover-sensitive spinner commits through the same path as losing focus.
     */
    public void mouseExited(MouseEvent e) {
        if (hooverSensitive && isEnabled()) {
            // leave focus in the text field. Maybe they were doing ticked
            // before that we shouldnt loose focus on
            commitEditing();
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    /**
     * Unlike setEditable, this also disables the panel itself, and ticks from the buttons, arrow
     * keys and wheel all check the panel's isEnabled.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        upButton.setEnabled(enabled);
        dnButton.setEnabled(enabled);
        getTextComponent().setEnabled(enabled);
        upButton.repaint();
        dnButton.repaint();
        repaint();
    }

    public void setUpEnabled(boolean enabled) {
        upButton.setEnabled(enabled);
        upButton.repaint();
        repaint();
    }

    public void setDownEnabled(boolean enabled) {
        dnButton.setEnabled(enabled);
        dnButton.repaint();
        repaint();
    }

    /**
     * Leaves the panel's own enabled state alone, so wheel ticks still run while the buttons are
     * off and the field is read-only.
     */
    public void setEditable(boolean enabled) {
        upButton.setEnabled(enabled);
        dnButton.setEnabled(enabled);
        getTextComponent().setEditable(enabled);
        upButton.repaint();
        dnButton.repaint();
    }

    public void resetButtons(boolean enabled) {
        upButton.resetPaints(enabled);
        dnButton.resetPaints(enabled);
        repaint();
    }

    private void initialiseComponents() {
        getTextComponent().addFocusListener(new FieldFocusListener());
        // The yellow shows only while focused, because focusGained makes the field opaque and
        // commitEditing makes it transparent again.
        getTextComponent().setBackground(Color.yellow);
        // The default input map applies only while the text field has focus, so the arrow keys
        // tick only then.
        inputMap = getTextComponent().getInputMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "TICK_UP");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "TICK_DOWN");
        ActionMap map = getTextComponent().getActionMap();
        map.put("TICK_UP", new TickUpAction());
        map.put("TICK_DOWN", new TickDownAction());

        // 1 = up, 2 = down
        upButton = new ArrowButton(1);
        // SpinnerButtonListener uses the same direction codes: 1 ticks up and any other value
        // ticks down.
        upButton.addArrowButtonListener(new SpinnerButtonListener(1));
        upButton.setPreferredSize(ARROW_BUTTON_SIZE);
        upButton.setMinimumSize(ARROW_BUTTON_SIZE);

        dnButton = new ArrowButton(2);
        dnButton.addArrowButtonListener(new SpinnerButtonListener(2));
        dnButton.setPreferredSize(ARROW_BUTTON_SIZE);
        dnButton.setMinimumSize(ARROW_BUTTON_SIZE);
    }

    /**
     * Replaces ARROW_BUTTON_SIZE for both buttons; revalidate makes the layout pick up the new
     * size.
     */
    public void setButtonSize(Dimension dim) {
        dnButton.setPreferredSize(dim);
        dnButton.setMinimumSize(dim);
        upButton.setPreferredSize(dim);
        upButton.setMinimumSize(dim);
        this.revalidate();
    }

    public void setEditFont(Font font) {
        getTextComponent().setFont(font);
    }

    private void buildGUI() {
        // The layout is set before anything is added because wrapperPanel may be this panel
        // itself.
        setLayout(new BorderLayout());
        // The field has no border or background of its own; focus highlighting comes from toggling
        // its opacity.
        getTextComponent().setBorder(BorderFactory.createEmptyBorder());
        getTextComponent().setOpaque(false);
        getTextComponent().setFont(generalSettings.getFont());
        wrapperPanel.add(upButton, BorderLayout.NORTH);
        wrapperPanel.add(getTextComponent(), BorderLayout.CENTER);
        wrapperPanel.add(dnButton, BorderLayout.SOUTH);
        if (wrapperPanel != this) {
            label.setHorizontalAlignment(SwingConstants.CENTER);
            add(label, BorderLayout.NORTH);
            add(wrapperPanel, BorderLayout.CENTER);
        }

        this.addMouseWheelListener(this);
    }

    /**
     * Text captured on focus gain; commitEditing compares against it to decide whether the user
     * changed anything.
     */
    String txtWhenFocusGained = "";

    /**
     * Empty text resets, text that differs from the focus-gain snapshot is committed, and
     * identical text reaches no client code. Example: focused with "12", then typed "15" calls
     * handleEditingCompleted, cleared calls reset, and left as "12" only removes the highlight.
     */
    protected void commitEditing() {
        if (getTextComponent().getText().equals("")) {
            reset_noClientCode();
        }
        else if (!txtWhenFocusGained.equals(getTextComponent().getText())) {
            updateText_noClientCode();
        }
        getTextComponent().setOpaque(false);
        getTextComponent().repaint();
    }

    /**
     * Created lazily and then shared, so every caller gets the same action instance.
     */
    public AbstractAction getResetAction() {
        if (resetAction == null) {
            resetAction = new ResetAction();
        }
        return resetAction;
    }

    /**
     * Needs a spinner built with a label, since label is null otherwise; the label is removed and
     * re-added at the north of this panel.
     */
    public void setSpinnerLabel(String lbl) {
        remove(label);
        label.setText(lbl);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        add(label, BorderLayout.NORTH);
    }

    public class ResetAction extends AbstractAction {
        public ResetAction() {
            // Looks up the ResetText key of the shared bundle; a missing key throws
            // MissingResourceException when the action is created.
            putValue(Action.NAME, bundle.getString("ResetText"));
        }

        public void actionPerformed(ActionEvent e) {
            // Runs whether or not the spinner is enabled, unlike the tick paths.
            reset_noClientCode();
        }
    }

    /**
     * Highlights the text and background when the field gains focus and commits the edit when focus is lost.
     */
    private class FieldFocusListener extends FocusAdapter {
        public void focusGained(FocusEvent e) {
            getTextComponent().selectAll();
            getTextComponent().setOpaque(true);
            // Forces black text, replacing any colour set through setForeground.
            getTextComponent().setForeground(Color.BLACK);
            getTextComponent().repaint();
            // Snapshot taken after selecting and highlighting, as the baseline for commitEditing.
            txtWhenFocusGained = getTextComponent().getText();
        }

        public void focusLost(FocusEvent e) {
            commitEditing();
        }
    }

    /**
     * Maps ArrowButton callbacks to ticks: onSlow gives a single tick and onFast a fast tick in
     * the button's direction, each only while the spinner is enabled.
     */
    private class SpinnerButtonListener implements ArrowButtonListener {
        private int direction = 1;

        public SpinnerButtonListener(int direction) {
            this.direction = direction;
        }

        public void onFast() {
            if (direction == 1) {
                if (isEnabled()) {
                    tickUpFast_noClientCode();
                }
            }
            else {
                if (isEnabled()) {
                    tickDownFast_noClientCode();
                }
            }
            // Focus returns to the field after each press, so a later focus loss commits through
            // FieldFocusListener.
            getTextComponent().requestFocus();
        }

        public void onSlow() {
            if (direction == 1) {
                if (isEnabled()) {
                    tickUp_noClientCode();
                }
            }
            else {
                if (isEnabled()) {
                    tickDown_noClientCode();
                }
            }
            getTextComponent().requestFocus();
        }
    }

    /**
     * Example: rotation 3 runs tickDown three times, each validated; -2 runs tickUp twice; 0 runs
     * neither loop and leaves focus where it is.
     */
    public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
        if (!isEnabled()) {
            return;
        }

        int rotation = mouseWheelEvent.getWheelRotation();
        if (rotation != 0) {
            getTextComponent().requestFocus();
        }
        // positive rotation ticks down once per notch,
        // negative rotation ticks up once per notch
        if (rotation > 0) {
            while (rotation-- > 0) {
                tickDown_noClientCode();
            }
        }
        else {
            while (rotation++ < 0) {
                tickUp_noClientCode();
            }
        }
    }

    /**
     * Bound to the up arrow key in initialiseComponents; TickDownAction is bound to the down arrow
     * key.
     */
    private class TickUpAction extends BasicAction {
        public void actionPerformed(ActionEvent e) {
            if (isEnabled()) {
                tickUp_noClientCode();
            }
        }
    }

    private class TickDownAction extends BasicAction {
        public void actionPerformed(ActionEvent e) {
            if (isEnabled()) {
                tickDown_noClientCode();
            }
        }
    }

    public void stop() {
        upButton.stopAutoRepeat();
        dnButton.stopAutoRepeat();
    }

    /**
     * Clients should implement this to handle an edit committed from the text field, when focus is lost or when the user
     * moves the mouse away from a hoover sensitive spinner.
     */
    protected abstract void handleEditingCompleted();

    public void addChangeListener(ChangeListener l) {
        changeListeners.addElement(l);
    }

    public void removeChangeListener(ChangeListener l) {
        // Vector.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        changeListeners.remove(l);
    }

    private PropertyChangeSupport swingPropertyChangeSupport;

    /**
     * These overrides send listeners to this class's own PropertyChangeSupport, so they receive
     * events fired through firePropertyChangeEvent, not Swing's built-in property changes.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        swingPropertyChangeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        swingPropertyChangeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Notifies listeners in the order added, with a new ChangeEvent for each; subclasses must call
     * this, since nothing in this class does.
     */
    protected void fireChangeEvent() {
        for (int i = 0; i < changeListeners.size(); i++) {
            ((ChangeListener) changeListeners.elementAt(i)).stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
     */
    protected void firePropertyChangeEvent(String name, Object oldVal, Object newVal) {
        swingPropertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, name, oldVal, newVal));
    }

    @Override
    public void dispose() {
        upButton.dispose();
        dnButton.dispose();
    }

    @Override
    public void setOpaque(boolean b) {
        super.setOpaque(b);
        if (upButton != null) {
            upButton.setOpaque(b);
        }
        if (dnButton != null) {
            dnButton.setOpaque(b);
        }
        if (getTextComponent() != null) {
            getTextComponent().setOpaque(b);
        }
        if (wrapperPanel != null && wrapperPanel != this) {
            wrapperPanel.setOpaque(b);
        }
    }

    /**
     * Applied to the text field and label as well as the panel, though focusGained later sets the
     * field's text back to black.
     */
    @Override
    public void setForeground(Color fg) {
        if (getTextComponent() != null) {
            getTextComponent().setForeground(fg);
        }
        super.setForeground(fg);
        if (label != null) {
            label.setForeground(fg);
        }
    }

}
