/*
 * A Swing table of template legs on a LegTableModel, set up with per-column editors, a renderer
 * for account cells and initial column widths from the shared UI resource bundle. On each mouse
 * press in column 9, the order-type choices are set from whether that row's column 0 holds TRUE.
 * After a value is stored, a TRUE written to column 11 or column 0 runs a check across all legs,
 * which posts a warning message on this table if it finds a problem; the stored value is kept
 * either way.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.editing.DoubleTextEditor;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.tools.prism.ButtonCellEditor;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.util.Message;
import com.peltalor.util.font.FontFactory;

import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class LegTable extends JTable {
	/** <code>COPYRIGHT</code> copyright message */
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
	private static final long serialVersionUID = -1;
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Both choice lists are built once and swapped into the column 9 combo on each press, so each
	 * swap reuses the same models.
	 */
	private final DefaultComboBoxModel shadowTypeModel = new DefaultComboBoxModel(TemplateLeg.SHADOW_ORDER_TYPE_STRINGS);
	private final DefaultComboBoxModel principalTypeModel = new DefaultComboBoxModel(TemplateLeg.PRINCIPAL_ORDER_TYPE_STRINGS);

	/**
	 * Editors and widths are set after super(model), because they need the columns that the model
	 * created; row height is the font height plus 5 pixels of padding.
	 */
	public LegTable(LegTableModel model) {
		super(model);
		initColumnEditors();
		initRenderers();
		loadColumnWidths();
		setRowHeight(FontFactory.getFontHeight() + 5);
	}

	/**
	 * Sets the order type choices of column 9 according to whether the leg
	 * in that row is the principal leg (column 0).
	 * 
	 * @see javax.swing.JTable#processMouseEvent(java.awt.event.MouseEvent)
	 */
	@Override
	protected void processMouseEvent(MouseEvent e) {

		// This runs on press, before super starts the edit, so the combo already holds the right
		// list when it opens; the column is compared as a model index, so it still matches after
		// the user moves columns.
		if (e.getID() == MouseEvent.MOUSE_PRESSED
				&& convertColumnIndexToModel(columnAtPoint(e.getPoint())) == 9) {
			int row = rowAtPoint(e.getPoint());
			int col = convertColumnIndexToView(9);

			DefaultCellEditor cell = (DefaultCellEditor) getCellEditor(row, col);
			JComboBox box = (JComboBox) cell.getComponent();
			// A TRUE in column 0 gets the Limit-only list; FALSE or null gets Limit and Market.
			box
			.setModel(Boolean.TRUE.equals(getValueAt(row, 0)) 
					? principalTypeModel
							: shadowTypeModel);
		}

		super.processMouseEvent(e);
	}

	/**
	 * Columns are fetched by index while the column model still follows model order; columns 1 and
	 * 11 keep their default editors, and column 9 offers all three order types until the first
	 * press replaces its list. The bounds of columns 5 and 10 match TemplateLeg's price ratio and
	 * offset tick checks.
	 */
	private void initColumnEditors() {
		getColumnModel().getColumn(2).setCellEditor(
				createComboEditor(new Side[] { Side.BUY, Side.SELL }));
		getColumnModel().getColumn(3).setCellEditor(
				new IntegerTextEditor(1, Integer.MAX_VALUE));
		getColumnModel().getColumn(4).setCellEditor(
				createComboEditor(PrismConstants.VolumeRounding.values()));
		getColumnModel().getColumn(6).setCellEditor(
				new IntegerTextEditor(1, Integer.MAX_VALUE));
		getColumnModel().getColumn(7).setCellEditor(
				new IntegerTextEditor(1, Integer.MAX_VALUE));
		getColumnModel().getColumn(8).setCellEditor(
				new IntegerTextEditor(1, Integer.MAX_VALUE));
		getColumnModel().getColumn(5).setCellEditor(
				new DoubleTextEditor(0.01, 100000.0, 1.0));
		getColumnModel().getColumn(9).setCellEditor(
				createComboEditor(TemplateLeg.ORDER_TYPE_STRINGS));
		getColumnModel().getColumn(10).setCellEditor(
				new IntegerTextEditor(-10, Integer.MAX_VALUE));
		getColumnModel().getColumn(12).setCellEditor(
				new ButtonCellEditor());
	}

	/**
	 * Shared by all instances and used for columns whose class is AbstractTradable2; a null value
	 * shows the bundle's no-account text, any other value renders as usual.
	 */
	private static TableCellRenderer accountRenderer = new DefaultTableCellRenderer() {

		@Override
		protected void setValue(Object val) {
			if (val == null) {
				super.setValue(bundle.getString("StrategyTableNoAccount"));
			} else {
				super.setValue(val);
			}
		}
	};

	private void initRenderers() {
		setDefaultRenderer(AbstractTradable2.class, accountRenderer);
	}

	/**
	 * Widths are whitespace-separated integers applied to columns 0, 1, 2 in turn, and -1 keeps a
	 * column's default; "80 -1 120" sets column 0 to 80, leaves column 1 and sets column 2 to 120.
	 * A missing key is ignored, while a bad number or an extra token is rethrown as
	 * IllegalArgumentException with the cause attached.
	 */
	private void loadColumnWidths() {
		try {
			String s = bundle.getString("LegTableColumnsInitialWidths");
			StringTokenizer st = new StringTokenizer(s);
			int nt = st.countTokens();
			for (int t = 0; t < nt; t++) {
				int width = Integer.parseInt(st.nextToken());
				if (width != -1) {
					getColumnModel().getColumn(t).setPreferredWidth(width);
				}
			}
		} catch (MissingResourceException e) {
		} catch (RuntimeException e) {
			IllegalArgumentException e2 = new IllegalArgumentException(
					"invalid property values");
			e2.initCause(e);
			throw e2;
		}
	}

	/**
	 * The items are added in array order, so the first choice is at the top of the list.
	 */
	private TableCellEditor createComboEditor(Object[] choices) {
		JComboBox cBox = new JComboBox();
		for (Object choice : choices) {
			cBox.addItem(choice);
		}

		return new DefaultCellEditor(cBox);
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		// The value is stored first, so the checks below read the new state from the model; only
		// TRUE values trigger them.
		super.setValueAt(value, row, col);
		if (convertColumnIndexToView(col) == 11
				&& Boolean.TRUE.equals(value)) {
			checkStrategyOverlap(row);
		}

		if (convertColumnIndexToView(col) == 0
				&& Boolean.TRUE.equals(value)) {
			checkPrincipalLegs();
		}
	}

	/**
	 * Stops at the first overlap, so at most one warning is posted per call. If the edited leg is
	 * a strategy, each other leg's tradable is compared with its sub-objects; otherwise, each
	 * other strategy leg's sub-objects are compared with the edited tradable. Example: editing a
	 * strategy that contains X while another row trades X gives the warning.
	 */
	protected void checkStrategyOverlap(int row) {
		LegTableModel mod = (LegTableModel) getModel();
		Tradable tradable = mod.getLeg(row).getTradable();
		for (int i = 0; i < mod.getRowCount(); i++) {
			if (tradable.getTradableType() == Tradable.Type.STRATEGY) {
				if (i == row) {
					continue;
				}
				Tradable compTrd = mod.getLeg(i).getTradable();
				for (Tradable subTrd : tradable.getSubObjects()) {
					if (compTrd.equals(subTrd)) {
						MessagePoster.postComponentMessage(
								bundle
								.getString("PrismTemplateImpliedPricesOnStrategies"),
								Message.MessageSeverity.WARN, this);
						return;
					}
				}
			} else {
				if (i == row) {
					continue;
				}
				Tradable compTrd = mod.getLeg(i).getTradable();
				if (compTrd.getTradableType() == Tradable.Type.STRATEGY) {
					for (Tradable subCompTrd : compTrd.getSubObjects()) {
						if (tradable.equals(subCompTrd)) {
							MessagePoster.postComponentMessage(
									bundle
									.getString("PrismTemplateImpliedPricesOnStrategies"),
									Message.MessageSeverity.WARN, this);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Warns only when two or more legs are principal and at least one of them has a volume
	 * protection of 1 or less; a null protection doesn't count. Example: principals with
	 * protection 3 and 1 give a warning, 3 and 2 don't, and a single principal never does.
	 */
	protected void checkPrincipalLegs() {
		int principals = 0;
		boolean multNums = true;
		LegTableModel mod = (LegTableModel) getModel();
		for (int i = 0; i < mod.getRowCount(); i++) {
			TemplateLeg leg = mod.getLeg(i);
			if (leg.getPrincipal()) {
				principals++;
				if (leg.getVolumeProtection() != null
						&& leg.getVolumeProtection() <= 1) {
					multNums = false;
				}
			}
		}
		if (principals <= 1) {
			return;
		}
		if (multNums) {
			return;
		}
		MessagePoster.postComponentMessage(bundle
				.getString("PrismTemplateMultiplePrincipalLegs"),
				Message.MessageSeverity.WARN, this);
	}
}
