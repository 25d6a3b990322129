/*
 * A non-modal dialog that edits the user-name pattern of the grid's StatusFilter through a
 * wildcard text field. The caller supplies the filter model, the actions and a clear action. The
 * constructor saves the filter's current regex in originalFilter and pre-fills the field with that
 * regex minus its ".*" parts. Every text change runs updateActions, which converts the text to a
 * regex, selects actions whose names match it, stores it in the StatusFilter and reapplies the
 * filter. Cancel, or closing the window, puts originalFilter back; Ok keeps the live pattern.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.autocomplete.AutoComboTextField;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.AutoSourceRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserIdFilterOptionsDialog extends JDialog {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private JComponent launchingComponent;

    private Grid grid;

    private BasicAction[] filterActions;

    private ActionListener okListener;

    private ActionListener cancelListener;

    private String dialogName;

    private AutoComboTextField filterField;

    private AutoSource autoCompleteStore;

    private FilteredSortedListModel filterModel;

    private StatusFilter statusFilter;

    private String originalFilter;

    public UserIdFilterOptionsDialog(Grid grid, Frame frame, String frameTitle, JComponent launchingComponent, FilteredSortedListModel filterModel, Action[] filterActions,
	    Action clearAction) {

	super(frame, frameTitle, false);
	this.launchingComponent = launchingComponent;
	this.grid = grid;
	this.filterModel = filterModel;
	// The array passed in must itself be a BasicAction[], not only hold BasicAction elements, or
	// this cast throws ClassCastException.
	this.filterActions = (BasicAction[]) filterActions;
	statusFilter = (StatusFilter) filterModel.getFilter();

	dialogName = getClass().getSimpleName();
	autoCompleteStore = AutoSourceRegistry.getInstance().getSource(dialogName);
	okListener = new OKActionListener();
	cancelListener = new CancelActionListener();

	// The regex in force when the dialog opened, possibly null; Cancel restores it.
	originalFilter = statusFilter.getUserNameRegex();

	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	addWindowListener(new WindowAdapter() {

	    @Override
	    public void windowClosing(WindowEvent we) {
		cancelListener.actionPerformed(null);
	    }
	});

	JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JButton okButton = new JButton("Ok", ImageLoader.getOkIcon());
	okButton.addActionListener(okListener);
	controlPanel.add(okButton);

	JButton cancelButton = new JButton("Cancel", ImageLoader.getCancelIcon());
	cancelButton.addActionListener(cancelListener);
	controlPanel.add(cancelButton);

	JButton clearButton = new JButton(clearAction);

	clearButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		// Emptying the field fires removeUpdate, which deselects every action and sets the
		// user-name regex to null.
		filterField.setText("");
	    }
	});

	controlPanel.add(clearButton);

	JPanel rightSide = new JPanel(new BorderLayout());

	JPanel textFilterPanel = new JPanel(new BorderLayout());

	textFilterPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("StatusUsedNameFilterField")));

	filterField = new RegexTextField();

	String text = statusFilter.getUserNameRegex();

	if (text != null) {
	    // A stored "AB.*" is shown as "AB", and "A.*C.*" is shown as "AC". Setting the text fires
	    // the document listener, which converts and stores the pattern again.
	    text = text.replace(".*", "");
	}

	filterField.setText(text);

	filterField.setAlignmentX(0.5f);

	textFilterPanel.add(filterField, BorderLayout.CENTER);
	rightSide.add(textFilterPanel, BorderLayout.SOUTH);

	JPanel framePanel = new JPanel(new BorderLayout());
	framePanel.add(rightSide);

	framePanel.add(controlPanel, BorderLayout.SOUTH);

	getContentPane().add(framePanel);

	setLocationRelativeTo(grid);
	pack();

	// this is done twice, because we otherwise don't get the current height of the bottom panel, as the first pack give this
	// component zero height. But we have to pack() before we can get a preferred size - a bit of a catch 22 !
	setPreferredSize(new Dimension((int) controlPanel.getPreferredSize().getWidth() * 2, (int) getPreferredSize().getHeight() + 20));

	pack();
    }

    @SuppressWarnings("serial")
    private class RegexTextField extends AutoComboTextField {

	private final ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Action.SELECTED_KEY);

	public RegexTextField() {

	    super(AutoSourceRegistry.getInstance().getSource(dialogName));

	    setCaseSensitive(false);
	    setAutoComplete(false);
	    setText("");
	    setAutoComplete(GUISettings.getGeneralSettings().isEnableAutoComplete());

	    this.getDocument().addDocumentListener(new DocumentListener() {

		@Override
		public void insertUpdate(DocumentEvent e) {
		    updateActions();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
		    updateActions();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		    updateActions();
		}
	    });
	    addActionListener(okListener);
	}

	/**
	 * Based upon the value of the text field update the underlying filter. Keeps the existing actions in sync with the underlying
	 * filter.
	 */
	private void updateActions() {

	    String text = getText();

	    if (!text.isEmpty()) {

		String regex = text.toUpperCase();

		if (regex.lastIndexOf('*') != regex.length() - 1) {
		    regex = regex + '*';
		}

		regex = regex.replaceAll("[*]", ".*");

		for (BasicAction action : filterActions) {

		    String name = (String) action.getValue(BasicAction.NAME);

		    // Actions with a null name keep their current state.
		    if (name != null) {
			if (name.matches(regex)) {
			    action.setBooleanValue(true);
			    action.putValue(Action.SELECTED_KEY, true);
			    action.actionPerformed(actionEvent);
			} else {
			    action.setBooleanValue(false);
			    action.putValue(Action.SELECTED_KEY, false);
			    action.actionPerformed(actionEvent);
			}
		    }
		    // This runs inside the loop, so with an empty action array the filter's regex is left
		    // unchanged.
		    statusFilter.setUserNameRegex(regex);
		}
	    } else {
		for (BasicAction action : filterActions) {
		    action.setBooleanValue(false);
		    action.putValue(Action.SELECTED_KEY, false);
		    action.actionPerformed(actionEvent);

		    statusFilter.setUserNameRegex((String) null);
		}
	    }

	    // The updated StatusFilter is reapplied once, after all actions are set, and the grid is
	    // repainted.
	    filterModel.setFilter(statusFilter);

	    grid.repaint();
	}
    }

    private class OKActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
	    /*
	     * Ensure that the user has changed the value and pressed the action button, not just hit enter to adopt the suggested value.
	     */
	    if (!filterField.isPopupVisible()) {
		// Ok does nothing more than close, because each keystroke has already applied the pattern.
		setVisible(false);

		launchingComponent.setEnabled(true);
		grid.filterPopupEvent();
		dispose();
	    }
	}
    }

    private class CancelActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

	    // for cancel just restore the original set of active filters
	    statusFilter.setUserNameRegex(originalFilter);
	    // Only the regex is restored; the actions keep the selection states updateActions last
	    // gave them.
	    filterModel.setFilter(statusFilter);

	    setVisible(false);

	    launchingComponent.setEnabled(true);
	    grid.filterPopupEvent();
	    dispose();
	}
    }

}
