/*
 * Builds a titled panel with four mutually exclusive radio buttons choosing which orders to print,
 * and checkboxes for fills, history and filters. The constructor stores the options and calls
 * buildUi, which creates the controls and then has loadOptions copy the stored selected and
 * enabled flags onto them. getOptions writes the current control states back into that same
 * ReportOptions object and returns it, so a caller's instance is updated in place. If null was
 * passed, loadOptions creates a fresh ReportOptions and the controls keep their defaults.
 */
package com.peltalor.tools.status;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PrintOptionsPanel extends JPanel
{
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JPanel ordersPanel;
	private JPanel checkBoxPanel;

	private JRadioButton allOrdersRadio;
	private JRadioButton workingOrdersRadio;
	private JRadioButton completedOrdersRadio;
	private JRadioButton selectedOrdersRadio;

	private JCheckBox printFillsCheck;
	private JCheckBox printHistoryCheck;
	private JCheckBox useFiltersCheck;

	private ReportOptions options;

	public PrintOptionsPanel(Component parent, ReportOptions options)
	{
		// Must be stored before buildUi runs, because buildUi calls loadOptions, which reads this
		// field.
		this.options = options;
		buildUi(parent);
	}

	protected void buildUi(Component parent)
	{
		ButtonGroup orderGroup = new ButtonGroup();

		ordersPanel = new JPanel();
		checkBoxPanel = new JPanel();

		ordersPanel.setLayout(new BoxLayout(ordersPanel, BoxLayout.Y_AXIS));
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        allOrdersRadio = new JRadioButton(bundle.getString("AllOrders"));


		workingOrdersRadio = new JRadioButton(bundle.getString("WorkingOrders"));


		completedOrdersRadio = new JRadioButton(bundle.getString("CompletedOrders"));


		selectedOrdersRadio = new JRadioButton(bundle.getString("SelectedOrders"));


        printFillsCheck = new JCheckBox(bundle.getString("PrintFills"));
        printHistoryCheck = new JCheckBox(bundle.getString("PrintHistory"));
        useFiltersCheck = new JCheckBox(bundle.getString("UseFilters"));


		// Default choice; loadOptions may overwrite it, and with null options it is the one that
		// stays selected.
		allOrdersRadio.setSelected(true);

		// Runs only once every control exists, since it sets each of them; if options.printAll is
		// false this clears the default just set, and if every print flag is false no radio ends
		// up selected.
		loadOptions();

		allOrdersRadio.setOpaque(false);
		workingOrdersRadio.setOpaque(false);
		completedOrdersRadio.setOpaque(false);
		selectedOrdersRadio.setOpaque(false);

		// The radios join the group only after loadOptions, so if several print flags were true,
		// ButtonGroup.add keeps the first selected button in this order and clears the others.
		orderGroup.add(allOrdersRadio);
		orderGroup.add(workingOrdersRadio);
		orderGroup.add(completedOrdersRadio);
		orderGroup.add(selectedOrdersRadio);

		ordersPanel.add(allOrdersRadio);
		ordersPanel.add(workingOrdersRadio);
		ordersPanel.add(completedOrdersRadio);
		ordersPanel.add(selectedOrdersRadio);

		checkBoxPanel.add(printFillsCheck);
		checkBoxPanel.add(printHistoryCheck);
		checkBoxPanel.add(useFiltersCheck);


		add(ordersPanel);

		add(checkBoxPanel);

		setBorder(BorderFactory.createTitledBorder(bundle.getString("PrintOptionsTitle")));


	}

	public void loadOptions()
	{
		if (options != null)
		{
			allOrdersRadio.setSelected(options.printAll);
			// Enabled flags only disable choices; a disabled button can still be the selected one
			// if its print flag is true.
			allOrdersRadio.setEnabled(options.allEnabled);
			workingOrdersRadio.setSelected(options.printWorking);
			workingOrdersRadio.setEnabled(options.workingEnabled);
			completedOrdersRadio.setSelected(options.printCompleted);
			completedOrdersRadio.setEnabled(options.completedEnabled);
			selectedOrdersRadio.setSelected(options.printSelected);
			selectedOrdersRadio.setEnabled(options.selectedEnabled);
			printFillsCheck.setSelected(options.printFills);
			printHistoryCheck.setSelected(options.printHistory);
			useFiltersCheck.setSelected(options.useFilters);
			useFiltersCheck.setEnabled(options.useFiltersEnabled);
		}
		else
		{
			// Gives getOptions an object to write into when none was supplied.
			options = new ReportOptions();
		}
	}

	public ReportOptions getOptions()
	{
		// Each print flag is taken straight from its control; the enabled flags are not written
		// back.
		if (allOrdersRadio.isSelected())
			options.printAll = true;
		else
			options.printAll = false;


		if (workingOrdersRadio.isSelected())
			options.printWorking = true;
		else
			options.printWorking = false;


		if (selectedOrdersRadio.isSelected())
			options.printSelected = true;
		else
			options.printSelected = false;


		if (completedOrdersRadio.isSelected())
			options.printCompleted = true;
		else
			options.printCompleted = false;


		if (printFillsCheck.isSelected())
			options.printFills = true;
		else
			options.printFills = false;


		if (printHistoryCheck.isSelected())
			options.printHistory = true;
		else
			options.printHistory = false;


		if (useFiltersCheck.isSelected())
			options.useFilters = true;
		else
			options.useFilters = false;

		// Returns the object passed to the constructor, or the one created in loadOptions, now
		// updated.
		return options;
	}
}
