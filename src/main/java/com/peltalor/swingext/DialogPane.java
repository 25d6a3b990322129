package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.OptionPaneUI;

/** An enhanced option dialog that exposes the underlying buttons and allows appearance to be customised.
 *
 * Methods used to request a button's enabled/disabled state are delegated to the
 * DialogPaneUI object.
 */
public class DialogPane extends JOptionPane {

    /** initialise this dialog with a DialogPaneUI-compatible delegate */
    public void setUI(OptionPaneUI ui) {
        // Every other method casts ui to DialogPaneUI, so any other delegate is refused here,
        // before it is installed.
        if (this.ui != ui) {
            if (!(ui instanceof DialogPaneUI)) {
                throw new IllegalArgumentException("DialogPane requires a DialogPaneUI");
            }
            super.setUI(ui);
            invalidate();
        }
    }

    public OptionPaneUI getUI() {
        return (OptionPaneUI)ui;
    }

    public void updateUI() {
        // The look-and-feel is always replaced with a DialogPaneUI, to keep the cast in the other
        // methods valid.
        setUI((OptionPaneUI)DialogPaneUI.createUI(this));
    }

    /** assign the button font */
    public void setButtonFont(Font font) {
        ((DialogPaneUI)ui).setButtonFont(font);
    }

    /** set buttons enabled/disabled based on a zero-based index corresponding to the order that the buttons are displayed in */
    public void setButtonEnabled(int buttonIndex, boolean enabled) {
        ((DialogPaneUI)ui).setButtonEnabled(buttonIndex,enabled);
    }

    /** set buttons enabled/disabled based on a supplied button identifier */
    public void setButtonEnabled(Object buttonIdentifier, boolean enabled) {
        ((DialogPaneUI)ui).setButtonEnabled(buttonIdentifier,enabled);
    }

    /** Query button enabled/disabled state based on a zero-based index identifier */
    public boolean isButtonEnabled(int buttonIndex) {
        return ((DialogPaneUI)ui).isButtonEnabled(buttonIndex);
    }

    /** Query button enabled/disabled state based on a supplied button identifier */
    public boolean isButtonEnabled(Object buttonIdentifier) {
        return ((DialogPaneUI)ui).isButtonEnabled(buttonIdentifier);
    }

    /** assign location relative to supplied parent component */
    public void setDisplayLocation(int constraint) {
        displayLocation = constraint;
    }

    /** assign the mouse location when the dialog is displayed */
    public void setMouseLocation(Object position) {
        mouseLocation = position;
    }

    /** standard dialog */
    public JDialog createDialog(Component parent, String title) {
        // A dialog made with this overload is always modal and always on top.
        return createDialog(parent,title,true,true);
    }

    /** create non-parented dialog */
    public JDialog createDialog(String title, boolean isModal, boolean alwaysOnTop) {
        JDialog dlg = super.createDialog(title);
        addDialogProperties(null,isModal,alwaysOnTop,dlg);
        return dlg;
    }

    /** create parented dialog */
    public JDialog createDialog(Component parent, String title, boolean isModal, boolean alwaysOnTop) {
        JDialog dlg = super.createDialog(parent,title);
        addDialogProperties(parent,isModal,alwaysOnTop,dlg);
        return dlg;
    }

    public DialogPane() {
        super();
    }

    public DialogPane(Object message) {
        super(message);
    }

    public DialogPane(Object message, int messageType) {
        super(message,messageType);
    }

    public DialogPane(Object message, int messageType, int optionType) {
        super(message,messageType,optionType);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon) {
        super(message,messageType,optionType,icon);
    }

    public DialogPane(Object message, int messageType, int optionType,
    Icon icon, Object[] options) {
        super(message,messageType,optionType,icon,options);
    }

    public DialogPane(Object message, int messageType, int optionType,
    Icon icon, Object[] options, Object initialValue)
    {
        super(message,messageType,optionType,icon,options,initialValue);
    }

    /** assign the option type to use */
    public void setOptionType(int optionType) {
        // Besides the JOptionPane option types, the two extra types defined here are accepted; any
        // other value throws before the pane is changed.
        if (optionType != JOptionPane.DEFAULT_OPTION
        && optionType != JOptionPane.YES_NO_OPTION
        && optionType != JOptionPane.YES_NO_CANCEL_OPTION
        && optionType != JOptionPane.OK_CANCEL_OPTION
        && optionType != AGREE_DISAGREE_OPTION
        && optionType != RETRY_IGNORE_CANCEL_OPTION) {
            throw new RuntimeException("DialogPane: option type is invalid");
        }

        int oldType = this.optionType;
        this.optionType = optionType;

        // The change event lets the UI delegate rebuild its buttons for the new option type.
        firePropertyChange("optionType",oldType,this.optionType);
    }

    /** standard buttons */
    public static class StandardButton {
        private String text;
        private Icon icon;
        private int mnemonic;
        /**
         * When no accelerator modifiers are given, -1 is stored. The Yes and No buttons are given
         * 0.
         */
        private int modifiers = -1;

        public StandardButton(String text, Icon icon, int mnemonic) {
            this(text,icon,mnemonic,-1);
        }

        public StandardButton(String text, Icon icon, int mnemonic, int accelModifiers) {
            this.text = text;
            this.icon = icon;
            this.mnemonic = mnemonic;
            this.modifiers = accelModifiers;
        }

        public String getText() {
            return text;
        }

        public Icon getIcon() {
            return icon;
        }

        public int getMnemonic() {
            return mnemonic;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    // constants denoting standard options not available from JOptionPane

    /** options descriptor for a dialog containing the options "Agree" and "Disagree" */
    public static final int AGREE_DISAGREE_OPTION = 64;
    /** options descriptor for a dialog containing the options "Retry", "Ignore" and "Cancel" */
    public static final int RETRY_IGNORE_CANCEL_OPTION = 65;

    /** option type value corresponding to an AGREE_DISAGREE_OPTION selection */
    public static final int AGREE_OPTION = 0;
    /** option type value corresponding to an AGREE_DISAGREE_OPTION selection */
    public static final int DISAGREE_OPTION = 1;

    /** option type value corresponding to a RETRY_IGNORE_CANCEL_OPTION selection */
    public static final int RETRY_OPTION = 0;
    /** option type value corresponding to a RETRY_IGNORE_CANCEL_OPTION selection */
    public static final int IGNORE_OPTION = 1;

    /** used to locate the dialog at the current mouse position */
    public static final Object CENTER_MOUSE = new Object();

    private static final ResourceBundle resourceBundle = GuiUtils.getResourceBundle();
    private static final Icon defaultOKIcon = ImageLoader.getOkIcon();
    private static final Icon defaultCancelIcon = ImageLoader.getCancelIcon();
    private static final Icon defaultApplyIcon = ImageLoader.getApplyIcon();

    /** standard button definitions */
    public static final StandardButton OK_BUTTON = new StandardButton(resourceBundle.getString("OK"),defaultOKIcon,getMnemonicKey("OKMnemonicKey"));
    public static final StandardButton NO_BUTTON = new StandardButton(resourceBundle.getString("No"),defaultCancelIcon,getMnemonicKey("NoMnemonicKey"),0);
    public static final StandardButton CANCEL_BUTTON = new StandardButton(resourceBundle.getString("Cancel"),defaultCancelIcon,getMnemonicKey("CancelMnemonicKey"));
    public static final StandardButton YES_BUTTON = new StandardButton(resourceBundle.getString("Yes"),defaultOKIcon,getMnemonicKey("YesMnemonicKey"),0);
    public static final StandardButton AGREE_BUTTON = new StandardButton(resourceBundle.getString("Agree"),defaultOKIcon,getMnemonicKey("AgreeMnemonicKey"));
    public static final StandardButton DISAGREE_BUTTON = new StandardButton(resourceBundle.getString("Disagree"),defaultCancelIcon,getMnemonicKey("DisagreeMnemonicKey"));
    public static final StandardButton RETRY_BUTTON = new StandardButton(resourceBundle.getString("Retry"),defaultApplyIcon,getMnemonicKey("RetryMnemonicKey"));
    public static final StandardButton IGNORE_BUTTON = new StandardButton(resourceBundle.getString("Ignore"),null,getMnemonicKey("IgnoreMnemonicKey"));

    public static String showInputDialog(Object message) {
        return showInputDialog(null,message);
    }

    public static String showInputDialog(Component parent, Object message) {
        return showInputDialog(parent,message,resourceBundle.getString("Input"),QUESTION_MESSAGE);
    }

    public static String showInputDialog(Component parent, Object message, String title, int type) {
        return (String)showInputDialog(parent,message,title,type,null,null,null);
    }

    public static Object showInputDialog(Component parentComponent, Object message, String title,
    int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue)
    {
        // This goes through DialogPane so that the extra behaviour applies to input dialogs too.
        // The options are null, so the look-and-feel supplies OK and Cancel.
        DialogPane dialog = new DialogPane(message,messageType,OK_CANCEL_OPTION,icon,null,null);
        dialog.setWantsInput(true);
        dialog.setSelectionValues(selectionValues);
        dialog.setInitialSelectionValue(initialSelectionValue);
        JDialog dlg = dialog.createDialog(parentComponent,title);
        dialog.selectInitialValue();
        dlg.setVisible(true);
        dlg.dispose();
        Object result = dialog.getInputValue();
        // The input value is still the uninitialised marker if the dialog was closed or cancelled
        // without input; callers get null in that case.
        if (result == UNINITIALIZED_VALUE) {
            return null;
        }

        return result;
    }



    /**
     * Brings up an information-message dialog titled "Message".
     *
     * @param parentComponent determines the <code>Frame</code>
     *      in which the dialog is displayed; if <code>null</code>,
     *      or if the <code>parentComponent</code> has no
     *      <code>Frame</code>, a default <code>Frame</code> is used
     * @param message the <code>Object</code> to display
     */
    public static void showMessageDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent,message,resourceBundle.getString("Message"),INFORMATION_MESSAGE);
    }

    /**
     * Brings up a dialog that displays a message using a default
     * icon determined by the <code>messageType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *		which the dialog is displayed; if <code>null</code>,
     *		or if the <code>parentComponent</code> has no
     *		<code>Frame</code>, a default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *		<code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *          or <code>PLAIN_MESSAGE</code>
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
    {
        showMessageDialog(parentComponent,message,title,messageType,null);
    }

    /**
     * Brings up a dialog displaying a message, specifying all parameters.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *		dialog is displayed; if <code>null</code>, or if the
     *		<code>parentComponent</code> has no <code>Frame</code>, a
     *		default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *		<code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *          or <code>PLAIN_MESSAGE</code>
     * @param icon      an icon to display in the dialog that helps the user
     *                  identify the kind of message that is being displayed
     */
    public static void showMessageDialog(Component parentComponent,
    Object message, String title, int messageType, Icon icon) {
        showOptionDialog(parentComponent,message,title,JOptionPane.DEFAULT_OPTION,messageType,icon,null,null);
    }

    /**
     * Brings up a dialog with the options <i>Yes</i>, <i>No</i>
     * and <i>Cancel</i>; with the title, <b>Select an Option</b>.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *			dialog is displayed; if <code>null</code>,
     *			or if the <code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *			default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @return   an integer indicating the option selected by the user
     */
    public static int showConfirmDialog(Component parentComponent,
    Object message) {
        return showConfirmDialog(parentComponent,message,resourceBundle.getString("SelectAnOption"),YES_NO_CANCEL_OPTION);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *			which the dialog is displayed; if
     *			<code>null</code>, or if the
     *			<code>parentComponent</code> has no
     *			<code>Frame</code>, a default
     *			<code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an integer designating the options available on the dialog:
     *              <code>YES_NO_OPTION</code>, or
     *              <code>YES_NO_CANCEL_OPTION</code>
     * @return  an int designating the option selected by the user
     */
    public static int showConfirmDialog(Component parentComponent,
    Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent,message,title,optionType,QUESTION_MESSAGE);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter, where the
     * <code>messageType</code>
     * parameter determines the icon to display.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *			which the dialog is displayed; if
     *			<code>null</code>, or if the
     *			<code>parentComponent</code> has no
     *			<code>Frame</code>, a default
     *			<code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an integer designating the options available on the dialog:
     *              <code>YES_NO_OPTION</code>,
     *              <code>YES_NO_CANCEL_OPTION</code>,
     *              or <code>OK_CANCEL_OPTION</code>
     * @param messageType an integer designating the kind of message this is,
     *              primarily used to determine the icon from the pluggable
     *              Look and Feel: <code>ERROR_MESSAGE</code>,
     *              <code>INFORMATION_MESSAGE</code>,
     *              <code>WARNING_MESSAGE</code>,
     *              <code>QUESTION_MESSAGE</code>,
     *              or <code>PLAIN_MESSAGE</code>
     * @return  an integer indicating the option selected by the user
     */
    public static int showConfirmDialog(Component parentComponent,
    Object message, String title, int optionType, int messageType) {
        return showConfirmDialog(parentComponent,message,title,optionType,messageType,null);
    }

    /**
     * Brings up a dialog with a specified icon, where the number of
     * choices is determined by the <code>optionType</code> parameter.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     *
     * @param parentComponent determines the <code>Frame</code>
     *          in which the dialog is displayed; if
     *          <code>null</code>, or if the
     *          <code>parentComponent</code> has no
     *          <code>Frame</code>, a
     *          default <code>Frame</code> is used
     * @param message   the Object to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *              <code>YES_NO_OPTION</code>,
     *              <code>YES_NO_CANCEL_OPTION</code>,
     *			or <code>OK_CANCEL_OPTION</code>
     * @param messageType an int designating the kind of message this is;
     *              primarily used to determine the icon from the pluggable
     *              Look and Feel: <code>ERROR_MESSAGE</code>,
     *              <code>INFORMATION_MESSAGE</code>,
     *              <code>WARNING_MESSAGE</code>,
     *              <code>QUESTION_MESSAGE</code>,
     *              or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @return  an int indicating the option selected by the user
     */
    public static int showConfirmDialog(Component parentComponent,
    Object message, String title, int optionType,
    int messageType, Icon icon) {
        return showOptionDialog(parentComponent,message,title,optionType,messageType,icon,null,null);
    }

    /**
     * Brings up a dialog with a specified icon, where the initial
     * choice is determined by the <code>initialValue</code> parameter and
     * the number of choices is determined by the <code>optionType</code> parameter.
     * <p>
     * If <code>optionType</code> is <code>YES_NO_OPTION</code>,
     * or <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code>
     * parameter is <code>null</code>,
     * then the options are
     * supplied by the Look and Feel.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *			which the dialog is displayed; if
     *			<code>null</code>, or if the
     *			<code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *			default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *              <code>DEFAULT_OPTION</code>,
     *              <code>YES_NO_OPTION</code>,
     *              <code>YES_NO_CANCEL_OPTION</code>,
     *          or <code>OK_CANCEL_OPTION</code>
     * @param messageType an int designating the kind of message this is,
     *		primarily used to determine the icon from the pluggable
     *		Look and Feel: <code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @param options an array of <code>Objects</code> indicating the possible choices
     *                  the user can make; if the objects are components, they
     *                  are rendered properly; non-<code>String</code>
     *                  objects are
     *                  rendered using their <code>toString</code> methods;
     *                  if this parameter is <code>null</code>,
     *                  the options are determined by the Look and Feel
     * @param initialValue the object that represents the default selection
     *                  for the dialog; only meaningful if <code>options</code> is
     *                  used; can be <code>null</code>
     * @return an integer indicating the option chosen by the user,
     *		or <code>CLOSED_OPTION</code> if the user closed
     *          the dialog
     */
    public static int showOptionDialog(Component parentComponent,
    Object message, String title, int optionType, int messageType, Icon icon,
    Object[] options, Object initialValue) {
        DialogPane dialog = new DialogPane(message,messageType,optionType,icon,options,initialValue);
        dialog.setInitialValue(initialValue);
        JDialog dlg = dialog.createDialog(parentComponent,title);
        dialog.selectInitialValue();
        dlg.setVisible(true);
        dlg.dispose();

        // A null value means the window was closed or actionApproved cancelled the choice.
        Object selectedValue = dialog.getValue();

        if(selectedValue == null) {
            return CLOSED_OPTION;
        }
        // With no custom options the value is the option index as an Integer. With custom options
        // the result is the position of the first option equal to the value, and an unmatched
        // value gives CLOSED_OPTION.
        if(options == null) {
            if(selectedValue instanceof Integer) {
                return ((Integer)selectedValue).intValue();
            }
        } else {
            int counter = 0;
            for(int maxCounter = options.length;counter < maxCounter;
            counter++) {
                if(options[counter].equals(selectedValue)) {
                    return counter;
                }
            }
        }
        return CLOSED_OPTION;
    }

    /**
     * A resource value that is not a number gives -1 for the mnemonic, not an exception.
     */
    private static int getMnemonicKey(String resourceKey) {
        String value = resourceBundle.getString(resourceKey);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    public static void setButtonIconsEnabled(boolean cond) {
        buttonIconsEnabled = cond;
    }

    public static boolean isButtonIconsEnabled() {
        return buttonIconsEnabled;
    }

    public static void setRolloverButtonIconsEnabled(boolean cond) {
        rolloverButtonIconsEnabled = cond;
    }

    public static boolean isRolloverButtonIconsEnabled() {
        return rolloverButtonIconsEnabled;
    }

    /** user action on the dialog: approved i.e. did what they wanted and the underlying data can be validated */
    public static final int RETURN_OK = 0;
    /** user action on the dialog: cancelled, either by using the cancel button or closing the window */
    public static final int RETURN_CANCEL = 1;
    /** user action on the dialog: approved the action, but the data fails validation in some way - must remain displayed for further amendment */
    public static final int REMAIN_DISPLAYED = 2;

    /** whether buttons show icons and rollover icons */
    protected static boolean buttonIconsEnabled = true;
    protected static boolean rolloverButtonIconsEnabled = true;

    protected int displayLocation = SwingConstants.CENTER;
    protected java.lang.Object mouseLocation;

    // used to track when the dialog has been closed
    protected ComponentListener componentListener;
    protected WindowListener windowListener;

    /** override this method to trap event taking place on the dialog,
     * especially events triggered by the dialog buttons such as "okay".
     *
     * If this routine returns RETURN_CANCEL, the selected value is replaced by null;
     * if it returns REMAIN_DISPLAYED, the value is not assigned.
     */
    public int actionApproved() {
        // default behaviour is to always allow the action
        return RETURN_OK;
    }

    /** apply modality, on-top state and position to the dialog, and track button highlighting for a mouse location */
    protected void addDialogProperties(Component parent, boolean isModal, boolean alwaysOnTop, final JDialog dlg) {
        dlg.setModal(isModal);
        dlg.setAlwaysOnTop(alwaysOnTop);
        dlg.setResizable(false);
        GuiUtils.addRepaintListener(dlg);
        // When the location is CENTER, the pane keeps the position chosen by the base
        // createDialog.
        if (parent != null && displayLocation != SwingConstants.CENTER) {
            GuiUtils.positionWindow(dlg,parent,displayLocation);
        }

        // These listeners exist only while a mouse location is set. Whichever of close or hide
        // happens first removes both listeners and clears the highlight, so the cleanup runs only
        // once.
        if (mouseLocation != null) {
            // add listeners to clear the button highlight when the dialog is closed or hidden
            windowListener = new WindowAdapter() {
                public void windowClosed(WindowEvent evt) {
                    dlg.removeWindowListener(this);
                    dlg.removeComponentListener(componentListener);
                    componentListener = null;
                    windowListener = null;
                    ((DialogPaneUI)ui).clearHighlight();
                }
            };


            componentListener = new ComponentAdapter() {
                // When the dialog is shown, the button at the stored mouse location is
                // highlighted.
                public void componentShown(ComponentEvent evt) {
                    if (mouseLocation != null) {
                        ((DialogPaneUI)ui).highlightButton(mouseLocation,false);
                    }
                }
                public void componentHidden(ComponentEvent evt) {
                    dlg.removeComponentListener(this);
                    dlg.removeWindowListener(windowListener);
                    componentListener = null;
                    windowListener = null;
                    ((DialogPaneUI)ui).clearHighlight();
                }
            };

            dlg.addWindowListener(windowListener);
            dlg.addComponentListener(componentListener);
        }
        // The value is reset after setup so that a selection left from an earlier display is not
        // read as this display's result.
        value = null;
    }

    public void setValue(Object new_value) {
        // Only approving choices go through actionApproved: the value 0, which OK, Yes, Agree and
        // Retry share, and the OK and Yes button objects. Other values, such as cancel, are
        // assigned directly.
        if ((new_value instanceof Integer && ((Integer)new_value).intValue() == 0) || new_value == OK_BUTTON || new_value == YES_BUTTON) {

            int cancel = actionApproved();

            switch (cancel) {
                case RETURN_OK:
                    break;
                case RETURN_CANCEL:
                    new_value = null;
                    break;
                // Returning without assigning fires no value change, so the dialog stays open for
                // the user to amend.
                case REMAIN_DISPLAYED:
                    // do not assign the value
                    return;
            }
        }

        super.setValue(new_value);
    }

}
