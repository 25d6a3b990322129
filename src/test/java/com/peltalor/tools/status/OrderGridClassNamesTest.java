package com.peltalor.tools.status;

import static org.junit.Assert.assertTrue;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.fills.FillsGrid;
import com.peltalor.tools.position.PositionGrid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The order book, fills and position grids name their cell renderers, editors and colour rules
 * by class name, and the grid loads each by that name; every name must load as the type the grid
 * casts it to, with the constructor without arguments the grid makes it through.
 */
public class OrderGridClassNamesTest {

	/**
	 * Every test in the class shares the settings that DemoSessionSupport.settings("orderGrids")
	 * sets up.
	 */
	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("orderGrids");

	@Test
	public void everyNamedRendererEditorAndColourRuleLoads() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		List<String> failures = new ArrayList<String>();
		// The working-order grid builds its definition from a session instead of keeping it in a
		// static field, so it is reached by reflection. Invoking it with a null receiver works
		// only while the method stays static.
		Method working = WorkingOrderGrid.class.getDeclaredMethod("createGridDefinition", Session.class);
		working.setAccessible(true);
		check((CellStyle) working.invoke(null, session), failures);
		for (Class<?> grid : new Class<?>[] { OrderTableColumns.class, WorkingOrderGrid.class, CompletedOrderGrid.class,
				BrokerInterventionGrid.class, FillsGrid.class, PositionGrid.class }) {
			// Only static fields are checked, because f.get(null) on an instance field would
			// throw.
			for (Field f : grid.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(null);
				if (value instanceof CellStyle) {
					check((CellStyle) value, failures);
				} else if (value instanceof GridColumn) {
					check((GridColumn) value, failures);
				} else if (value instanceof GridColumn[]) {
					for (GridColumn column : (GridColumn[]) value) {
						check(column, failures);
					}
				}
			}
		}
		// Failures are collected first, so one run lists every bad name instead of stopping at the
		// first.
		assertTrue(failures.toString(), failures.isEmpty());
	}

	private static void check(CellStyle definition, List<String> failures) {
		// the grid reads its global colour rule from the tooltip of its definition
		load(definition.getTooltip(), CellColorProvider.class, failures);
		for (GridColumn column : definition.getColumnSpecs()) {
			check(column, failures);
		}
	}

	private static void check(GridColumn column, List<String> failures) {
		// Column arrays and column specs may hold null entries; these are skipped.
		if (column == null) {
			return;
		}
		load(column.getCustomRenderer(), TableCellRenderer.class, failures);
		load(column.getCustomEditor(), TableCellEditor.class, failures);
		load(column.getColorRule(), CellColorProvider.class, failures);
	}

	private static void load(String className, Class<?> type, List<String> failures) {
		// With no class name set there is nothing to load.
		if (className == null) {
			return;
		}
		try {
			Class<?> c = Class.forName(className);
			// the grid makes one through the constructor without arguments
			c.getConstructor();
			if (!type.isAssignableFrom(c)) {
				failures.add(className + " is no " + type.getSimpleName());
			}
		} catch (Exception e) {
			failures.add(className + ": " + e);
		}
	}
}
