/*
 * Builds a non-modal dialog where the user enters contact details and a problem description, ticks
 * log date folders and picks a save folder for an error report. getInstance creates one shared
 * window, builds its layout and copies any details already in the report into the fields.
 * updateSendButton enables sending once at least one date box is ticked and the description holds
 * non-whitespace text; the checkboxes and the description's document listener both call it.
 * Pressing send copies the fields into the shared ErrorReport, exports settings through the frame,
 * disables the controls and sets the sending flag, and a later showResult call clears the flag and
 * restores the controls.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.logging.LogManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Window to allow the user to enter details for an error report and to create the report
 */
class ErrorReportWindow extends BaseDialog implements MouseListener, DocumentListener
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(ErrorReportWindow.class);

	/** Resource bundle for i18n messages */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Icon OK_ICON = ImageLoader.getOkIcon();

	private static final Icon CANCEL_ICON = ImageLoader.loadImageFromBundle(bundle, "Cancel_image");

	/**
	 * Fixed window size chosen once at class load: 1100 by 800 when the display is reported as 4K,
	 * otherwise 750 by 450.
	 */
	public static final Dimension WINDOW_SIZE = DisplayScaling.is4KDisplay() ? new Dimension(1100, 800)
			: new Dimension(750, 450);

	/**
	 * Lazily created shared window; once it is set, every getInstance call returns it.
	 */
	private static ErrorReportWindow instance;

	/**
	 * Shared with the caller: loadFields reads its contact details, submit writes the entered
	 * values back, and showResult reads archiveName and email from it.
	 */
	private ErrorReport report;

	private JTextField nameField;

	private JTextField phoneField;

	private JTextField taxIdField;

	private JTextField companyField;

	private JButton sendButton;

	private JButton closeButton;

	private JTextArea descriptionArea;

	private JLabel statusLabel;

	private JButton browseButton;

	/**
	 * One box per date-named log folder, newest first; each box's text is the folder name, which
	 * getSelectedFolders resolves again under the log folder.
	 */
	private JCheckBox[] dateBoxes;

	/**
	 * This class only ever sets this label to empty text, in resetForm and showResult.
	 */
	private JLabel progressLabel = new JLabel("", JLabel.CENTER);

	private JPanel statusPanel;

	private JTextField folderField;

	private AppFrame appFrame;

	/**
	 * True from submit until showResult; it selects the wait cursor and stops resetForm from
	 * clearing the form during a save.
	 */
	private boolean sending;

	private ErrorReportWindow(ErrorReport report, AppFrame parent)
	{
		// Order matters: buildLayout creates the text fields that loadFields fills, and loadFields
		// leaves the window hidden so the caller decides when to show it.
		super(parent);
		this.appFrame = parent;
		this.setModal(false);
		setTitle(bundle.getString("ErrorReport"));
		this.report = report;
		buildLayout();
		loadFields();
		this.addMouseListener(this);
		setSize(WINDOW_SIZE);
		setLocationRelativeTo(parent);

	}

	/**
	 * Return the instance of the error report window
	 * @param report Default error report details
	 * @param parent Parent frame
	 * @return The error report window
	 */
	public static ErrorReportWindow getInstance(ErrorReport report, AppFrame parent)
	{
		// Only the first call's report and parent are used; later calls get the existing window
		// and their arguments are ignored.
		if (instance == null)
			instance = new ErrorReportWindow(report, parent);
		return instance;
	}

	/**
	 * Return List of selected folders (ie date folders)
	 * @return List of selected folders (which contain files to be sent)
	 */
	List<File> getSelectedFolders()
	{
		List<File> files = new ArrayList<File>();
		// The log folder is looked up at call time, not taken from the scan that built the date
		// boxes.
		File logs = new File(LogManager.getInstance().getLogFolder());

		for (int i = 0; i < dateBoxes.length; i++)
		{
			if (dateBoxes[i].isSelected())
			{
				files.add(new File(logs, dateBoxes[i].getText()));
			}
		}
		return files;
	}

	/**
	 * Return the folder the report should be saved to
	 * @return The folder name
	 */
	public String getSaveFolder()
	{
		// Read-only field text, set by createFolderRow and changed only through the browse
		// chooser.
		return folderField.getText();
	}

	/**
	 * Create status label (displays messages to the user after send button pressed)
	 */
	public void createStatusLabel()
	{
		// createStatusPanel calls this before adding the label to a panel; a label created after
		// that point would not be on screen.
		statusLabel = new JLabel(bundle.getString("ErrorReportSaveMessage"));
	}

	/*
	 * Restore default text
	 */
	public void resetForm()
	{
		// Nothing is reset while a save is running; name, company and phone are always kept, and
		// only the description, progress text, tax id field and status message are cleared.
		if (!sending)
		{
			descriptionArea.setText("");
			progressLabel.setText("");
			taxIdField.setText("");
			statusLabel.setText(bundle.getString("ErrorReportSaveMessage"));
		}
	}

	/**
	 * Build the window layout
	 */
	public void buildLayout()
	{
		// Rows: user details with dates and the description share the height; the save folder
		// row below them takes its own height.
		JPanel contents = new JPanel(new BorderLayout(0, 7));
		// Two equal-height rows: user details beside dates, then the description.
		JPanel rows = new JPanel(new GridLayout(2, 1, 0, 7));

		// User details and the date list share the top row by weights 70 and 30.
		JPanel topPanel = new JPanel(new ProportionalLayout(new int[]
		{ 70, 30 }, 5, 0));
		topPanel.add(createUserDetailsPanel());
		topPanel.add(createDatePanel());

		JPanel technicalPanel = new JPanel(new BorderLayout());
		technicalPanel.add(createDescriptionPanel(), BorderLayout.CENTER);

		rows.add(topPanel);
		rows.add(technicalPanel);
		contents.add(rows, BorderLayout.CENTER);
		contents.add(createFolderRow(), BorderLayout.SOUTH);

		JPanel buttonPanel = createButtonPanel();
		statusPanel = createStatusPanel();

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(buttonPanel, BorderLayout.NORTH);
		southPanel.add(statusPanel, BorderLayout.SOUTH);
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(contents, BorderLayout.CENTER);
		cp.add(southPanel, BorderLayout.SOUTH);
	}

	private Component createFolderRow()
	{
		JPanel panel = new JPanel(new ProportionalLayout(new int[]
		{ 25, 70, 5 }, 5, 3));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		panel.add(new JLabel(bundle.getString("ErrorReportSaveLocation")));
		File dir = null;
		// The first value used is a non-blank localCopyLocation from the report, then the
		// application directory, then the user.home system property.
		String originalLocation = report.localCopyLocation;
		String location;
		if (originalLocation != null && originalLocation.trim().length() > 0)
			location = originalLocation;
		else
		{
			dir = Config.getApplicationDirectory();
			if (dir != null)
				location = dir.getAbsolutePath();
			else
				location = System.getProperty("user.home");
		}
		folderField = new JTextField(location);
		folderField.setEditable(false);
		panel.add(folderField);

		browseButton = new JButton("...");
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The chooser opens at the folder currently shown; cancelling leaves the field
				// unchanged.
				JFileChooser chooser = new JFileChooser(folderField.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int option = chooser.showOpenDialog(ErrorReportWindow.this);
				if (option == JFileChooser.APPROVE_OPTION)
				{
					File selectedFile = chooser.getSelectedFile();
					folderField.setText(selectedFile.getAbsolutePath());
				}
			}
		});
		panel.add(browseButton);

		return panel;
	}

	/**
	 * Copy the entered details into the report and start saving it
	 */
	private void submit()
	{
		report.description = descriptionArea.getText();
		report.companyName = companyField.getText();
		report.phoneNumber = phoneField.getText();
		report.username = nameField.getText();
		// The tax id field maps to callNumber, the same pairing loadFields uses when filling the
		// form.
		report.callNumber = taxIdField.getText();

		// Settings are exported before the window enters the sending state.
		appFrame.exportSettingsFile();

		statusLabel.setText(bundle.getString("ErrorReportSavingMessage"));
		// Close is disabled too, so the window cannot be dismissed from its own button until
		// showResult re-enables the controls.
		setControlsEnabled(false);
		sending = true;
		updateCursor();
	}

	/**
	 * @param enabled Flag indicating if the controls should be enabled
	 */
	public void setControlsEnabled(boolean enabled)
	{
		sendButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		nameField.setEnabled(enabled);
		companyField.setEnabled(enabled);
		phoneField.setEnabled(enabled);
		taxIdField.setEnabled(enabled);
		descriptionArea.setEnabled(enabled);
		browseButton.setEnabled(enabled);
		for (JCheckBox dateBox : dateBoxes)
		{
			// Null entries are skipped.
			if (dateBox != null)
				dateBox.setEnabled(enabled);
		}
	}

	/**
	 * Enable the send button when a date is selected and a description has been entered
	 */
	public void updateSendButton()
	{
		// True as soon as any one box is ticked.
		boolean datesSelected = false;
		for (JCheckBox dateBox : dateBoxes)
		{
			if (dateBox != null && dateBox.isSelected())
				datesSelected = true;
		}
		// For example, a ticked date with a description of only spaces leaves send disabled.
		sendButton.setEnabled(datesSelected && hasDescription());
	}

	/**
	 * Show the outcome of saving the report and re-enable the controls
	 * @param success Flag indicating if the report was saved
	 * @param errorMessage The error shown on failure
	 */
	public void showResult(boolean success, String errorMessage)
	{
		// The flag is cleared before updateCursor so the default cursor comes back.
		sending = false;
		updateCursor();
		// Send is re-enabled here directly, without rechecking dates or description.
		setControlsEnabled(true);
		progressLabel.setText("");
		if (success)
		{
			// When the report has no non-blank email, the bundle's administrator text takes its
			// place.
			String email = report.email;
			if (email == null || email.trim().length() == 0)
				email = bundle.getString("ErrorReportEmailAdministrator");

			String msg = bundle.getString("ErrorReportSendSuccess");
			// The message pattern receives the archive name as argument 0 and the email as
			// argument 1.
			msg = MessageFormat.format(msg, report.archiveName, email);
			statusLabel.setText(msg);
		}
		else
		{

			String msg = bundle.getString("ErrorReportFailedMessage");
			msg = MessageFormat.format(msg, errorMessage);
			// HTML markup shows the failure message in red inside the label.
			statusLabel.setText("<html> <font color='red'>" + msg + "</html>");
		}
	}

	private void updateCursor()
	{
		setCursor(sending ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor
				.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Hide the window
	 */
	private void dismiss()
	{
		setVisible(false);
	}

	private void loadFields()
	{
		// Null details leave their field empty.
		if (report.companyName != null)
		{
			companyField.setText(report.companyName);
		}
		if (report.phoneNumber != null)
		{
			phoneField.setText(report.phoneNumber);
		}
		if (report.username != null)
		{
			nameField.setText(report.username);
		}
		if (report.callNumber != null)
		{
			taxIdField.setText(report.callNumber);
		}

		setVisible(false);
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.add(progressLabel, BorderLayout.WEST);
		panel.add(messagePanel, BorderLayout.CENTER);

		JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(innerPanel, BorderLayout.EAST);

		sendButton = new JButton(bundle.getString("ErrorReportSend"));
		// Starts disabled; updateSendButton or the description listener turns it on.
		sendButton.setEnabled(false);

		sendButton.setIcon(OK_ICON);

		innerPanel.add(sendButton);
		sendButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				submit();
			}
		});

		closeButton = new JButton(bundle.getString("ErrorReportClose"));

		closeButton.setIcon(CANCEL_ICON);

		innerPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dismiss();
			}
		});

		return panel;
	}

	/**
	 * Create panel holding the description text area
	 */
	private JPanel createDescriptionPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3)), bundle
				.getString("ErrorReportDescription")));
		descriptionArea = new JTextArea(4, 50);
		// Every edit of the description triggers one of the DocumentListener methods below, which
		// keep the send button in step.
		descriptionArea.getDocument().addDocumentListener(this);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setLineWrap(true);
		panel.add(new JScrollPane(descriptionArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		return panel;
	}

	/*
	 * Create panel to hold status message label
	 */
	private JPanel createStatusPanel()
	{
		createStatusLabel();
		statusLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				try
				{
					// Releasing the mouse on the status message opens the report location with the
					// desktop handler; nothing happens when the location is null, and failures are
					// only logged.
					if (report.localCopyLocation != null)
					{
						Desktop.getDesktop().open(new File(report.localCopyLocation));
					}
				}
				catch (Exception e1)
				{
					logger.error(e1.getMessage(), e1);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// These cursor changes apply to the whole dialog, not just the label.
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(new Cursor(Cursor.MOVE_CURSOR));
			}
		});
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(statusLabel);
		return labelPanel;
	}

	/**
	 * Create panel holding available log file dates
	 */
	private JPanel createDatePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JPanel datePanel = new JPanel(new GridLayout(0, 1));
		panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ErrorReportDateSelect")));
		datePanel.setBorder(BorderFactory.createEmptyBorder());
		String logLocation = LogManager.getInstance().getLogFolder();

		File logs = new File(logLocation);
		// listFiles returns null when the folder is missing or unreadable, which is treated as
		// no date folders.
		File[] dateFolders = logs.listFiles();
		// listFiles gives null for a missing or unreadable folder, so the panel then shows no
		// boxes.
		if (dateFolders == null)
			dateFolders = new File[0];
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		List<File> datesFolderList = new ArrayList<File>();
		for (int i = 0; i < dateFolders.length; i++)
		{
			if (isDateFolder(dateFolders[i]))
			{
				datesFolderList.add(dateFolders[i]);
			}
		}
		// newest dates first
		Collections.sort(datesFolderList, new Comparator<File>()
		{
			public int compare(File o1, File o2)
			{
				try
				{
					// Returns 1 when o1 is the earlier date, so later dates sort first; it never
					// returns 0, and a name that fails to parse is logged and treated as coming
					// after the other.
					return sdf.parse(o1.getName()).before(sdf.parse(o2.getName())) ? 1 : -1;
				}
				catch (ParseException e)
				{
					logger.error(e.getMessage(), e);
					return 1;
				}
			}
		});
		dateBoxes = new JCheckBox[datesFolderList.size()];
		for (int i = 0; i < datesFolderList.size(); i++)
		{
			File date = datesFolderList.get(i);
			JCheckBox checkbox = new JCheckBox(date.getName());
			dateBoxes[i] = checkbox;
			dateBoxes[i].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateSendButton();
				}
			});
			datePanel.add(checkbox);
			// The first box, the newest date, is pre-ticked; send still waits for a description.
			if (i == 0)
				checkbox.setSelected(true);
		}

		JScrollPane scrollPane = new JScrollPane(datePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}

	private boolean isDateFolder(File file)
	{
		// Only the length and the dashes at index 4 and 7 are checked, so a ten-character
		// directory name with dashes there passes even without digits and is later logged as a
		// parse error during sorting.
		if (file.isDirectory() && file.getName().length() == 10)
		{
			return file.getName().charAt(4) == '-' && file.getName().charAt(7) == '-';
		}
		return false;
	}

	private JPanel createUserDetailsPanel()
	{
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundle
				.getString("ErrorReportUserDetails")), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		// One layout instance shared by all four label and field rows, with weights 30 and 70.
		ProportionalLayout fl = new ProportionalLayout(new int[]
		{ 30, 70 }, 5, 0);

		JPanel subPanel = new JPanel(fl);
		subPanel.add(new JLabel(bundle.getString("ErrorReportName")));
		nameField = new JTextField();
		subPanel.add(nameField);
		panel.add(wrapNorth(subPanel));

		subPanel = new JPanel(fl);
		subPanel.add(new JLabel(bundle.getString("ErrorReportCompany")));
		companyField = new JTextField();
		subPanel.add(companyField);
		panel.add(wrapNorth(subPanel));

		subPanel = new JPanel(fl);
		subPanel.add(new JLabel(bundle.getString("ErrorReportPhone")));
		phoneField = new JTextField();
		subPanel.add(phoneField);
		panel.add(wrapNorth(subPanel));

		subPanel = new JPanel(fl);
		// The tax id field sits beside the ErrorReportIN label.
		subPanel.add(new JLabel(bundle.getString("ErrorReportIN")));
		taxIdField = new JTextField();
		subPanel.add(taxIdField);
		panel.add(wrapNorth(subPanel));

		return panel;
	}

	private Component wrapNorth(Component comp)
	{
		// Putting the row at the north of a BorderLayout keeps it at preferred height instead of
		// stretching to fill its grid cell.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.NORTH);
		return panel;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e)
	{
		// A blank description disables send at once; otherwise the date boxes are rechecked.
		// removeUpdate and changedUpdate apply the same rule.
		if (hasDescription())
			updateSendButton();
		else
			sendButton.setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e)
	{
		if (hasDescription())
			updateSendButton();
		else
			sendButton.setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e)
	{
		if (hasDescription())
			updateSendButton();
		else
			sendButton.setEnabled(false);
	}

	/**
	 * Return true is the users has entered a description of the erroe
	 * @return Flag indicating if the users has entered a description
	 */
	private boolean hasDescription()
	{
		// Text made up only of whitespace counts as no description.
		return (descriptionArea.getText().trim().length() > 0);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		// Entering or leaving the dialog resets the cursor from the sending flag, replacing the
		// hand or move cursor set by the status label.
		updateCursor();
	}

	public void mouseExited(MouseEvent e)
	{
		updateCursor();
	}
}
