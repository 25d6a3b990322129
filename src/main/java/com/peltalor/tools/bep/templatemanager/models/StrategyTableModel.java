package com.peltalor.tools.bep.templatemanager.models;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.generalgui.ui.synthtemplates.AbstractStrategyTableModel;
import com.peltalor.generalgui.ui.synthtemplates.StrategyTemplate;
import com.peltalor.generalgui.ui.synthtemplates.TemplateManagerWindow;
import com.peltalor.generalgui.ui.synthtemplates.editors.ColourEditor;
import com.peltalor.generalgui.ui.synthtemplates.editors.SavingEditor;
import com.peltalor.generalgui.ui.synthtemplates.renderers.ColourRenderer;
import com.peltalor.generalgui.ui.synthtemplates.renderers.IconRenderer;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.tools.bep.templatemanager.BEPTemplate;
import com.peltalor.tools.bep.templatemanager.TemplateLeg;

import java.awt.Color;
import java.awt.Image;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Model for Strategies/templates table in BestX GUI.
 * 
 */
public class StrategyTableModel extends AbstractStrategyTableModel
{
	/**
	 * Same bundle as LegTableModel, so column keys and images come from one place.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger(StrategyTableModel.class);

	private static final String COL_STRINGS[] = new String[] { "StrategyTableColName", "StrategyTableColLegs", "StrategyTableColPricing",
			"StrategyTableColColour", "StrategyTableColDepthLevel", "StrategyTableColCommit" };

	/**
	 * Missing column keys fall back to the key text and are logged, so the column count never
	 * shrinks.
	 */
	private static String[] loadColumnNames()
	{
		String ret[] = new String[COL_STRINGS.length];
		for (int i = COL_STRINGS.length - 1; i >= 0; i--)
		{
			try
			{
				ret[i] = bundle.getString(COL_STRINGS[i]);
			}
			catch (MissingResourceException e)
			{
				ret[i] = COL_STRINGS[i];
				logger.error("Column name string missing for " + COL_STRINGS[i], e);
			}
		}
		return ret;
	}

	private static final String[] COL_NAMES = loadColumnNames();

	/**
	 * Order must match column 0 (name) and the COL constants below.
	 */
	private static final Class[] COL_CLASSES = new Class[] { String.class, Integer.class, String.class, Color.class, Integer.class, Boolean.class };

	// columns available for sorting
	/** Column showing the number of legs */
	public static final int COLLEGS = 1;
	/** Column from strategy pricing */
	public static final int COLPRICING = 2;
	/** Colour chooser column */
	public static final int COLCOLOUR = 3;
	/** Depth level column */
	public static final int COLDEPTHLEVEL = 4;
	public static final int COLCOMMIT = 5;

	// data fields
	private List<BEPTemplate> templates;
	/**
	 * Null when the service lookup in reloadTemplates finds nothing.
	 */
	private StrategyExchangeManager tradableSource;

	/** The templates that have been modified */
	private Set<BEPTemplate> modifiedTemplates;
	/**
	 * Leg table kept in step when legs are added, removed or a row is selected.
	 */
	private final LegTableModel legTable;

	/**
	 * Constructor.
	 */
	public StrategyTableModel(LegTableModel legTable)
	{
		this.legTable = legTable;
		// Fills the list at construction, so templates and modifiedTemplates are never null
		// afterwards.
		reloadTemplates();
	}

	@Override
	public void reloadTemplates()
	{
		// Starts both collections afresh, dropping any unsaved modification marks.
		templates = new LinkedList<BEPTemplate>();
		modifiedTemplates = new HashSet<BEPTemplate>();

		// With no service the model stays empty and the method returns without firing an event.
		tradableSource = (StrategyExchangeManager) SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(22);
		if (tradableSource == null)
		{
			return;
		}
		ListModel fromTSource = tradableSource.getTradables();
		if (fromTSource != null)
		{
			for (int i = 0; i < fromTSource.getSize(); i++)
			{
				templates.add(new BEPTemplate((ConfigurableStrategy) fromTSource.getElementAt(i)));
			}
		}
		// Fires for 0..size; with an empty list that is 0..0.
		fireRowsUpdated(0, templates.size());
	}

	/**
	 * Sorts the templates by the given column.
	 */
	@Override
	public void setTemplateEnabled(final int column, final boolean isAscending)
	{
		// Sorts templates in place; callers must repaint, as no event is fired here.
		Collections.sort(templates, new Comparator<BEPTemplate>()
		{
			@Override
			public int compare(BEPTemplate t1, BEPTemplate t2)
			{
				int ret;
				if (column == 0)
				{
					ret = t1.getTemplateName().compareTo(t2.getTemplateName());
				}
				else if (column == COLLEGS)
				{
					ret = t1.getLegCount().compareTo(t2.getLegCount());
				}
				else if (column == COLPRICING)
				{
					ret = t1.getPricing().compareTo(t2.getPricing());
				}
				else if (column == COLCOLOUR)
				{
					// Colours are ordered by their string form, not by hue or RGB value.
					ret = t1.getColor().toString().compareTo(t2.getColor().toString());
				}
				else if (column == COLDEPTHLEVEL)
				{
					ret = t1.getDepth().compareTo(t2.getDepth());
				}
				else if (column == COLCOMMIT)
				{
					// Unsaved templates compare greater than saved ones.
					ret = ((Boolean) isModified(t1)).compareTo(isModified(t2));
				}
				else
				{
					logger.warn("Unknown column found -" + column);
					ret = 0;
				}
				// The comparison is negated when isAscending is false.
				return (isAscending ? 1 : -1) * ret;
			}
		});
	}

	@Override
	public void moveTemplateDown(int index)
	// inserts a new template at the given position, or at the end if the
	// position is out of range
	{
		// index == getRowCount() is allowed and appends.
		if (index < 0 || index > getRowCount())
		{
			index = getRowCount();
		}
		BEPTemplate strat = new BEPTemplate(newTemplateName());
		templates.add(index, strat);
		modifiedTemplates.add(strat);
		fireRowsInserted(index, index);
	}

	/**
	 * Creates a name for a copy of an existing template.
	 */
	private String copyName(String name)
	{
		// Picks the first unused name. Example for "Spread": "Copy  of Spread" (two spaces, since
		// the count is blank), then "Copy (2) of Spread".
		String str;
		boolean ok;
		Set<String> names = new HashSet<String>();
		for (BEPTemplate t : templates)
		{
			names.add(t.getTemplateName());
		}
		int i = 1;
		do
		{
			ok = false;
			str = "Copy " + ((i == 1) ? "" : "(" + i + ")") + " of " + name;
			i++;
			if (!names.contains(str))
			{
				ok = true;
			}
		}
		while (!ok);

		return str;
	}

	/**
	 * Return a new template name to present in the UI.
	 * 
	 * @return the new template name
	 */
	private String newTemplateName()
	{
		// Picks the first unused name: "New", then "New (2)", "New (3)" and so on.
		String str;
		boolean ok;
		Set<String> names = new HashSet<String>();
		for (BEPTemplate t : templates)
		{
			names.add(t.getTemplateName());
		}
		int i = 1;
		do
		{
			ok = false;
			str = "New" + ((i == 1) ? "" : (" (" + i + ")"));
			i++;
			if (!names.contains(str))
			{
				ok = true;
			}
		}
		while (!ok);
		return str;
	}

	/**
	 * Mark template as modified and update the table row.
	 * 
	 * @param template
	 *            the template to update
	 */
	private void templateChanged(BEPTemplate template)
	{
		if (template == null)
		{
			return;
		}
		markModified(template);
		// indexOf uses equals; a template not in the list gives -1, which is passed on to
		// fireRowsUpdated.
		int rowInd = templates.indexOf(template);
		fireRowsUpdated(rowInd, rowInd);
	}

	/**
	 * Remove the template at the given index from the table and remove its
	 * strategy from the server.
	 * 
	 * @param index
	 */
	@Override
	public void duplicateTemplate(int index)
	{
		// Out-of-range indices are logged and ignored.
		if (index < 0 || index >= getRowCount())
		{
			logger.warn("No selection or index out of bounds, this should no be possible. Actions for delete should listen for selections and enable/disble accordingly.\n Row count: "
					+ getRowCount() + ", row index: " + index);
			return;
		}
		BEPTemplate template = templates.get(index);
		// Decided by the template's own isModified, not by membership in modifiedTemplates.
		if (!template.isModified())
		{
			return;
		}
		templates.remove(index);
		unmarkModified(template);

		// remove from server
		tradableSource.removeTradable(template.getBepStrategy());

		// Row event fired only after the server call, so the table shows the removal only once
		// that call returns.
		fireRowsDeleted(index, index);
	}

	/**
	 * Save the Template as a BestX strategy.
	 * 
	 * @param t
	 *            the template to save
	 * @return true if the change was successful
	 */
	@Override
	public boolean addTemplate(StrategyTemplate t)
	{
		// Match by equals; a template not in this model is logged and reported as not saved.
		int ind = templates.indexOf(t);
		if (ind >= 0)
		{
			return saveTemplate(ind);
		}
		else
		{
			logger.error("Cannot find BestX strategy to save - " + t);
			return false;
		}
	}

	/**
	 * Save the template at the given position in the list as a BestX strategy.
	 * 
	 * @param index
	 *            position of template
	 * @return true if the change was successful
	 */
	@Override
	public boolean saveTemplate(int index)
	{
		// Negative index yields null here; an index past the end throws instead.
		BEPTemplate template = getTemplate(index);
		if (template == null)
		{
			logger.error("Failed to create BestX strategy - cannot find strategy template");
			return false;
		}
		BEPSpec newSpec = template.toSpec();
		if (template.getBepStrategy() != null)
		{
			// An existing strategy is updated only if the source allows it or the stored spec
			// already equals the new one; otherwise nothing changes and false is returned.
			if (tradableSource.isModifiable(template.getBepStrategy()) || template.getBepStrategy().flush().equals(newSpec))
			{
				// modify it
				ConfigurableStrategy res = tradableSource.modifyTradable(template.getBepStrategy(), newSpec);
				if (res == null)
				{
					// On failure the template stays marked modified so it can be retried.
					return false;
				}
				else
				{
					template.setBepStrategy(res);
				}
			}
			else
			{
				return false;
			}
			// Preloading is only requested for active leg tradables; inactive legs are skipped.
			for (TemplateLeg leg : template.getLegs())
			{
				Tradable tradable = leg.getTradable();
				if (tradable.isActive())
				{
					SessionContext.getSessionContext().registerPreload(tradable.getCommodity2(), tradable.getTradableType());
				}
			}
			// Cleared only after a successful modify, so a failed save keeps the commit column
			// enabled.
			unmarkModified(template);
			fireRowsUpdated(index, index);
		}
		else
		{
			// create it
			ConfigurableStrategy res = tradableSource.createTradable(newSpec);
			if (res == null)
			{
				logger.error("Failed to create BestX strategy");
				return false;
			}
			// Linking the new strategy makes later saves take the modify path.
			template.setBepStrategy(res);
			for (TemplateLeg leg : template.getLegs())
			{
				Tradable tradable = leg.getTradable();
				if (tradable.isActive())
				{
					SessionContext.getSessionContext().registerPreload(tradable.getCommodity2(), tradable.getTradableType());
				}
			}
			unmarkModified(template);
			fireRowsUpdated(index, index);
		}
		return true;
	}

	/**
	 * Get the template at the given position in the list of available
	 * templates/strategies.
	 * 
	 * @param index
	 *            the position of the required template
	 * @return the template at the specified index
	 */
	@Override
	public BEPTemplate getTemplate(int index)
	{
		// Only negative indices are mapped to null; the list bounds are checked by templates.get.
		if (index < 0)
		{
			return null;
		}
		else
		{
			return templates.get(index);
		}
	}

	/**
	 * Check if a template has been modified. Note that in reality this means it
	 * shows up in the list of unsaved templates, which may be modified, or
	 * could be new.
	 * 
	 * @param template
	 *            the template to check
	 * @return true if the template is modified/unsaved
	 */
	public boolean isModified(BEPTemplate template)
	{
		return modifiedTemplates.contains(template);
	}

	/**
	 * Get the collection of all modified templates currently managed by this
	 * model.
	 * 
	 * @return the list of modified templates
	 */
	@Override
	public List getTemplates()
	{
		// Returns a copy, so callers cannot change the modified set; order is that of the HashSet.
		return new ArrayList(modifiedTemplates);
	}

	/**
	 * Put the given template in the list of modified templates.
	 */
	public void markModified(BEPTemplate template)
	{
		// Duplicate marks are harmless, as this is a set.
		modifiedTemplates.add(template);
	}

	/**
	 * Remove a template from the modified list.
	 * 
	 * @param template
	 *            template that has been modified
	 */
	private void unmarkModified(BEPTemplate template)
	{
		modifiedTemplates.remove(template);
	}

	@Override
	public int getRowCount()
	{
		return templates.size();
	}

	@Override
	public int getColumnCount()
	{
		return COL_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return (columnIndex >= 0 && columnIndex < getColumnCount()) ? COL_NAMES[columnIndex] : "";
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		return COL_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0 || rowIndex >= templates.size())
		{
			return false;
		}
		BEPTemplate template = templates.get(rowIndex);
		switch (columnIndex)
		{
			case 0: // Name
				// Active strategies keep their name and pricing; colour and depth stay editable.
				return !template.isActive(); // non-active strategies can be
												// renamed
			case COLLEGS: // leg number
				return false;
			case COLPRICING: // Pricing
				return !template.isActive();
			case COLCOLOUR: // Colour
				return true;
			case COLDEPTHLEVEL: // DepthLevel
				return true;
			case COLCOMMIT: // Commit
				// Commit can only be pressed for unsaved templates.
				return isModified(template);
			default:
				return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0 || rowIndex >= templates.size())
		{
			return null;
		}
		BEPTemplate template = templates.get(rowIndex);
		switch (columnIndex)
		{
			case 0: // Name
				return template.getTemplateName();
			case COLLEGS: // leg number
				return template.getLegCount();
			case COLPRICING: // Pricing
				return template.getPricing();
			case COLCOLOUR: // Colour
				return template.getColor();
			case COLDEPTHLEVEL: // DepthLevel
				return template.getDepth();
			case COLCOMMIT: // Commit
				return isModified(template);
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Out-of-range rows are ignored without any event.
		if (rowIndex >= 0 && rowIndex < templates.size())
		{
			BEPTemplate template = templates.get(rowIndex);
			// Renaming is only applied to non-active templates; the other columns are written
			// regardless of isCellEditable.
			if (!template.isActive())
			{
				switch (columnIndex)
				{
					case 0: // name
						// aValue must not be null here.
						template.setName(aValue.toString());
						markModified(template);
						break;
				}
			}
			switch (columnIndex)
			{
				case COLPRICING:
					// A template is only marked modified when the value really changes.
					if (!equalsNullSafe(aValue, template.getPricing()))
					{
						template.setPricing((BEPSpec.TickSize) aValue);
						markModified(template);
					}
					break;
				case COLCOLOUR:
					if (!equalsNullSafe(aValue, template.getColor()))
					{
						template.setColor((Color) aValue);
						markModified(template);
					}
					break;
				case COLDEPTHLEVEL:
					if (aValue == null)
					{
						// An empty depth cell falls back to the default spec's depth.
						aValue = BEPSpec.DEFAULT.getDepth();
					}
					if (!equalsNullSafe(aValue, template.getDepth()))
					{
						template.setDepth((Integer) aValue);
						markModified(template);
					}
					break;
			}
			fireCellUpdated(rowIndex, columnIndex);
			// Commit column refreshed too, since its value follows the modified mark.
			fireCellUpdated(rowIndex, COLCOMMIT);
		}

	}

	@Override
	public TableCellRenderer getColumnRenderer(int col, JTable table)
	{
		switch (col)
		{
			case COLCOLOUR:
				return new ColourRenderer(table);
			case COLCOMMIT:
				// A missing key throws MissingResourceException here; a missing image leaves both
				// icons null.
				String filename = bundle.getString("StrategyTableColCommitImage");
				ResourceIcon rsIcon = ImageLoader.loadImage(null, filename);
				ImageIcon icon = null;
				if (rsIcon != null)
				{
					// Second icon is a greyed copy for rows that are already saved.
					Image image = GrayFilter.createDisabledImage(rsIcon.getImage());
					icon = new ImageIcon(image);
				}
				return new IconRenderer(rsIcon, icon);
		}
		return null;
	}

	/**
	 * Get the editor for the given column index.
	 * 
	 * @param col
	 *            The column index.
	 */
	@Override
	public TableCellEditor getColumnEditor(int col)
	{
		switch (col)
		{
			case COLPRICING:
				return new DefaultCellEditor(new JComboBox(BEPSpec.TickSize.values()));
			case COLCOLOUR:
				return new ColourEditor();
			case COLDEPTHLEVEL:
				// Depth level accepted from 1 to 20.
				return new IntegerTextEditor(1, 20);
			case COLCOMMIT:
				String filename = bundle.getString("StrategyTableColCommitImage");
				ResourceIcon icon = ImageLoader.loadImage(TemplateManagerWindow.class, filename);
				return new SavingEditor(icon);
		}
		return null;
	}

	/**
	 * Two nulls count as equal; a null and a value do not.
	 */
	private static boolean equalsNullSafe(Object v1, Object v2)
	{
		if (v1 == null)
		{
			return (v2 == null);
		}
		return v1.equals(v2);
	}

	@Override
	public <T extends Tradable> String describeTradables(int row, List<T> tradables)
	{
		BEPTemplate template = getTemplate(row);
		// A template holds at most 4 legs. Example: 3 legs plus 2 dropped tradables gives the
		// too-many message with 2 and 4. Returns null when the drop is accepted.
		if (tradables.size() + template.getLegs().size() > 4)
			return MessageFormat.format(bundle.getString("BEPTemplateErrorCantDropTooManyContracts"), String.valueOf(tradables.size()), String
					.valueOf(4));

		for (Tradable tradable : tradables)
		{
			if (!isDroppable(tradable))
			{
				return bundle.getString("BEPTemplateErrorCantDropTradable");
			}
		}
		return null;
	}

	private boolean isDroppable(Tradable tradable)
	{
		// Tradables from PrismStrategy or ConfigurableStrategy cannot become legs.
		return !(tradable instanceof PrismStrategy) && !(tradable instanceof ConfigurableStrategy);
	}

	@Override
	public void setTradable(int row, Tradable tradable)
	{
		BEPTemplate template = getTemplate(row);
		// Same rules as describeTradables, applied silently; invalid drops do nothing.
		if (template == null || !isDroppable(tradable) || template.getLegs().size() >= 4)
		{
			return;
		}
		template.addLeg(new TemplateLeg(template, tradable));
		templateChanged(template);
		// The leg table is given the template's own list, not a copy.
		legTable.setLegs(template.getLegs());
	}

	@Override
	public void setLegIndices(int row, int[] legIndices)
	{
		BEPTemplate template = getTemplate(row);
		if (template != null)
		{
			// remove legs in reverse order
			TemplateLeg leg;
			// Removed from the highest index down so lower indices stay valid; this requires
			// legIndices in ascending order.
			for (int i = legIndices.length - 1; i >= 0; i--)
			{
				leg = legTable.getLeg(legIndices[i]);
				legTable.removeLeg(legIndices[i]);
				template.removeLeg(leg);
			}
			templateChanged(template);
		}
	}

	/**
	 * Shows the legs of the template at the given row in the leg table.
	 */
	@Override
	public void deleteTemplate(int row)
	{
		BEPTemplate template = getTemplate(row);
		if (template != null)
		{
			legTable.setLegs(template.getLegs());
		}
		else
		{
			legTable.setLegs(Collections.<TemplateLeg> emptyList());
		}

	}

	/**
	 * Marks the template at the given row as modified.
	 */
	@Override
	public void insertTemplate(int rowIndex)
	{
		// Marking comes first; the COLCOMMIT write then changes no value and only fires the cell
		// events.
		markModified(getTemplate(rowIndex));
		setValueAt(Boolean.TRUE, rowIndex, COLCOMMIT);
	}

	@Override
	public void moveTemplateUp(int index)
	// create a copy of the template linked to the currently selected one
	{
		BEPTemplate parent = getTemplate(index);
		if (parent != null)
		{

			// The copy goes directly below the parent; the clamp keeps the index within add's
			// allowed range.
			int insertIndex = index + 1;
			if (insertIndex > getRowCount())
			{
				insertIndex = getRowCount();
			}
			BEPTemplate strat = new BEPTemplate(parent);
			strat.setName(copyName(parent.getTemplateName()));

			templates.add(insertIndex, strat);
			// A new copy counts as unsaved until committed.
			modifiedTemplates.add(strat);
			fireRowsInserted(insertIndex, insertIndex);
		}
		else
		{
			logger.warn("Why is it possible to press \"Copy\" when no selection or invalid selection is done?\n Selected row: " + index);
		}
	}

}
