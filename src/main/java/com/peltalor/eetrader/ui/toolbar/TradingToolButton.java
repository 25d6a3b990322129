/*
 * Opens a tool's window on the active desktop, either when the button is pressed or when tradables
 * or commodities are dropped on it. Both paths get the active desktop, first creating and
 * activating a default one if none exists. They then ask the tool descriptor for a window built
 * from a trading context and place it on that desktop. A press takes its context from the selected
 * window's attribute, and a drop builds it from the transferred data. getAction wraps the press
 * path so it can be used outside the button.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

import org.apache.log4j.Logger;

public class TradingToolButton extends JButton implements DropTargetListener
{
 private static final Logger logger=Logger.getLogger(TradingToolButton.class);
 /**
  * Supplies the icon, tooltip and windows; every ButtonAdapter this button creates shares it.
  */
 private TradingToolDescriptor tool;
 private ResourceBundle bundle;
 private DesktopController desktopController;
 private final GUIGeneralSettings settings = GUISettings.getGeneralSettings();
 private final Font font = settings.getFont();
    /** Creates a new instance of TradingToolButton */
    public TradingToolButton(TradingToolDescriptor tool, ResourceBundle bundle, DesktopController desktopController)
    {
        this.tool=tool;
        this.bundle=bundle;
        this.desktopController=desktopController;

        // Registered before the icon setup, so a failure in the try block still leaves a button
        // that responds to presses.
        this.addActionListener(new ButtonAdapter(tool, desktopController));
        try
        {
                setIcon(tool.getOverlayIcon());
                setToolTipText(tool.getTooltip());
                setRolloverEnabled(true);
                setFocusPainted(false);
                setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
                // The DropTarget attaches itself to this button with the button as its listener,
                // so the reference does not need to be kept.
                new DropTarget(this, this);


        } catch (Exception e)
        {
            // Building this message looks up a bundle key; if that key is missing, getString
            // throws from inside the catch block and the constructor fails.
            logger.error("TradingToolButton: Error loading toolbar image: " +
                    " Resource name=" + tool.getWindowTitle() + "_image" +
                    "  Resource translation=" + bundle.getString(tool.getWindowTitle() + "_image"), e);
        }
        // An alignment of 0.5 centres the button horizontally in a vertical BoxLayout.
        setAlignmentX(.5f);
    }

    public void setIconActive(boolean active){
        // Only an OverLayedIcon switches its text display; any other icon is left as it is, but
        // the button is still invalidated so that its layout is redone.
        Icon i = tool.getOverlayIcon();
        if (i instanceof OverLayedIcon) {
            OverLayedIcon ll = (OverLayedIcon) i;
            ll.setWithText(active);
            setIcon(ll);
        }
        invalidate();
    }
    /**
     * Falls back to an action that runs this button's tool action when none is set.
     */
    public Action getAction() {
        // As with the selector button, the fallback is not stored, so each call builds a new
        // action that uses the icon current at the time of the call.
        Action action = super.getAction();
        if (action == null) {
            action = new BasicAction() {

                ButtonAdapter adapter = new ButtonAdapter(tool, desktopController);

                public void actionPerformed(ActionEvent event) {
                    adapter.actionPerformed(event);
                }
            };
            String tooltip = tool.getTooltip();
            action.putValue(Action.SHORT_DESCRIPTION, tooltip);
            action.putValue(Action.SMALL_ICON, getIcon());

        }
        return action;
    }
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragExit(DropTargetEvent dropTargetEvent) {
    }
    /**
     * Commodity data takes priority when both flavours are offered. One tradable becomes a
     * single-item context with a null first argument, and any other count, including zero, becomes
     * a list context. Unsupported flavours or a failed read leave the result null, which drop
     * treats as nothing to open.
     */
    private TradingContext extractContext(Transferable dragTransferable){
        TradingContext ctx = null;
        try {
            boolean isTradable = dragTransferable.isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
            boolean isCommodity = dragTransferable.isDataFlavorSupported(TradableListTransferable.PATS_COMMODITY_FLAVOUR);
            if (isCommodity) {
                List comms = (List) dragTransferable.getTransferData(TradableListTransferable.PATS_COMMODITY_FLAVOUR);
                ctx = new TradingContext(comms);
            } else if (isTradable) {

                ArrayList<Tradable> objs = (ArrayList) dragTransferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
                if (objs.size() == 1) {
                    ctx = new TradingContext(null, objs.get(0));
                }
                else {
                    ctx = new TradingContext(objs);
                }
            }
        }
        catch (Exception e){
            logger.warn("Drop invalid on button");
        }
        return ctx;
    }
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        if(!canDrop(dropTargetDropEvent)){
            dropTargetDropEvent.rejectDrop();
            return;
        }
        // Accepted as a copy before the data is read; dropComplete(true) is still sent when no
        // context or window results.
        dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable dragTransferable =  dropTargetDropEvent.getTransferable();
        TradingContext ctx = extractContext(dragTransferable);
        final DataFlavor[] dataFlavors = dragTransferable.getTransferDataFlavors();

            DataFlavor tp = TradableListTransferable.PATS_TRADABLE_FLAVOUR;

            if (ctx != null) {
                // createWindowForContext may return null, and in that case nothing is added.
                ManagedWindow mwnd = tool.createWindowForContext(ctx);
                ProMarkDingoLogger.logOpenScreen(ctx, tool);
                if (mwnd != null) {
                    // This cast requires every window the tool returns to be a
                    // HelpEnabledWindowPane; any other type throws ClassCastException here.
                    HelpEnabledWindowPane frame = (HelpEnabledWindowPane)mwnd;
                    WindowFontUpdater.refreshWindow(frame);
                    BaseDesktop desktop = desktopController.getActiveDesktop();
                    // With no active desktop, a default one is created and made active before the
                    // window is placed on it.
                    if (desktop == null) {
                        desktop = desktopController.createDefaultDesktop();

                        desktopController.setActiveDesktop(desktop);
                    }
                    // A TradeAction window first runs against the desktop; an OrderException is
                    // only logged, and the window is still added.
                    if (mwnd instanceof TradeAction) {
                        try {
                            ((TradeAction)mwnd).execute(desktop);
                        }
                        catch (OrderException ex) {
                            logger.error("could not activate trade action from drop on button", ex);
                        }
                    }
                    desktop.setActive(true);
                    desktop.addWindow(mwnd);
                }
            }

        dropTargetDropEvent.dropComplete(true);
    }

    private boolean canDrop(DropTargetDropEvent dropTargetDropEvent) {
        return true;
    }
    /**
     * Opens the tool's window on the active desktop when the button is pressed.
     */
    class ButtonAdapter implements ActionListener {

        /**
         * Copies of the button's tool and controller, taken when the adapter is created.
         */
        TradingToolDescriptor tool;
        DesktopController desktopController;

        ButtonAdapter(TradingToolDescriptor tool, DesktopController desktopController) {
            this.tool = tool;
            this.desktopController = desktopController;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Ensures there is an active desktop, creating and activating a default one if needed,
            // before any window is built.
            BaseDesktop activeDesktop = this.desktopController.getActiveDesktop();
            if (activeDesktop == null)
            {
                activeDesktop = this.desktopController.createDefaultDesktop();
                this.desktopController.setActiveDesktop(activeDesktop);
            }
            activeDesktop.setActive(true);
            ManagedWindow frame = null;
            ManagedWindow selWnd = activeDesktop.getSelectedWindow();
            // The context is the selected window's attribute, looked up with the tool's pinned
            // flag, and no selected window means no context. The checks run in order: a Tradable
            // is wrapped in a new context that carries the pinned flag, a TradingContext is passed
            // through and logged, and a list is handled below.
            Object context = (selWnd == null) ? null : selWnd.getAttribute(tool.isPinned());
            // If there is a current trading context
            if ((context != null) && (context instanceof Tradable)) {
                // Create using the current desktop context
                frame = tool.createWindowForContext(new TradingContext(null,(Tradable) context, tool.isPinned()));
            } else if (context instanceof TradingContext) {
                TradingContext tx = (TradingContext) context;
                frame = tool.createWindowForContext(tx);
                ProMarkDingoLogger.logOpenScreen(tx, tool);
            } else if (context instanceof ArrayList){
                // Only a non-empty list whose first element is a Tradable opens a window; other
                // elements are not checked here.
                ArrayList rr = (ArrayList)context;
                if(rr != null && rr.size() > 0){
                    if (rr.get(0) instanceof Tradable) {
                        frame = tool.createWindowForContext(new TradingContext(rr));
                    }
                }
            } else if (tool.isEnabledForAccount() == false) { // if there is no trading context available
                // With no usable context, a window is created without one only when
                // isEnabledForAccount returns false; otherwise the press opens nothing.
                frame = tool.createWindow();
            }
            // Make the new frame available in the correct context
            if (frame != null) {
                // Same cast precondition as in drop: the tool's windows must be
                // HelpEnabledWindowPane instances.
                HelpEnabledWindowPane hframe = (HelpEnabledWindowPane)frame;
                WindowFontUpdater.refreshWindow(hframe);
                // Is the new frame from another desktop?
                if ((frame.getDesktop() != null) && (!frame.getDesktop().equals(activeDesktop))) { // then move it to the current desktop
                    // A window that already belongs to another desktop is moved to the active one
                    // instead of being added. A window with no desktop, or already on this one, is
                    // added directly.
                    this.desktopController.moveWindowToDesktop(frame, activeDesktop);
                } else {
                    // Otherwise display it
                    activeDesktop.addWindow(frame);
                }
            }
        }
    }
}
