/*
 * Builds a titled panel that offers two choices: export every order or only the current selection.
 * A checkbox adds whether already exported orders are included, and getOptions reads all three
 * choices back as a ReportOptions. The two radio buttons share a button group, so at most one is
 * selected, and export-all starts selected.
 */
package com.peltalor.tools.status;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExportOptionsPanel extends JPanel
{
	private JPanel optionsPanel;

	private JRadioButton exportAllRadio;
	private JRadioButton exportSelectedRadio;

	private JCheckBox includeExportedCheck;

	private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");



	public ExportOptionsPanel(boolean selectionAvailable)
	{
		optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

		ButtonGroup orderGroup = new ButtonGroup();

		exportAllRadio = new JRadioButton(bundle.getString("ExportAll"));
		exportAllRadio.setSelected(true);

		exportSelectedRadio = new JRadioButton(bundle.getString("ExportSelected"));
		// When selectionAvailable is false the button stays visible but cannot be chosen, so with
		// export-all preselected the user can only export everything.
		exportSelectedRadio.setEnabled(selectionAvailable);

		includeExportedCheck = new JCheckBox(bundle.getString("IncludeExportedOrders"));
		includeExportedCheck.setSelected(true);

		orderGroup.add(exportAllRadio);
		orderGroup.add(exportSelectedRadio);

		optionsPanel.add(exportAllRadio);
		optionsPanel.add(exportSelectedRadio);
		optionsPanel.add(includeExportedCheck);

		add(optionsPanel);

		setBorder(BorderFactory.createTitledBorder(bundle.getString("ExportOptions")));
	}

	public ReportOptions getOptions()
	{
		ReportOptions r = new ReportOptions();

		// Both radio flags are copied as they stand; because of the button group at most one of
		// them is true.
		r.exportAll = exportAllRadio.isSelected();
		r.exportSelected = exportSelectedRadio.isSelected();
		r.includeExported = includeExportedCheck.isSelected();

		return r;
	}
}
