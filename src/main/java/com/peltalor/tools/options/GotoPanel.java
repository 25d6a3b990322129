/*
 * Lets the user type a price and jump the options grid to it. Pressing Enter in the field and
 * clicking the go button both run the same EntryFieldActionListener. That listener picks a
 * tradable: the selected delivery month's future, or the grid's underlying when the month has no
 * future. It looks up a book entry by the typed text and passes it to the grid's applyFilter.
 * Failures are posted as an alert message on this panel instead of being thrown back to Swing.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Contract;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.docs.DecimalDocument;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class GotoPanel extends JPanel implements Disposable
{
	/**
	 * Shared resource bundle; here it only supplies the go button's icon under the key
	 * "Popright_image".
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";
			
	private static final Logger logger = Logger.getLogger(GotoPanel.class);
	
	private OrderHandler orderHandler = null;

	/**
	 * Supplies the delivery month and underlying, and receives the filter once a price is chosen.
	 */
	protected OptionsGridPanel optionsGridPanel = null;

	private JTextField priceField = null;
	private JButton goButton = null;
	
	/**
	 * One instance is registered on both the price field and the go button, so Enter and a click
	 * behave identically.
	 */
	private ActionListener entryFieldActionListener;
	private EntryFieldListener entryFieldListener;
	
	public GotoPanel(OrderHandler oh, OptionsGridPanel optionsGridPanel) {
		super();
		orderHandler = oh;
		this.optionsGridPanel = optionsGridPanel;
		createComponents();
		layoutComponents();
	}
	
	/**
	 * gridy starts at 1 and is bumped to 2 before the first add, so both components share row 2.
	 * The field in column 0 takes most spare width through weightx 0.95. The button in column 1
	 * has weightx 0 and keeps its preferred width.
	 */
	private void layoutComponents() {
		setOpaque(false);
		setLayout(new GridBagLayout());
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 1;
		cc.weightx = 0;
		cc.weighty = 0;
		cc.fill = GridBagConstraints.BOTH;
		cc.anchor = GridBagConstraints.CENTER;
 		
		cc.gridx = 0;
		cc.gridy = cc.gridy + 1;
		cc.weightx = 0.95;
		add(priceField, cc);
		
		cc.gridx = cc.gridx + 1;
		cc.weightx = 0.0;
		add(goButton, cc);
	}

	/**
	 * Must run before layoutComponents, which adds priceField and goButton and would add nulls
	 * otherwise.
	 */
	private void createComponents()
	{
		entryFieldActionListener = new EntryFieldActionListener();
		entryFieldListener = new EntryFieldListener();

		//Text box to enter the 'price to go to'
		priceField = new JTextField(" ");
		priceField.setColumns(4);
		// Replacing the document discards the " " text the field was built with, since that text
		// lived in the old document.
		priceField.setDocument(new DecimalDocument());
		priceField.addActionListener(entryFieldActionListener);
		priceField.addMouseListener(entryFieldListener);

		goButton = new JButton("");
		goButton.setIcon(ImageLoader.loadImageFromBundle(bundle,"Popright_image"));
		goButton.setMargin(new Insets(1,1,1,1));
		goButton.addActionListener(entryFieldActionListener);
	}
	
	 /**
	  * Detaches the two listeners added to priceField and drops the references.
	  */
	 public void dispose()
     {
		 priceField.removeActionListener(entryFieldActionListener);
		 priceField.removeMouseListener(entryFieldListener);
		 entryFieldActionListener = null;
		 entryFieldListener = null;
     }
	
	public class EntryFieldListener extends MouseAdapter implements ActionListener {
		
		/**
		 * Constructor
		 */
		public EntryFieldListener() {
			super();
		}

		/**
		 * Replaces the enclosing panel's goButton with the button passed in.
		 */
		public EntryFieldListener(JButton jB) {

			goButton = jB;
		}

		/**
		 * Only the "Cancelled" command is recognised, and it does nothing; any other command is
		 * logged at info level.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			String actionCommand = e.getActionCommand();

			/*
			 * CANCELLED ACTION ---
			 */
			if ("Cancelled".equals (actionCommand))
			{
			}
			else
			{
				logger.info("Unknown action command: " + actionCommand);
			}
		}
	}

	public class EntryFieldActionListener implements ActionListener {
		/**
		 * Constructor
		 */
		public EntryFieldActionListener() {
			super();
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			try {
				
				String goToPrice = priceField.getText();
				// Empty text falls back to "1.0" as the name looked up in the book.
				if (goToPrice.length() == 0)
					goToPrice = "1.0";
				
				Contract delMonth = optionsGridPanel.getDeliveryMonth();
				Tradable th = null;
				// Example: with a delivery month whose future is F, prices are looked up on F;
				// with a month that has no future, they are looked up on the grid's underlying.
				if (delMonth.getFuture() == null)
					th = optionsGridPanel.getUnderlying(); 
				else
					th = delMonth.getFuture();
				
				// No tradable from either source means no filter is applied and no message is
				// shown.
				if (th == null) {
					return;
				}
				Price bookEntry = th.getBookEntryByName(goToPrice);
				optionsGridPanel.applyFilter(bookEntry);
				
			} catch (Exception ex) {
				// Covers any exception from the lookup or applyFilter, for example a null delivery
				// month; the message is anchored to this panel.
				MessagePoster.postComponentMessage(ex.getLocalizedMessage(), Message.MessageSeverity.ALERT,  GotoPanel.this);
			}
			
		}
	}
}
