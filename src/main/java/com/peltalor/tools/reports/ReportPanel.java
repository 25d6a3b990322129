/*
 * Swing panel that shows the session's orders for one trade date as a text report, and can print
 * it or save it as text or CSV. The date combo is filled from the distinct creation days of the
 * orders held by the session's data source, and selecting a date fires a FILTER action that
 * rebuilds the shown text. buildReport filters the orders to the selected day, sorts them by order
 * id and passes them to a serializer chosen by the format's extension. A session property listener
 * reloads the dates when a report download completes, and dispose removes that listener. The save
 * chooser is static, so it is built once and then shared by every panel.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.japi.JRefDataManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.DelegatingListModel;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import org.apache.log4j.Logger;

public class ReportPanel extends JPanel implements TabComponentHolder, TabbableComponent.TabEventListener, HelpAware, ActionListener
{
    private static final Logger LOGGER = Logger.getLogger(ReportPanel.class);

    private static final ResourceBundle bundle = ResourceBundle
        .getBundle("com.peltalor.generalgui.ui.ui_resources"); 

    /**
     * Maps the action commands set on the combo and the buttons to handlers; an unrecognised
     * command becomes UNKNOWN instead of throwing.
     */
    private enum ReportPanelAction 
    {
        UNKNOWN,
        FILTER,
        SAVE,
        PRINT;
        public static ReportPanelAction get(String s)
        {
            try { return valueOf(s); } catch (IllegalArgumentException e) { return UNKNOWN; }
        }
    }

    /**
     * Save formats offered in the file chooser; the extension also serves as the key that
     * ReportSerializerFactory uses to pick a serializer.
     */
    private enum ReportOutputFormat 
    {
        TEXT("Text Files (*.txt)", "txt"),
        CSV("Csv Files (*.csv)", "csv");
        private final String caption;
        private final String extension;

        ReportOutputFormat(String caption, String extension) {
            this.caption = caption;
            this.extension = extension;
        }

        String getCaption() {
            return caption;
        }

        String getExtension() {
            return extension;
        }

        /**
         * Matches the extension case-insensitively and falls back to TEXT, so "CSV" gives CSV and
         * "pdf" gives TEXT.
         */
        static ReportOutputFormat get(String extension) {
            ReportOutputFormat[] values = values();
            for (ReportOutputFormat value : values) {
                if (extension.toLowerCase().equals(value.getExtension())) {
                    return value;
                }
            }
            return TEXT;
        }
    }

    /**
     * Picks a serializer by extension, ignoring case: "txt" yields TradeReport, "csv" yields
     * CsvReportSerializer, and any other value throws IllegalArgumentException. Each call creates
     * a new serializer, so one report's buffer never carries into the next.
     */
    private static class ReportSerializerFactory {
        static ReportSerializer getSerializer(String format) {
            switch (format.toUpperCase()) {
                case "TXT":
                    return new TradeReport();
                case "CSV":
                    return new CsvReportSerializer();
                default:
                    throw new IllegalArgumentException(
                            "Report serializing error. Serializing format " + format
                                    + " is not supported.");
            }
        }
    }

    private JButton printButton, exportButton;
    private JComboBox reportTypeCombo;
    private JTextArea reportArea;
    private static FileDialog fileDlg;
    /**
     * Static and created lazily in saveReport, so the filters and the last directory persist
     * across saves and across panels.
     */
    private static JFileChooser fileChooser;

    /**
     * Registered with the session in the constructor and removed in dispose.
     */
    private ReportDownloadListener downloadListener = new ReportDownloadListener();
    private static final String REPORTS_DOWNLOAD_COMPLETE_PROPERTY = "reportsDownloadComplete";

    // display settings
    private static final Font monospacedFont = new Font("Monospaced", Font.PLAIN, DisplayScaling.is4KDisplay() ? 25 : 14);

    /**
     * Builds the toolbar and the report area, registers for download completion, and then renders
     * the report for the first date, if there is one.
     */
    public ReportPanel()
    {
        setLayout(new BorderLayout());
        setName("Reports");

        JPanel toolbarPanel = new JPanel(new BorderLayout());
        // toolbar1 etc. allows to adjust vertical placement of top buttons
        JPanel toolbar1 = new JPanel(new GridBagLayout());
        JPanel toolbar2 = new JPanel(new GridBagLayout());

        // combo needs to be initialised before buttons
        reportTypeCombo = new JComboBox(new DelegatingListModel(buildTypeModel()));
        // Selection changes carry the FILTER command, which actionPerformed turns into a text
        // refresh.
        reportTypeCombo.setActionCommand(ReportPanelAction.FILTER.name());
        // Selects the first date, or nothing when there are no orders. The listener is added only
        // afterwards, so this selection triggers no refresh; refreshReportText at the end of the
        // constructor renders the first report instead.
        reportTypeCombo.setSelectedIndex((reportTypeCombo.getItemCount() > 0) ? 0 : -1);

        reportTypeCombo.addActionListener(this);

        toolbarPanel.add(toolbar1, BorderLayout.WEST);
        toolbarPanel.add(toolbar2, BorderLayout.EAST);

        // A single constraints object is reused; each toolbar item goes one column further right
        // as gridx is incremented.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0;
        constraints.gridy = 0;

        toolbar1.add(new JLabel(bundle.getString("ReportTypeLabel"), JLabel.TRAILING), constraints);
        ++constraints.gridx;
        toolbar1.add(reportTypeCombo, constraints);

        printButton = new JButton(bundle.getString("PrintButtonText"), ImageLoader.loadImageFromBundle(bundle, "Print_image"));
        printButton.setActionCommand(ReportPanelAction.PRINT.name());
        printButton.setMargin(new Insets(1, 1, 1, 1));
        printButton.addActionListener(this);
        ++constraints.gridx;
        toolbar1.add(printButton, constraints);

        exportButton = new JButton(bundle.getString("ExportButtonText"), ImageLoader.loadImageFromBundle(bundle, "Save_image"));
        exportButton.setActionCommand(ReportPanelAction.SAVE.name());
        exportButton.setMargin(new Insets(1, 1, 1, 1));
        exportButton.addActionListener(this);
        ++constraints.gridx;
        toolbar1.add(exportButton, constraints);

        // With no dates, print and export start disabled. reloadTypes enables them once dates
        // are available.
        if (reportTypeCombo.getItemCount() <= 0)
        {
            exportButton.setEnabled(false);
            printButton.setEnabled(false);
        }

        constraints.gridx = 0;

        toolbar2.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
        constraints.fill = GridBagConstraints.BOTH;

        reportArea = new JTextArea()
        {
            // ignore any font other than the monospaced report font
            @Override
            public void setFont(Font f)
            {
                if (f.equals(monospacedFont)) { super.setFont(monospacedFont); }
            }
        };

        // Must be exactly monospacedFont, because the overridden setFont drops any other font.
        reportArea.setFont(monospacedFont);
        ((DefaultCaret)reportArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        // display contents in a scrollpane
        JScrollPane scrollPane = new JScrollPane(reportArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(toolbarPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // The session holds this listener, and through it this panel, until dispose removes it.
        SessionContext.getSessionContext().getSession().addPropertyListener(REPORTS_DOWNLOAD_COMPLETE_PROPERTY, downloadListener);
        
        refreshReportText();
    }

    /**
     * Collects the orders whose creation day equals the selected TradeDateKey, comparing formatted
     * day strings, then sorts them by order id. Returns an empty list when nothing is selected or
     * when the data source is not a JRefDataManager.
     */
    private List<StasOrderInfo> getFilteredOrders()
    {
        List<StasOrderInfo> filteredOrders = new ArrayList<StasOrderInfo>();
        if (reportTypeCombo.getSelectedItem() != null)
        {
            TradeDateKey tradeDate = (TradeDateKey)reportTypeCombo.getSelectedItem();

            ExchangeList exch = SessionContext.getSessionContext().getSession().getDataSource();
            if (exch instanceof JRefDataManager)
            {
                JRefDataManager relevantPeriods = (JRefDataManager)exch;
                for (StasOrderInfo orderInfo : relevantPeriods.getOrderInfos()) {
                    final TradeDateKey tradeDateKey = new TradeDateKey(orderInfo.getCreateDate());
                    if (tradeDate.equals(tradeDateKey)) {
                        filteredOrders.add(orderInfo);
                    }
                }
            }            
        }


        // Numeric ids sort numerically, so "9" comes before "10". If either id does not parse as a
        // long, both are compared as strings, where "10" precedes "9".
        Collections.sort(filteredOrders, new Comparator<StasOrderInfo>(){
            @Override
            public int compare(StasOrderInfo oi1, StasOrderInfo oi2) {
                String o1 = oi1.getOrderId();
                String o2 = oi2.getOrderId();
                try {
                    Long ol1 = Long.valueOf(Long.parseLong(o1));
                    Long ol2 = Long.valueOf(Long.parseLong(o2));
                    return ol1.compareTo(ol2);
                }
                catch (NumberFormatException nfe) {
                    return o1.compareTo(o2);
                }
            }
        });
        return filteredOrders;

    }

    /**
     * Returns an empty string when no date is selected; otherwise it returns the filtered, sorted
     * orders serialized in the given format.
     */
    private String buildReport(ReportOutputFormat format)
    {
        String content = "";
        if (reportTypeCombo.getSelectedItem() != null)
        {
            TradeDateKey tradeDate = (TradeDateKey)reportTypeCombo.getSelectedItem();

            content = serializeReport(format, getFilteredOrders());
        }
        return content;
    }
    
    private void refreshReportText() {
        reportArea.setText(buildReport(ReportOutputFormat.TEXT));
    }

    /**
     * The format's extension selects the serializer, and both TEXT and CSV extensions have a
     * factory case.
     */
    private String serializeReport(ReportOutputFormat format, List<StasOrderInfo> rows) {
        final ReportSerializer reportSerializer = ReportSerializerFactory
                .getSerializer(format.getExtension());
        reportSerializer.serialize(rows);
        return reportSerializer.getContent();
    }

    // internal methods
    private ListModel buildTypeModel() 
    {
        // Gathers each distinct creation day once, because contains relies on TradeDateKey.equals,
        // which compares formatted day strings. The days are then sorted by compareTo, which uses
        // the full Date of the first order seen for each day.
        DefaultListModel model = new DefaultListModel();
        ExchangeList exch = SessionContext.getSessionContext().getSession().getDataSource();
        if (exch instanceof JRefDataManager)
        {
            JRefDataManager relevantPeriods = (JRefDataManager)exch;
            java.util.List<TradeDateKey> dates = new ArrayList<TradeDateKey>();
            for (StasOrderInfo orderInfo : relevantPeriods.getOrderInfos()) 
            {
                TradeDateKey tradeDateKey = new TradeDateKey(orderInfo.getCreateDate());
                if (!dates.contains(tradeDateKey)) {dates.add(tradeDateKey);}
            }

            Collections.sort(dates);

            for (TradeDateKey date : dates)
            {
                model.addElement(date);
            }
        }            
        return model;
    }

    /**
     * reloadTypes runs directly on whichever thread delivers the property change.
     */
    private class ReportDownloadListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) 
        {
            reloadTypes();
        }
    }

    /**
     * Replaces the combo model after a download, then resets the selection, whose action event
     * refreshes the report text, and the buttons.
     */
    private void reloadTypes()
    {
        if (reportTypeCombo == null)
        {
            reportTypeCombo = new JComboBox(new DelegatingListModel(buildTypeModel()));
        }
        else
        {
            // Replacing only the model keeps the combo's action listener and its FILTER command.
            reportTypeCombo.setModel(new DelegatingListModel(buildTypeModel()));
        }
        reportTypeCombo.setSelectedIndex((reportTypeCombo.getItemCount() > 0) ? 0 : -1);
        exportButton.setEnabled(reportTypeCombo.getItemCount() > 0);
        printButton.setEnabled(reportTypeCombo.getItemCount() > 0);
        reportTypeCombo.revalidate();
    }

    // action listener methods
    @Override
    public void actionPerformed(final ActionEvent evt)
    {
        // FILTER refreshes the text, SAVE opens the save dialog and PRINT sends the text report to
        // a printer; anything else is only logged.
        switch (ReportPanelAction.get(evt.getActionCommand()))
        {
            case FILTER:
            {
                refreshReportText();
                break;
            }
            case SAVE:
            {
                saveReport();
                break;
            }
            case PRINT:
            {
                // ReportPrinter prints from its constructor, so creating it is the whole print
                // step. It receives the window that encloses the button.
                Component parent = GuiUtils.getWindowAncestor((Component)evt.getSource());
                // Printing always uses the text format, whatever format was last saved.
                ReportPrinter printer = new ReportPrinter(parent, buildReport(ReportOutputFormat.TEXT));
                break;
            }

            default:
            {
                LOGGER.error("Command not recognised: " + ReportPanelAction.get(evt.getActionCommand()));
            }
        }               
    }

    @Override
    public String getHelpId() { return "Reports"; }

    /**
     * Asks for a file name, writes the report in the format of the selected filter, and on success
     * stores that filter's extension in the display settings. That setting is read only when the
     * static chooser is first built.
     */
    void saveReport() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(bundle.getString("ReportFileName"));

            fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
            // Without the accept-all filter, only the FileNameExtensionFilter instances added
            // below can be selected, which the casts to FileNameExtensionFilter further down rely
            // on.
            fileChooser.setAcceptAllFileFilterUsed(false);

            // add our formats to the list
            for (ReportOutputFormat format : ReportOutputFormat.values()) {
                final FileNameExtensionFilter fileFilter =
                        new FileNameExtensionFilter(format.getCaption(), format.getExtension());
                fileChooser.addChoosableFileFilter(fileFilter);
                if (format.getExtension().equals(GUISettings.getDisplaySettings().getReportSaveExtension()))
                {
                    fileChooser.setFileFilter(fileFilter);
                }
            }
        }

        Window w = SwingUtilities.windowForComponent(this);
        if (fileChooser.showSaveDialog(w) == JFileChooser.APPROVE_OPTION) {
            String name = fileChooser.getSelectedFile().getAbsolutePath();
            // The selected filter's first extension, for example "csv", decides both the report
            // format and the file suffix.
            String extension =
                    ((FileNameExtensionFilter) fileChooser.getFileFilter()).getExtensions()[0];
            // The content is built before the overwrite check, so declining to overwrite discards
            // it.
            String contents = buildReport(ReportOutputFormat.get(extension));
            // The suffix is always appended, so entering "daily" with the CSV filter targets
            // daily.csv.
            File file = new File(name + "." + extension);
            if (file.exists()) {
                int confirm = JOptionPane.showConfirmDialog(w,
                        "Overwrite the existing file " + file.getName() + "?", "Warning",
                        JOptionPane.YES_NO_OPTION);
                // Only an explicit yes overwrites the file; closing the dialog cancels.
                if (confirm != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            OutputStream saveStream = null;
            try {
                saveStream =
                        new FileOutputStream(new File(name + "." + extension));
                // getBytes encodes the text with the platform default charset.
                saveStream.write(contents.getBytes());
            } catch (Exception e) {
                LOGGER.error("could not save report", e);
                JOptionPane.showMessageDialog(w, "Could not save report " + file.getName(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                // Returning here skips storing the extension, so a failed write leaves the saved
                // default unchanged.
                return;
            } finally {
                // The stream is closed whether the write succeeded or failed; an error on close is
                // only logged.
                if (saveStream != null) {
                    try {
                        saveStream.close();
                    } catch (Exception ex) {
                        LOGGER.error("could not save report");
                    }
                }
            }
            GUISettings.getDisplaySettings().setReportSaveExtension(((FileNameExtensionFilter) fileChooser.getFileFilter()).getExtensions()[0]);
        }
    }

    /**
     * The panel serves as its own tab content and its own tab event listener; actions, state save
     * and load, and activation are ignored.
     */
    @Override
    public JComponent getContentComponent() { return this; }
    @Override
    public void setActions(Action[] actions) { }
    @Override
    public TabbableComponent.TabEventListener getTabEventListener() { return this; }

    @Override
    public void saveState(Preferences node) throws BackingStoreException { }    
    @Override
    public void loadState(Preferences node) throws BackingStoreException {  }

    @Override
    public void componentActivated(JComponent comp, boolean activated) { }

    /**
     * Undoes the listener registration made in the constructor.
     */
    @Override
    public void dispose()
    {
        SessionContext.getSessionContext().getSession().removePropertyListener(REPORTS_DOWNLOAD_COMPLETE_PROPERTY, downloadListener);
    }

    /**
     * Extension of JFileChooser class (for finding approveSelection)
     */
    protected class MyFileChooser extends JFileChooser 
    {
        @Override
        public void approveSelection()    
        {
            File selFile = getSelectedFile();
            // A name without a dot gets .txt appended for the existence check only;
            // super.approveSelection still uses the selection as the user entered it.
            if ((selFile != null) && (selFile.getName().indexOf(".") == -1)) {
                selFile = new File(getSelectedFile().getPath() + ".txt");
            }
            if ((selFile != null) && selFile.exists())
            {
                JPanel p = new JPanel();
                p.add(new JLabel(bundle.getString("StatusFileOverwrite")));

                int n = DialogPane.showConfirmDialog(ReportPanel.this, p, bundle.getString("FileExistsTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE);

                // Only Yes approves the selection; choosing No or closing the prompt returns and
                // leaves the chooser open.
                if (n != JOptionPane.YES_OPTION) { return; }
            }

            super.approveSelection();
        }
    }

    /**
     * 
     * File filter for use in a JFileChooser
     * an extension filter needs :
     * (1) an extension eg txt
     * (2) a description eg text
     * (3.1) over ride accept for comparisons
     * (3.2) over ride getDescription for description
     * 
     */
    protected class ExtensionFilter extends FileFilter 
    {
        protected String desc;
        protected String extension;

        public ExtensionFilter(String desc, String extension) 
        { 
            this.desc = desc;
            this.extension = extension;
        }

        @Override
        public boolean accept(File f) 
        { 
            // Directories are accepted so that the user can navigate into them.
            if (f.isDirectory())
                return true;

            String filename = f.getName();

            int filenameLength = filename.length();
            // Requires a dot directly before the extension and matches case-sensitively. With
            // "txt", "a.txt" passes, while "atxt" and "a.TXT" do not.
            if (filename.endsWith(extension) && (filename
                .charAt(filenameLength - extension.length()) == '.'))
                return true;
            else
                return false;
        }

        @Override
        public String getDescription() 
        { return desc; }
    }
}
