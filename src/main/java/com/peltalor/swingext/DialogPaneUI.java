/*
 * Custom option-pane look and feel that builds the dialog's button row and then lets callers reach
 * those buttons after the row is built. getButtons supplies default option objects from the pane's
 * option type when no explicit options are set. addButtonComponents turns each option into a
 * component, stores it in the buttons array and tags it with its option object as a client
 * property. findButton relies on that tag, so the enable, query and highlight methods that take an
 * id depend on the row having been built. highlightButton records the point it moved to in
 * centerPoint, which clearHighlight later consumes.
 */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

public class DialogPaneUI extends BasicOptionPaneUI {
    /**
     * Client-property key under which each button component keeps the option object it was created
     * from.
     */
    private static final String OBJECT_NAME = "objectNameProperty";
    /**
     * Components of the button row in option order; the whole array is replaced on each
     * addButtonComponents call.
     */
    protected JComponent[] buttons;
    /**
     * Font set by setButtonFont; it is also applied to buttons created in later rows.
     */
    protected Font font;
    /**
     * Screen point returned by the last highlight move, kept so clearHighlight can pass it back
     * and then reset it.
     */
    protected Point centerPoint;
    
    /**
     * Factory method the Swing UI manager calls reflectively, creating a fresh delegate for each
     * option pane.
     */
    public static ComponentUI createUI(JComponent comp) { return new DialogPaneUI(); }
    
    /**
     * Stores the font for later button rows and applies it at once to every component of the
     * current row.
     */
    public void setButtonFont(final Font f) {
        font = f;
        for (int i = 0; i < buttons.length; ++i) buttons[i].setFont(f);
    }
    
    /**
     * Index-based variant, where index is the position in the option array and must lie between 0
     * and buttons.length - 1.
     */
    public void setButtonEnabled(final int index, final boolean yesno) { buttons[index].setEnabled(yesno); }
    /**
     * A BasicAction id is enabled on the action itself instead of through its component. Any other
     * id is resolved with findButton, and an unmatched id raises IllegalArgumentException.
     */
    public void setButtonEnabled(final Object id, final boolean yesno) {
        if (id instanceof BasicAction) {
            ((BasicAction) id).setEnabled(yesno);
        } else {
            final JComponent comp = findButton(id);
            if (comp != null) comp.setEnabled(yesno);
            else throw new IllegalArgumentException("Button not found for " + id);
        }
    }
    
    public boolean isButtonEnabled(final int index) { return buttons[index].isEnabled(); }
    /**
     * No BasicAction special case is needed here, because the action is stored as its component's
     * client property and findButton matches it by identity.
     */
    public boolean isButtonEnabled(final Object id) {
        final JComponent comp = findButton(id);
        if (comp != null) return comp.isEnabled();
        else throw new IllegalArgumentException("Button not found for " + id);
    }
    
    /**
     * Moves the pointer to the center of one button, or of the whole row for
     * DialogPane.CENTER_MOUSE. Nothing happens when id is null, no row exists or no button
     * matches.
     */
    public void highlightButton(final Object id, final boolean show) {
        if (id != null && buttons != null) {
            Point p = null;
            if (id == DialogPane.CENTER_MOUSE) {
                // center mouse in center of bounding rectangle of all dialog buttons
                if (buttons != null && buttons.length > 0) {
                    // The union is taken in the coordinates of buttons[0]'s parent, so all buttons
                    // are expected to share that parent. For example, bounds (10,5,80,25) and
                    // (100,5,80,25) give (10,5,170,25), whose center lies 85,12 from its origin.
                    Rectangle rb = buttons[0].getBounds();
                    final Rectangle r = new Rectangle();
                    final Container parent = buttons[0].getParent();
                    for (int i = 1; i < buttons.length; i++)
                        rb = rb.union(buttons[i].getBounds(r));
                    // Only the origin is converted to screen coordinates; half the width and half
                    // the height are then added to reach the center.
                    Point pc = new Point(rb.x, rb.y);
                    SwingUtilities.convertPointToScreen(pc, parent);
                    p = new Point(pc.x + rb.width / 2, pc.y + rb.height / 2);
                }
            } else {
                // center mouse in center of button with specified name
                final JComponent comp = findButton(id);
                if (comp != null) {
                    final Dimension size = comp.getSize();
                    // getLocationOnScreen throws IllegalComponentStateException when the button is
                    // not showing, so this path requires a visible dialog.
                    final Point pos = comp.getLocationOnScreen();
                    p = new Point(pos.x + size.width / 2, pos.y + size.height / 2);
                }
            }
            // The returned point, not p itself, is what clearHighlight later passes back with
            // false.
            if (p != null) centerPoint = GuiUtils.moveMouseTo(p, show);
        }
    }
    
    /**
     * Does nothing unless a highlight is recorded, and clearing centerPoint makes a second call a
     * no-op.
     */
    public void clearHighlight() {
        if (centerPoint != null) {
            GuiUtils.moveMouseTo(centerPoint, false);
            centerPoint = null;
        }
    }
    
    @Override
    protected Container createMessageArea() {
        // The base message area is used unchanged except for plain messages.
        final Container messageArea = super.createMessageArea();
        if (optionPane.getMessageType() == JOptionPane.PLAIN_MESSAGE) {
            // remove the 15x1 placeholder panel reserved for the message icon
            final Container topPanel = (Container) messageArea.getComponent(0);
            final Component icon = topPanel.getComponent(0);
            if (icon instanceof JPanel) {
                final Dimension d = icon.getPreferredSize();
                // Matching on the exact 15x1 size leaves any other first component in place.
                if (d.width == 15 && d.height == 1) topPanel.remove(icon);
            }
        }
        return messageArea;
    }
    
    /**
     * Explicit options always win. Without them, the option type picks DialogPane's standard
     * button constants: OK_CANCEL_OPTION yields OK then Cancel, and any unlisted type, such as
     * DEFAULT_OPTION, yields a single OK. The method returns null when no option pane is
     * installed.
     */
    @Override
    protected Object[] getButtons() {
        if (optionPane != null) {
            final Object[] options = optionPane.getOptions();
            if (options == null) {
                final Object[] buttons;
                int optionType = optionPane.getOptionType();
                switch (optionType) {
                case JOptionPane.YES_NO_OPTION:
                    buttons = new Object[2];
                    buttons[0] = DialogPane.YES_BUTTON;
                    buttons[1] = DialogPane.NO_BUTTON;
                    break;
                case JOptionPane.YES_NO_CANCEL_OPTION:
                    buttons = new Object[3];
                    buttons[0] = DialogPane.YES_BUTTON;
                    buttons[1] = DialogPane.NO_BUTTON;
                    buttons[2] = DialogPane.CANCEL_BUTTON;
                    break;
                case JOptionPane.OK_CANCEL_OPTION:
                    buttons = new Object[2];
                    buttons[0] = DialogPane.OK_BUTTON;
                    buttons[1] = DialogPane.CANCEL_BUTTON;
                    break;
                // Option types 65 and 64 lie outside JOptionPane's own option constants, and this
                // UI maps them to a retry/ignore/cancel row and an agree/disagree row.
                case 65:
                    buttons = new Object[3];
                    buttons[0] = DialogPane.RETRY_BUTTON;
                    buttons[1] = DialogPane.IGNORE_BUTTON;
                    buttons[2] = DialogPane.CANCEL_BUTTON;
                    break;
                case 64:
                    buttons = new Object[2];
                    buttons[0] = DialogPane.AGREE_BUTTON;
                    buttons[1] = DialogPane.DISAGREE_BUTTON;
                    break;
                default:
                    buttons = new Object[1];
                    buttons[0] = DialogPane.OK_BUTTON;
                    break;
                }
                return buttons;
            } else return options;
        } else return null;
    }
    
    /**
     * Builds one component per option. BasicAction ids add themselves through addTo, JComponent
     * ids are inserted as given, and every other id becomes a JButton wired to the base class's
     * action listener for its index. Icon policy and font (for buttons only), the id tag and
     * initial focus are then applied to each component.
     */
    @Override
    protected void addButtonComponents(Container container, Object[] options, int initialIndex) {
        if (options != null && options.length > 0) {
            final boolean sizeAllEqual = getSizeButtonsToSameWidth();
            boolean isStdButtons = true;
            final int count = options.length;
            int width = 0;
            final int optionType = optionPane.getOptionType();
            // Global DialogPane switches, read once so that the whole row follows the same icon
            // policy.
            final boolean hasIcons = DialogPane.isButtonIconsEnabled();
            final boolean isRollover = DialogPane.isRolloverButtonIconsEnabled();
            final Font optionFont = this.font;
            buttons = new JComponent[count];
            
            for (int i = 0; i < count; i++) {
                final Object id = options[i];
                final JComponent comp;
                if (id instanceof BasicAction) {
                    comp = ((BasicAction) id).addTo(container);
                } else if (id instanceof JComponent) {
                    // apply custom JComponent directly
                    isStdButtons = false;
                    comp = (JComponent) id;
                    container.add(comp);
                    hasCustomComponents = true;
                } else {
                    // otherwise create a button for this object
                    final JButton button;
                    if (id instanceof DialogPane.StandardButton) {
                        final DialogPane.StandardButton stdButton = (DialogPane.StandardButton) id;
                        button = new JButton(stdButton.getText(), stdButton.getIcon());
                        button.setMnemonic(stdButton.getMnemonic());
                        // A modifier value below 0 means there is no extra shortcut. Otherwise the
                        // mnemonic plus modifiers is bound window-wide to the button's pressed and
                        // released actions, so the shortcut works without focus on the button.
                        if (stdButton.getModifiers() > -1) {
                            final InputMap inputMap = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                            if (inputMap != null) {
                                inputMap.put(KeyStroke.getKeyStroke(button.getMnemonic(), stdButton.getModifiers(), false), "pressed");
                                inputMap.put(KeyStroke.getKeyStroke(button.getMnemonic(), stdButton.getModifiers(), true), "released");
                            }
                        }
                        // In a yes/no/cancel row, the third standard button is shown without its
                        // icon or rollover icon.
                        if (i == 2 && optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
                            button.setIcon(null);
                            button.setRolloverIcon(null);
                        }
                    } else if (id instanceof Icon) {
                        button = new JButton((Icon) id);
                    } else {
                        button = new JButton(id.toString());
                    }

                    container.add(button);
                    final ActionListener action = createButtonActionListener(i);
                    if (action != null) button.addActionListener(action);
                    comp = button;
                }
                
                if (comp instanceof AbstractButton) {
                    final AbstractButton button = (AbstractButton) comp;
                    if (!hasIcons) { // no icons
                        button.setIcon(null);
                        button.setRolloverIcon(null);
                        button.setDisabledIcon(null);
                        
                    } else if (isRollover) { // rollover icons
                        final Icon baseIcon = button.getIcon();
                        if (baseIcon != null) {
                            button.setRolloverIcon(baseIcon);
                            Icon disabledIcon = button.getDisabledIcon();
                            if (disabledIcon == null)
                                disabledIcon = ImageLoader.createDisabledIcon(baseIcon);
                            button.setIcon(disabledIcon);
                        }
                        
                    } else { // all other cases
                        button.setRolloverIcon(null);
                    }
                    
                    if (optionFont != null) button.setFont(optionFont);
                }
                
                comp.putClientProperty(OBJECT_NAME, id);                
                buttons[i] = comp;
                if (sizeAllEqual && isStdButtons && comp instanceof JButton)
                    width = Math.max(width, comp.getMinimumSize().width);
                
                // The initial option's component takes focus. A JButton is also made the root
                // pane's default button, but only once it is added under a root pane, because none
                // exists while the row is being built.
                if (i == initialIndex) {
                    initialFocusComponent = comp;
                    if (initialFocusComponent instanceof JButton) {
                        ((JButton) initialFocusComponent).addAncestorListener(new AncestorListener() {
                            @Override
                            public void ancestorAdded(final AncestorEvent ae) {
                                final JButton button = (JButton) ae.getComponent();
                                final JRootPane rootPane = SwingUtilities.getRootPane(button);
                                if (rootPane != null) rootPane.setDefaultButton(button);
                            }

                            @Override
                            public void ancestorRemoved(final AncestorEvent ae) {
                            }

                            @Override
                            public void ancestorMoved(final AncestorEvent ae) {
                            }
                        });
                    }
                }
            }
            
            ((ButtonAreaLayout) container.getLayout()).setSyncAllWidths(sizeAllEqual && isStdButtons);
            // Side padding shrinks for longer rows: two or fewer buttons get 8 pixels, three or
            // more get 4. For example, a yes/no/cancel row uses Insets(2, 4, 2, 4).
            if (sizeAllEqual && isStdButtons) {
                final int padding = count <= 2 ? 8 : 4;
                for (int i = 0; i < count; i++) {
                    final JComponent comp = buttons[i];
                    if (comp instanceof JButton) {
                        ((JButton) comp).setMargin(new Insets(2, padding, 2, padding));
                    }
                }
            }
        }
    }
    
    /**
     * Linear search that matches either the component itself or its tagged option object, first by
     * identity and then by equals, and returns null when nothing matches. It needs a non-null id
     * and a row that has already been built.
     */
    protected JComponent findButton(final Object id) {
        for (int i = 0; i < buttons.length; i++) {
            final JComponent button = buttons[i];
            if (button == id) return button;
            else {
                final Object obj = button.getClientProperty(OBJECT_NAME);
                if (obj == id || id.equals(obj)) return button;
            }
        }
        return null;
    }

    /**
     * Returns the live array, not a copy, so changes to its elements affect this UI.
     */
    public JComponent[] getButtonComponents() { return buttons; }
}
