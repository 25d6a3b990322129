package com.peltalor.tools.status;

/**
 * The choices of the print and export option panels: which orders go into the report and what
 * is printed with them, and which of the print choices the user may change.
 */
public class ReportOptions
{
	public boolean printAll;
	public boolean printWorking;
	public boolean printCompleted;
	public boolean printSelected;
	public boolean printFills;
	public boolean printHistory;
	public boolean useFilters;

	/**
	 * The enabled flags default to true, so a panel built with the no-argument constructor lets
	 * the user change every print choice.
	 */
	public boolean allEnabled = true;
	public boolean completedEnabled = true;
	public boolean workingEnabled = true;
	public boolean selectedEnabled = true;
	public boolean useFiltersEnabled = true;

	/**
	 * The twelve-argument constructor does not set the export choices, so they stay false until
	 * assigned.
	 */
	public boolean exportAll;
	public boolean exportSelected;
	public boolean includeExported;

	public ReportOptions()
	{
	}

	public ReportOptions(boolean printAll, boolean printWorking, boolean printCompleted, boolean printSelected,
			boolean printFills, boolean printHistory, boolean useFilters, boolean allEnabled,
			boolean completedEnabled, boolean workingEnabled, boolean selectedEnabled, boolean useFiltersEnabled)
	{
		this.printAll = printAll;
		this.printWorking = printWorking;
		this.printCompleted = printCompleted;
		this.printSelected = printSelected;
		this.printFills = printFills;
		this.printHistory = printHistory;
		this.useFilters = useFilters;
		this.allEnabled = allEnabled;
		this.completedEnabled = completedEnabled;
		this.workingEnabled = workingEnabled;
		this.selectedEnabled = selectedEnabled;
		this.useFiltersEnabled = useFiltersEnabled;
	}
}
