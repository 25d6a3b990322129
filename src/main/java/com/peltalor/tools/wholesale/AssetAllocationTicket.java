/*
 * Extends WholeSaleTicket into an asset allocation ticket. Its side panel holds an open/close
 * toggle, an account selector, a reference field and four allocation text fields, all recoloured
 * whenever the buy or sell side changes. When an order is built, createOrderSpec combines the
 * selected tradable, account, lots, price and these fields into an OrderSpecification of order
 * type 49, with an attached AssetAllocationInfo. The account and every field are saved to
 * Preferences and read back by loadContent. selectTradable refuses any tradable whose exchange
 * lacks order type 49 and shows a dialog instead.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.AssetAllocationInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class AssetAllocationTicket extends WholeSaleTicket {

    /**
     * These widgets are package-visible and stay null until createSidePanel has run.
     */
    JTextField itmSequenceField;
    JTextField isinField;
    JTextField matchingCodeField;
    JTextField componentLegKeyField;
    JTextField referenceField;
    AccountSelectionWidget accountSelector;
    AbstractButton openCloseButton;

    private LabelEditLayout layout;
    JPanel mainPanel;
    JPanel fieldsPanel;

    public AssetAllocationTicket() {
        super();
        // The title starts with an empty tradable name; selectTradable fills in the name once an
        // instrument is chosen.
        setTitle(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), ""));
        // Expects the AssetAllocation tool to be registered in the toolbar model. Only the base
        // image of its overlay icon is used, and a null icon leaves the ticket's default icon in
        // place.
        OverLayedIcon icon = ToolBarModel.getInstance().findTool(AssetAllocationTool.TOOL_NAME).getOverlayIcon();
        if (icon != null) {
            setIcon2(icon.getBaseIcon());
        }
    }

    // This method creates the side panel for the ticket. This is where we
    // include all the informational panels that have been created.
    @Override
    protected JPanel createSidePanel() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        layout = new LabelEditLayout();
        fieldsPanel = new JPanel(layout);

        openCloseButton = new JToggleButton(new OpenCloseAction());
        fieldsPanel.add(openCloseButton);

        // The selector is bound to the ticket's order handler, so the account picked here is the
        // one that createOrderSpec and saveContent read from orderHandler.
        accountSelector = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
        fieldsPanel.add(accountSelector, ticketBundle.getString("Account"));

        referenceField = new JTextField();
        fieldsPanel.add(referenceField, ticketBundle.getString("Reference"));

        itmSequenceField = new JTextField();
        fieldsPanel.add(itmSequenceField, bundle.getString("AssetAllocationITMSequence"));

        isinField = new JTextField();
        // Labelled and sent as the matching ITM sequence, and saved under the ISINCode preference
        // key.
        fieldsPanel.add(isinField, bundle.getString("AssetAllocationMatchingITMSequence"));

        matchingCodeField = new JTextField();
        fieldsPanel.add(matchingCodeField, bundle.getString("AssetAllocationMatchingCode"));

        componentLegKeyField = new JTextField();
        fieldsPanel.add(componentLegKeyField, bundle.getString("AssetAllocationComponentLegKey"));

        mainPanel.add(fieldsPanel);

        // Runs last because the setSide override recolours mainPanel, fieldsPanel and layout,
        // which must already exist at this point.
        setSide(side);

        // Escape pressed anywhere in the focused window fires EscapeKeyListener, which asks this
        // ticket to close.
        EscapeKeyListener t = new EscapeKeyListener();
        this.getActionMap().put("escape", t);
        this.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        return mainPanel;
    }

    @Override
    // the label is different based on the direction
    protected String getTradeLabel() {
        // Uses the same resource keys that setSide writes onto the trade button, so the label and
        // the button agree for the current side.
        return bundle.getString(side == Side.BUY ? "AssetAllocationBuyTradeButton" : "AssetAllocationSellTradeButton");
    }

    // This method creates the concrete type of OrderSpecification.
    @Override
    protected OrderSpecification createOrderSpec() {
        // Returns null when no tradable is selected, so no spec is built.
        if (orderHandler.getSelectedTradable() != null) {
            // The reference text goes into the handler first, because the spec below reads it back
            // through orderHandler.getReference().
            orderHandler.setReference(referenceField.getText());
            OrderType orderType = orderHandler.getSelectedTradable().getExchange().getOrderType(49);
            // The open/close flag is passed as an int: a selected toggle gives 1, otherwise 0.
            // Lots come from the handler and the price comes from the trade panel.
            OrderSpecification spec = new OrderSpecification(side, orderHandler.getSelectedTradable(), orderHandler
                    .getSelectedAccount(), orderType, tradePanel.getPrice(), null, orderHandler.getLots(),
                    false, openCloseButton.isSelected() ? 1 : 0, null,
                    orderHandler.getReference());
            spec.setAssetAllocationInfo(buildOrderDetails());
            return spec;
        }
        return null;
    }

    /**
     * Copies the four text fields as typed, empty strings included, into a new
     * AssetAllocationInfo; nothing is trimmed or checked here.
     */
    private AssetAllocationInfo buildOrderDetails() {
        AssetAllocationInfo tags = new AssetAllocationInfo();
        tags.setITMSequence(itmSequenceField.getText());
        tags.setMatchingITMSequence(isinField.getText());
        tags.setMatchingCode(matchingCodeField.getText());
        tags.setComponentLegKey(componentLegKeyField.getText());
        return tags;
    }

    @Override
    protected void setSide(Side newSide) {
        // The parent updates its own side state first. After that, the panels and the label colour
        // take the buy palette for BUY, and any other side gets the sell palette.
        super.setSide(newSide);
        if (newSide == Side.BUY) {
            mainPanel.setBackground(WholeSaleTicket.BUY_BG_COLOR);
            mainPanel.setForeground(WholeSaleTicket.BUY_FG_COLOR);
            fieldsPanel.setBackground(WholeSaleTicket.BUY_BG_COLOR);
            fieldsPanel.setForeground(WholeSaleTicket.BUY_FG_COLOR);
            layout.setLabelColor(WholeSaleTicket.BUY_FG_COLOR);
            tradeButton.setText(bundle.getString("AssetAllocationBuyTradeButton"));
        } else {
            mainPanel.setBackground(WholeSaleTicket.SELL_BG_COLOR);
            mainPanel.setForeground(WholeSaleTicket.SELL_FG_COLOR);
            fieldsPanel.setBackground(WholeSaleTicket.SELL_BG_COLOR);
            fieldsPanel.setForeground(WholeSaleTicket.SELL_FG_COLOR);
            layout.setLabelColor(WholeSaleTicket.SELL_FG_COLOR);
            tradeButton.setText(bundle.getString("AssetAllocationSellTradeButton"));
        }
    }

    @Override
    protected void saveContent(Preferences prefs) throws BackingStoreException {
        super.saveContent(prefs);
        // The account code is written only when an account is selected; otherwise any
        // TraderAccount value already stored in the node is left as it was.
        if (orderHandler.getSelectedAccount() != null) {
            prefs.put("TraderAccount", orderHandler.getSelectedAccount().getCode());
        }
        prefs.putBoolean("OpenClose", openCloseButton.isSelected());
        prefs.put("ITMSequence", itmSequenceField.getText());
        prefs.put("ISINCode", isinField.getText());
        prefs.put("MatchingCode", matchingCodeField.getText());
        prefs.put("ComponentLegKey", componentLegKeyField.getText());
        prefs.put("CustomerReference", referenceField.getText());
    }

    @Override
    protected void loadContent(Preferences prefs) throws BackingStoreException {
        // The session's data source turns the stored account code back into an account object.
        ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
        super.loadContent(prefs);
        String account = prefs.get("TraderAccount", null);
        if (account != null) {
            orderHandler.setSelectedAccount(exchanges.getAccount(account));
        }
        // doClick toggles the button and fires OpenCloseAction, so a stored true ends up selected
        // only if the button starts unselected; a stored false leaves the button untouched.
        if (prefs.getBoolean("OpenClose", false)) {
            openCloseButton.doClick();
        }
        // Each field keeps its current text when its key is missing, because that text is passed
        // in as the default.
        itmSequenceField.setText(prefs.get("ITMSequence", itmSequenceField.getText()));
        isinField.setText(prefs.get("ISINCode", isinField.getText()));
        matchingCodeField.setText(prefs.get("MatchingCode", matchingCodeField.getText()));
        componentLegKeyField.setText(prefs.get("ComponentLegKey", componentLegKeyField.getText()));
        referenceField.setText(prefs.get("CustomerReference", referenceField.getText()));
    }

    @Override
    protected void selectTradable(Tradable tradable) {
        // A tradable whose exchange has no order type 49 is refused: a dialog names the exchange,
        // and super.selectTradable is not called.
        if (tradable != null && tradable.getExchange().getOrderType(49) == null) {
            Component desktop = (Component)DesktopController.getInstance().getActiveDesktop().getFrame();
            if (tradable.getExchange().getOrderType(49) == null) {
                DialogPane.showMessageDialog(desktop, MessageFormat.format(bundle
                        .getString("AssetAllocationUnsupportedExchange"), tradable.getExchange().getName()), bundle
                        .getString("AssetAllocationUnsupportedExchangeTitle"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                DialogPane.showMessageDialog(desktop, MessageFormat.format(bundle
                        .getString("AssetAllocationUnsupported"), tradable.getFullDisplayName()), bundle
                        .getString("AssetAllocationUnsupportedTitle"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            // For a null tradable, the title is formatted with an empty name, which matches the
            // title the constructor sets. A supported tradable puts its full display name into the
            // title.
            if (tradable == null) {
                setTitle(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), ""));
            } else {
                setTitle(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), tradable
                        .getFullDisplayName()));
            }
            super.selectTradable(tradable);
        }
    }

    /**
     * The action bound to Escape in createSidePanel; it calls tryClose(false) on the enclosing
     * ticket.
     */
    private class EscapeKeyListener extends BasicAction {
        @Override
        public void actionPerformed(ActionEvent event) {
            AssetAllocationTicket.this.tryClose(false);
        }
    }

    /**
     * Get the identifier to be used when displaying this window on the help panel
     * 
     * @return The help identifier string
     */
    @Override
    public String getHelpId() {
        return "AssetAllocationTicket";
    }

    @Override
    protected String getDefaultName() {
        return AssetAllocationTool.TOOL_NAME;
    }

}
