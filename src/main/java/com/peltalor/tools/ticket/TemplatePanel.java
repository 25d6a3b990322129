/*
 * Lets the user choose which fields of the current trade ticket go into a named template, then
 * saves it as a tool. At construction the table model builds one row per field from ticketModel,
 * plus rows for the algo tags when the order type is a FIX algo. Each row reads its live value for
 * display and, when ticked, copies that value into a template. validateAndSave checks the name,
 * the shortcut and the tick count, and settles any clash with a template or tool of the same name.
 * It then creates the template, applies the ticked rows, sets the ticket mode, and registers the
 * template as a tool with the chosen shortcut and toolbar/menu placement.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.FixAlgoUtil.FixTagID;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class TemplatePanel extends JPanel
{
	private static Logger logger = Logger.getLogger(TemplatePanel.class);

	private JTextField nameField = new JTextField();
	private JCheckBox toolbarCheckBox = new JCheckBox("Toolbar");
	private JCheckBox menuCheckBox = new JCheckBox("Menu");
	private TicketTemplateTableModel templateTableModel;

	private TradeTicketModel ticketModel;
	JTable table;
	JWTKeystrokeEntryField shortcutField;
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public TemplatePanel(TradeTicketModel ticketModel)
	{
		this.ticketModel = ticketModel;
		templateTableModel = new TicketTemplateTableModel();
		table = new JTable( templateTableModel );
		shortcutField = new JWTKeystrokeEntryField(table);

		setLayout(new BorderLayout());
		add( buildLayout(), BorderLayout.CENTER );
	}

	private Component buildLayout()
	{
		JPanel controlPanel = new JPanel();
		JPanel contentPane = new JPanel( new BorderLayout(3, 3) );
		JPanel valuesPane = new JPanel( new BorderLayout(3, 3) );
		
		// Preferred widths for the Name, Value and Included columns. The table takes the panel's
		// background and is non-opaque so it blends into the panel.
		table.getColumnModel().getColumn(0).setPreferredWidth(70);
		table.setBackground(getBackground());
		table.getColumnModel().getColumn(1).setPreferredWidth(180);
		table.getColumnModel().getColumn(2).setPreferredWidth(10);
		table.setOpaque(false);
		// The Name column renders in a bold copy of the panel's current font, derived each time
		// the font is asked for.
		table.getColumnModel().getColumn(0).setCellRenderer( new DefaultTableCellRenderer() 
		{
			public Font getFont()
			{
				return TemplatePanel.this.getFont().deriveFont(Font.BOLD);
			}
		});
		table.setShowVerticalLines( false );
		table.setShowGrid( false );
		// Each row is one font height plus 5 pixels of padding.
		table.setRowHeight(5 + FontFactory.getFontHeight());
		
		valuesPane.add( table );
		
		contentPane.add( valuesPane, BorderLayout.CENTER );
		contentPane.add( controlPanel, BorderLayout.SOUTH );
		
		JPanel generalDataPanel = new JPanel( new LabelEditLayout() );
		nameField.setColumns(10);
		generalDataPanel.add(nameField, "Name" );
		generalDataPanel.add(shortcutField, "Shortcut key" );
		
		contentPane.add( generalDataPanel, BorderLayout.NORTH );
		
		contentPane.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		generalDataPanel.setBorder( BorderFactory.createTitledBorder( "Ticket" ) );
		controlPanel.setBorder( BorderFactory.createTitledBorder( "Available In" ) );
		valuesPane.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "Include Values" ), BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ) );
		
		controlPanel.add(toolbarCheckBox);
		controlPanel.add(menuCheckBox);

		return contentPane;
	}

	public boolean validateAndSave()
	{
		KeyStroke keyStroke = shortcutField.getKeyStroke();
		String name = nameField.getText();
		// The name must have 1 to 6 characters. For example, "ABCDEFG" (7 characters) is rejected
		// and an empty field is rejected.
		if ( name == null || name.length() == 0 || name.length() > 6 )
		{
			JOptionPane.showMessageDialog( this, "Please enter a name. (1 to 6 letters)", "template", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		if ( keyStroke == null )
		{
			JOptionPane.showMessageDialog( this, "Please select a shortcut key", "template", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		// Any keystroke GlobalHotkeyManager already reports as a hotkey is refused. This check
		// runs before an overwritten tool's shortcut is released further down.
		if ( GlobalHotkeyManager.getInstance().isHotkey( keyStroke ) )
		{
			JOptionPane.showMessageDialog( this, "Selected shortcut key is already in use or reserved. Please select another shortcut", "template", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		// Uses the tick counter kept by setValueAt, so at least one row must be ticked.
		if ( templateTableModel.getValuesIncluded() == 0 )
		{
			JOptionPane.showMessageDialog( this, "Please select at least one value to include", "template", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		// Three cases. An existing template asks for confirmation and, on yes, drops any tool of
		// that name together with its hotkey. With no template but a tool of that name, the save
		// is refused, because template names share one namespace with toolbar tools. With neither,
		// the save goes ahead.
		OrderTicketTemplate template = OrderTicketTemplate.find( name );
		ToolDescriptor toolDescriptor = ToolBarModel.getInstance().findTool(name);
		if ( template != null )
		{
			int yesno = JOptionPane.showConfirmDialog( this, "Template already in use. Do you want to override exising?", "template", JOptionPane.YES_NO_OPTION );
			if ( yesno != JOptionPane.YES_OPTION )
			{
				return false;
			}
			else if ( toolDescriptor != null )
			{
				// drop the existing tool and release its shortcut before it is replaced
				ToolBarModel.getInstance().removeElement(toolDescriptor);
				// Assumes the tool found under the template's name is a TradingToolDescriptor.
				GlobalHotkeyManager.getInstance().removeHotkey( ((TradingToolDescriptor) toolDescriptor).getShortcut() );
			}
		}
		else if ( toolDescriptor != null )
		{
			JOptionPane.showMessageDialog( this, "The name " + name + " is already in use. Please select another", "template", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		// Ticked values and the ticket mode are set on the template before it is passed to
		// ticketModel, so the tool is registered with its contents already in place.
		template = OrderTicketTemplate.create( name );
		
		templateTableModel.apply( template );
		template.setMode( ticketModel.getTicketMode() );
		ticketModel.addTemplateTool( template, toolbarCheckBox.isSelected(), menuCheckBox.isSelected(), keyStroke );
		
		return true;
	}


	/**
	 * Three columns: Name, Value and Included, and only Included is editable. valuesIncluded
	 * starts at 0 because every row starts unticked, and setValueAt keeps it equal to the number
	 * of ticked rows.
	 */
	private class TicketTemplateTableModel extends AbstractTableModel
	{
		private TemplateValue[] values;
		private int valuesIncluded;
		
		public TicketTemplateTableModel()
		{
			// If the order type is null, the isFixAlgo call below throws. The catch logs it and
			// the table keeps just the six base rows.
			OrderType orderType = ticketModel.getOrderType();
			
			ArrayList<TemplateValue> allValues = new ArrayList<TemplateValue>();
			// The six base rows are always added. Their getValue reads ticketModel on every call,
			// so the Value column shows the ticket's current state.
			allValues.add( new TemplateValue("Tradable") {
				public Object getValue()
				{
					Tradable tradable = ticketModel.getSelectedTradable();
					// With no tradable selected, the row shows an empty string instead of null.
					return tradable == null ? "" : tradable.getFullDisplayName();
				}

				public void apply(OrderTicketTemplate template)
				{
					template.setTradable( ticketModel.getSelectedTradable() );
				}
				
			});
			
			allValues.add( new TemplateValue("Order Type") {
				public Object getValue()
				{
					return ticketModel.getOrderType();
				}

				public void apply(OrderTicketTemplate template)
				{
					OrderType orderType = ticketModel.getOrderType();
					// A null order type leaves the template's order type untouched.
					if ( orderType != null )
					{
						template.setOrderType( orderType.getOrderTypeId() );
					}
				}
				
			});
			
			allValues.add( new TemplateValue("Account") {
				public Object getValue()
				{
					return ticketModel.getSelectedAccount();
				}

				public void apply(OrderTicketTemplate template)
				{
					template.setAccount( ticketModel.getSelectedAccount() );
				}
				
			});
			
			allValues.add( new TemplateValue("Lots") {
				public Object getValue()
				{
					return ticketModel.getLots();
				}
				
				public void apply(OrderTicketTemplate template)
				{
					template.setLots( ticketModel.getLots() );
				}

			});
			
			allValues.add( new TemplateValue("Price") {
				public Object getValue()
				{
					return ticketModel.getPrice(0);
				}

				public void apply(OrderTicketTemplate template)
				{
					template.setPrice( ticketModel.getPrice(0) );
				}
				
			});
			
			allValues.add( new TemplateValue("Reference") {
				public Object getValue()
				{
					return ticketModel.getReference();
				}

				public void apply(OrderTicketTemplate template)
				{
					template.setReference( ticketModel.getReference() );
				}
				
			});

			// For a FIX algo order type, each tag adds rows. VOLUME adds none, START_TIME adds
			// Start Date and Start Time, END_TIME adds End Date and End Time, and any other tag
			// adds one row under its display name. For example, tags VOLUME, START_TIME and
			// THRESHOLD_TYPE give 6 + 0 + 2 + 1 = 9 rows.
			try 
			{
				if( OrderType.isFixAlgo( orderType.getOrderTypeId() ) )
				{
					List fixTags = orderType.getAlgoTags();
					if( fixTags != null)
					{
						Iterator iterator_tags = fixTags.iterator();
						while( iterator_tags.hasNext() )
						{
							// Final so the anonymous rows below can capture the tag.
							final AlgoTag tag = (AlgoTag)iterator_tags.next();
							if ( tag.getTag().equals( FixTagID.VOLUME.tagID() ) )
									continue;

							if ( tag.getTag().equals( FixTagID.START_TIME.tagID() ) ) 
							{
								allValues.add( new TemplateValue("Start Date") {
									public void apply(OrderTicketTemplate template)
									{
										Calendar calendar = giveDateCalendar(tag);
										template.setStartDate( calendar.getTime() );
									}

									public Object getValue()
									{
										Calendar calendar = giveDateCalendar(tag);
										return dateFormat.format( calendar.getTime() );
									}
								});
								allValues.add( new TemplateValue("Start Time") {
									public void apply(OrderTicketTemplate template)
									{
										Calendar calendar = giveTimeCalendar(tag);
										template.setStartTime( calendar.getTime() );
									}

									public Object getValue()
									{
										Calendar calendar = giveTimeCalendar(tag);
										return timeFormat.format( calendar.getTime() );
									}
								});
							} 
							else if ( tag.getTag().equals( FixTagID.END_TIME.tagID() ) ) 
							{
								allValues.add( new TemplateValue("End Date") {
									public void apply(OrderTicketTemplate template)
									{
										Calendar calendar = giveDateCalendar(tag);
										template.setEndDate( calendar.getTime() );
									}

									public Object getValue()
									{
										Calendar calendar = giveDateCalendar(tag);
										return dateFormat.format( calendar.getTime() );
									}
								});
								allValues.add( new TemplateValue("End Time") {
									public void apply(OrderTicketTemplate template)
									{
										Calendar calendar = giveTimeCalendar(tag);
										template.setEndTime( calendar.getTime() );
									}

									public Object getValue()
									{
										Calendar calendar = giveTimeCalendar(tag);
										return timeFormat.format( calendar.getTime() );
									}
								});
							} 
							else 
							{
								allValues.add( new TemplateValue( tag.getDisplayName() ) {
									public Object getValue()
									{
										return ticketModel.getAlgoValue(tag).getValue();
									}
									
									public void apply(OrderTicketTemplate template)
									{
										Object value = ticketModel.getAlgoValue(tag).getValue();
										// Only five tag IDs are copied into the template, so
										// ticking a row for any other tag has no effect on it. The
										// Integer casts require those tags' values to be Integers.
										if ( tag.getTag().equals( FixTagID.THRESHOLD_TYPE.tagID() ) )
										{
											template.setThresholdType( value.toString() );
										} 
										else if ( tag.getTag().equals( FixTagID.THRESHOLD_VALUE.tagID() ) )
										{
											template.setThresholdValue( (Integer) value );
										} 
										else if ( tag.getTag().equals( FixTagID.SLICE_TIME_TO_MARKET.tagID() ) )
										{
											template.setSliceTimeToMarket( (Integer) value );
										}
										else if ( tag.getTag().equals( FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID() ) )
										{
											template.setSliceToMarketOption( value.toString() );
										} 
										else if ( tag.getTag().equals( FixTagID.PEG_OFFSET_OVERRIDE.tagID() ) )
										{
											template.setPegOffsetOverride( (Integer) value );
										}
									}
									
								});
							}
						}
					}
				}
			}
			catch (Exception anyException)
			{
				// Rows added before an exception stay in allValues, so the table shows whatever
				// was built up to that point.
				logger.error("Error at validating Fix Algo fields");
			}

			// The row set is fixed here, and the row count never changes afterwards.
			values = allValues.toArray( new TemplateValue[0] );
		}

		public int getRowCount()
		{
			return values.length;
		}

		public int getColumnCount()
		{
			return 3;
		}
		
		public String getColumnName(int column)
		{
			switch ( column )
			{
				case 0: return "Name";
				case 1: return "Value";
				case 2: return "Included";
			}
			return "";
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return String.class;
				case 1: return String.class;
				case 2: return Boolean.class;
			}
			return String.class;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex == 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			TemplateValue value = values[rowIndex];
			switch (columnIndex)
			{
				case 0: return value.getName();
				case 1: return value.getValue();
				case 2: return value.isIncluded();
			}
			return null;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if ( columnIndex == 2)
			{
				Boolean included = (Boolean) aValue;
				// Setting a row to the state it already has returns early, so the counter cannot
				// drift. For example, ticking two rows and then unticking one leaves 1.
				if ( included.booleanValue() == values[rowIndex].isIncluded() )
				{
					return;
				}
				values[rowIndex].setIncluded( included );
				if ( included )
				{
					valuesIncluded++;
				}
				else
				{
					valuesIncluded--;
				}
			}
		}
		
		/**
		 * Copies only ticked rows into the template, in row order.
		 */
		public void apply(OrderTicketTemplate template)
		{
			for ( TemplateValue value : values )
			{
				if ( value.isIncluded() )
				{
					value.apply( template );
				}
			}
		}

		public int getValuesIncluded()
		{
			return valuesIncluded;
		}

	    // today's date combined with the time of day held by the tag
	    private Calendar giveTimeCalendar(final AlgoTag tag)
	    {
			// The tag's value must be a Date. The seconds field is set but milliseconds stay as
			// they are now. For example, a tag time of 14:30:00 gives today at 14:30:00 plus the
			// current milliseconds.
			Date date = (Date) ticketModel.getAlgoValue(tag).getValue();
			Calendar timeCal = Calendar.getInstance();
			Calendar contextCal = Calendar.getInstance();
			timeCal.setTimeInMillis(date.getTime());
			contextCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
			contextCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
			contextCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
			return contextCal;
	    }

	    // the date held by the tag combined with the current time of day
	    private Calendar giveDateCalendar(final AlgoTag tag)
	    {
			Date date = (Date) ticketModel.getAlgoValue(tag).getValue();
			Calendar timeCal = Calendar.getInstance();
			Calendar contextCal = Calendar.getInstance();
			timeCal.setTimeInMillis(date.getTime());
			// Only year, month and day are replaced, so the result is the tag's day at the present
			// time of day.
			contextCal.set(timeCal.get(Calendar.YEAR), timeCal.get(Calendar.MONTH), timeCal.get(Calendar.DATE) );
			return contextCal;
	    }
		
	}
	
	/**
	 * One table row: a fixed display name, an included flag that starts false, getValue for the
	 * Value column, and apply to copy the value into a template.
	 */
	private abstract class TemplateValue
	{
		private boolean isIncluded;
		private String name;

		public TemplateValue(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		abstract public Object getValue();

		abstract public void apply(OrderTicketTemplate template);

		public boolean isIncluded()
		{
			return isIncluded;
		}

		public void setIncluded(boolean included)
		{
			isIncluded = included;
		}
	}
	
}
