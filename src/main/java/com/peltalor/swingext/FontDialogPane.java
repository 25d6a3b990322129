/*
 * Base for dialogs that edit the font of one kind of target component. Each static show method
 * reuses a cached pane for its target kind, loads the target's font with applyFont, shows the
 * dialog and calls applyChanges when the dialog ends with OK. The Apply button calls applyChanges
 * without closing the dialog.
 */
package com.peltalor.swingext;

import com.peltalor.swingext.fontchooser.FontPanel;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.guigrid.GUIGridFontPane;
import com.peltalor.util.font.FontFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;

public abstract class FontDialogPane <T extends Component> extends DialogPane {
    public static final Font DEFAULT_FONT = FontFactory.createDefaultFont();
    /**
     * The title and the Apply label and mnemonic are read from the resource bundle once, when the
     * class is loaded.
     */
    private static String title = GuiUtils.getResourceBundle().getString("FontDialogPaneTitle");
    private static String applyLabel = GuiUtils.getResourceBundle().getString("Apply");
    private static String applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");
    
    /**
     * One cached pane per target kind, reused across calls.
     */
    private static FontDialogPane<GUIGrid> gridFontDialogPane;
    private static FontDialogPane<JComponent> componentFontDialogPane;
    private static FontDialogPane<TimerPanel> timerPanelFontDialogPane;
    
    public static void showGridFontDialog(final GUIGrid grid) {
        // The cache slot is emptied while the pane is in use, so a call made while it is still out
        // builds a new pane instead of sharing it. The pane is stored back afterwards.
        FontDialogPane pane = gridFontDialogPane;
        gridFontDialogPane = null;
        if (pane == null) pane = new GUIGridFontPane();
        pane.applyFont(grid);
        showDialog(pane, grid);
        gridFontDialogPane = pane;
    }
    
    public static void showComponentFontDialog(final JComponent component) {
        FontDialogPane pane = componentFontDialogPane;
        componentFontDialogPane = null;
        if (pane == null) pane = new FontSizeChooserPane();
        pane.applyFont(component);
        showDialog(pane, component);
        componentFontDialogPane = pane;
    }
    
    public static void showTimerFontDialog(final TimerPanel panel) {
        FontDialogPane pane = timerPanelFontDialogPane;
        timerPanelFontDialogPane = null;
        if (pane == null) pane = new FontTargetPane();
        pane.applyFont(panel);
        showDialog(pane, panel);
        timerPanelFontDialogPane = pane;
    }
    
    private static void showDialog(final FontDialogPane pane, final Component component) {
        final JDialog dlg = pane.createDialog(component, title);
        dlg.pack();
        dlg.setResizable(false);
        dlg.setVisible(true);
        // Changes are applied only if the value is OK_BUTTON once setVisible returns. Cancel or
        // closing the dialog leaves in place whatever Apply has already done.
        if (pane.getValue() == OK_BUTTON) pane.applyChanges();
    }

    protected FontPanel fontPanel = new FontPanel();
    
    protected abstract void applyFont(T target);
    protected abstract void applyChanges();
    
    public FontDialogPane() {
        super(null, -1, -1, null, null, OK_BUTTON);
        setMessage(fontPanel);
        // ApplyAction is a BasicAction, so DialogPaneUI adds it through addTo without the closing
        // listener that OK and Cancel receive.
        setOptions(new Object[] {OK_BUTTON, new ApplyAction(), CANCEL_BUTTON});
        setDisplayLocation(11);
    }

    /**
     * Reads the font from the shared FontFactory instance, not from fontPanel.
     */
    public Font getChosenFont() {
        return FontFactory.getInstance().getFont();
    }
    
    private class ApplyAction extends BasicAction {
        ApplyAction() {
            super(applyLabel, null, ImageLoader.getApplyIcon());
            putValue(Action.MNEMONIC_KEY, applyMnemonic);
        }
        
        @Override
        public void actionPerformed(final ActionEvent ae) { applyChanges(); }
    }
}
