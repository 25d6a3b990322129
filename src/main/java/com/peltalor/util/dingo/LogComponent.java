/*
 * Shows log entries read from several LogPlayer sources in a table, with a detail panel that
 * builds editors for the selected entry by reflection and actions to copy, paste, clone, cut,
 * disable, set breakpoints, search, filter and play entries back. Entries flow from the players
 * through hasNext and nextItem, which walk the players by the shared sequence counter, into the
 * one list model items that the table model, renderers and every action index directly by table
 * row. Loading runs in SwingWorker threads capped by maxRows and screened by the DisplayState
 * filter. Selecting a row fills the message area and the detail editors, and each edit calls a
 * setter on the entry's object and then rebuilds its message text. replay feeds entries paced by
 * throttle and can be paused and resumed through setResumed, which shares the object's monitor
 * with it.
 */
package com.peltalor.util.dingo;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.TriangleIcon2;
import com.peltalor.swingext.grid.DateCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Registers itself as the selection listener of its own table, so valueChanged runs on each
 * selection change, including the ones made while stepping.
 */
public class LogComponent extends JPanel implements ListSelectionListener {
	
	private JTable table;
	
	/**
	 * Holds the raw message text of the selected entry, and is refreshed after each setter call so
	 * it shows the rebuilt message.
	 */
	private JTextArea messageArea = new JTextArea("-",3,30);

	/**
	 * Emptied and refilled by showItemDetails on each selection; each editor is added with its
	 * property name as the LabelEditLayout constraint.
	 */
	private JPanel detailPanel;
	private static final Logger logger = Logger.getLogger(LogComponent.class);
	
	private JPopupMenu popupMenu = new JPopupMenu();
	
	/**
	 * Kept in registration order; hasNext and nextItem walk it in this order, so an earlier player
	 * wins when several hold an entry for the same sequence.
	 */
	private ArrayList<LogPlayer> logPlayers = new ArrayList<>();
	/**
	 * Shared by the Date editor both to show a value and to parse 17-character input: eight date
	 * digits, a dash and eight time characters.
	 */
	private static final SimpleDateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	/**
	 * Used for date-only input, which the Date editor recognises by a text length of exactly
	 * eight.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Backing list for the table model, the time renderer and every action; table row indexes are
	 * used directly as indexes into this list.
	 */
	private DefaultListModel items = new DefaultListModel();
	private BreakPointsDialog breakpointDialog;
	private DingoTableModel tableModel;

	/**
	 * Holds which players are enabled and the per-entry filter keys; built in the constructor,
	 * edited through DingoFilterDialog and read by loadItems and applyFilter.
	 */
	private DisplayState filter;

	private DingoFilterDialog filterDialog;
	
	private static final int MAX = 100000;

	private SplashDialog loadingDialog;

	/**
	 * loadItems keeps reading while the list size is at most this value, so a load can end with
	 * maxRows + 1 entries, for example 100001 with the default.
	 */
	private int maxRows = MAX;

	/**
	 * Receives the outcome of each load: the exception text, a note that entries were left unread,
	 * or null to clear the warning.
	 */
	private WarningPanel statusListener;

	private JCheckBox rtCheckBox = new JCheckBox("RT");

	private JTextField searchField;

	/**
	 * Set only by reload; until then it is null and the errors dialog shows its fallback prefix.
	 */
	private File loadDirectory;	
	
	/**
	 * Order matters: tableModel must exist before createToolBar reads its timing flag, and
	 * configureColumns needs the model's columns. failureAction, used by the list listener, is a
	 * field initializer and so exists before this body runs.
	 */
	public LogComponent(LogPlayer[] players, File dir, WarningPanel warnings) {
		statusListener = warnings;
		for (LogPlayer logPlayer : players) {
			logPlayer.canRead(dir);
			addPlayer(logPlayer);
		}
		setLayout(new BorderLayout());
		table = new JTable();
		table.setShowGrid(false);
		
		tableModel = new DingoTableModel(items);
		// Each interval added to the model's list opens the errors dialog through failureAction,
		// so loading, pasting, cloning and creating entries all bring it up.
		tableModel.getModel().addListDataListener(new ListDataListener() {
			
			@Override
			public void intervalRemoved(ListDataEvent e) {
			}
			
			@Override
			public void intervalAdded(ListDataEvent e) {
				failureAction.actionPerformed(null);
			}
			
			@Override
			public void contentsChanged(ListDataEvent e) {
			}
		});
		table.setModel(tableModel);
		
		// play/ step
		tableModel.addTableModelListener(new TableModelListener() {
			// Starts at 0, so no selection is forced until the model's current index first moves
			// off row 0.
			private int lastPlayedRow = 0;

			@Override
			public void tableChanged(TableModelEvent e) {
				if (tableModel.getCurrentIndex() != lastPlayedRow) {
					lastPlayedRow = tableModel.getCurrentIndex();
					// The current index can reach the row count once the last entry has been
					// played, and setRowSelectionInterval throws for a row outside the table.
					if (lastPlayedRow < tableModel.getRowCount()) {
						table.setRowSelectionInterval(lastPlayedRow, lastPlayedRow);
						table.scrollRectToVisible(table.getCellRect(lastPlayedRow, 0, true));
					}
				}
			}
		});
		
		configureColumns();
		
		add(createToolBar(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(this);
		
		table.addKeyListener(new ListKeyListener());
		table.addMouseListener(listMouseListener);
		// The filter starts with every player enabled and every file type of every player added as
		// a key.
		filter = new DisplayState();
		for (LogPlayer logPlayer : players) {
			filter.setPlayerEnabled(logPlayer, true);
			for (String fileType : logPlayer.getFileTypes()) {
				filter.addKey(fileType);
			}
		}
		// getInputMap() with no argument is the WHEN_FOCUSED map, so these keys act only while the
		// table has focus; plain F3 searches, Ctrl+F3 sets breakpoints on all matches.
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "COPY");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK), "CLONE");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "PASTE");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), "CUT");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "BREAKPOINT");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "PLAY");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "STEP");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_DOWN_MASK), "ADD_ALL_BREAKPOINTS");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "SEARCH");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "FAILURE");
		table.getActionMap().put("COPY",new CopyAction());
		table.getActionMap().put("PASTE",new PasteAction());
		table.getActionMap().put("CLONE",new CloneAction());
		table.getActionMap().put("CUT",new CutAction());
		table.getActionMap().put("BREAKPOINT",new BreakpointAction());
		table.getActionMap().put("PLAY",new PlayAction());
		table.getActionMap().put("STEP",new StepAction());
		table.getActionMap().put("ADD_ALL_BREAKPOINTS",new AddBreakPointsAction());
		table.getActionMap().put("SEARCH",new SearchAction());
		// The same instance the list listener calls, so F11 and the automatic opening share one
		// errors dialog.
		table.getActionMap().put("FAILURE",failureAction);
	}
	
	/**
	 * Assumes the model has at least six columns. Columns 1, 3, 4 and 5 share one renderer that
	 * greys and italicises disabled entries; column 5 keeps the header the model gives it.
	 */
	private void configureColumns() {
		EnableDisableRenderer defaultCellRenderer = new EnableDisableRenderer();
		
		TableColumn column0 = table.getColumnModel().getColumn(0);
		column0.setMaxWidth(5);
		
		column0.setCellRenderer(new BreakPointRenderer());
		
		column0.setHeaderValue("");
		
		TableColumn column1 = table.getColumnModel().getColumn(1);
		column1.setMaxWidth(50);
		
		column1.setHeaderValue("SEQ");
		
		column1.setCellRenderer(defaultCellRenderer);
		
		TableColumn column = table.getColumnModel().getColumn(2);
		column.setMaxWidth(120);
		column.setMinWidth(80);
		column.setPreferredWidth(80);
		
		column.setHeaderValue("Time");
		
		// The renderer also receives items so it can look up each row's entry by index.
		column.setCellRenderer(new DateCellRenderer("HH:mm:ss.SSS", items));
		
		table.getColumnModel().getColumn(3).setPreferredWidth(300);
		
		table.getColumnModel().getColumn(3).setHeaderValue(
		"Event");
		
		table.getColumnModel().getColumn(3).setCellRenderer(defaultCellRenderer);
		
		table.getColumnModel().getColumn(4).setPreferredWidth(70);
		table.getColumnModel().getColumn(4).setMaxWidth(80);
		table.getColumnModel().getColumn(4).setHeaderValue(
		"Log");
		
		table.getColumnModel().getColumn(4).setCellRenderer(defaultCellRenderer);
		
		table.getColumnModel().getColumn(5).setCellRenderer(defaultCellRenderer);
		
		// Comes in addition to listMouseListener, which checks no column, so a right click in
		// column 0 both toggles a breakpoint and opens the popup.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				final int row = table.rowAtPoint(e.getPoint());
				final int column = table.columnAtPoint(e.getPoint());
				// A click on the breakpoint column toggles by sequence number; a click below the
				// last row gives row -1.
				if (column == 0 && row >= 0) {
					final LogEntry rowObject = (LogEntry) items.getElementAt(row);
					if (rowObject != null) {
						tableModel.toggleBreakPoint(rowObject.getHeader().getSequence());
					}
				}
			}
		});
	}

	/**
	 * Each player gets the new directory, the list and model are cleared and sequence goes back to
	 * 0 so nextItem starts again from the first entry; loadDirectory is set before the background
	 * load starts.
	 */
	public void reload(File dir) {
		for (LogPlayer logPlayer : logPlayers) {
			logPlayer.canRead(dir);
		}
		items.clear();
		tableModel.reset();
		sequence = 0;
		loadDirectory = dir;

		loadItems();
	}

	/**
	 * Builds one submenu per player listing its ReceivedFactory items; the shared popup entries
	 * are created only for the first player, while addMenu is still null.
	 */
	private void addPlayer(LogPlayer logPlayer) {
		logPlayers.add(logPlayer);
		JMenu subMenu = new JMenu(logPlayer.toString());
		for (final ReceivedFactory creator : logPlayer.getReceivedFactories()) {
			JMenuItem menuItem = new JMenuItem(creator.toString());
			menuItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					createItem(creator);
				}
			});
			subMenu.add(menuItem);
		}
		// add a common popup menu
		if (addMenu == null) {
			addMenu = new JMenu("add");
			popupMenu.add(addMenu);
			new CloneAction().addTo(popupMenu);
			new CopyAction().addTo(popupMenu);
			new PasteAction().addTo(popupMenu);
			new DisableAction().addTo(popupMenu);
			new BreakpointAction().addTo(popupMenu);
		}
		addMenu.add(subMenu);
	}

	private JMenu addMenu;

	/**
	 * The new entry's sequence is the selected entry's sequence plus one, or 0 with no selection.
	 * With row 4 selected at sequence 41, the factory gets 42 and the entry goes to index 5;
	 * following entries keep their own numbers.
	 */
	private void createItem(ReceivedFactory creator) {
		int index = table.getSelectedRow();
		LogEntry rowObject = index >= 0 && index < items.getSize() ? (LogEntry)items.get(index) : null;
		LogEntry newItem = creator.createReceived(rowObject != null ? rowObject.getHeader().getSequence() + 1L : 0L);
		if (index >= 0) {
			items.add(index + 1, newItem);
		} else {
			items.addElement(newItem);
		}
	}

	private int counter = 0;
	/**
	 * The sequence number nextItem asks the players for next; package-visible and reset by reload.
	 */
	int sequence;
	/**
	 * Guarded by this object's monitor: setResumed writes it and replay waits while it is false.
	 */
	private boolean resumed;
	
	/**
	 * The dialog is created on first use, when the panel is expected to be inside a window so
	 * getWindowAncestor can give it an owner.
	 */
	private void showLoading(boolean isLoading, String msg) {
		if (loadingDialog == null) {
			loadingDialog = new SplashDialog(SwingUtilities.getWindowAncestor(LogComponent.this));
		}
		loadingDialog.setVisible(isLoading);
		loadingDialog.showMessage(msg);		
	}

	/**
	 * Reads synchronously on the caller's thread with no row cap and no filter, skipping null
	 * results, until no player reports ready.
	 */
	public void loadAll() throws Exception {
		while (hasNext()) {
			LogEntry item = nextItem();
			if (item != null) {
				items.addElement(item);
			}			
		}
	}
	
	public void setMaxRows(int size) {
		maxRows = size;
	}
	
	/**
	 * Reads on a SwingWorker thread while the list is within the cap and some player is ready,
	 * keeping only entries whose player is enabled and that the filter does not exclude. done runs
	 * on the event thread.
	 */
	public void loadItems()  {
		
		showLoading(true, "loading data");
		new SwingWorker<List<LogEntry>, String>() {
			String msg;
			@Override
			protected List<LogEntry> doInBackground() {
				msg = null;
				try {
					while ( items.size() <= maxRows && hasNext()) {						
						LogEntry item = nextItem();
						if (item != null && filter.isPlayerEnabled(item.getLogPlayer()) && !item.isFilteredOut(filter)) {
							items.addElement(item);	
						}
					}
				} catch (Exception e) {
					// An exception stops the loop; entries already added stay, and the text is
					// kept for done to report.
					msg = e.toString();
					e.printStackTrace();
				}
				return null; 
			}
			
			protected void done() {
				showLoading(false, "");
				if (msg != null) {
					statusListener.showWarning(msg);
				} else if (hasNext()) {
					statusListener.showWarning("logs too big, please use filter");
				} else {
					statusListener.showWarning(null);
				}
			};
		}.execute();			
	}

	
	/**
	 * True as soon as any player is ready; the order of players does not matter here.
	 */
	boolean hasNext() {
		for (LogPlayer logPlayer : logPlayers) {
			if (logPlayer.isReady()) {
				return true;
			}			
		}
		return false;
	}
	
	
	/**
	 * Asks each ready player in order for the entry at the current sequence and returns the first
	 * non-null one without advancing. Only when none has one does sequence grow by one and null
	 * come back. At sequence 7, if player A returns null and B an entry, B's entry is returned and
	 * sequence stays 7.
	 */
	LogEntry nextItem() throws Exception {
		int sequence0 = sequence;
		for (LogPlayer logPlayer : logPlayers) {
			if (logPlayer.isReady()) {
				LogEntry logEntry = logPlayer.getItemAt(sequence0);
				if (logEntry != null) {
					if (logEntry.getHeader().getSequence() == 0) {
						System.out.println("seq 0");
					}
					return logEntry;
				}			
			}
		}
		sequence++;
		return null;
	}

	private MouseAdapter listMouseListener = new ListMouseListener();

	/**
	 * Vertical split: table and message area on top, detail editors below. The scroll pane gets
	 * the popup listener too, so a right click below the last row still opens the menu.
	 */
	private JComponent createCenterPanel() {
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setPreferredSize(new Dimension(300, 200));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(table);
		
		scrollPane.addMouseListener(listMouseListener);
		topPanel.add(scrollPane);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setBackground(Color.DARK_GRAY);
		messageArea.setForeground(Color.WHITE);
		topPanel.add(messageArea, BorderLayout.SOUTH);
		JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPanel.setTopComponent(topPanel);
		JScrollPane detailScrollPane = new JScrollPane();
		detailPanel = new JPanel(new LabelEditLayout());
		detailPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
		detailScrollPane.setViewportView(detailPanel);
		detailScrollPane.setPreferredSize(new Dimension(300, 200));
		splitPanel.setBottomComponent(detailScrollPane);
		return splitPanel;
	}

	/**
	 * Ignores events that leave no selection and uses only the first selected row; while the model
	 * is replaying, showItemDetails returns at once, so only the message text changes.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (table.getSelectedRow() < 0) {
			return;
		} 
		final LogEntry logPlayItem = (LogEntry)items.getElementAt(table.getSelectedRow());
		if (logPlayItem != null) {
			messageArea.setText(logPlayItem.getOriginalMessage());
			showItemDetails(logPlayItem);
			revalidate();
			repaint();
		}
	}

	/**
	 * The search field shares the button's SearchAction, so Enter in the field searches. Icons are
	 * loaded from the classpath and scaled to 20 by 20 pixels.
	 */
	private JToolBar createToolBar() {
		JToolBar tb = new JToolBar();

		JButton play = new JButton(new PlayAction());		
		final JButton step = new JButton(new StepAction());		
		final SearchAction searchAction = new SearchAction();
		JButton search = new JButton(searchAction);
		final JButton addBreaks = new JButton(new AddBreakPointsAction());
		URL filterUrl = getClass().getResource("/com/peltalor/util/dingo/filter.gif");
		Image filterIm = new ImageIcon(filterUrl).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);
		JButton buttonFilter = new JButton(new ImageIcon(filterIm));
		addBreaks.setBorder(null);
		addBreaks.setOpaque(false);
		search.setBorder(null);
		search.setOpaque(false);
		buttonFilter.setBorder(null);
		buttonFilter.setOpaque(false);
		step.setBorder(null);
		step.setOpaque(false);
		searchField = new JTextField(50);
		searchField.setAction(searchAction);
		play.setBorder(null);
		
		search.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		buttonFilter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				showFilterDialog();
			}
		});
		// Starts from the model's current pacing flag; toggling writes it back, and the model uses
		// it for real-time play.
		rtCheckBox.setSelected(tableModel.isWaitForTiming());
		rtCheckBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				tableModel.setWaitForTiming(rtCheckBox.isSelected());
			}
		});
		tb.add(play);
		tb.add(step);
		tb.add(rtCheckBox);
		tb.add(searchField);
		tb.add(search);
		tb.add(addBreaks);
		tb.add(buttonFilter);
		return tb;
	}
	
	/**
	 * applyFilter runs only when the filter dialog is confirmed; confirm receives the current
	 * filter and the list of players.
	 */
	private void showFilterDialog() {
		if (filterDialog == null && DingoFilterDialog.confirm(filter, SwingUtilities.getWindowAncestor(LogComponent.this), logPlayers)) {
			applyFilter();						
		}		
	}
	
	/**
	 * Walks up the superclasses looking for a public no-argument method of the same name that
	 * carries DingoAnnotation, so an annotation on an overridden getter still applies. It returns
	 * null when a superclass lacks such a method or the top of the hierarchy is reached.
	 */
	private DingoAnnotation findAnnotation(Method method, Class myClass) {
		
		DingoAnnotation annotation = method.getAnnotation(DingoAnnotation.class);
		while (annotation == null) {			
			myClass = myClass.getSuperclass();
			if (myClass == null) {
				break;
			}
			try {
				method = myClass.getMethod(method.getName());
			} catch (NoSuchMethodException e) {
				return annotation;
			}
			annotation = method.getAnnotation(DingoAnnotation.class);
		}
		return annotation;
	}

	

	/**
	 * Builds a row for each public no-argument method whose name starts with is or get, using the
	 * rest of the name as the property name. getMethods returns methods in no set order, and
	 * getClass from Object passes these checks as well. An empty JLabel follows each such getter
	 * even when no editor is made.
	 */
	private void showItemDetails(LogEntry logPlayItem) {
		if (tableModel.isReplaying()) {
			return;
		}
		Object object = logPlayItem.getObject();
		detailPanel.removeAll();
		for (final Method method : object.getClass().getMethods()) {
			String getterCandidate = method.getName();
			DingoAnnotation annotation = findAnnotation(method, object.getClass());
			if (annotation != null && annotation.hidden()) {
				continue;				
			}
			
			boolean isGetter = false;
			if (getterCandidate.startsWith("is")) {
				isGetter = true;
				getterCandidate = getterCandidate.substring(2);
			} else if (getterCandidate.startsWith("get")) {
				isGetter = true;
				getterCandidate = getterCandidate.substring(3);
			}
			if (!isGetter || (method.getModifiers() & Modifier.PUBLIC) == 0) {
				continue;
			}
			Class[] types = method.getParameterTypes();
			if (types.length == 0) {
				try {
					Object invoke = method.invoke(object);
					Method setter = null;
					try {
						// The setter must take exactly the getter's return type; without one,
						// createEditor falls back to a read-only label.
						setter = object.getClass().getMethod("set" + getterCandidate, method.getReturnType());
					} catch (NoSuchMethodException e) {
					}
					
					Component label = createEditor(invoke, setter, logPlayItem, annotation, getterCandidate);
					if (label != null) {
						detailPanel.add(label, getterCandidate);
					}				
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
				detailPanel.add(new JLabel());
			}
			
			
		}
		detailPanel.revalidate();
	}

	/**
	 * Registers a NamedCount for each player's display name in MessageLogger's map and loads the
	 * file into the player. A missing file shows a message and stops before the remaining players
	 * and before any entry is written.
	 */
	public void loadFile(File file) {	
		 Map counts = MessageLogger.getLogs();
		 for (LogPlayer logPlayer : logPlayers) {
			 try {
				
				counts.put(logPlayer.getDisplayName(), new NamedCount(logPlayer.getDisplayName(), 10));			
				logPlayer.load(file);
			} catch (FileNotFoundException e) {				
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "File not found", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Each entry is written through its own player; an IOException shows a dialog and the loop
		// goes on with the next entry.
		for (int i = 0; i < items.getSize(); i++) {
			LogEntry logItem = (LogEntry)items.getElementAt(i);
			LogPlayer logPlayer = logItem.getLogPlayer();
			try {
				logPlayer.writeItem(logItem);
			} catch (IOException e) {
				JOptionPane.showConfirmDialog(this, e.getLocalizedMessage());
			}
		}
	}

	
	/**
	 * Blocks the calling thread in sleeps and waits. Leading null results are skipped; the first
	 * entry fixes both baselines, and each later entry is held back until the wall-clock time
	 * since the baseline has caught up with its stream time since the first entry.
	 */
	public void replay() throws Exception {
		
		setResumed(true);
		Date lastConnectionDate = new Date();
		Date lastMessageDate = null;
		LogEntry message = nextItem();
		while (hasNext() && message == null) {
			message = nextItem();
		}
		if (message == null) {
			return;
		}
		items.addElement(message);
		lastMessageDate = message.getHeader().getDate();
		
		while (hasNext()) {			
			LogEntry inbound = nextItem();
			if (inbound != null) {
				throttle(inbound.getHeader(), lastConnectionDate, lastMessageDate);				
				synchronized (this) {
					while (!resumed) {
						wait();
						// when resumed, we again need current time
						lastConnectionDate = new Date();
						lastMessageDate = inbound.getHeader().getDate();
					}
				}
				items.addElement(inbound);
			}			
		}
	}

	/**
	 * Both gaps are measured from the baselines, not from the previous entry. With the baseline
	 * entry at 10:00:00 and the next at 10:00:05, if 2 s of wall time have passed the thread
	 * sleeps 3 s; if 6 s have passed it does not sleep.
	 */
	private void throttle(MessageHeader messageHeader,
			Date lastConnectionDate, Date lastMessageDate) {
		Date currentConnectionTime = new Date();
		Date currentMessageTime = messageHeader.getDate();
		// An entry whose timestamp text cannot be read has no date and is fed without waiting.
		if (currentMessageTime == null || lastMessageDate == null) {
			return;
		}
		long timeInProcess = currentConnectionTime.getTime() - lastConnectionDate.getTime();
		long timeInStream = currentMessageTime.getTime()  - lastMessageDate.getTime();
		if (timeInProcess < timeInStream) {
			try {
				Thread.sleep(timeInStream - timeInProcess);
			} catch (InterruptedException e) {				
			}
		}		
	}

	/**
	 * Writes the flag under the monitor replay waits on and wakes it; false pauses replay after
	 * its next throttle, true lets it go on.
	 */
	public void setResumed(boolean b) {
		synchronized (this) {
			this.resumed = b;
			notifyAll();
		}
	}

	/**
	 * Handles "dingo" events from AnnotatedEditor components: looks for a set method named after
	 * the editor, first with the value's exact runtime class, then with int or double for Integer
	 * or Double values. The message is rebuilt even when no setter is found.
	 */
	private class DingoListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof AnnotatedEditor) {
				AnnotatedEditor annotatedEditor = (AnnotatedEditor)evt.getSource();
				LogEntry logPlayItem = annotatedEditor.getLogPlayItem();
				String name = annotatedEditor.getName();
				String setter = "set" + name;
				Method method = null;
				
				Object value = annotatedEditor.getDisplayValue();
				Class objectClass = value.getClass();
				
				Object object = logPlayItem.getObject();
				try {
					// getMethod matches parameter types exactly, so a setter declared with a
					// supertype of the value's class is not found here.
					method = object.getClass().getMethod(setter, objectClass);
				} catch (NoSuchMethodException e) {
				}
				try {
					if (method == null) {
						if (objectClass == Integer.class) {
							method = object.getClass().getMethod(setter, int.class);
						}					
					}
					if (method == null) {
						if (objectClass == Double.class) {
							method = object.getClass().getMethod(setter, double.class);
						}					
					}
				} catch (NoSuchMethodException e) {
				}
				if (annotatedEditor != null && method != null  && (method.getModifiers() & Modifier.PUBLIC) != 0) {											
					invokeSetter(logPlayItem, annotatedEditor.getDisplayValue(), method);
				}
				logPlayItem.reCreateMessage();
				messageArea.setText(logPlayItem.getOriginalMessage());								
			}
		}
	};
	
	private DingoListener dingoListener = new DingoListener();
	
	/**
	 * An annotation with hidden set yields no editor; a non-interface editorClass is built through
	 * its no-argument constructor, and a failure there is logged and falls through to the
	 * type-based choice. Without a setter the value becomes a read-only label; otherwise the
	 * setter's parameter type picks the widget.
	 */
	private Component createEditor(Object value, final Method setter, 
			final LogEntry logPlayItem, DingoAnnotation annotation, String name) {
		if (annotation != null) {
			if (annotation.hidden()) {
				return null;
			}
			if (annotation.editorClass() != null  && !annotation.editorClass().isInterface()) {
				Class<? extends AnnotatedEditor> displayClass = annotation.editorClass();
				try {
					Component res = (Component) displayClass.newInstance();
					if (res instanceof AnnotatedEditor) {
						AnnotatedEditor annotatedDisplay = (AnnotatedEditor)res;
						annotatedDisplay.setDisplayValue(value);
						annotatedDisplay.setLogPlayItem(logPlayItem, name);
						annotatedDisplay.setDingoAnnotiation(annotation);
						annotatedDisplay.addPropertyChangeListener("dingo", dingoListener);
					}
					return res;
				} catch (Exception e) {					
					logger.error("cannot instansiate dingo display class", e);
				}
			}
		}
		
		if (setter == null) {
			// String.valueOf shows a null value as the text null.
			return new JLabel(String.valueOf(value));
		}
		Class<?> parameterType = setter.getParameterTypes()[0];
		if (parameterType == String.class) {
			final JTextField jTextField = new JTextField((String)value);			
			// Each document change, one per keystroke or deletion, passes the whole current text
			// to the setter and rebuilds the message.
			jTextField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					String text = jTextField.getText();					
					invokeSetter(logPlayItem, text, setter);					
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					String text = jTextField.getText();					
					invokeSetter(logPlayItem, text, setter); 
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {	
					String text = jTextField.getText();					
					invokeSetter(logPlayItem, text, setter);
				}
			});
			return jTextField;
		} else if (parameterType == Boolean.class || parameterType == boolean.class){
			final JCheckBox checkBox = new JCheckBox();
			
			checkBox.setSelected((Boolean)value);
			if (setter != null) {
				checkBox.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						boolean selected = checkBox.isSelected();
						invokeSetter(logPlayItem, selected, setter);
					}
				});
			}
			return checkBox;
		} else if (parameterType == Integer.class || parameterType == int.class){
			// The spinner reports through "dingo" property events, so DingoListener, not this
			// setter, writes the value back.
			LogSpinner spinner = new LogSpinner();
			spinner.setLogPlayItem(logPlayItem, name);
			spinner.setDingoAnnotiation(annotation);
			spinner.setDisplayValue(value);
			spinner.addPropertyChangeListener("dingo", dingoListener);
			return spinner;
		} else if (parameterType == String[].class) {
			LogTextField logArea = new LogTextField();
			logArea.setDisplayValue(value);
			logArea.setLogPlayItem(logPlayItem, name);
			logArea.addPropertyChangeListener("dingo", dingoListener);
			return logArea;
		} else if (parameterType == Double.class || parameterType == double.class){
			// Text that does not parse is ignored and the last good value stays. Typing -2.5 sets
			// nothing on -, then -2.0 on -2 and -2., then -2.5.
			final JTextField integerField = new JTextField(value.toString());			
			integerField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {					
					update();
				}

				void update() {
					String text2 = integerField.getText();
					try {
						double val = Double.parseDouble(text2);						
						invokeSetter(logPlayItem, val, setter);
					} catch (NumberFormatException nfe) {
						// ignore						
					}
				}
			});
			return integerField;
		} else if (parameterType == Date.class) {
			String text = "";
			if (value != null) {
				text = DATE_AND_TIME_FORMAT.format((Date)value);
			}
			
			final JTextField integerField = new JTextField(text);			
			integerField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {					
					update();
				}

				void update() {
					String text2 = integerField.getText();
					try {
						Date date = null;
						if (text2.length() == 8) {
							date = DATE_FORMAT.parse(text2);
						} else if (text2.length() == 17) {
							date = DATE_AND_TIME_FORMAT.parse(text2);
						}
						invokeSetter(logPlayItem, date, setter);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
			});
			return integerField;
		} else {
			return new JLabel(value != null ? value.toString() : "");
		}
	}

	/**
	 * Rebuilds and shows the message only after a successful call; a reflective failure is logged
	 * and the message text is left as it was.
	 */
	@SuppressWarnings("unchecked")
	private void invokeSetter(LogEntry logPlayItem, Object value,
				Method setter) {
			try {
				setter.invoke(logPlayItem.getObject(), value);
				
			logPlayItem.reCreateMessage();
			messageArea.setText(logPlayItem.getOriginalMessage());	
			messageArea.repaint();
			} catch (IllegalAccessException e) {
				logger.error("Error invoking setter", e);
			} catch (InvocationTargetException e) {
				logger.error("Error invoking setter", e);
			}
	}

	private class ListKeyListener implements KeyListener {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		/**
		 * Entries are collected before any is removed, so index shifts during removal cannot
		 * change which entries are deleted.
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				int[] rowIndices = table.getSelectedRows();
				ArrayList<LogEntry> rows = new ArrayList<LogEntry>();
				for (int index : rowIndices) {
					rows.add((LogEntry)items.get(index));
				}
				for (LogEntry logEntry : rows) {
					items.removeElement(logEntry);
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}
	}

	private class ListMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Shows the popup for the right button only, at the click position within the table.
			if (e.getButton() == MouseEvent.BUTTON3) {
				popupMenu.show(table, e.getX(), e.getY()) ;
			}
		}
	}

	/**
	 * Removes entries off the event thread, then done calls loadItems, which reads on from the
	 * current sequence with the new filter; removed entries are not read again since the players
	 * are not rewound.
	 */
	private void applyFilter() {
		
		if (filter == null) {
			return;
		}
		showLoading(true, "filtering data");
		new SwingWorker<Object, Object> () {
			@Override
			protected Object doInBackground() throws Exception {
				List<LogEntry> toRemove = new LinkedList<>();
				for (int i = 0; i < items.getSize(); i++) {
					LogEntry logEntry = (LogEntry)items.getElementAt(i);
					// The && binds tighter than ||, so any entry whose player is not enabled is
					// removed, played or not. Only the per-entry filter is limited to entries past
					// the last played sequence.
					if (!filter.isPlayerEnabled(logEntry.getLogPlayer()) || 
							logEntry.getHeader().getSequence() > tableModel.getCurrentSequence()
							&& logEntry.isFilteredOut(filter)) {// the entry filter only removes entries not played yet
						toRemove.add(logEntry);
					}
				}
				for (LogEntry logEntry : toRemove) {
					items.removeElement(logEntry);
				}
				return null;
			}
			
			@Override
			protected void done() {
				loadItems();
			}
		}.execute();
				
	}

	/**
	 * Resets only the table model; the entries in items are kept.
	 */
	public void clear() {
		tableModel.reset();
	}

	private class CloneAction extends BasicAction {

		CloneAction() {
			super("clone");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			int index = table.getSelectedRow();
			if (index >= 0) {
				LogEntry logEntry = (LogEntry)items.getElementAt(index);					
				// The copy goes in at the selected index, so it appears above the original, which
				// moves down one row.
				items.add(index, logEntry.copy());				
			}
		}
		
	}

	private class EnableDisableRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Looks up the row's entry in items by index, so each cell shows its entry's enabled
			// state.
			final LogEntry logEntry = (LogEntry) items.getElementAt(row);	
			Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Font font = res.getFont();
			if (!logEntry.isEnabled()) {
				res.setForeground(Color.GRAY);
				res.setFont(font.deriveFont(Font.ITALIC));
			} else {
				res.setForeground(Color.BLACK);	
				res.setFont(font.deriveFont(Font.PLAIN));
			}
			return res;
		}		
	}

	/**
	 * Holds references to the entries themselves; edits made after copying are seen at paste time,
	 * and paste inserts copies so each paste gives independent entries.
	 */
	List<LogEntry> clipboard = new LinkedList<LogEntry>();
	
	private class CopyAction extends BasicAction {

		CopyAction() {
			super("copy");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int[] rows = table.getSelectedRows();
			clipboard.clear();
			for (int row : rows) {	
				System.out.println("r" + row);
				LogEntry logEntry = (LogEntry)items.getElementAt(row);
				clipboard.add(logEntry);	
			}
		}
	}
	
	private class CutAction extends BasicAction {

		CutAction() {
			super("cut");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The clipboard keeps the cut entries, so they can be pasted back later.
			int[] rows = table.getSelectedRows();
			clipboard.clear();
			for (int row : rows) {
				LogEntry logEntry = (LogEntry)items.getElementAt(row);
				clipboard.add(logEntry);	
			}

			for (LogEntry logEntry : clipboard) {
				items.removeElement(logEntry);
			}
		}
	}

	private class PasteAction extends BasicAction {

		
		PasteAction() {
			super("paste");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Nothing is pasted without a selection. With clipboard [A, B] and row 3 selected,
			// copies go to rows 3 and 4, and the former row 3 moves to 5.
			int index = table.getSelectedRow();
			if (index < 0) {
				return;
			}
			for (LogEntry logEntry : clipboard) {
				items.add(index++, logEntry.copy());	
			}			
		}
	}

	private class DisableAction extends BasicAction {
		DisableAction() {
			super("enable/disable");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each selected entry is flipped on its own, so a mixed selection swaps states rather
			// than becoming uniform.
			for (int row : table.getSelectedRows()) {
				LogEntry logEntry = (LogEntry)items.getElementAt(row);
				logEntry.setEnabled(!logEntry.isEnabled());
			}			
		}
	};	

	private class BreakpointAction extends BasicAction {
		BreakpointAction() {
			super("break points");
		};
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is built once and reused, bound to this table model and table.
			if (breakpointDialog == null) {
				breakpointDialog = new BreakPointsDialog(tableModel, table, SwingUtilities.getWindowAncestor(LogComponent.this));
			}
			breakpointDialog.setVisible(true);
		}
	}
	
	private class PlayAction extends BasicAction {
		PlayAction() {
			super("Play");
			putValue(SMALL_ICON, new TriangleIcon2(Color.GREEN, 10.0, 3));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The model advances its current index; the table listener in the constructor then
			// selects and scrolls to the played row.
			tableModel.playToEnd();	
		}
	}
	
	private class StepAction extends BasicAction {
		StepAction() {
			super("Step");
			putValue(SMALL_ICON, new TriangleIcon2(Color.BLUE, 10.0, 3));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			tableModel.playNext();
		}
	}
	
	private class AddBreakPointsAction extends BasicAction {
		AddBreakPointsAction() {
			
			URL imageUrl = getClass().getResource("/com/peltalor/util/dingo/addBreakPoints.gif");
			Image im = new ImageIcon(imageUrl).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);

			putValue(SMALL_ICON, new ImageIcon(im));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The trimmed search text is wrapped as .*text.*, so regex characters in it act as
			// pattern syntax. Starting from -1, each match found by findNext gets a breakpoint and
			// becomes the start of the next search, until findNext returns a negative index.
			int index = -1;
			String text = searchField.getText().trim();
			if (text.isEmpty()) {
				return;
			}
			while (true) {
				Pattern pattern = Pattern.compile(".*" + text + ".*");					
				index = tableModel.findNext(pattern, index);
				if (index < 0) {
					break;
				} else {
					tableModel.addBreakPoint(index);
				}
			}
		}
	}
	
	private class SearchAction extends BasicAction {
		SearchAction() {
			URL imageUrl = getClass().getResource("/com/peltalor/util/dingo/searchItem.gif");
			Image im = new ImageIcon(imageUrl).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH);

			putValue(SMALL_ICON, new ImageIcon(im));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Searches from the selected row, or from -1 with no selection, using the untrimmed
			// text; with no match the selection is left unchanged.
			int row = table.getSelectedRow();
			if (row < 0) {
				row = -1;
			}			
			int find = tableModel.findNext(Pattern.compile(".*" + searchField.getText() + ".*"), row);
			if (find >= 0) {
				table.setRowSelectionInterval(find, find);
				table.scrollRectToVisible(table.getCellRect(find, 0, true));
			}
		}
	}
	
	/**
	 * Created as a field initializer so the list listener can use it before the constructor
	 * finishes. The dialog is built once with the prefix current at that time: the canonical load
	 * directory path, or the fallback text while loadDirectory is null or the path cannot be
	 * resolved.
	 */
	BasicAction failureAction  = new BasicAction() {
		private ErrorsDialog failureDlg;

		public void actionPerformed(ActionEvent e) {
			String prefix;
			try {
				prefix = loadDirectory.getCanonicalPath();
			} catch (Exception e1) {
				prefix = "No load dir set";
			}
			if (failureDlg == null) {
				
				failureDlg = new ErrorsDialog(tableModel.getModel(), LogComponent.this, prefix);
			}
			failureDlg.setVisible(true);;
		};
	};
	
}
