/*
 * A WholeSaleTicket subclass that collects a reference, an account, a bid user, an offer user and
 * an open/close toggle. It combines these with the trade panel price and the handler's lots to
 * build a LiffeAgainstActualsOrderSpecification. createSidePanel, createOrderSpec, setSide,
 * saveContent and loadContent override base-class hooks, and all but createSidePanel read widgets
 * that createSidePanel creates. selectTradable admits null, or a non-Strategy tradable whose
 * exchange offers order type 45, and retitles the window with that tradable's name. Any other
 * selection leaves the ticket unchanged and shows a dialog naming the reason. Field contents and
 * the toggle persist under fixed Preferences keys.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.LiffeAgainstActualsOrderSpecification;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * The LiffeAATicket is the window for entering LIFFE Against Actuals trades.
 */
public class LiffeAATicket extends WholeSaleTicket {
   /**
    * Widgets and layout built in createSidePanel; createOrderSpec, setSide and the preference
    * methods dereference them, so those need the panel built first.
    */
   private JPanel                     formPanel;
   private LabelEditLayout            layout;
   private AccountSelectionWidget     accountWidget;
   private JTextField                 referenceField;
   private JTextField                 bidUserField;
   private JTextField                 offerUserField;
   private AbstractButton          openCloseButton;
   
   public LiffeAATicket() {
      // The title is formatted with an empty argument until selectTradable supplies the tradable's
      // display name.
      setTitle(MessageFormat.format(bundle.getString("AATradeTicketTitle"), ""));

      setSide(Side.SELL);
      
      // Takes the base icon of the toolbar tool registered as AA. A tool without an overlay icon
      // leaves the ticket's icon as it is.
      OverLayedIcon overlayedIcon = ToolBarModel.getInstance().findTool("AA").getOverlayIcon();
      if (null != overlayedIcon) {
    	  setIcon2(overlayedIcon.getBaseIcon());
      }
    
      // Escape is bound at WHEN_IN_FOCUSED_WINDOW level, so it reaches tryClose(false) from
      // whichever field has focus.
      final EscapeKeyListener keyListener = new EscapeKeyListener();
      getActionMap().put("escape", keyListener);
      this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
   }

   private class EscapeKeyListener extends BasicAction
    {
		@Override
		public void actionPerformed(ActionEvent e) {
			LiffeAATicket.this.tryClose(false);
		}
    }

   @Override
   protected JPanel createSidePanel() {
      layout = new LabelEditLayout();
      formPanel = new JPanel(layout);
      formPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      
      referenceField = new JTextField(15);
      // Removing the transfer handler disables Swing's cut, copy, paste and drag-and-drop for this
      // field; the same is done for the other text fields.
      referenceField.setTransferHandler(null);
      formPanel.add(referenceField, ticketBundle.getString("Reference"));
      
      // The widget is given orderHandler, from which createOrderSpec and saveContent read the
      // selected account.
      accountWidget = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
      formPanel.add(accountWidget, accountWidget.getTitle());
      
      bidUserField = new JTextField(15);
      bidUserField.setTransferHandler(null);
      formPanel.add(bidUserField, bundle.getString("AABidUser"));
      
      offerUserField = new JTextField(15);
      offerUserField.setTransferHandler(null);
      formPanel.add(offerUserField,  bundle.getString("AAOfferUser"));
      
      // The toggle's selected state becomes the 1 or 0 open/close flag in the order spec and the
      // OpenClose preference.
      openCloseButton = new JToggleButton(new OpenCloseAction());
      formPanel.add(openCloseButton, "");

      // Reapplies the current side now that formPanel and layout exist, so the new panel takes
      // that side's colours.
      setSide(side);
      
      return formPanel;
   }
   
   @Override
   protected String getTradeLabel() {
      return bundle.getString("AATradeButton");
   }
   
   @Override
   protected OrderSpecification createOrderSpec() {
      // The reference is stored into the handler first and then read back from it for the spec. A
      // selected toggle passes 1, an unselected one 0.
      orderHandler.setReference(referenceField.getText());
      return new LiffeAgainstActualsOrderSpecification(side, orderHandler.getSelectedTradable(), orderHandler.getSelectedAccount(), tradePanel.getPrice(), orderHandler.getLots(), openCloseButton.isSelected() ? 1 : 0, orderHandler.getReference(), bidUserField.getText(), offerUserField.getText());
   }
   
   @Override
   protected void setSide(Side side) {
      // Base side handling runs first. BUY gets the buy colours, and any other side, SELL
      // included, gets the sell colours.
      super.setSide(side);
      if (side == Side.BUY) {
         formPanel.setBackground(BUY_BG_COLOR);
         formPanel.setForeground(BUY_FG_COLOR);
         layout.setLabelColor(BUY_FG_COLOR);
         
      } else {
         formPanel.setBackground(SELL_BG_COLOR);
         formPanel.setForeground(SELL_FG_COLOR);
         layout.setLabelColor(SELL_FG_COLOR);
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
      prefs.put("BidUser", bidUserField.getText());
      prefs.put("OfferUser", offerUserField.getText());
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
      // same holds for the user fields.
      referenceField.setText(prefs.get("Reference", referenceField.getText()));
      // doClick flips the toggle, so a stored true selects it only if it starts unselected. A
      // stored false or a missing key does nothing, which keeps any current selection.
      if (prefs.getBoolean("OpenClose", false) == true) {
    	  openCloseButton.doClick();
      }
      bidUserField.setText(prefs.get("BidUser", bidUserField.getText()));
      offerUserField.setText(prefs.get("OfferUser", offerUserField.getText()));
   }
   
	@Override
	protected void selectTradable(final Tradable selection) {
		// Accepted when null, or when the exchange offers order type 45 and the tradable is not a
		// Strategy. For example, a Strategy on such an exchange falls through to the rejection
		// branch.
		if (selection == null
				|| (selection.getExchange().getOrderType(45) != null && !(selection instanceof Strategy))) {
			if (selection == null) {
				setTitle(MessageFormat.format(bundle
						.getString("AATradeTicketTitle"), ""));
			} else {
				setTitle(MessageFormat.format(bundle
						.getString("AATradeTicketTitle"), selection
						.getFullDisplayName()));
			}
			// The base selection runs only in the accepted branch, so a rejected tradable never
			// replaces the current one.
			super.selectTradable(selection);
		} else {
			final Component activeComponent = (Component) DesktopController
					.getInstance().getActiveDesktop().getFrame();

			// A missing order type is reported with the exchange name. Otherwise the rejection can
			// only be because the tradable is a Strategy, and the message names the tradable.
			if (selection.getExchange().getOrderType(45) == null) {
				DialogPane
						.showMessageDialog(
								activeComponent,
								MessageFormat.format(
										bundle
												.getString("AAUnsupportedExchange"),
										selection.getExchange().getName()),
								bundle
										.getString("AAUnsupportedExchangeTitle"),
								JOptionPane.INFORMATION_MESSAGE);
			} else {
				DialogPane
						.showMessageDialog(
								activeComponent,
								MessageFormat.format(bundle
										.getString("AAUnsupported"),
										selection.getFullDisplayName()),
								bundle.getString("AAUnsupportedTitle"),
								JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	@Override
	public String getHelpId() {
		return "LiffeAATicket";
	}
}
