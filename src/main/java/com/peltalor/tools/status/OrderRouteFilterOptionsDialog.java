/*
 * A non-modal dialog where the user switches a set of boolean filter actions on or off, either
 * through checkboxes or through a wildcard pattern typed in an autocomplete field. Each change is
 * applied at once by setting the StatusFilter on the list model again. The actions' starting
 * values are saved when the dialog is built; Cancel or closing the window restores them, and OK
 * records the typed text in the autocomplete history. Both OK and Cancel hide the dialog,
 * re-enable the launching component, notify the grid through filterPopupEvent and dispose.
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OrderRouteFilterOptionsDialog extends JDialog
{
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JComponent launchingComponent;
	private Grid grid;
	private BasicAction[] actions;
	private boolean[] initialValues;
	/**
	 * okListener must exist before RegexTextField is built, because that constructor registers it
	 * on the field.
	 */
	private ActionListener okListener, cancelListener;
	/**
	 * Key for the autocomplete source; it must be set before the text field is created.
	 */
	private String className;

	private class RegexTextField extends AutoComboTextField
	{
		private final ActionEvent actionEvent;

		public RegexTextField()
		{
			super(AutoSourceRegistry.getInstance().getSource(className));
			// One shared event is passed to every action this field toggles.
			actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, javax.swing.Action.SELECTED_KEY);
			// setText("") runs with autocomplete switched off; afterwards the general GUI setting
			// decides whether autocomplete is on.
			setCaseSensitive(false);
			setAutoComplete(false);
			setText("");
			setAutoComplete(GUISettings.getGeneralSettings().isEnableAutoComplete());
			// Only text inserts and removals re-run the matching; attribute-only changes are
			// ignored.
			getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					updateActions();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					updateActions();
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
				}
			});
			addActionListener(okListener);

		}

		/**
		 * Turns the text into an upper-case regex with '*' as a wildcard and an implied trailing
		 * '*'. Example: "buy" becomes "BUY*" and then "BUY.*", which selects every action whose
		 * name starts with BUY, in any case; "*ne" becomes ".*NE.*". Other regex characters pass
		 * through unchanged, and an invalid pattern leaves the action deselected. Empty text
		 * deselects all actions.
		 */
		private void updateActions()
		{
			String text = getText();
			if(!text.isEmpty())
			{
				text = text.toUpperCase();

				// Adds a '*' unless the text already ends with one, so the pattern matches name
				// prefixes.
				if((text.lastIndexOf('*') != (text.length() - 1)))
					text += '*';
				String ourPattern = text.replaceAll("[*]", ".*");
				for (BasicAction action : actions)
				{
					boolean value;
					try
					{
						value = ((String) action.getValue(Action.NAME)).toUpperCase().matches(ourPattern);
					}
					catch (PatternSyntaxException pse)
					{
						value = false;
					}
					action.setBooleanValue(value);
					action.putValue(javax.swing.Action.SELECTED_KEY, value);
					action.actionPerformed(actionEvent);
				}

			}
			else
			{
				for (BasicAction action : actions)
				{
					action.setBooleanValue(false);
					action.putValue(javax.swing.Action.SELECTED_KEY, false);
					action.actionPerformed(actionEvent);
				}
			}
			// Setting the same filter again makes the model refilter with the updated action
			// values.
			filterModel.setFilter(statusFilter);
			grid.repaint();
		}
	}

	private AutoSource history;
	private AutoComboTextField textField;
	private FilteredSortedListModel filterModel;
	private StatusFilter statusFilter;

	public OrderRouteFilterOptionsDialog(Grid grid, Frame parent, String title,
			JComponent launchingComponent, FilteredSortedListModel mlm,
			Action[] actions, Action clearAction)
	{
		// false makes the dialog non-modal, so the grid stays usable while it is open.
		super(parent, title, false);

		this.launchingComponent = launchingComponent;
		this.grid = grid;
		this.filterModel = mlm;
		// The model's filter must be a StatusFilter, or this cast throws ClassCastException.
		this.statusFilter = (StatusFilter) mlm.getFilter();

		className = getClass().getSimpleName();
		history = AutoSourceRegistry.getInstance().getSource(className);
		
		okListener = new OKActionListener();
		cancelListener = new CancelActionListener();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Closing the window goes through cancel, so the starting values are restored; the actions
		// receive a null event.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancelListener.actionPerformed(null);
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton okButton = new JButton("Ok", ImageLoader.getOkIcon());
		okButton.addActionListener(okListener);
		buttonPanel.add(okButton);
		
		JButton cancelButton = new JButton("Cancel", ImageLoader.getCancelIcon());
		cancelButton.addActionListener(cancelListener);
		buttonPanel.add(cancelButton);
		
		JButton clearButton = new JButton(clearAction);
		// Runs in addition to clearAction. Blanking a non-empty field also triggers updateActions
		// with empty text through the document listener.
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				for (BasicAction action : OrderRouteFilterOptionsDialog.this.actions)
				{
					action.setBooleanValue(false);
					action.putValue(javax.swing.Action.SELECTED_KEY, false);
					action.actionPerformed(ae);
				}
				filterModel.setFilter(statusFilter);
				textField.setText("");
			}
		});
		buttonPanel.add(clearButton);

		// Every given Action must be a BasicAction. The starting values are snapshotted for
		// cancel, and SELECTED_KEY is synced so each checkbox opens showing its action's state.
		this.actions = new BasicAction[actions.length];
		this.initialValues = new boolean[actions.length];
		int inx = 0;
		for (Action action : actions)
		{
			BasicAction bac = (BasicAction) action;
			this.actions[inx] = bac;
			initialValues[inx] = bac.getBooleanValue();
			bac.putValue(javax.swing.Action.SELECTED_KEY, bac.getBooleanValue());
			inx++;
		}

		// GridLayout with zero columns adds columns as needed: 120 actions in 10 rows give 12
		// columns.
		int numRows = 5;
		if(this.actions.length > 100)
		{
			numRows = 10;
		}

		JPanel checkBoxPanel = new JPanel(new GridLayout(numRows, 0));
		for (BasicAction action : this.actions)
		{
			JCheckBox checkBox = new JCheckBox(action);
			checkBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					JCheckBox source = (JCheckBox) ae.getSource();
					boolean selected = source.isSelected();
					// The text is cleared first; if it held a pattern, updateActions resets every
					// action to false, and only then is this box's own state applied.
					textField.setText("");
					BasicAction bam = (BasicAction) source.getAction();
					bam.setBooleanValue(selected);
					bam.putValue(javax.swing.Action.SELECTED_KEY, selected);
					bam.actionPerformed(ae);
					filterModel.setFilter(statusFilter);
				}
			});
			checkBoxPanel.add(checkBox);
		}

		// No vertical scrollbar: the grid grows sideways and scrolls horizontally.
		JScrollPane scrollPane = new JScrollPane(checkBoxPanel,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(null);

		JPanel buttonZ = new JPanel(new BorderLayout());
		buttonZ.add(scrollPane, BorderLayout.CENTER);

		JPanel regexPanel = new JPanel(new BorderLayout());

		regexPanel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("StatusOrderRouteFilterField")));
		textField = new RegexTextField();
		textField.setAlignmentX(0.5f);
		// With no actions, the pattern field is made read-only.
		if(this.actions == null || this.actions.length == 0)
		{
			this.textField.setEditable(false);
		}
		regexPanel.add(textField, BorderLayout.NORTH);

		buttonZ.add(regexPanel, BorderLayout.SOUTH);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(buttonZ);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(panel);

		this.setLocationRelativeTo(grid);
		this.pack();

		// Width is twice the button row and height gains 20 pixels; pack runs again so the new
		// preferred size takes effect.
		this.setPreferredSize(new Dimension((int) buttonPanel.getPreferredSize()
				.getWidth() * 2, (int) this.getPreferredSize().getHeight() + 20));
		this.pack();
	}

	private class OKActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// ignored while the autocomplete popup is showing
			if(!textField.isPopupVisible())
			{
				// Only recorded in the history; the filter has already been applied live as the
				// user typed.
				String text = textField.getText().trim().toUpperCase();
				history.addValue(text);
				setVisible(false);
				launchingComponent.setEnabled(true);
				
				grid.filterPopupEvent();
				dispose();
			}
		}
	}

	private class CancelActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// actions and initialValues are parallel arrays, so each action is restored from the
			// snapshot at the same index.
			for (int inx = 0, size = OrderRouteFilterOptionsDialog.this.actions.length; inx < size; inx++)
			{
				BasicAction action = OrderRouteFilterOptionsDialog.this.actions[inx];
				action.setBooleanValue(initialValues[inx]);
				action.putValue(javax.swing.Action.SELECTED_KEY, initialValues[inx]);
				action.actionPerformed(ae);
			}
			filterModel.setFilter(statusFilter);

			OrderRouteFilterOptionsDialog.this.setVisible(false);
			OrderRouteFilterOptionsDialog.this.launchingComponent.setEnabled(true);

			
			grid.filterPopupEvent();
			dispose();
		}
	}
}
