/*
 * Builds a settings tab that lists a tool's trade initiators in a four-column grid (name, trade
 * action, lots type, side), with one row per modifiable initiator. The constructor takes the
 * initiators from the tool. init, which SettingsScreen runs before the first load or display, lays
 * out the header and the rows. It registers each row's InitiatorPanel, so the screen's load,
 * commit, abort and reset reach that row's three combo boxes, which read from and write back to
 * their initiator.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Side;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settings of the trade initiators (the clicks and keys that trade) of a tool: for each one,
 * the action it does, the lots it trades and the side it trades on, where the initiator lets them
 * be set.
 */
public class TradeInitiatorSettingsScreen extends SettingsScreen
{
	/**
	 * Never null: an empty array stands in when the tool gives none or is neither kind, and init
	 * then builds only the header row.
	 */
	private final TradeInitiator[] initiators;

	/**
	 * @param tool a TradingTool or TradingToolDescriptor; its trade initiators are shown.
	 */
	public TradeInitiatorSettingsScreen(ToolDescriptor tool)
	{
		super(new BorderLayout());
		setName(bundle.getString("TradeInitiatorTab"));
		TradeInitiator[] found = null;
		// The descriptor test comes first, so an object that is both kinds is read through
		// getTradeInitiators.
		if (tool instanceof TradingToolDescriptor)
		{
			found = ((TradingToolDescriptor) tool).getTradeInitiators();
		}
		else if (tool instanceof TradingTool)
		{
			found = ((TradingTool) tool).getInitiators();
		}
		initiators = (found == null ? new TradeInitiator[0] : found);
	}

	@Override
	public void init()
	{
		JPanel rows = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		// The header takes gridy 0, and each shown initiator raises gridy before its row is added;
		// with three modifiable initiators the rows land at 1, 2 and 3, and a skipped one leaves
		// no gap.
		c.gridy = 0;
		c.gridx = 0;
		rows.add(new JLabel(bundle.getString("TradeInitiatorColumn")), c);
		c.gridx++;
		rows.add(new JLabel(bundle.getString("TradeActionColumn")), c);
		c.gridx++;
		rows.add(new JLabel(bundle.getString("LotsTypeColumn")), c);
		c.gridx++;
		rows.add(new JLabel(bundle.getString("BuySellColumn")), c);
		for (TradeInitiator initiator : initiators)
		{
			// A non-modifiable initiator gets no row and no registered panel, so load and commit
			// never touch it.
			if (!initiator.isModifiable())
			{
				continue;
			}
			c.gridy++;
			InitiatorPanel panel = new InitiatorPanel(initiator);
			panel.addTo(rows, c);
			// The panel itself is never added to a container; only its boxes go into the grid, and
			// this registration is what links them to load, commit, abort and reset.
			addPanel(panel);
		}
		rows.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				bundle.getString("TradeInitiatorTab")));
		add(rows, BorderLayout.NORTH);
	}

	/**
	 * The row of one trade initiator; its controls are laid out in the screen's grid.
	 */
	private static class InitiatorPanel extends SettingsPanel
	{
		private final TradeInitiator initiator;
		private final JComboBox actionBox;
		private final JComboBox lotsBox;
		private final JComboBox sideBox;

		InitiatorPanel(TradeInitiator initiator)
		{
			this.initiator = initiator;
			List<TradeActionCreator> actions = new ArrayList<TradeActionCreator>();
			// The box offers only the creators the initiator accepts, in ALL's order; if none is
			// accepted the box stays empty and commit writes nothing.
			for (TradeActionCreator tac : TradeActionCreator.ALL)
			{
				if (initiator.isTradeActionCreatorAllowed(tac))
				{
					actions.add(tac);
				}
			}
			actionBox = new JComboBox(actions.toArray());
			// A disabled box still shows the current value on load, and commit checks
			// canSetTradeAction again before writing.
			actionBox.setEnabled(initiator.canSetTradeAction());
			List<LotsType> lotsTypes = new ArrayList<LotsType>();
			for (LotsType type : LotsType.values())
			{
				if (initiator.isLotsTypeAllowed(type))
				{
					lotsTypes.add(type);
				}
			}
			lotsBox = new JComboBox(lotsTypes.toArray());
			lotsBox.setEnabled(initiator.canSetLots());
			sideBox = new JComboBox(new Object[] { Side.BUY, Side.SELL });
			sideBox.setEnabled(initiator.canSetBuySell());
		}

		/**
		 * Relies on the caller having set c.gridy to this row; gridx is reset to 0 and ends at 3.
		 */
		void addTo(JPanel rows, GridBagConstraints c)
		{
			c.gridx = 0;
			rows.add(new JLabel(initiator.toString()), c);
			c.gridx++;
			rows.add(actionBox, c);
			c.gridx++;
			rows.add(lotsBox, c);
			c.gridx++;
			rows.add(sideBox, c);
		}

		public void load()
		{
			// For these uneditable boxes, a value that is not among the items leaves the selection
			// unchanged.
			actionBox.setSelectedItem(initiator.getTradeActionCreator2());
			lotsBox.setSelectedItem(initiator.getLotsType2());
			sideBox.setSelectedItem(initiator.resolveBuySell(null));
		}

		public void commit()
		{
			if (initiator.canSetTradeAction() && actionBox.getSelectedItem() != null)
			{
				initiator.setTradeActionCreator((TradeActionCreator) actionBox.getSelectedItem());
			}
			if (initiator.canSetLots() && lotsBox.getSelectedItem() != null)
			{
				initiator.setLotsType2((LotsType) lotsBox.getSelectedItem());
			}
			if (initiator.canSetBuySell() && sideBox.getSelectedItem() != null)
			{
				initiator.setBuySell2((Side) sideBox.getSelectedItem());
			}
		}

		public void abort()
		{
			// Only commit writes to the initiator, so reading it again drops any edits made in the
			// boxes.
			load();
		}

		/**
		 * Shows the initiator's own defaults; they are stored on commit.
		 */
		public void resetToDefaults(boolean global)
		{
			// The global flag is not used; when there are no defaults, the boxes keep what they
			// show.
			TradeInitiator.TradeInitiatorDefaults defaults = initiator.getDefaults();
			if (defaults != null)
			{
				actionBox.setSelectedItem(defaults.getTradeActionCreator());
				lotsBox.setSelectedItem(defaults.getLotsType());
				sideBox.setSelectedItem(defaults.getBuyMode());
			}
		}
	}
}
