/*
 * Builds a filter panel for an order status table, with combo boxes for exchange, account and
 * tradable, a buy/sell box, two checkbox grids fed by a StatusFilter, two lots spinners and a text
 * field. The account and tradable choices come from the orders in a DefaultOrderTableModel
 * supplied through setOrderTableModel. That call must come before any account or tradable method,
 * since those methods scan the model's rows. Choosing an account narrows the tradable list to that
 * account's tradables, and choosing a tradable moves the account box to match. Selected values are
 * mirrored in fields, and exclusions are read back from unchecked boxes.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Market;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.comp.BuySellComboBox;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.GradientPanel;
import com.peltalor.swingext.DisplayableObjectComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Utils;
import com.peltalor.util.WildcardListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;

public class StatusFilterPanel extends JPanel implements ActionListener
{
	/**
	 * Supplies the row label texts; a missing key makes getString throw at construction.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");	
	  
	protected DisplayableObjectComboBox exchangeBox;
	protected DisplayableObjectComboBox accountBox;
	protected DisplayableObjectComboBox	tradableBox;
	protected BuySellComboBox buySellBox;
	/**
	 * Last account, tradable and buy/sell value chosen. The getters return these fields rather
	 * than reading the combo boxes, and the setters compare against them to ignore repeat
	 * selections.
	 */
	protected Market selectedAccount;
    private DefaultOrderTableModel orderTableModel = null;
    protected Tradable selectedTradable;
    protected String selectedBuySell;
    private JCheckBox statusCheckBox;
    private JCheckBox orderTypeCheckBox;
    private StatusFilter statusFilter;
    private JPanel orderTypePanel;
    private JPanel statusPanel;
    /**
     * Reused result sets: each get call clears and refills the same object, and the matching
     * setter stores the caller's set itself, so that set is emptied on the next get.
     */
    private HashSet<String> excludedOrderTypes = new HashSet<String>();
    private HashSet<String> excludedStatuses = new HashSet<String>();

    private JPanel lotsPanel;
    private LotsSpinner lotsFromSpinner;
	private LotsSpinner lotsToSpinner;
    private ListModel exchangeModel;

	
	/**
	 * The order table model is still null here, so rebuildStatusCheckBoxes returns without adding
	 * boxes; the status grid fills only once setOrderTableModel is called.
	 */
	protected StatusFilterPanel(StatusFilter statusFilter)
	{
        GradientPanel outerPanel = new GradientPanel();
        outerPanel.setDirection(3);
        outerPanel.setCycles(1);
		this.statusFilter = statusFilter;
        setOpaque(false);
        outerPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        // The exchange list comes from the session's data source and starts with nothing selected.
        exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
        exchangeBox = new DisplayableObjectComboBox(exchangeModel, 8, 1);
        exchangeBox.setSelectedItem(null);
        exchangeBox.addActionListener(this);

        accountBox = new DisplayableObjectComboBox(8, 1);
        accountBox.setSelectedItem(null);

        accountBox.addActionListener(this);
        
        tradableBox= new DisplayableObjectComboBox( 12, 1, 1 );
        tradableBox.setSelectedItem(null);
        
        tradableBox.addActionListener(this);
        
        this.buySellBox = new BuySellComboBox(1);
        
        this.buySellBox.addActionListener(this);

        outerPanel.setLayout(new BorderLayout(16, 2));
        JPanel labelPanel = new JPanel(new GridBagLayout());
		JPanel labelInnerPanel = new JPanel(new GridBagLayout());
		labelInnerPanel.setOpaque(false);
					
		labelPanel.setOpaque(false);
				
			// Filled with one checkbox per entry of statusFilter.getOrderStates() by
			// rebuildOrderTypeCheckBoxes.
			orderTypePanel = new JPanel(new GridLayout(3,3));
			orderTypePanel.setBorder(BorderFactory.createEtchedBorder());
			orderTypePanel.setOpaque(false);
		GuiUtils.setSmallMargin(orderTypePanel);
			
			// Filled from statusFilter.getOrderTypeNames() by rebuildStatusCheckBoxes.
			statusPanel = new JPanel(new GridLayout(6,0));
			statusPanel.setOpaque(false);
			statusPanel.setBorder(BorderFactory.createEtchedBorder());
		GuiUtils.setSmallMargin(statusPanel);

		this.rebuildStatusCheckBoxes();
		this.rebuildOrderTypeCheckBoxes();

			
			// Column 0 holds right-aligned labels and column 1 the controls, each added one row
			// lower than the last.
			GridBagConstraints gridBagConstraints = new GridBagConstraints(0,0,1,1,0d,0d,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(1,10,1,1),0,0);

			gridBagConstraints.gridx =0;
			gridBagConstraints.gridy =0;
			gridBagConstraints.weightx =0;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		    labelPanel.add(new JLabel(bundle.getString("ExchangeText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    labelPanel.add(new JLabel(bundle.getString("CommodityText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    labelPanel.add(new JLabel(bundle.getString("ContractDateText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    labelPanel.add(new JLabel(bundle.getString("BuyOrSellText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    // Labels beside the two checkbox grids anchor to the top-right so they stay level with
		    // the first row of boxes.
		    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		    labelPanel.add(new JLabel(bundle.getString("OrderTypeText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    labelPanel.add(new JLabel(bundle.getString("StatusText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    gridBagConstraints.anchor = GridBagConstraints.EAST;
		    labelPanel.add(new JLabel(bundle.getString("LotsText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    labelPanel.add(new JLabel(bundle.getString("UserIDText"), JLabel.TRAILING), gridBagConstraints);
		    gridBagConstraints.gridy++;
		    gridBagConstraints.weighty = 1;
		    // An empty component with vertical weight takes the spare height below the last label.
		    labelPanel.add(new JComponent() {}, gridBagConstraints);
			gridBagConstraints.gridx++;
			gridBagConstraints.gridy =0;

			gridBagConstraints.weightx =1;
			gridBagConstraints.weighty = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.NONE;

			labelPanel.add(exchangeBox, gridBagConstraints);
			gridBagConstraints.gridy++;
			labelPanel.add(accountBox, gridBagConstraints);
			gridBagConstraints.gridy++;
			labelPanel.add(tradableBox, gridBagConstraints);
			gridBagConstraints.gridy++;

			// weighty stays 1 for this and every later row of the control column, so extra height
			// is shared among them.
			gridBagConstraints.weighty = 1;
			labelPanel.add(buySellBox, gridBagConstraints);
			gridBagConstraints.gridy++;
			gridBagConstraints.fill = 15;
			labelPanel.add(statusPanel, gridBagConstraints);
			gridBagConstraints.gridy++;
			labelPanel.add(orderTypePanel, gridBagConstraints);
			gridBagConstraints.gridy++;
		    gridBagConstraints.fill = GridBagConstraints.NONE;

		    // The lots range uses a from spinner and a to spinner side by side, with a " to "
		    // label between them.
		    this.lotsFromSpinner = new LotsSpinner();
		    this.lotsToSpinner = new LotsSpinner();
		    
		    this.lotsPanel = new JPanel();
		    lotsPanel.setLayout(new BoxLayout(lotsPanel, BoxLayout.X_AXIS));
		    lotsPanel.add(this.lotsFromSpinner);
		    lotsPanel.add(new JLabel(" to "));
		    lotsPanel.add(this.lotsToSpinner);
		    
			labelPanel.add(lotsPanel, gridBagConstraints);
			gridBagConstraints.gridy++;
		    gridBagConstraints.fill = GridBagConstraints.NONE;
			labelPanel.add(new JTextField(10), gridBagConstraints);

			outerPanel.add(labelPanel, BorderLayout.WEST);

			this.setLayout(new GridBagLayout());
			add(outerPanel, GridBagUtils.constraintsWithInsets(new Insets(3, 3, 3, 3)));

	}
	
	/**
	 * Empty here, so its calls from the exchange box, setExchangeByName, setTradable and reset do
	 * nothing unless a subclass overrides it.
	 */
	public void onExchangeChanged(Exchange selectedExchange)
	{

	}

	public void setExchangeByName(String name)
	{
		exchangeBox.setSelectedItem(name);
		// Passes on whatever the combo actually selected after the name lookup, not the name
		// itself.
		onExchangeChanged((Exchange)exchangeBox.getSelectedItem());
	}

	public void setAccount(Market account)
	{
		// Compared by reference; passing the current account again does nothing.
		if (account != selectedAccount)
		{
			if (account == null)
				{
					accountBox.setSelectedItem(null);
					// With no account the tradable box goes back to every tradable in the model.
					refreshTradableList();
				} else {
				Vector<Tradable> v = new Vector<Tradable>();

				// Collects, in order of first appearance, each distinct tradable whose second
				// commodity has the same full display name as the chosen account. For example,
				// orders on T1 and T2 under account X and T3 under Y give [T1, T2] for X.
				int orderCount = this.orderTableModel.getRowCount();
				for (int i = 0; i < orderCount; i++)
				{
					Tradable tradable = orderTableModel.getOrder(i).getTradable();
					if (tradable != null)
					{
						Market account2 = tradable.getCommodity2();
						{
							if ((account.getFullDisplayName().equals(account2.getFullDisplayName())) && (v.contains(tradable) == false))
								v.addElement(tradable);
						}
					}
				}

				DefaultComboBoxModel model = new DefaultComboBoxModel();
				for (int i = 0; i < v.size(); i++)
					model.addElement(v.elementAt(i));
				tradableBox.setModel(model);
			
			}
			// The field is stored before the combo item is selected, so if the combo reports that
			// selection back through actionPerformed, the repeated setAccount call sees the same
			// account and returns at once.
			this.selectedAccount = account;
			accountBox.setSelectedItem(account);


			// Any tradable chosen under the previous account is cleared.
			selectedTradable = null;
			tradableBox.setSelectedItem(null);
		}
	}

	/**
	 * Order matters here. The account list is rebuilt and its selection reset, then the status
	 * boxes are built now that the model is set. Last, the tradable list is refilled with every
	 * tradable and its selection cleared.
	 */
	public void setOrderTableModel(DefaultOrderTableModel orderTableModel)
	{
		this.orderTableModel = orderTableModel;
		refreshAccountList();
		this.setAccount((Market)null);
		
		rebuildStatusCheckBoxes();

		
		refreshTradableList();
		setTradable(null);
	}

	/**
	 * Lists each distinct second commodity of the orders' tradables, in order of first appearance,
	 * wrapped in a WildcardListModel for the account box.
	 */
	protected void refreshAccountList()
	{
		Vector<Market> v = new Vector<Market>();

		int orderCount = this.orderTableModel.getRowCount();
		for (int i = 0; i < orderCount; i++)
		{
			Order order = orderTableModel.getOrder(i);
			
			{
				Tradable tradable = order.getTradable();
				if (tradable != null)
				{
					Market account2 = tradable.getCommodity2();
					{
						if (v.contains(account2) == false)
							v.addElement(account2);
					}
				}
			}
		}

		DefaultComboBoxModel unfilteredModel = new DefaultComboBoxModel();
		for (int i = 0; i < v.size(); i++)
			unfilteredModel.addElement(v.elementAt(i));

		WildcardListModel model = new WildcardListModel(unfilteredModel, 1);
		accountBox.setModel(model);

		accountBox.setActive(true);
			
	}
	
	public void setAccountByName(String name)
	{
		accountBox.setSelectedItem(name);
		
		setAccount((Market)accountBox.getSelectedItem());
	}

	/**
	 * Stores the raw string; null clears both the field and the box.
	 */
	public void setBuySell(String buySell)
	{
		this.selectedBuySell = buySell;
		buySellBox.setSelectedItem(buySell);
		if (buySell == null)
			buySellBox.setSelectedItem(null);
	}

	/**
	 * Rebuilds the tradable box with every distinct tradable found in the model's orders, dropping
	 * any account narrowing.
	 */
	public void refreshTradableList()
	{
		Vector<Tradable> v = new Vector<Tradable>();

		int orderCount = this.orderTableModel.getRowCount();
		for (int i = 0; i < orderCount; i++)
		{
			Tradable tradable = orderTableModel.getOrder(i).getTradable();
			if (tradable != null)
			{
				if (v.contains(tradable) == false)
					v.addElement(tradable);
			}
		}

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int i = 0; i < v.size(); i++)
			model.addElement(v.elementAt(i));
		tradableBox.setModel(model);
	}

	public void setTradable(Tradable tradable)
	{
		if (tradable != selectedTradable)
		{			
			if (tradable != null)
			{
				onExchangeChanged(tradable.getExchange());
				// For an active tradable the account box is moved to its commodity. If that
				// selection reaches setAccount, the tradable list is narrowed and the tradable
				// selection cleared, which is why selectedTradable is assigned only afterwards.
				if (tradable.isActive())
					accountBox.setSelectedItem(tradable.getCommodity2());
			}
			selectedTradable = tradable;
			tradableBox.setSelectedItem(tradable);

		}
	}

	public void setTradableByName(String name)
	{
		tradableBox.setSelectedItem(name);
		
		setTradable((Tradable)tradableBox.getSelectedItem());
	}

	public Market getAccount()
	{
		return selectedAccount;
	}

	public Tradable getTradable()
	{
		return selectedTradable;
	}
	public String getBuySell()
	{
		return selectedBuySell;
	}


	/**
	 * Rebuilds the excluded set from the texts of unchecked boxes in the status grid, looping up
	 * to a count taken from the status filter.
	 */
	public HashSet getExcludedStatuses()
	{
		excludedStatuses.clear();
		Component c[] = statusPanel.getComponents();
		int limit = statusFilter.getOrderTypeCount();
		for (int i = 0; i < limit; i++)
		{
			JCheckBox b = (JCheckBox) c[i];
			if (!b.isSelected())
				excludedStatuses.add(b.getText());
		}
		return excludedStatuses;
	}

	/**
	 * Same approach as getExcludedStatuses, applied to the order type grid.
	 */
	public HashSet getExcludedOrderTypes()
	{
		excludedOrderTypes.clear();
		Component c[] = orderTypePanel.getComponents();
		int limit = statusFilter.getOrderStateCount();
		for (int i = 0; i <= limit; i++)
		{
			JCheckBox b = (JCheckBox) c[i];
			if (!b.isSelected())
				excludedOrderTypes.add(b.getText());
		}
		return excludedOrderTypes;

	}

	public void selectAllStatuses()
	{
		Component c[] = statusPanel.getComponents();
		int limit = statusFilter.getOrderTypeCount();
		for (int i = 0; i < limit; i++)
		{
			((JCheckBox)c[i]).setSelected(true);
		}
		
	}
	/**
	 * A null set is ignored and leaves the boxes as they are. Otherwise every status box is
	 * checked, then each box whose text equals an entry is unchecked; for example, {"A"} leaves
	 * all boxes checked except "A". Entries with no matching box are kept but change nothing.
	 */
	public void setExcludedStatuses(HashSet set)
	{
		if (set != null)
		{
			excludedStatuses = set;
			selectAllStatuses();

			Component c[] = statusPanel.getComponents();
			int limit = statusFilter.getOrderTypeCount();
			if (!excludedStatuses.isEmpty())
			{
				Iterator i = excludedStatuses.iterator();
				while (i.hasNext())
				{
					String s = i.next().toString();
					for (int j = 0; j < limit; j++)
					{
						JCheckBox b = (JCheckBox) c[j];
						if (b.getText().equals(s))
						{
							
							b.setSelected(false);
						}
						
					}
				}
			}
		}
	}

	/**
	 * Works like setExcludedStatuses, applied to the order type grid.
	 */
	public void setExcludedOrderTypes(HashSet set)
	{
		if (set != null)
		{
			excludedOrderTypes = set;
			
			Component c[] = orderTypePanel.getComponents();
			int limit = statusFilter.getOrderStateCount();
			selectAllOrderTypes();
            
			if (!excludedOrderTypes.isEmpty())
			{
				Iterator i = excludedOrderTypes.iterator();
				while (i.hasNext())
				{
					String s = i.next().toString();

					for (int j = 0; j <= limit; j++)
					{
						JCheckBox b = (JCheckBox) c[j];
						if (b.getText().equals(s))
						{
							
							b.setSelected(false);
						}
						
					}
				}
			}
		}
	}

	public void selectAllOrderTypes()
	{
	      Component c[] = orderTypePanel.getComponents();
	      int limit = statusFilter.getOrderStateCount();
	      for (int i = 0; i <= limit; i++)
	      {
	        ((JCheckBox)c[i]).setSelected(true);
	      }
	      
	}

	/**
	 * The spinner value is cast to Integer, so a spinner holding any other type throws
	 * ClassCastException.
	 */
	public int getLotsFrom() {
		return ((Integer)lotsFromSpinner.getValue()).intValue();
	}

	public int getLotsTo() {
		return ((Integer)lotsToSpinner.getValue()).intValue();
	}

	public void setLotsFrom(int lots) {
		lotsFromSpinner.setValue(Utils.getCachedInteger(lots));
	}

	public void setLotsTo(int lots) {
		lotsToSpinner.setValue(Utils.getCachedInteger(lots));
	}
	
	/**
	 * Checkbox clicks also arrive here, because the rebuild methods register this panel on each
	 * box, but they match no branch and are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == exchangeBox)
		{
			onExchangeChanged((Exchange)exchangeBox.getSelectedItem());
		}
		else if (source == accountBox)
		{
			setAccount((Market)accountBox.getSelectedItem());
		}
		else if (source == tradableBox)
		{
			setTradable((Tradable)tradableBox.getSelectedItem());
		}
		else if (source == this.buySellBox)
		{
			if (buySellBox.getSelectedItem() != null)
				setBuySell(buySellBox.getSelectedItem().toString());
			else
				setBuySell(null);
		}
		
	}

	/**
	 * Clears every selection, sets both lots spinners to 0 and rechecks every box in both grids.
	 */
	public void reset() {
		onExchangeChanged(null);
		setExchangeByName(null);
		setAccount((Market)null);
		setAccountByName(null);
		setTradable(null);
		setTradableByName(null);
		setBuySell(null);
		lotsFromSpinner.setValue(Utils.getCachedInteger(0));
		lotsToSpinner.setValue(Utils.getCachedInteger(0));
		excludedStatuses.clear();
		selectAllStatuses();
		excludedOrderTypes.clear();
		selectAllOrderTypes();

	}

	/**
	 * Swapping the filter rebuilds the grids with all boxes checked, so exclusions shown on screen
	 * are lost. The status grid is rebuilt only if a model is already set.
	 */
	public void setStatusFilter(StatusFilter statusFilter2) {
		this.statusFilter = statusFilter2;
		this.rebuildStatusCheckBoxes();
		this.rebuildOrderTypeCheckBoxes();

	}

	private void rebuildOrderTypeCheckBoxes() {
		// Removes every existing box, then adds one checked box per order state in the filter's
		// iteration order; orderTypeCheckBox is left holding the last box added.
		Iterator c = this.statusFilter.getOrderStates().iterator();
		this.orderTypePanel.removeAll();
		while (c.hasNext())
		{
			orderTypeCheckBox = new JCheckBox(c.next().toString(),true);
			orderTypeCheckBox.addActionListener(this);
			orderTypeCheckBox.setOpaque(false);
			orderTypePanel.add(orderTypeCheckBox);
		}

	}

	private void rebuildStatusCheckBoxes() {
		if (this.orderTableModel == null)
			return;
        // The status names are requested for the session's exchange list.
        ListModel activeAccounts = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
		Iterator c = this.statusFilter.getOrderTypeNames(activeAccounts).iterator();
		this.statusPanel.removeAll();
		while (c.hasNext())
		{
			statusCheckBox = new JCheckBox(c.next().toString(),true);
			statusCheckBox.setOpaque(false);
			statusCheckBox.addActionListener(this);
			statusPanel.add(statusCheckBox);
		}
	}

}
