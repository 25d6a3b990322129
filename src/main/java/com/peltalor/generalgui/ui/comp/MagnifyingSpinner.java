/*
 * Provides a compact read-only text field that, when the mouse enters it, pops up a larger spinner
 * placed over the field for editing. buildUi fixes the order of the subclass hooks: text field
 * creation, first text refresh, spinner creation, then listener setup. The popup closes when the
 * mouse leaves it, or when a 500 ms timer finds the pointer outside it. If the owning window is
 * not focused, a click on the popup focuses the window and shows the popup again. dispose hides
 * the popup and drops the component references.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

public abstract class MagnifyingSpinner extends JPanel implements Disposable {
    
    // the internal components used to provide the spinner with a magnifier
    protected JTextField textField = null;
    /**
     * Supplied by the subclass in createSpinner and placed in the popup panel.
     */
    protected SpinnerWithBigButtons bigButtonSpinner = null;
    
    protected JPanel popupPanel = null;
    private NonFocusedPopupMouseListener nonFocusedListener = new NonFocusedPopupMouseListener();
    
    protected JPopupMenu popupMenu = null;

    protected void buildUi() {
        setLayout(new BorderLayout());
        textField = createTextField();
        add(textField, BorderLayout.CENTER);
        textField.addMouseListener(new LotsMagnifier());
        refreshText();

        Dimension dim = textField.getPreferredSize();
        // Caps the field at the preferred size it had before any layout.
        textField.setMaximumSize(dim);

        // Read-only: the text changes only through refreshText.
        textField.setEditable(false);

        popupMenu = new JPopupMenu();
        popupMenu.addMouseListener(new LotsMagnifierDispose());
        popupPanel = new JPanel(new BorderLayout());

        // createSpinner must set bigButtonSpinner, because it is added to the popup panel on the
        // next line.
        createSpinner();
        
        popupPanel.add(bigButtonSpinner, BorderLayout.CENTER);
        popupMenu.add(popupPanel);

        initListeners();

        setPreferredSize(new Dimension(80, 20));
    }
    
    public void dispose() {
        if (bigButtonSpinner != null) 
            bigButtonSpinner.dispose();
        if (popupMenu != null) {
            hideSpinnerPopup();
            popupMenu.removeAll();
            popupMenu = null;
        }
        
        textField = null;
        bigButtonSpinner = null;
        popupPanel = null;
        nonFocusedListener = null;
    }
    
    protected abstract void refreshText();
    
    protected abstract void initListeners();

    protected abstract void createSpinner();

    protected abstract JTextField createTextField();

    private class LotsMagnifier extends MouseAdapter {
        javax.swing.Timer timer;
        
        @Override
        public void mouseEntered(MouseEvent e) {
            maybeShowPopup();
        }

        private void maybeShowPopup() {
            int tfWidth = textField.getWidth();
            int tfHeight = textField.getHeight();
            Dimension fudge = new Dimension(2, 2);
            Dimension dim = bigButtonSpinner.getPreferredSize();
            // The popup takes the larger of the spinner's and the field's size plus 2 pixels on
            // each side; for an 80x20 field and a 100x30 spinner this gives 104x34.
            dim = new Dimension(Math.max(dim.width, tfWidth) + (2 * fudge.width), Math.max(dim.height, tfHeight) +
                    (2 * fudge.height));
            popupPanel.setPreferredSize(dim);
            // The panel stays disabled while the popup is being shown, so a nested call arriving
            // in that time skips the show.
            if (isEnabled()) {
                setEnabled(false);

                Point absolutePosition = textField.getLocationOnScreen();
                Window popupWindow = SwingUtilities.windowForComponent(textField);

                if (popupMenu.isShowing()) {
                    hideSpinnerPopup();
                }
                

                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                // When the field's window has focus, the popup is placed relative to the field; in
                // the 104x34 example the offsets are (80-104)/2-2 = -14 and (20-34)/2-3 = -10.
                if (kfm.getFocusedWindow() == popupWindow) {
                    
                    popupMenu.show(textField, ((tfWidth - dim.width) / 2) - fudge.width,
                            ((tfHeight - dim.height) / 2) - (fudge.height + 1));
                    bigButtonSpinner.getTextComponent().setFont(GUISettings.getGeneralSettings().getFont());
                    bigButtonSpinner.getTextComponent().requestFocus();
                } else {
                    // Without focus, the popup is placed at absolute screen coordinates with no
                    // invoker, the invoker is set afterwards, and a click listener is added so
                    // that the window can be focused.
                    popupMenu.show(null, absolutePosition.x + (((tfWidth - dim.width) / 2) - fudge.width),
                            absolutePosition.y + (((tfHeight - dim.height) / 2) - (fudge.height + 1)));
                    popupMenu.setInvoker(textField);
                    popupMenu.setLightWeightPopupEnabled(true);

                    // the window is not focused: a click on the popup or its content focuses the window
                    // and shows the popup again
                    GuiUtils.addMouseListenerRecursive(popupMenu, nonFocusedListener);
                }
                popupMenu.repaint();
                setEnabled(true);
                startTimer();
            }
        }
        
        private void startTimer() {
            // Any earlier timer is stopped so only one checker runs.
            if (timer != null) 
                timer.stop();
            timer = new javax.swing.Timer(500, new MouseInPopupChecker());
            timer.setRepeats(true);
            timer.start();
        }
        
        private class MouseInPopupChecker implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                if (popupMenu != null && popupMenu.isVisible()) {
                    Point pos = MouseInfo.getPointerInfo().getLocation();
                    // getBounds supplies the size, and its position is replaced with the screen
                    // location so it can be compared with the pointer's screen position.
                    Rectangle bounds = popupMenu.getBounds(); 
                    Point popupPos = popupMenu.getLocationOnScreen();
                    bounds.x = popupPos.x;
                    bounds.y = popupPos.y;
                    if (!bounds.contains(pos)) {
                        hideSpinnerPopup();
                        timer.stop();
                    }
                } else {
                    // The timer also stops itself once the popup is hidden or has been disposed.
                    timer.stop();
                }
            }
        }

    }

    public void hideSpinnerPopup() {
        // The big spinner is stopped before the popup is hidden, and the click listener for
        // unfocused windows is removed.
        bigButtonSpinner.stop();
        popupMenu.setVisible(false);
        GuiUtils.removeMouseListenerRecursive(popupMenu, nonFocusedListener);
    }

    private class LotsMagnifierDispose extends MouseAdapter {
        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the popup area closes it at once, without waiting for the timer.
            hideSpinnerPopup();
        }
    }
    
    private class NonFocusedPopupMouseListener extends MouseInputAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only an unconsumed click acts, and it consumes the event; the panel stays disabled
            // until the popup has been shown again.
            if (!e.isConsumed()) {
                setEnabled(false);
                e.consume();
                hideSpinnerPopup();
                // Runs after the current event, so the window's focus request is made before the
                // popup is reshown relative to the field, sized from the field's current size.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SwingUtilities.windowForComponent(textField).requestFocus();
                        Dimension fudge = new Dimension(2, 2);
                        Dimension tfSize = textField.getSize();
                        Dimension dim = bigButtonSpinner.getPreferredSize();
                        dim = new Dimension(Math.max(dim.width, tfSize.width) + (2 * fudge.width), Math.max(dim.height,
                                tfSize.height) + (2 * fudge.height));
                        popupMenu.show(textField, ((tfSize.width - dim.width) / 2) - fudge.width,
                                ((tfSize.height - dim.height) / 2) - (fudge.height + 1));
                        bigButtonSpinner.getTextComponent().requestFocus();
                        // Re-enabling here ends the period in which mouse entry on the field
                        // cannot open the popup.
                        setEnabled(true);
                    }
                });
            }
        }        
    }
}
