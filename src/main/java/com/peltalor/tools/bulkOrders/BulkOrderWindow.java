package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCsvFileWriter;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilterInstance;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * BulkOrderWindow displays buttons and the BulkOrderGrid.
 * Allows loading of orders from a file,
 * saving of orders to a file,
 * execution of orders to their respective exchanges,
 * removal of orders from the table,
 * and editing of orders from within the table.
 */

public class BulkOrderWindow extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated, GridListener {

	private static final long serialVersionUID = 7849985141647327445L;
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	BulkOrderGrid orderTable;
	BulkOrderTableFilter tableFilter;
	BulkOrderTableModel tableModel;
	OrderHandler orderHandler4;
	BulkStatus statusPanel;
	Logger log = Logger.getLogger(BulkOrderWindow.class);
	boolean placeImmediately = false;

	/**
	 * An empty value means no file is preselected in the import chooser.
	 */
	private static String importFileChooserAbsolutePath = "";
	/**
	 * The export chooser starts with this file name until an export has been approved.
	 */
	private static String exportFileChooserAbsolutePath = "PATSBulkOrderExport.csv";
	public static final Color EXECUTE_BUTTON_COLOR = Color.GREEN;
	public static final int OPTIONS_DIALOG_CONFIRM_RESULT = JOptionPane.OK_OPTION;
	/**
	 * On a 4K display the window is twice as large in each direction: 1300x800 instead of 650x400.
	 */
	public static final Dimension WINDOW_SIZE = (IS_4K_DISPLAY?new Dimension(1300, 800):new Dimension(650, 400));

	/**
	 * These are static and are filled once by loadResources; later windows keep the values already
	 * loaded. The CSV_FILES_MESSAGE_ENDING and CSV_FILES_EXTENSION constants have fixed values and
	 * are never read from the bundle.
	 */
	public static String STATUS_LABEL, REMOVE_BUTTON, EDIT_BUTTON, LOAD_BUTTON, PRINT_BUTTON, EXPORT_BUTTON, EXECUTE_BUTTON, BULK_FINISHED, ORDERS_IN_EXCHANGE, ORDERS_SENT, ORDERS_PLACED, EXECUTION_MESSAGE, EXECUTION_MESSAGE_TITLE, REMOVE_MESSAGE, REMOVE_MESSAGE_TITLE, REMOVE_LABEL, CSV_FILES, CSV_FILES_MESSAGE_ENDING = " (*.csv)", CSV_FILES_EXTENSION = "csv", LOADED_MESSAGE, FILE_OVERWRITE_TITLE, FILE_OVERWRITE_MESSAGE;
	BulkOrderEditor orderEditor = null; // only one instance ever.
	private String tabTitle = bundle.getString("BulkOrderTabTitle");
	private JButton removeButton;
	JButton editButton;
	private JButton exportButton;
	private JButton executeButton;

	private BulkOrderTool bulkOrderTool = null;

	/** 
	 * Places orders when the Place Orders button is pressed.
	 */
	private class PlaceOrderActionListener implements ActionListener{
		/** 
		 * Places orders if OK/Yes is pressed when a dialog appears asking for user selection.
		 * Creates the OrderBulk by calling createOrderBulk in the BulkOrderTableModel instance
		 */
		public void actionPerformed(ActionEvent ev) {
			if(!hasSelection())
				return;

			OrderBulk bulk;

			try {
				// The handler is created on first use and then kept for later executions and
				// edits.
				if(orderHandler4 == null)
					orderHandler4 = new DefaultOrderHandler();
				
				// Both counts come from the current selection and are shown in the confirmation
				// message as selected and valid.
				int selected = tableModel.countOrders(orderTable.getSelectedRows());
				int valid = tableModel.countValid(orderTable.getSelectedRows());

				if(confirmExecute(selected, valid) == OPTIONS_DIALOG_CONFIRM_RESULT) {
					bulk = tableModel.createOrderBulk(placeImmediately);
					// The grid is attached before submitOrders so the bulk can refer to it while
					// the orders are sent.
					bulk.setGrid(orderTable);
					// The status panel starts listening before submission, so it receives the
					// bulk's earliest property changes.
					statusPanel.setOrderBulk(bulk);
					bulk.submitOrders();
					// The confirm flag is false here, so no dialog is shown and removeSelected's
					// result stays 0. That equals JOptionPane.OK_OPTION, so the submitted rows are
					// always taken out of the table. The last argument, removeAll = true, is
					// passed on to BulkOrderTableModel.removeOrders.
					removeSelected(removeButton, editButton, executeButton, exportButton, false, false, true);
				}

			} catch (OrderException e) {
				// Only OrderException is handled here. In that case the rows stay in the table
				// because removeSelected is not reached.
				DialogPane.showMessageDialog(BulkOrderWindow.this, e.getMessage());
			}
		}
	}
	
	/**
	 * Constructs a BulkOrderWindow
	 */
	public BulkOrderWindow(){		 
		super();
		bulkOrderTool = (BulkOrderTool) ToolBarModel.getInstance().findTool("BulkOrder");
		applySize(WINDOW_SIZE);
		setName(tabTitle);
		setTitle(tabTitle);
		setVisible(true);
		setIcon2(bulkOrderTool.getOverlayIcon().getBaseIcon());
		// Must run before initialize, because buildLayout and createButtonPanel use these strings
		// for labels and buttons.
		loadResources();
		initialize();

		// Listen to grid events so that a double click on a row opens the order editor
		orderTable.addGridListener(this);
	}

	/** builds all child components of this window */
	private void buildLayout(){
		setLayout( new BorderLayout() );
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(new Label(STATUS_LABEL) );
		statusPanel = new BulkStatus();
		panel.add(statusPanel);
		add( panel , BorderLayout.NORTH );

		tableFilter = BulkOrderTableFilterInstance.BulkOrderTableFilterInstance();
		tableModel = new BulkOrderTableModel();
		tableModel.setFilter(tableFilter);
		orderTable = new BulkOrderGrid(tableModel);
		orderTable.setFilter(tableFilter);
		add( orderTable, BorderLayout.CENTER );

		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected boolean initialize(){
		buildLayout();
		return true;
	}

	/**
	 * Sends a tradable to BulkOrdersTableModel.addTradable() to be updated.
	 * @param tradable the new instance of the tradable being updated
	 */
	public void updateTradable(Tradable tradable) {
		tableModel.addTradable(tradable);
	}

	/**
	 * Instantiates buttonPanel and adds actionListeners.
	 */
	private JPanel createButtonPanel() {

		JPanel panel = new JPanel(new BorderLayout());
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT,1,0));

		removeButton = new JButton(REMOVE_BUTTON);
		removeButton.setMargin(new Insets(0,0,0,0));
		removeButton.setEnabled(false);

		editButton = new JButton(EDIT_BUTTON);
		editButton.setMargin(new Insets(0,0,0,0));
		editButton.setEnabled(false); // disabled initially.
		editButton.addActionListener(new ActionListener(){ /** Opens the order editor  */
			public void actionPerformed(ActionEvent arg0) {
				Component c = com.peltalor.swingext.GuiUtils.getWindowAncestor((Component)arg0.getSource());
				editSelectedOrders(c);
			}});

		JButton importButton = new JButton(LOAD_BUTTON);
		importButton.setMargin(new Insets(0,0,0,0));

		JButton printButton = new JButton(PRINT_BUTTON);
		printButton.setMargin(new Insets(0,0,0,0));

		exportButton = new JButton(EXPORT_BUTTON);
		exportButton.setMargin(new Insets(0,0,0,0));
		exportButton.setEnabled(false); // disabled initially

		executeButton = new JButton(EXECUTE_BUTTON);
		executeButton.setMargin(new Insets(0,0,0,0));
		executeButton.setBackground(EXECUTE_BUTTON_COLOR);
		executeButton.setEnabled(false); // disabled initially
				
		importButton.addActionListener(new ActionListener() { /** Imports orders from a csv */

			public void actionPerformed(ActionEvent arg0) {
				updateFrame();

			}});

		exportButton.addActionListener(new ActionListener() {
			/** Exports orders to a csv */
			public void actionPerformed(ActionEvent arg0) {
				notifyManager();
			}
		});

		executeButton.addActionListener(new PlaceOrderActionListener());

		panel1.add(removeButton);
		panel1.add(editButton);
		panel1.add(importButton);
		panel1.add(printButton);
		panel1.add(exportButton);
		panel.add(panel1, BorderLayout.WEST);

		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel2.add(executeButton);
		panel.add(panel2, BorderLayout.EAST);
		
		removeButton.addActionListener(new ActionListener() { /** Removes selected orders from the table */
			public void actionPerformed(ActionEvent arg0) {
				removeSelected(removeButton, editButton, executeButton, exportButton, true, true, false);
			}
		});

		orderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){  /** Enables the order buttons when the grid selection changes. */
			public void valueChanged(ListSelectionEvent e) {
				// Any selection change enables all four buttons. The handlers check hasSelection
				// again before they act.
				setButtonsEnabled(true, removeButton, editButton, executeButton, exportButton);
			}
		});

		return panel;
	}

	/**
	 * Removes the selected orders from the table model, after a confirmation dialog if requested.
	 * @param removeButton the remove button
	 * @param editButton the edit button
	 * @param executeButton the execute button
	 * @param exportButton the export button
	 * @param confirm Whether a confirmation dialog will be shown or not (true for a dialog to appear)
	 * @param updateLabel Whether the label will be updated or not
	 * @param removeAll passed on to BulkOrderTableModel.removeOrders
	 */
	private void removeSelected(JButton removeButton, JButton editButton, JButton executeButton, JButton exportButton, boolean confirm, boolean updateLabel, boolean removeAll) {
		if(!hasSelection())
			return;

		int[] orders = orderTable.getSelectedRows();

		if(orders != null && orders.length > 0){
			// Starts at 0, which equals OPTIONS_DIALOG_CONFIRM_RESULT (JOptionPane.OK_OPTION).
			// Callers that pass confirm = false therefore remove the rows without asking, and no
			// dialog result is needed.
			int remove = 0;

			if(confirm) // confirm the removal
				remove = confirmRemove(orders.length);
				
			if(remove == OPTIONS_DIALOG_CONFIRM_RESULT){
				tableModel.removeOrders(orders, removeAll);
				// After removal the selected rows are gone, so the buttons stay disabled until the
				// next selection change enables them.
				setButtonsEnabled(false,removeButton, editButton, executeButton, exportButton); // disable the buttons immediately
				
				if(updateLabel){ // Update the label
					String remove_label = MessageFormat.format(REMOVE_LABEL, orders.length);
					statusPanel.setLabel(remove_label);
				}
			}else {
				// Reached when the dialog is declined or closed. The buttons are enabled again
				// because the selection is still there.
				setButtonsEnabled(true, removeButton, editButton, executeButton, exportButton);
			}
		}
	}
	
	/**
	 * Opens the order editor for the selected orders.
	 */
	private void editSelectedOrders(Component c) {

		if(!hasSelection())
			return;

		BulkOrder orders[] = tableModel.getBulkOrders(orderTable.getSelectedRows());
		if(orders !=null && orders.length > 0){

			// The handler is created lazily and shared with the execute path, so both use the same
			// instance.
			if(orderHandler4 == null ){
				orderHandler4 = new DefaultOrderHandler();
			}

			// The editor is created once and then reused. Its owner is the window ancestor found
			// on first use, a JFrame or JDialog, or no owner otherwise.
			if ( orderEditor == null ) { 
				if(c instanceof JFrame)
					orderEditor = new BulkOrderEditor((JFrame)c, orderHandler4); 
				else if(c instanceof JDialog)
					orderEditor = new BulkOrderEditor((JDialog)c, orderHandler4);
				else
					orderEditor = new BulkOrderEditor(orderHandler4);
			}

			if ( orderEditor != null ) { 
				orderEditor.setLocationRelativeTo(this);
				// Each call replaces the orders the reused editor shows with the current
				// selection.
				orderEditor.setOrders(orders);
				orderEditor.setVisible( true );
			}

		}
	}

	public void updateTradables(ArrayList<Tradable> tradables) {
		for(Tradable tradable : tradables){
			updateTradable(tradable);
		}
	}

	public String getHelpId() {
		return "BulkOrders";
	}


	/** Nested class that creates labels and updates them according to the current OrderBulk instance */
	private class BulkStatus extends JPanel implements PropertyChangeListener {

		private static final long serialVersionUID = 4003984988268766890L;
		OrderBulk bulk;
		JLabel label1 = new JLabel(),
		label2 = new JLabel();

		public BulkStatus(){
			init();
		}

		/** Updates labels when a notification of the property change is received.
		 *  Immediately calls setTexts().
		 */
		public void propertyChange(PropertyChangeEvent e) {
			setTexts(); 
		}

		/** Sets the OrderBulk instance for this class.  */
		public void setOrderBulk(OrderBulk bulk){
			// Detaching from the previous bulk stops its later events from overwriting the labels
			// for the new one.
			if(this.bulk != null ){ // unlistens from the old bulk.
				this.bulk.removePropertyChangeListener(this);
			}
			this.bulk = bulk;
			// The bulk must not be null, because a listener is added to it straight away.
			this.bulk.addPropertyChangeListener(this);
			setTexts();
		}

		/** Updates the text */
		private void setTexts(){
			// With no bulk set, the labels keep whatever text was set last, for example by
			// setLabel.
			if ( bulk != null ) {
				// label1 shows either the total duration once every order has finished, or the
				// finished count so far.
				if ( bulk.isAllFinished() ) {
					label1.setText( MessageFormat.format(BULK_FINISHED, bulk.getFinishedDuration()) );
				} else {
					label1.setText( MessageFormat.format(ORDERS_IN_EXCHANGE, bulk.getFinishedCount()) );
				}
				// label2 shows either the send duration once all pending orders are sent, or the
				// sent count so far.
				if ( bulk.isAllPendingSent() ) {
					label2.setText( MessageFormat.format(ORDERS_SENT,  bulk.getPendingSentDuration()) );
				} else {
					label2.setText( MessageFormat.format(ORDERS_PLACED, bulk.getPendingSentCount()) );
				}
			}
		}

		/** Sets the layout of the panel and adds to the JPanel */
		private void init(){
			setLayout(new FlowLayout(FlowLayout.LEFT, 40, 0));
			add(label1);
			add(label2);
		}

		/** Sets the label */
		public void setLabel(String text){
			// Only label1 is overwritten. label2 keeps the last bulk status.
			label1.setText(text);
		}
	}

	/** 
	 * Sends a request to open a file selection dialog.
	 * Sends the file path selected to loadOrders() to decode the csv.
	 * */
	public void updateFrame(){

		File selectedFile = null;
		String absolutePath = null;
		String fileName = null;
		JFileChooser fileChooser = new JFileChooser();

		if(!"".equals(importFileChooserAbsolutePath))
			fileChooser.setSelectedFile(new File(importFileChooserAbsolutePath));

		fileChooser.setFileFilter(new FileNameExtensionFilter(CSV_FILES + CSV_FILES_MESSAGE_ENDING, CSV_FILES_EXTENSION));
		int response = fileChooser.showOpenDialog(this);

		if(response == JFileChooser.APPROVE_OPTION){
			selectedFile = fileChooser.getSelectedFile();
			absolutePath = selectedFile.getAbsolutePath();
			fileName = selectedFile.getName();
			loadOrders(absolutePath, fileName);
			// The count is the table's total row count after the load. It includes rows loaded
			// earlier, not just the rows from this file.
			String message = MessageFormat.format(LOADED_MESSAGE, tableModel.getRowCount(), fileName);
			statusPanel.setLabel(message);
			// The path is remembered only after an approved choice. It is static, so every
			// BulkOrderWindow starts from the last file any of them loaded.
			importFileChooserAbsolutePath = absolutePath;

		}
	}	

	/** Saves the selected orders to a file location. */
	public void notifyManager(){

		if(!hasSelection())
			return;

		File selectedFile = null;
		JFileChooser fileChooser = new JFileChooser();
		BulkOrderCsvFileWriter bulkOrderCsvWriter;

		if(!"".equals(exportFileChooserAbsolutePath)){
			fileChooser.setSelectedFile(new File(exportFileChooserAbsolutePath));
		}
		fileChooser.setFileFilter(new FileNameExtensionFilter(CSV_FILES + CSV_FILES_MESSAGE_ENDING, CSV_FILES_EXTENSION));
		int response = fileChooser.showOpenDialog(this);

		if(response == JFileChooser.APPROVE_OPTION){

			selectedFile = fileChooser.getSelectedFile();

			BulkOrder orders[];
			int overwrite;

			// Asks before replacing an existing file. Any answer other than Yes cancels the export
			// before anything is written.
			if(fileExists(selectedFile)){
				overwrite = confirmOverwrite();
				if(overwrite != OPTIONS_DIALOG_CONFIRM_RESULT){
					return;
				}
			}

			// Only the selected rows are written, in the order returned by getBulkOrders.
			orders = tableModel.getBulkOrders(orderTable.getSelectedRows());
			bulkOrderCsvWriter = new BulkOrderCsvFileWriter(selectedFile, Arrays.asList(orders));

			try {		
				bulkOrderCsvWriter.write();
			} catch (IOException e) {
				log.error("[chooseExportFile] " + e);
			}
			// The path is recorded even when write throws, because the IOException is only logged.
			exportFileChooserAbsolutePath = selectedFile.getAbsolutePath();			
		}
	}

	/** Adds orders to the table, unmarshalling the CSV */
	public void loadOrders(String accountName, String memo) {
		try {
			// The whole file is collected before any order is added. A failure while collecting
			// therefore adds no orders and only shows the exception message.
			List<BulkOrder> list = new BulkOrderCollector(accountName).collect();
			// Taken once, so every order from one load gets the same remark timestamp.
			String currentTime = BulkOrderRequirements.currentTime();

			for(BulkOrder order : list){
				order.setMemo(memo);
				order.setRemark(currentTime);
				tableModel.addOrder(order);
			}

		} catch (Exception e){
			DialogPane.showMessageDialog(BulkOrderWindow.this, e.getMessage());
		}
	}

	/**Retrieves all required Strings from the resource bundle */
	public void loadResources(){

		// Each string is loaded only while it is still null, so constructing more windows does not
		// read the bundle again.
		if(STATUS_LABEL == null) STATUS_LABEL = bundle.getString("OrderStatusFullName");
		if(REMOVE_BUTTON == null) REMOVE_BUTTON = bundle.getString("RemoveText");
		if(EDIT_BUTTON == null) EDIT_BUTTON = bundle.getString("EditButton");
		if(EXPORT_BUTTON == null) EXPORT_BUTTON = bundle.getString("ExportButtonText");
		if(LOAD_BUTTON == null) LOAD_BUTTON = bundle.getString("BulkOrdersLoadButton");
		if(PRINT_BUTTON == null) PRINT_BUTTON = bundle.getString("PrintButtonText");
		if(EXECUTE_BUTTON == null) EXECUTE_BUTTON = bundle.getString("Execute");
		if(BULK_FINISHED == null) BULK_FINISHED = bundle.getString("BulkFinnished");
		if(ORDERS_IN_EXCHANGE == null) ORDERS_IN_EXCHANGE = bundle.getString("OrdersInExchange");
		if(ORDERS_SENT == null) ORDERS_SENT = bundle.getString("BulkOrdersSent");
		if(ORDERS_PLACED == null) ORDERS_PLACED = bundle.getString("BulkOrdersPlaced");
		if(EXECUTION_MESSAGE == null) EXECUTION_MESSAGE = bundle.getString("BulkOrdersExecutionMessage");
		if(EXECUTION_MESSAGE_TITLE == null) EXECUTION_MESSAGE_TITLE = bundle.getString("BulkOrdersExecutionMessageTitle");
		if(REMOVE_MESSAGE == null) REMOVE_MESSAGE = bundle.getString("BulkOrdersRemoveMessage");
		if(REMOVE_MESSAGE_TITLE == null) REMOVE_MESSAGE_TITLE = bundle.getString("BulkOrdersRemoveMessageTitle");
		if(REMOVE_LABEL == null) REMOVE_LABEL = bundle.getString("BulkOrdersRemovedLabel");
		if(CSV_FILES == null) CSV_FILES = bundle.getString("CsvFiles");
		if(LOADED_MESSAGE == null) LOADED_MESSAGE = bundle.getString("BulkOrdersLoadedLabel");
		if(FILE_OVERWRITE_TITLE == null) FILE_OVERWRITE_TITLE = bundle.getString("FileExistsTitle");
		if(FILE_OVERWRITE_MESSAGE == null) FILE_OVERWRITE_MESSAGE = bundle.getString("StatusFileOverwrite");
	}

	/** Confirms execution of orders */
	public int confirmExecute(int selected, int valid){
		int remove = 0;
		// In each confirmation dialog, No is the default button, so pressing Enter or making no
		// explicit choice does not confirm.
		Object[] options = {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON};
		remove = DialogPane.showOptionDialog(this,
				MessageFormat.format(EXECUTION_MESSAGE, selected, valid),
				EXECUTION_MESSAGE_TITLE,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				DialogPane.NO_BUTTON);
		return remove;
	}

	/** Confirms removal of a selection of orders */
	public int confirmRemove(int selected){
		int remove = 0;
		Object[] options = {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON};
		remove = DialogPane.showOptionDialog(this,
				MessageFormat.format(REMOVE_MESSAGE, selected),
				REMOVE_MESSAGE_TITLE,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				DialogPane.NO_BUTTON);
		return remove;
	}

	public int confirmOverwrite(){
		int remove = 0;
		Object[] options = {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON};
		remove = DialogPane.showOptionDialog(this,
				FILE_OVERWRITE_MESSAGE,
				FILE_OVERWRITE_TITLE,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				DialogPane.NO_BUTTON);
		return remove;
	}
	@Override
	public void gridRowSelectionChanged(GridEvent evt) {		
	}
	@Override
	public void gridFocusCellChanged(GridEvent evt) {	
	}
	@Override
	public void gridActiveCellChanged(GridEvent evt) {	
	}
	@Override
	public void gridCellClicked(GridEvent evt) {	
	}
	/** Opens the editor when the user double clicks on the orderTable */
	@Override
	public void gridCellDoubleClicked(GridEvent evt) {
		// A double click goes through the same path as the Edit button. The editor is owned by the
		// grid's window ancestor.
		editSelectedOrders(com.peltalor.swingext.GuiUtils.getWindowAncestor((Component)evt.getSource()));
	}
	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		// Always false, so no tradable is reported as relevant to this window. Tradables reach the
		// table only through updateTradable and updateTradables.
		return false; // this isn't needed
	}	

	private void setButtonsEnabled(boolean bool, JButton... buttons){

		for(JButton button : buttons){
			// setEnabled is called only when the state actually changes, which avoids redundant
			// property-change events.
			if(button.isEnabled() != bool)
				button.setEnabled(bool);
		}
	}

	/** Checks whether the file exists */
	public boolean fileExists(File file){
		// A null file, such as when no file is chosen, counts as not existing, so no overwrite
		// prompt is shown.
		if(file == null)
			return false;
		if(file.exists())
			return true;
		return false;
	}

	/** Checks for a valid selection in the orderTable. */
	public boolean hasSelection(){

		if(orderTable.getSelectedRows() == null || orderTable.getSelectedRows().length == 0){
			return false;
		} else if (orderTable.getSelectedRows().length > tableModel.getRowCount()){
			return false;
		}
		return true;
	}

	@Override
	protected String getDefaultName() {
		return "BulkOrder";
	}
}
