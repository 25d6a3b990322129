/*
 * Shows a recap of orders as a JasperReports view in a modal window and keeps it current while
 * fills arrive. RecapUtil supplies the recap records and the per-contract fill totals. Order
 * "filledLots" changes and fill-list events funnel into notifyManager, which starts a background
 * fill only when none is pending; the finished print is handed to the viewer on the Swing event
 * thread. The last displayed print backs printing and the XML, HTML and CSV exports, while text
 * export and clipboard copy rebuild text from the current records through RecapWriter.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.Side;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.status.reports.RecapRecord;
import com.peltalor.tools.status.reports.RecapWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.log4j.Logger;

public class RecapPanel extends HelpEnabledWindowPane implements PropertyChangeListener, ListDataListener {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(RecapPanel.class);

	/**
	 * Fixed once at class load from the inherited IS_4K_DISPLAY flag and applied in the
	 * constructor.
	 */
	public static final Dimension WINDOW_SIZE =
			IS_4K_DISPLAY ? new Dimension(1350, 750)
						  : new Dimension(550, 400);

	/**
	 * Compiled report shared by every panel; loadReport fills it lazily from the classpath and
	 * keeps it for the life of the class.
	 */
	private static       JasperReport recapReport;
	/**
	 * Shared save dialog, built on the first export and reused, so later exports keep its folder,
	 * filter and file name.
	 */
	private static       JFileChooser fileChooser;
	private              ReportViewer viewer;
	/**
	 * Print most recently shown in the viewer, set on the event thread after each fill; print and
	 * the report-based exports return early while it is still null.
	 */
	private              JasperPrint  lastPrint;
	/**
	 * Set by notifyManager when a refresh thread starts and cleared by updateFrame just before it
	 * fills, so events during a fill can start another refresh.
	 */
	private              boolean      updatePending;
	/**
	 * Gates whether fill events trigger a refresh; turned on at the end of setOrders and off on
	 * close.
	 */
	private              boolean      listening = false;
	private              RecapUtil    recapUtil;

	/**
	 * Sets up the undocked window and its button row, then hands the orders to setOrders, which
	 * adds the viewer and starts the first refresh.
	 */
	protected RecapPanel(Order[] output) {
		applySize(WINDOW_SIZE);
		setIcon2(Branding.getIconImage());
		setDocked(false);
		setLayout(new BorderLayout());
		setName("Recap");
		setTitle(bundle.getString("RecapTitle"));
		add(createButtonPanel(), BorderLayout.SOUTH);
		setOrders(output);
	}

	/**
	 * Rebuilds state for a new set of orders: a fresh RecapUtil, a new empty viewer replacing any
	 * previous one, then a background refresh to fill it. listening is turned on only after that
	 * first refresh is requested.
	 */
	protected void setOrders(Order[] output) {
		recapUtil = new RecapUtil(this, output);
		if (viewer != null) {
			remove(viewer);
		}
		viewer = createViewer();
		add(viewer, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		notifyManager();
		listening = true;
		setVisible(true);
		setModal(true);
	}

	/**
	 * Makes sure the compiled report is loaded, logging any failure, then returns an empty viewer
	 * that updateFrame fills later; if the viewer cannot be built, null is returned and no refresh
	 * will fill it.
	 */
	private ReportViewer createViewer() {
		try {
			loadReport();
		} catch (Exception e) {
			logger.error("Error loading recap report.", e);
		}
		try {
			return new ReportViewer(null);
		} catch (JRException e) {
			logger.error("Error creating empty recap report", e);
			return null;
		}
	}

	/**
	 * On first use loads recap.jasper through RecapRecord's class loader and caches it in the
	 * static field, so later calls and panels skip the load. A failed load throws and leaves the
	 * cache empty, so the next call tries again.
	 */
	private synchronized JasperReport loadReport() throws JRException {
		if (recapReport == null) {
			recapReport = (JasperReport) JRLoader.loadObject(RecapRecord.class.getClassLoader().getResourceAsStream("com/peltalor/tools/status/reports/recap.jasper"));
		}
		return recapReport;
	}

	/**
	 * Runs on the thread started by notifyManager: it reads the records and fills the report off
	 * the event thread, then queues the display and the lastPrint update onto it. If the viewer is
	 * null the pending flag stays set, so notifyManager starts no further refreshes.
	 */
	private void updateFrame() {
		// Put the update code on another thread.  updatePending is used to make
		//	sure we have no more than one update request from this class to the event thread
		//  at a time.
		if (updatePending && viewer != null) {
			List records = recapUtil.getRecapRecords();
			// Cleared before the fill rather than after, so a change arriving while this fill runs
			// starts a new refresh instead of being lost.
			updatePending = false;
			try {
				// The report takes no parameters; each record in the list becomes one bean row of
				// the data source.
				final JasperPrint recapPrint = JasperFillManager.fillReport(loadReport(), new HashMap(), new JRBeanCollectionDataSource(records));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							viewer.displayPrint(recapPrint);
							// Assigned only after the viewer accepted the print, so print and
							// export use what is on screen.
							lastPrint = recapPrint;
						} catch (Exception e) {
							logger.error("Error updating recap view", e);
						}
					}
				});
			} catch (Exception e) {
				logger.error("Error updating recap report." + e);
			}
		}
	}

	/**
	 * Coalesces refresh requests: while one is pending further calls do nothing, and the pending
	 * fill reads whatever records are current when it runs.
	 */
	private void notifyManager() {
		if (!updatePending) {
			updatePending = true;
			Runnable updateTask = new Runnable() {
				public void run() {
					updateFrame();
				}
			};
			new Thread(updateTask, "Recap update task").start();
		}
	}

	/**
	 * Lays the four buttons out in one row; Close takes all spare width (weightx 1.0) and anchors
	 * east, keeping it at the right edge while the other three stay packed on the left.
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 4, 1);

		buttonPanel.add(new JButton(new PrintAction()), gbc);
		gbc.gridx++;
		gbc.weightx = 0;
		gbc.insets = new Insets(2, 1, 4, 1);
		buttonPanel.add(new JButton(new ExportAction()), gbc);
		gbc.gridx++;
		buttonPanel.add(new JButton(new CopyAction()), gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(2, 1, 4, 4);
		buttonPanel.add(new JButton(new CloseAction()), gbc);

		return buttonPanel;
	}

	/**
	 * Detaches this panel from every tracked order's filledLots property and empties the tracked
	 * list, then from each contract's buy and sell fill list models, so later changes no longer
	 * reach the callbacks below.
	 */
	private void removeListeners() {
		List orders = recapUtil.getTrackedOrders();
		Iterator iter = orders.iterator();
		while (iter.hasNext()) {
			Order order = (Order) iter.next();
			order.removePropertyChangeListener("filledLots", this);
		}
		orders.clear();
		Iterator iter2 = recapUtil.getFillsByContract().values().iterator();
		while (iter2.hasNext()) {
			RecapUtil.RecapFill fill = (RecapUtil.RecapFill) iter2.next();
			for (ListModel buyFill : fill.getBuyFills()) {
				buyFill.removeListDataListener(this);
			}
			for (ListModel sellFill : fill.getSellFills()) {
				sellFill.removeListDataListener(this);
			}
		}
	}

	/**
	 * Adds the change in filled lots to the buy or sell total of the order's contract, looked up
	 * by RecapUtil's contract key. Example: old 3 and new 5 give diff 2, so a buy order raises the
	 * contract's filled buy lots by 2; any side other than BUY goes to the sell total. Totals are
	 * kept even when not listening, but a refresh is requested only while listening.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("filledLots".equals(evt.getPropertyName())) {
			int oldLots = ((Integer) evt.getOldValue()).intValue();
			int newLots = ((Integer) evt.getNewValue()).intValue();
			if (oldLots != newLots) {
				int diff = newLots - oldLots;
				Order order = (Order) evt.getSource();
				RecapUtil.RecapFill recap = recapUtil.getFillsByContract().get(recapUtil.buildContractKey(new StringBuilder(), order.getTradable()));
				if (order.getSide() == Side.BUY) {
					recap.setFilledBuyLots(recap.getFilledBuyLots() + diff);
				} else {
					recap.setFilledSellLots(recap.getFilledSellLots() + diff);
				}
				if (listening) {
					notifyManager();
				}
			}
		}
	}

	/**
	 * A fill list change only requests a refresh; the new contents are read from RecapUtil when
	 * the fill runs.
	 */
	public void intervalAdded(ListDataEvent e) {
		if (listening) {
			notifyManager();
		}
	}

	public void intervalRemoved(ListDataEvent e) {
		if (listening) {
			notifyManager();
		}
	}

	public void contentsChanged(ListDataEvent e) {
		if (listening) {
			notifyManager();
		}
	}

	protected void init() {
	}

	/**
	 * After the inherited pack2 runs, listeners are detached as on close, though listening is left
	 * unchanged.
	 */
	@Override
	public void pack2() {
		super.pack2();
		removeListeners();
	}

	public String getHelpId() {
		return "Recap";
	}

	private final class PrintAction extends BasicAction {
		public PrintAction() {
			super(bundle.getString("PrintButtonText"),
				  bundle.getString("PrintButtonText"),
				  ImageLoader.loadImageFromBundle(bundle, "Print_image"));
		}

		/**
		 * Prints on its own thread with the print dialog shown, keeping the event thread free; the
		 * print is captured first so a refresh meanwhile cannot swap it. Before the first fill the
		 * click is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			if (lastPrint != null) {
				final JasperPrint printReport = lastPrint;
				new Thread(new Runnable() {
					public void run() {
						try {
							JasperPrintManager.printReport(printReport, true);
						} catch (JRException ex) {
							logger.error("Error while attempting to print recap report");
						}
					}
				}, "Recap Print").start();
			}
		}
	}

	private final class ExportAction extends BasicAction {
		public ExportAction() {
			super(bundle.getString("ExportButtonText"),
				  bundle.getString("ExportButtonText"),
				  ImageLoader.loadImageFromBundle(bundle, "Save_image"));
		}

		public void actionPerformed(ActionEvent e) {
			if (lastPrint == null) {
				return;
			}

			// Built on the first export: opens in the user's home folder, offers CSV, HTML, XML
			// and text filters, and proposes the default recap file name.
			if (fileChooser == null) {
				String s = System.getProperty("user.home");
				fileChooser = new RecapFileChooser(new File(s));
				fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(bundle.getString("CsvFiles") + " (*.csv)", ".csv"));
				fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(bundle.getString("HtmlFiles") + " (*.html)", ".html"));
				fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(bundle.getString("XmlFiles") + " (*.xml)", ".xml"));
				fileChooser.addChoosableFileFilter(new StatusExport.ExtensionFilter(bundle.getString("TextFiles") + " (*.txt)", ".txt"));
				fileChooser.setDialogTitle(bundle.getString("Export"));
				fileChooser.setSelectedFile(new File(bundle.getString("RecapDefaultExportFile")));
			}
			int retVal = fileChooser.showSaveDialog(RecapPanel.this);
			// The chooser's approveSelection appends the filter's extension only for its overwrite
			// check and leaves the selected file unchanged, so the same rule is applied again
			// here.
			if (retVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// Treats everything from the last dot onward as the extension, so "a.b.csv"
				// yields ".csv".
				int ind = file.getName().lastIndexOf('.');
				String ext = "";
				// If no extension is supplied by the user, use the extension of
				//  the selected file filter to determine the intended file type.
				if (ind > -1) {
					ext = file.getName().substring(ind);
				} else {
					javax.swing.filechooser.FileFilter uff = fileChooser.getFileFilter();
					if (uff instanceof StatusExport.ExtensionFilter) {
						ext = ((StatusExport.ExtensionFilter) uff).getExtension();
						file = new File(file.getAbsolutePath() + ext);
					}
				}
				// The final extension picks the writer, ignoring case: .xml, .html or .htm and
				// .csv export the displayed print; any other extension, or none under a filter
				// that adds none, falls back to text built from the current records. For example
				// "recap" saved with the CSV filter becomes "recap.csv" and goes to ExportToCsv.
				ExportToFile etf = null;
				if (ext.equalsIgnoreCase(".xml")) {
					etf = new ExportToXml(lastPrint, file);
				} else if (ext.equalsIgnoreCase(".html") || ext.equalsIgnoreCase(".htm")) {
					etf = new ExportToHtml(lastPrint, file);
				} else if (ext.equalsIgnoreCase(".csv")) {
					etf = new ExportToCsv(lastPrint, file);
				} else {
					etf = new ExportToText(file);
				}
				// The export runs on its own thread so file writing does not block the event
				// thread; failures are only logged.
				new Thread(etf, "Recap Export Thread").start();
			}
		}
	}

	private final class CopyAction extends BasicAction {
		public CopyAction() {
			super(bundle.getString("StatusCopyButtonText"),
				  bundle.getString("StatusCopyButtonText"),
				  ImageLoader.loadImageFromBundle(bundle, "Copy_image"));
		}

		public void actionPerformed(ActionEvent e) {
			copyToClipboard(lastPrint);
		}
	}

	/**
	 * Builds the same text as the text export from the current records, ignoring the given print,
	 * and puts it on the system clipboard with the selection as its own owner. If writing fails
	 * partway, whatever text was written is still copied.
	 */
	public void copyToClipboard(JasperPrint jp) {
		try {
			List records = recapUtil.getRecapRecords();
			RecapWriter writer = new RecapWriter(records);
			StringWriter sw = new StringWriter();
			try {
				writer.writeTo(sw);
			} catch (Exception e1) {
				logger.error("Error exporting recap to text format ", e1);
			}
			sw.flush();
			StringSelection ss = new StringSelection(sw.toString());
			Toolkit.getDefaultToolkit()
			       .getSystemClipboard()
			       .setContents(ss, ss);
		} catch (Exception ex) {
			logger.error("Error copying recap", ex);
		}
	}

	private final class CloseAction extends BasicAction {
		public CloseAction() {
			super(bundle.getString("StatusCloseButtonText"),
				  bundle.getString("StatusCloseButtonText"),
				  ImageLoader.loadImageFromBundle(bundle, "Cancel_image"));
		}

		/**
		 * listening is cleared before the listeners are detached, so events still arriving during
		 * teardown no longer start refreshes.
		 */
		public void actionPerformed(ActionEvent e) {
			listening = false;
			removeListeners();
			tryClose(false);
		}
	}

	private static final class RecapFileChooser extends JFileChooser {
		public RecapFileChooser(File file) {
			super(file);
		}

		/**
		 * Appends the current filter's extension to a name with no dot and asks for confirmation
		 * if that file exists; the adjusted file serves only this check.
		 */
		public void approveSelection() {
			File file = getSelectedFile();
			if (file != null) {
				int ind = file.getName().indexOf('.');
				if (ind < 0) {
					javax.swing.filechooser.FileFilter uff = getFileFilter();
					if (uff instanceof StatusExport.ExtensionFilter) {
						StatusExport.ExtensionFilter nff = (StatusExport.ExtensionFilter) uff;
						file = new File(file.getAbsolutePath() + nff.getExtension());
					}
				}
				if (file.exists()) {
					int response = DialogPane.showConfirmDialog(this,
															   bundle.getString("StatusFileOverwrite"),
															   bundle.getString("FileExistsTitle"),
															   JOptionPane.YES_NO_OPTION);
					// Only an explicit Yes approves the save. Any other answer keeps the dialog open.
					if (response != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}
			super.approveSelection();
		}
	}

	/**
	 * Holds the print and target file that run writes; the one-argument constructor leaves the
	 * print null for exporters that build output from the records instead.
	 */
	private abstract static class ExportToFile implements Runnable {
		protected JasperPrint report;
		protected File        file;

		protected ExportToFile(File file) {
			this(null, file);
		}

		protected ExportToFile(JasperPrint report, File file) {
			this.report = report;
			this.file = file;
		}

		public abstract void run();
	}

	/**
	 * Inner rather than static because it needs the panel's recapUtil; it writes the current
	 * records, so the file can differ from the print on screen if fills arrived since.
	 */
	private final class ExportToText extends ExportToFile {
		public ExportToText(File file) {
			super(file);
		}

		public void run() {
			List records = recapUtil.getRecapRecords();
			RecapWriter writer = new RecapWriter(records);
			try {
				writer.writeToFile(file);
			} catch (Exception e) {
				logger.error("Error exporting recap to text file " + file, e);
			}
		}
	}

	private static final class ExportToXml extends ExportToFile {
		public ExportToXml(JasperPrint report, File file) {
			super(report, file);
		}

		/**
		 * The false flag tells JasperReports not to embed images in the XML file.
		 */
		public void run() {
			try {
				JasperExportManager.exportReportToXmlFile(report, file.getAbsolutePath(), false);
			} catch (Exception e) {
				logger.error("Error exporting recap to xml.", e);
			}
		}
	}

	private static final class ExportToHtml extends ExportToFile {
		public ExportToHtml(JasperPrint report, File file) {
			super(report, file);
		}

		public void run() {
			try {
				JasperExportManager.exportReportToHtmlFile(report, file.getAbsolutePath());
			} catch (Exception e) {
				logger.error("Error exporting recap to html.", e);
			}
		}
	}

	private static final class ExportToCsv extends ExportToFile {
		public ExportToCsv(JasperPrint report, File file) {
			super(report, file);
		}

		/**
		 * Sets the print and the absolute output path as exporter parameters before exportReport
		 * writes the CSV file.
		 */
		public void run() {
			try {
				JRCsvExporter exporter = new JRCsvExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, report);
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, file.getAbsolutePath());
				exporter.exportReport();
			} catch (Exception e) {
				logger.error("Error exporting recap to csv.", e);
			}
		}
	}

}
