/*
 * Builds the header bar above one options grid: a show/hide toggle titled with the month and
 * underlying, a centre slot holding either the underlying's ticker bar or a month bar when no
 * underlying is known, and a strip with a go-to panel, strike buttons and a sync button. It
 * resolves its underlying by the same rule as OptionsGridPanel, pushes it to the order handler and
 * grid at construction, and later receives changes from that panel through setUnderlying, which
 * calls updateMode to swap the centre bar. Dropping a single future onto a month without its own
 * future makes it the panel's underlying, while other drops go to the options frame.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Contract;
import com.peltalor.api.Future;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class OptionsGridPanelHeader extends JPanel implements DropTargetListener {
    private static Logger logger = Logger.getLogger(OptionsGridPanelHeader.class);
    /**
     * A single final instance, so that disposeListeners removes the same listener the constructor
     * registered.
     */
    private final ExpiryDelegateListener expiryListener = new ExpiryDelegateListener();
    private Tradable underlying;
    private Contract deliveryMonth;
    private OrderHandler orderHandler;
    private JWTWindowPane optionsFrame;
    private OptionsPanel optionsPanel;
    private OptionsGridPanel gridPanel;
    private OptionsGrid optionsGrid;
    /**
     * Records which bar sits in underlyingPanel; updateMode compares against it so the bars are
     * swapped only on a real change.
     */
    private boolean underlyingMissing;
    /**
     * The ATM action is kept so updateMode can enable it only while an underlying is known.
     */
    private BasicAction atmAction, syncTablesAction;

    /**
     * Forwards mouse presses on child components to this header.
     */
    private MouseListener mouseForwarder = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            // Re-dispatches the press through this header, so mouse listeners attached to the
            // header also see presses on the buttons and sub-panels that would otherwise consume
            // them.
            dispatchEvent(e);
        }
    };

    private ShowOptionAction showOptionAction;

    /******************************************************************************************************************
     * Static Members.
     *****************************************************************************************************************/
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Icon ADD_ICON = ImageLoader.loadImageFromBundle(bundle, "Add_image");
    private static final Icon REMOVE_ICON = ImageLoader.loadImageFromBundle(bundle, "Remove_image");
    private static final Icon SYNC_TABLES_ICON = ImageLoader.loadImageFromBundle(bundle, "SyncTables_image");

    /**
     * Panel that holds either the underlying bar or the contract month bar.
     */
    private JPanel underlyingPanel;
    private UnderlyingBar underlyingBar;
    private NoUnderlyingPanel monthBar;
    private JPanel actionPanel;
    private JPanel strikeButtonPanel;

    OptionsGridPanelHeader(JWTWindowPane optionsFrame, OptionsPanel optionsPanel, OptionsGridPanel optionsGridPanel, OptionsGrid optionsGrid,
            Contract deliveryMonth, OrderHandler orderHandler) {
        this.optionsFrame = optionsFrame;
        this.optionsPanel = optionsPanel;
        this.gridPanel = optionsGridPanel;
        this.optionsGrid = optionsGrid;
        this.deliveryMonth = deliveryMonth;
        this.orderHandler = orderHandler;

        // Resolved independently of the grid panel, by the same rule: the month's future first,
        // else the first option's underlying.
        underlying = resolveUnderlying(deliveryMonth);

        orderHandler.setSelectedTradable(underlying);

        // Must be set before layoutComponents, because the centre slot is filled according to it
        // and updateMode compares against it.
        underlyingMissing = underlying == null;

        optionsGrid.showTradable(underlying);

        layoutComponents();

        // The DropTarget attaches itself to this header, so drop events reach this listener
        // without the instance being kept.
        new DropTarget(this, this);

        Bus.getInstance().addListener(ExpiryDelegate.class, expiryListener);
    }

    /**
     * A failed cast or lookup on the first contract is logged and treated as no underlying, and so
     * is an empty model.
     */
    private Tradable resolveUnderlying(Contract contract) {
        if (contract.getFuture() != null)
            return contract.getFuture();

        ListModel model = contract.getContractMonths();

        if (model.getSize() > 0) {
            try {
                Option item = (Option) model.getElementAt(0);

                return item != null ? item.getUnderlying() : null;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * The drag callbacks do nothing, so there is no drag-under feedback and nothing is rejected
     * before drop.
     */
    public void dragEnter(DropTargetDragEvent dtde) {

    }

    public void dragOver(DropTargetDragEvent dtde) {

    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    public void dragExit(DropTargetEvent dte) {

    }

    /**
     * Only months without a future accept a new underlying here; otherwise the drop is forwarded
     * to the options frame, which is cast to DropTargetListener for that purpose.
     */
    public void drop(DropTargetDropEvent dtde) {
        if (gridPanel.getDeliveryMonth().getFuture() == null) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY);

            Transferable tr = dtde.getTransferable();
            ArrayList list;

            try {
                list = (ArrayList) tr.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);

                // Anything but a single future is ignored; the drop is completed below either way.
                if (list != null && list.size() == 1 && list.get(0) instanceof Future) {
                    gridPanel.setUnderlying((Tradable) list.get(0));
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            // Reported complete even when the data could not be read or was not a single future.
            dtde.dropComplete(true);
        } else {
            ((DropTargetListener) optionsFrame).drop(dtde);
        }
    }

    private void layoutComponents() {
        // The three children added below, in order show-option, underlying and buttons, fill the
        // shares 20, 50 and 30.
        setLayout(new ProportionalLayout(new int[] { 20, 50, 30 }, 5, 0));

        // Both bars are built up front so updateMode can swap them without rebuilding; only one is
        // placed in the centre slot.
        underlyingBar = new UnderlyingBar(orderHandler, mouseForwarder);
        monthBar = new NoUnderlyingPanel(gridPanel, deliveryMonth, mouseForwarder);

        underlyingBar.setTradable(underlying);

        add(createShowOptionPanel());
        add(createUnderlyingPanel());
        add(createButtonPanel());
        setBackground(Color.GRAY);
        setForeground(Color.WHITE);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

    private Component createShowOptionPanel() {
        actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        actionPanel.addMouseListener(mouseForwarder);
        actionPanel.setOpaque(false);
        // ShowOptionAction reads gridPanel.isExpanded while being built, so gridPanel must already
        // be assigned, which the constructor does before layoutComponents.
        showOptionAction = new ShowOptionAction(buildTitle());
        JButton button = new JButton(showOptionAction);

        // A flat button with no margin, fill, border or focus ring, so only the icon and title
        // show on the header's background.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.addMouseListener(mouseForwarder);

        actionPanel.add(button);
        actionPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        actionPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        return actionPanel;
    }

    private Component createUnderlyingPanel() {
        underlyingPanel = new JPanel(new BorderLayout());

        underlyingPanel.setOpaque(false);
        underlyingPanel.addMouseListener(mouseForwarder);

        if (underlying != null)
            underlyingPanel.add(underlyingBar, BorderLayout.CENTER);
        else
            underlyingPanel.add(monthBar, BorderLayout.CENTER);

        underlyingPanel.setAlignmentY(CENTER_ALIGNMENT);

        return underlyingPanel;
    }

    private Component createButtonPanel() {
        // Its three children, the go-to panel, the strike buttons and the sync button, are added
        // in that order and take the shares 45, 40 and 15.
        strikeButtonPanel = new JPanel(new ProportionalLayout(new int[] { 45, 40, 15 }, 5, 0));

        strikeButtonPanel.setOpaque(false);
        strikeButtonPanel.addMouseListener(mouseForwarder);

        JPanel progressPanel = new JPanel(new GridLayout(1, 2));

        progressPanel.setOpaque(false);

        JLabel label = new JLabel(bundle.getString("OptionsCentre") + " ", JLabel.RIGHT);

        progressPanel.add(label);
        progressPanel.add(new GotoPanel(orderHandler, gridPanel));
        strikeButtonPanel.add(progressPanel);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3));

        buttonPanel.setOpaque(false);
        buttonPanel.addMouseListener(mouseForwarder);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

        // The order of these addTo calls sets the left-to-right order in the one-row, three-column
        // grid: add, ATM, remove.
        AbstractButton btn = new AddStrikeAction().addTo(buttonPanel);

        btn.addMouseListener(mouseForwarder);
        styleButton(btn);

        atmAction = new ATMAction();

        btn = atmAction.addTo(buttonPanel);
        btn.addMouseListener(mouseForwarder);
        // The ATM button is the only one not given the tool-bar icon style; it carries the
        // bundle's ATM text on a green background.
        btn.setBorder(null);
        btn.setAlignmentX(RIGHT_ALIGNMENT);
        btn.setBackground(Color.GREEN);

        btn = new RemoveStrikeAction().addTo(buttonPanel);
        btn.addMouseListener(mouseForwarder);
        styleButton(btn);
        strikeButtonPanel.add(buttonPanel);

        syncTablesAction = new SyncTablesAction();
        btn = syncTablesAction.addTo(strikeButtonPanel);
        btn.setToolTipText(bundle.getString("OptionsSynchTables"));
        btn.addMouseListener(mouseForwarder);
        styleButton(btn);
        strikeButtonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        // Enabled only when an underlying was known at construction; updateMode changes this
        // afterwards.
        atmAction.setEnabled(underlying != null);

        return strikeButtonPanel;
    }

    public UnderlyingBar getUnderlyingBar() {
        return underlyingBar;
    }

    /**
     * A non-null tradable also becomes the order handler's selection, while null leaves that
     * selection alone and switches to the month bar.
     */
    public void setUnderlying(Tradable tradable) {
        underlying = tradable;
        if (underlying != null)
            orderHandler.setSelectedTradable(underlying);
        underlyingBar.setTradable(tradable);

        updateMode(tradable == null);
    }

    private void styleButton(AbstractButton button) {
        ButtonUtils.withToolBarIcon(button, button.getIcon());
    }

    public void setUnderlyingBarVisible(boolean b) {
        underlyingBar.setTickerEnabled(b);
    }

    /**
     * Updates the title and switches between the underlying bar and the month bar.
     *
     * @param underlyingMissing
     */
    public void updateMode(boolean underlyingMissing) {
        // The title is refreshed on every call, because the underlying can change from one
        // non-null tradable to another without a change of mode.
        showOptionAction.putValue(Action.NAME, buildTitle());

        if (this.underlyingMissing == underlyingMissing) {
            return;
        }

        this.underlyingMissing = underlyingMissing;

        if (underlyingMissing) {
            underlyingPanel.remove(underlyingBar);
            underlyingPanel.add(monthBar);
            atmAction.setEnabled(false);
        } else {
            underlyingPanel.remove(monthBar);
            underlyingPanel.add(underlyingBar);
            atmAction.setEnabled(true);
        }

        // Needed because the component tree of underlyingPanel changed, so the layout must be
        // redone and the header redrawn.
        revalidate();
        repaint();
    }

    /**
     * The month's short name, followed by two spaces and the underlying's full name when one is
     * known; a month M with underlying U gives "M  U".
     */
    private String buildTitle() {
        StringBuffer buf = new StringBuffer();

        buf.append(deliveryMonth.getShortDisplayName());

        if (underlying != null) {
            buf.append("  ");
            buf.append(underlying.getFullDisplayName());
        }

        return buf.toString();
    }

    /**
     * @param tradeAction
     * @return true if action set, false if not.
     */
    public boolean setTradeAction(TradeAction tradeAction) {
        // Accepted when no action is set yet, when clearing with null, or when the same action is
        // set again; a different action is refused while one is set, so one action owns the bar
        // until it is cleared.
        if (underlyingBar.getTradeAction() == null || tradeAction == null || tradeAction == underlyingBar.getTradeAction()) {
            underlyingBar.setTradeAction(tradeAction);
            return true;
        }

        return false;
    }

    /**
     ******************************************************************************************************************
     * Action to remove strikes from the strike table.
     ******************************************************************************************************************/
    private class RemoveStrikeAction extends BasicAction {
        RemoveStrikeAction() {
            putValue(BasicAction.SMALL_ICON, REMOVE_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            OptionsTableModel model = (OptionsTableModel) optionsGrid.getTableModel();

            model.removeEntries();
        }
    }

    /**
     ******************************************************************************************************************
     * Action to move the strike display range to the price level of the underlying.
     ******************************************************************************************************************/
    private class ATMAction extends BasicAction {
        ATMAction() {
            super(bundle.getString("OptionsATM"));
        }

        /**
         * The month's future takes precedence over the stored underlying; nothing happens without
         * an underlying or when it has no last price.
         */
        public void actionPerformed(ActionEvent e) {
            OptionsTableModel model = (OptionsTableModel) optionsGrid.getTableModel();
            Tradable underlying = deliveryMonth.getFuture() == null ? OptionsGridPanelHeader.this.underlying : deliveryMonth.getFuture();
            if (underlying == null)
                return;

            Price l = underlying.getLevel(Tradable.LAST_PRICE);

            if (l != null) {
                model.updateRange(l);
            }
        }
    }

    private class SyncTablesAction extends BasicAction {
        SyncTablesAction() {
            putValue(BasicAction.SMALL_ICON, SYNC_TABLES_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            DialogPane dialogBody = new DialogPane(bundle.getString("OptionsSynchConfirmation"), JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION);
            JDialog dialog = dialogBody.createDialog(optionsFrame, bundle.getString("OptionsSynchConfirmationTitle"));

            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);

            // Anything other than an Integer, such as the value after the dialog is closed without
            // a choice, counts as no.
            Object tmp = dialogBody.getValue();
            int result = JOptionPane.NO_OPTION;

            if (tmp instanceof Integer) {
                result = (Integer) tmp;
            }

            dialog.dispose();
            tmp = null;
            if (result == JOptionPane.YES_OPTION) {
                // On yes, this header's grid is handed to the options panel's setGridFont.
                optionsPanel.setGridFont(optionsGrid);
            }
        }
    }

    /**
     ******************************************************************************************************************
     * Action to show and hide the options table.
     ******************************************************************************************************************/
    private class ShowOptionAction extends BasicAction {
        ShowOptionAction(String title) {
            super(title);
            adjust();
        }

        public void actionPerformed(ActionEvent e) {
            // Toggles first and then adjusts, so the tooltip and icon describe the new state.
            gridPanel.setExpanded(!gridPanel.isExpanded());
            adjust();
        }

        public void adjust() {
            if (gridPanel.isExpanded()) {
                putValue(BasicAction.SHORT_DESCRIPTION, "Hide Options");
                putValue(BasicAction.SMALL_ICON, OptionsResources.CLOSE_ICON);
            } else {
                putValue(BasicAction.SHORT_DESCRIPTION, "Show Options");
                putValue(BasicAction.SMALL_ICON, OptionsResources.OPEN_ICON);
            }
        }
    }

    private class AddStrikeAction extends BasicAction {
        AddStrikeAction() {
            putValue(BasicAction.SMALL_ICON, ADD_ICON);
        }

        /**
         * Expands the panel first so that the added strikes can be seen.
         */
        public void actionPerformed(ActionEvent e) {
            OptionsTableModel model = (OptionsTableModel) optionsGrid.getTableModel();

            gridPanel.setExpanded(true);
            model.addEntries();
        }
    }

    /**
     * Listener on expiry that drops references to a purged underlying or delivery month.
     */
    private class ExpiryDelegateListener implements Bus.Listener {

        /**
         * Compares by identity and only clears the matching field; the bar, the grid and the order
         * handler keep their own references.
         */
        public void grab(Object key, Object value) {
            if (value == underlying) {
                underlying = null;
                logger.debug("Purged underlying from OptionGridPanelHeader" + value);
            } else if (value == deliveryMonth) {
                deliveryMonth = null;
                logger.debug("Purged delivery month from OptionGridPanelHeader" + value);
            }
        }

    }

    /**
     * Removes the expiry listener from the bus.
     */
    void disposeListeners() {
        // Called from OptionsGridPanel.dispose.
        Bus.getInstance().removeListener(expiryListener);
    }

}
