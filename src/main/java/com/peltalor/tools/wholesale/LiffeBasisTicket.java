/*
 * A WholeSaleTicket subclass for basis trades whose side panel stacks two sub-panels. The upper
 * one holds the reference, account and open/close toggle, and the lower one the ISIN code, cash
 * price, methodology and reference number. Side drives both colouring and the trade button label:
 * on BUY the upper panel gets buy colours and the lower sell colours, and on SELL they swap.
 * createOrderSpec gathers every field with the trade panel price, the handler's lots, and the
 * order type chosen by LiffeBasisOrderSpecification.getBasisOrderType for the selected tradable.
 * selectTradable admits null or a non-Strategy tradable whose exchange offers order type 43. Field
 * contents and the toggle persist under fixed Preferences keys.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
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

/**
 * The LiffeBasisTicket class is the ticket for entering LIFFE basis trades, on either the buy or the sell side.
 */
public class LiffeBasisTicket extends WholeSaleTicket {
   /**
    * Two panels with their own layouts, so setSide can colour each panel and its labels
    * independently.
    */
   private JPanel                     sellPanel, buyPanel;
   private LabelEditLayout            sellLayout, buyLayout;
   /**
    * The input widgets are package-private, so other classes in this package can reach them
    * directly; createSidePanel creates all of them.
    */
   JTextField                 referenceField;
   JTextField                 isinField;
   JTextField                 cashPriceField;
   JTextField                 methodologyField;
   JTextField                 referenceNoField;
   AccountSelectionWidget     accountWidget;
   AbstractButton  openCloseButton;
   
   public LiffeBasisTicket() {
      // The title is formatted with an empty argument until selectTradable supplies the tradable's
      // display name.
      setTitle(MessageFormat.format(bundle.getString("BasisTradeTicketTitle"), ""));

      // Takes the base icon of the toolbar tool registered as Basis. A tool without an overlay
      // icon leaves the ticket's icon as it is.
      OverLayedIcon overlayedIcon = ToolBarModel.getInstance().findTool("Basis").getOverlayIcon();
      if (null != overlayedIcon) {
    	  setIcon2(overlayedIcon.getBaseIcon());
      }
   }
   
   @Override
   protected JPanel createSidePanel() {
      final JPanel mainPanel = new JPanel();
      // The Y_AXIS box layout stacks children in add order, placing buyPanel above sellPanel.
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      
      buyLayout = new LabelEditLayout();
      sellLayout = new LabelEditLayout();
      
      buyPanel = new JPanel(buyLayout);
      buyPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      sellPanel = new JPanel(sellLayout);
      sellPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      
      openCloseButton = new JToggleButton(new OpenCloseAction());

      // These starting colours match the BUY arrangement; setSide at the end of this method
      // recolours both panels for the actual side.
      buyPanel.setBackground(BUY_BG_COLOR);
      buyPanel.setForeground(BUY_FG_COLOR);
      sellPanel.setBackground(SELL_BG_COLOR);
      sellPanel.setForeground(SELL_FG_COLOR);
      
      referenceField = new JTextField(15);
      // Removing the transfer handler disables Swing's cut, copy, paste and drag-and-drop; each
      // text field below gets the same treatment.
      referenceField.setTransferHandler(null);
      // The widget is given orderHandler, from which createOrderSpec and saveContent read the
      // selected account.
      accountWidget = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
      isinField = new JTextField(15);
      isinField.setTransferHandler(null);
      cashPriceField = new JTextField(15);
      cashPriceField.setTransferHandler(null);
      // Methodology gets 5 columns where the other text fields get 15.
      methodologyField = new JTextField(5);
      methodologyField.setTransferHandler(null);
      referenceNoField = new JTextField(15);
      referenceNoField.setTransferHandler(null);
      
      // The panel named buyPanel takes the reference, account and toggle, while sellPanel takes
      // the four basis detail fields, whatever the side.
      buyPanel.add(referenceField, ticketBundle.getString("Reference"));
      buyPanel.add(accountWidget, accountWidget.getTitle());
      buyPanel.add(openCloseButton, "");
      
      sellPanel.add(isinField, bundle.getString("BasisISINCode"));
      sellPanel.add(cashPriceField, bundle.getString("BasisCashPrice"));
      sellPanel.add(methodologyField, bundle.getString("BasisMethodology"));
      sellPanel.add(referenceNoField, bundle.getString("BasisReferenceNo"));
      
      mainPanel.add(buyPanel);
      mainPanel.add(sellPanel);
      
      // Called only after both panels and layouts exist, because setSide recolours them and
      // relabels tradeButton.
      setSide(side);

      // Escape is bound at WHEN_IN_FOCUSED_WINDOW level, so it reaches tryClose(false) from any
      // field of the ticket.
      final EscapeKeyListener keyListener = new EscapeKeyListener();
      getActionMap().put("escape", keyListener);
      this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
      
      return mainPanel;
   }
   
   private class EscapeKeyListener extends BasicAction
    {
		@Override
		public void actionPerformed(ActionEvent e) {
			LiffeBasisTicket.this.tryClose(false);
		}
    }

   
   @Override
   protected String getTradeLabel() {
      // BUY selects BasisBuyTradeButton; any other side selects BasisSellTradeButton, the same
      // choice setSide makes for tradeButton.
      return bundle.getString(side == Side.BUY ? "BasisBuyTradeButton" : "BasisSellTradeButton");
   }
   
   @Override
   protected OrderSpecification createOrderSpec() {
      // The reference is stored into the handler and then read back for the spec. The order type
      // is derived from the selected tradable, and a selected toggle passes 1, an unselected one
      // 0.
      orderHandler.setReference(referenceField.getText());
      return new LiffeBasisOrderSpecification(side, orderHandler.getSelectedTradable(), orderHandler.getSelectedAccount(), LiffeBasisOrderSpecification.getBasisOrderType(orderHandler.getSelectedTradable()), tradePanel.getPrice(), orderHandler.getLots(), openCloseButton.isSelected() ? 1 : 0, orderHandler.getReference(), isinField.getText(), cashPriceField.getText(), methodologyField.getText(), referenceNoField.getText());
   }
   
   @Override
   protected void setSide(Side side) {
      // For BUY the upper panel takes buy colours and the lower one sell colours; for any other
      // side the two arrangements swap.
      super.setSide(side);
      if (side == Side.BUY) {
         buyPanel.setBackground(BUY_BG_COLOR);
         buyPanel.setForeground(BUY_FG_COLOR);
         buyLayout.setLabelColor(BUY_FG_COLOR);
         
         sellPanel.setBackground(SELL_BG_COLOR);
         sellPanel.setForeground(SELL_FG_COLOR);
         sellLayout.setLabelColor(SELL_FG_COLOR);
         
         // Keeps the button text in step with getTradeLabel each time the side changes.
         tradeButton.setText(bundle.getString("BasisBuyTradeButton"));
      } else {
         buyPanel.setBackground(SELL_BG_COLOR);
         buyPanel.setForeground(SELL_FG_COLOR);
         buyLayout.setLabelColor(SELL_FG_COLOR);
         
         sellPanel.setBackground(BUY_BG_COLOR);
         sellPanel.setForeground(BUY_FG_COLOR);
         sellLayout.setLabelColor(BUY_FG_COLOR);
         
         tradeButton.setText(bundle.getString("BasisSellTradeButton"));
      }
   }
   
   @Override
   protected void saveContent(final Preferences prefs) throws BackingStoreException {
      // The base content is saved first. The account is stored by code only when one is selected,
      // so with none selected this method leaves any earlier TraderAccount entry untouched.
      super.saveContent(prefs);

      if (orderHandler.getSelectedAccount() != null) {
         prefs.put("TraderAccount", orderHandler.getSelectedAccount().getCode());
      }
      prefs.put("Reference", referenceField.getText());
      prefs.putBoolean("OpenClose", openCloseButton.isSelected());
      prefs.put("ISINCode", isinField.getText());
      prefs.put("CashPrice", cashPriceField.getText());
      prefs.put("Methodology", methodologyField.getText());
      prefs.put("ReferenceNo", referenceNoField.getText());
   }
   
   @Override
   protected void loadContent(final Preferences prefs) throws BackingStoreException {
      // The data source is fetched to turn the stored account code back into an account.
      final ExchangeList settings = SessionContext.getSessionContext().getSession().getDataSource();
      super.loadContent(prefs);

      final String account = prefs.get("TraderAccount", null);
      if (account != null) {
         orderHandler.setSelectedAccount(settings.getAccount(account));
      }
      // The field's current text is the default, so a missing key leaves the field unchanged; the
      // same holds for the four basis fields.
      referenceField.setText(prefs.get("Reference", referenceField.getText()));
      // doClick flips the toggle, so a stored true selects it only if it starts unselected. A
      // stored false or a missing key leaves the toggle as it is.
      if (prefs.getBoolean("OpenClose", false) == true) {
    	  openCloseButton.doClick();
      }
      isinField.setText(prefs.get("ISINCode", isinField.getText()));
      cashPriceField.setText(prefs.get("CashPrice", cashPriceField.getText()));
      methodologyField.setText(prefs.get("Methodology", methodologyField.getText()));
      referenceNoField.setText(prefs.get("ReferenceNo", referenceNoField.getText()));
   }
  
	@Override
	protected void selectTradable(final Tradable selection) {
		// Accepted when null, or when the exchange offers order type 43 and the tradable is not a
		// Strategy. For example, a Strategy on such an exchange is rejected with the
		// BasisUnsupported message.
		if (selection == null
				|| (selection.getExchange().getOrderType(43) != null && !(selection instanceof Strategy))) {
			if (selection == null) {
				setTitle(MessageFormat.format(bundle
						.getString("BasisTradeTicketTitle"), ""));
			} else {
				setTitle(MessageFormat.format(bundle
						.getString("BasisTradeTicketTitle"), selection
						.getFullDisplayName()));
			}
			// The base selection runs only in the accepted branch, so a rejected tradable never
			// replaces the current one.
			super.selectTradable(selection);
		} else {
			final Component activeComponent = (Component) DesktopController.getInstance()
					.getActiveDesktop().getFrame();

			// A missing order type is reported with the exchange name. Otherwise the rejection can
			// only be because the tradable is a Strategy, and the message names the tradable.
			if (selection.getExchange().getOrderType(43) == null) {
				DialogPane
						.showMessageDialog(
								activeComponent,
								MessageFormat.format(bundle
										.getString("BasisUnsupportedExchange"),
										selection.getExchange().getName()),
								bundle
										.getString("BasisUnsupportedExchangeTitle"),
								JOptionPane.INFORMATION_MESSAGE);
			} else {
				DialogPane
						.showMessageDialog(
								activeComponent,
								MessageFormat.format(bundle
										.getString("BasisUnsupported"),
										selection.getFullDisplayName()),
								bundle.getString("BasisUnsupportedTitle"),
								JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	@Override
	public String getHelpId() {
		return "LiffeBasisTicket";
	}
}
