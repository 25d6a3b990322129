package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/*******************************************************************************
 *
 * This class wraps JTextField with validation methods so that
 * derived classes can provide additional formatted entry capabilities.
 * The entered text is validated into a value object; invalid entries
 * are reverted and reported either in a dialog or by throwing a
 * ParseException. Entries may also be completed from a completion
 * model, and field change listeners are told about new values.
 *
 *******************************************************************************
 */
public class FormTextField extends JTextField implements ValueField, InputValidator
{
	/**
	 * Registered as the first action listener, so that Enter reaches fireActionPerformed, which
	 * validates the entry and notifies field change listeners.
	 */
	private static final ActionListener dummyActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) { /* Nothing to do */ }
	};

	/**
	 * These actions keep no state and are shared by every field; each one finds its field from the
	 * event through getTextComponent.
	 */
	private static final DeletePrevAction deletePrevAction = new DeletePrevAction();
	private static final DeleteNextAction deleteNextAction = new DeleteNextAction();
	private static final NextMatchAction nextMatchAction = new NextMatchAction();
	private static final PrevMatchAction prevMatchAction = new PrevMatchAction();
	/**
	 * UP and DOWN step through completion matches only while a completion model is set.
	 */
	private static final KeyStroke upKeyStroke = KeyStroke.getKeyStroke("UP");
	private static final KeyStroke downKeyStroke = KeyStroke.getKeyStroke("DOWN");
	private static final KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke("DELETE");
	private static final KeyStroke backspaceKeyStroke = KeyStroke.getKeyStroke("BACK_SPACE");

	/**
	 * Specifies whether we use selectAll() when field gains keyboard
	 * focus, unless the previous focus loss was temporary.
	 */
	protected boolean selectsWhenFocused;

	/**
	 * Specifies whether current focus loss is temporary or not. It is
	 * recorded when processFocusEvent receives a focus lost event.
	 *
	 * @see #processFocusEvent
	 */
	protected boolean temporaryFocusLoss;

	/**
	 * Specifies whether the field's content has been validated into
	 * currentValue since it last changed.
	 */
	protected boolean validValue;

	/**
	 * The entered value that successfully passed validation.
	 */
	protected Object currentValue;

	/**
	 * The previous value in the field's content. Invalid entries are
	 * reverted to it.
	 */
	protected String previousValue;

	/**
	 * The value held when the field gained focus. Field change events
	 * are fired when the current value differs from it.
	 */
	protected Object entryValue;

	/**
	 * A helper object that actually validates the entry.
	 */
	protected InputValidator validator;

	/**
	 * Optional model that supplies completions for the entered text.
	 */
	private ValueConverter completionModel;

	/**
	 * Specifies whether entries will be automatically completed as text is entered.
	 */
	protected boolean completionEnabled;

	/**
	 * Specifies whether the field's value must match one of the model's entries.
	 */
	private boolean strictCompletionEnabled;

	/**
	 * Specifies whether input is converted to upper case.
	 */
	private boolean upperCaseOnly;

	/**
	 * Specifies whether an empty field is an entry mistake on not.
	 */
	private boolean allowsEmptyField;

	/**
	 * Specifies whether an exception dialog is posted when entry is invalid.
	 */
	protected boolean postsDialogOnError;

	/** True if self is a receiver of action events */
	private boolean internalListenerAdded;

	/** If completion is being used and the current prefix is invalid, the remaining uncompleted text is kept here. */
	private String uncompletedText;

	/**
	 * Creates an empty text field with the default number of columns
	 */
	public FormTextField()
	{
		this("", 0);
	}

	/**
	 * Creates a text field with the specified default initialValue and
	 * default number of columns
	 *
	 * @param initialValue default initialValue for the field
	 */
	public FormTextField(String initialValue)
	{
		this(initialValue, 0);
	}

	/**
	 * Creates a text field with that is the specified number of columns
	 * wide
	 *
	 * @param cols number of columns, which affects only the width of the field
	 */
	public FormTextField(int cols)
	{
		this("", cols);
	}

	/**
	 * Creates a text field that has the specified default initialValue
	 * and the specified number of columns.
	 *
	 * @param initialValue default initialValue for the field
	 * @param cols number of columns, which affects only the width of the field
	 */
	public FormTextField(String initialValue, int cols)
	{
		super(initialValue, cols);

		// Focus events drive validation (see processFocusEvent).
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		// Order matters: the validator must be set before any focus or action event can call
		// validateContent.
		setSelectsWhenFocused(true);
		setValidator(this);
		setPostsDialogOnError(true);
		setCompletionEnabled(true);

		// Any insert or removal marks the content as not yet validated. changedUpdate only reports
		// attribute changes, which leave the text as it is.
		getDocument().addDocumentListener(new DocumentListener() {
			@Override public void insertUpdate(DocumentEvent evt) { validValue = false; }
			@Override public void removeUpdate(DocumentEvent evt) { validValue = false; }
			@Override public void changedUpdate(DocumentEvent evt) { /* Nothing to do */ }} );
	}

	/**
	 * Returns the form field's object representation, validating the
	 * text first if it changed. Invalid text is reverted to the
	 * previous value.
	 *
	 * @throws ParseException
	 */
	@Override
	public Object getValue() throws ParseException
	{
		return getValue(false);
	}

	/**
	 * Returns the form field's object representation, validating the
	 * text first if it changed.
	 *
	 * @param alertUser if true, invalid content throws instead of
	 *		being reverted.
	 * @throws ParseException if content is not valid
	 */
	public Object getValue(boolean alertUser) throws ParseException
	{
		if (!validValue && validator != null)
			validateContent(alertUser, false);

		return currentValue;
	}

	/**
	 * Sets an object representation for the field.
	 */
	public void setValue(Object newValue)
	{
		String text = convertToText(newValue);

		// Returns early when the text would not change, and then currentValue is left as it was.
		if (previousValue.equals(text))
			return;

		previousValue = text;
		// super.setText skips this class's setText, so previousValue is not overwritten. The
		// document listener still clears validValue, so it is set again below.
		super.setText(text);
		currentValue = newValue;
		validValue = true;
	}

	/**
	 * Sets an object representation for the field.
	 */
	@Override
	public void setValue(Object newValue, boolean propagate)
	{
		setValue(newValue);

		// Listeners are told only when the new value left the field in a validated state.
		if (propagate && validValue)
			fireFieldChanged();
	}

	/**
	 * Returns the form field's textual representation
	 */
	@Override
	public String getText()
	{
		return getText(true);
	}

	/**
	 * Returns the form field's textual representation
	 */
	public String getText(boolean alertUser)
	{
		// Validation here passes no dialog request, so invalid text is reverted without a dialog
		// before it is returned.
		if (alertUser && !validValue && validator != null)
			validateContent(false);

		return super.getText();
	}

	/**
	 * Returns the form field's textual representation
	 */
	@Override
	public String getText(int start, int length) throws BadLocationException
	{
		// Any read of the content validates changed text first, so callers never see an
		// unvalidated entry.
		if (!validValue && validator != null)
			validateContent(false);

		return super.getText(start, length);
	}

	/**
	 * Sets the field's textual representation
	 */
	@Override
	public void setText(String newValue)
	{
		// The text being replaced is kept so that an invalid new entry can be reverted to it.
		previousValue = getText();
		validValue = false;
		// A null value is passed on unchanged.
		if (upperCaseOnly && newValue != null) newValue = newValue.toUpperCase();
		super.setText(newValue);
	}

	/**
	 * Specifies whether all field text is selected when keyboard
	 * focus reached via tabbing or other means.
	 */
	public void setSelectsWhenFocused(boolean cond)
	{
		selectsWhenFocused = cond;
	}

	/**
	 * Returns whether select-all behavior has been enabled
	 */
	public boolean getSelectsWhenFocused()
	{
		return selectsWhenFocused;
	}

	/**
	 * Sets the object that is to be used for validating the text
	 * value. By default, a field uses itself for validating.
	 */
	public void setValidator(InputValidator validator)
	{
		this.validator = validator;
	}

	/**
	 * Returns the object that was set as the validator
	 */
	public InputValidator getValidator()
	{
		return validator;
	}

	/**
	 * Specifies whether an exception dialog is posted when entry is
	 * invalid.
	 */
	public void setPostsDialogOnError(boolean cond)
	{
		postsDialogOnError = cond;
	}

	/**
	 * Returns whether exception dialog will be posted on error
	 */
	public boolean getPostsDialogOnError()
	{
		return postsDialogOnError;
	}

	/**
	 * Sets the ValueConverter that handles word completion.
	 * See <CODE>setStrictCompletionEnabled(boolean)</CODE> for controlling
	 * the completion behavior.
	 *
	 * @see ValueConverter
	 * @see #setStrictCompletionEnabled(boolean)
	 */
	public void setCompletionModel(ValueConverter model)
	{
		// Only a change of model touches the maps. A null model removes the completion bindings
		// again.
		if (completionModel != model)
		{
			completionModel = model;
			remapActions();
			installInputMappings();
		}
	}

	/**
	 * Returns the completion model associated with the field.
	 */
	public ValueConverter getCompletionModel()
	{
		return completionModel;
	}

	/**
	 * Automatically completes entries as text is entered. By default
	 * it is enabled. The <CODE>setStrictCompletionEnabled(boolean)</CODE>
	 * field controls whether entered text must match a valid field
	 * value.
	 *
	 * @see #setCompletionModel
	 * @see #setStrictCompletionEnabled(boolean)
	 */
	public void setCompletionEnabled(boolean cond)
	{
		completionEnabled = cond;
	}

	/**
	 * Returns whether automatic completion is enabled
	 */
	public boolean isCompletionEnabled()
	{
		return completionEnabled;
	}

	/**
	 * Specifies whether the field's value <EM>must</EM> match one of
	 * the model's entries. Putting it another way, setting this to
	 * false allows the entry of any field value but may cause the
	 * lookup of a matching value to fail.
	 */
	public void setStrictCompletionEnabled(boolean cond)
	{
		strictCompletionEnabled = cond;
	}

	/**
	 * Returns whether enforcement of complete values is enabled
	 * @see #setStrictCompletionEnabled(boolean)
	 */
	public boolean isStrictCompletionEnabled()
	{
		return strictCompletionEnabled;
	}

	/**
	 * Specifies whether input is automatically converted to upper
	 * case.
	 */
	public void setUpperCaseOnly(boolean cond)
	{
		upperCaseOnly = cond;
	}

	/**
	 * Returns whether or not a field accepts only upper case letters
	 */
	public boolean isUpperCaseOnly()
	{
		return upperCaseOnly;
	}

	/**
	 * Specifies whether an empty field is an entry mistake or not.
	 */
	public void setAllowsEmptyField(boolean cond)
	{
		allowsEmptyField = cond;
	}

	/**
	 * Returns whether or not a blank field is valid
	 */
	public boolean getAllowsEmptyField()
	{
		return allowsEmptyField;
	}

	/**
	 * If completion is being used and the current prefix is invalid,
	 * the remaining uncompleted text is kept here.
	 */
	public String getUncompletedText()
	{
		// With completion off there is no separate uncompleted text, so the field text is
		// returned.
		return (completionEnabled) ? uncompletedText : getText();
	}

	/**
	 * Adds a field change listener. The listener is sent the current
	 * field value when it looses focus or when the action has fired.
	 */
	@Override
	public synchronized void addFieldChangeListener(FieldChangeListener l)
	{
		listenerList.add(FieldChangeListener.class, l);

		// The shared dummy listener is added only once, however many field change listeners are
		// added.
		if (!internalListenerAdded)
		{
			addActionListener(dummyActionListener);
			internalListenerAdded = true;
		}
	}

	public synchronized void removeFieldChangeListener(FieldChangeListener l)
	{
		listenerList.remove(FieldChangeListener.class, l);
	}

	/**
	 * Reports the field as focusable only when it is editable and
	 * accepts focus requests
	 */
	@Override
	public boolean isFocusable()
	{
		// A read-only field, or one that refuses focus requests, is skipped in focus traversal.
		return super.isFocusable() && isEditable() && isRequestFocusEnabled();
	}

	/**
	 * Selects the text on focus gain, and validates and reports the
	 * value on focus loss, remembering whether the loss was temporary.
	 */
	@Override
	public void processFocusEvent(FocusEvent evt)
	{
		super.processFocusEvent(evt);
		switch (evt.getID())
		{
		case FocusEvent.FOCUS_GAINED:
			// After a temporary loss, such as switching windows, the user's selection and caret
			// are kept rather than replaced by a select-all.
			if (!temporaryFocusLoss && selectsWhenFocused)
				selectAll();

			previousValue = getText();
			// entryValue is the baseline for fireFieldChanged. When the content is not validated
			// it is null, so any valid value on leaving counts as a change.
			entryValue = (validValue) ? currentValue : null;
			break;

		case FocusEvent.FOCUS_LOST:
			// Recorded for the next focus gain.
			temporaryFocusLoss = evt.isTemporary();
			// Validation must come before the notification, so listeners receive the validated
			// value.
			if (!validValue && validator != null)
				validateContent(true);
			fireFieldChanged();
			break;
		}
	}

	/**
	 * Overriden to reset the temporary focus state.
	 */
	@Override
	public void removeNotify()
	{
		// A field that is removed and added again starts over and selects all on its next focus
		// gain.
		temporaryFocusLoss = false;
		super.removeNotify();
	}

	// Interface implemenation methods (when self is the validator)

	/**
	 * Allows self to be an InputValidator. Subclasses should
	 * override this to validate their entries.
	 */
	@Override
	public Object validate(String text) throws ParseException
	{
		return (text == null) ? "" : text;
	}

	/**
	 * Returns default value to use when exception is detected.
	 * Subclasses should implement this.
	 */
	@Override
	public Object getDefaultValue()
	{
		return "";
	}

	// ----
	// -- User action handling
	// -----

	/**
	 * Replaces the currently selected content of the text component
	 * with the specified string, running it through completion when
	 * a completion model has been set.
	 */
	@Override
	public void replaceSelection(String content)
	{
		if (!isEditable() || !isEnabled()) return;
		if (upperCaseOnly) content = content.toUpperCase();

		Document document = getDocument();
		// Without a completion model, typing behaves as in a plain JTextField.
		if (content == null || document == null || completionModel == null)
			super.replaceSelection(content);

		else try {
			Caret caret = getCaret();
			// Dot and mark may lie either way round, so the selection is normalised to start <=
			// end.
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());
			replaceRange(start, end, content);
		}
		catch (BadLocationException e) { getToolkit().beep(); }
	}

	/**
	 * This method is a hook that is called when a new value has been
	 * installed. Derived classes should override it to manage
	 * relationships with other components.
	 */
	protected void newValueInstalled() {}

	// ----
	// -- Completion and content services
	// -----

	/**
	 * Replaces the current selection, if any, with the specified
	 * replacement text and (according to the completion settings)
	 * attempts to complete the current content.
	 *
	 * @param start index of start of current selection
	 * @param end index of end of current selection
	 * @param content replacement content
	 */
	private void replaceRange(int start, int end, String content) throws BadLocationException
	{
		// A deletion must be able to leave the field blank, so it is
		// not always looked up with completionModel.fromKey().
		boolean noContent = content.length() == 0;

		// Build the text that results from the replacement.
		Document document = getDocument();
		String text = document.getText(0, document.getLength());
		// For example, text "ABCD" with start 1, end 3 and content "x" gives "AxD".
		String newText = text.substring(0, start) + content + text.substring(end);
		uncompletedText = newText;

		// Deletions without strict completion, and blank text in a
		// field that may stay empty, are taken as they are.
		if ((!strictCompletionEnabled && noContent)
			|| (allowsEmptyField && newText.trim().equals("")))
		{
			// The caret goes to where the deleted or blank text began.
			setText(newText);
			setCaretPosition(start);
			return;
		}

		// If completion is working, check any key changes with the lookup.
		Object match = (completionEnabled) ? completionModel.fromKey(newText) : null;

		if (match != null)
		{
			// We matched the text: Set the key for the string we
			// matched with caret offset so the auto-completed text is
			// selected, allowing more to be entered.
			String newPrefix = completionModel.toKey(match);
			// setText records previousValue and clears validValue, so the completed text is
			// validated later.
			setText(newPrefix);
			try
			{
				// For example, with "a" typed to "ab" (start 1, content "b") and key "abcd", the
				// caret goes to 4 and then back to 2, selecting "cd" so that the next keystroke
				// replaces it.
				setCaretPosition(newPrefix.length());
				moveCaretPosition(start + content.length());
			}
			catch (Exception e) { e.printStackTrace(); }
		}

		// The text did not match: allow or refuse the change
		else if (completionEnabled && strictCompletionEnabled)
		{
			// Strict completion: refuse the change, beep and select
			// the range that was to be replaced.
			getToolkit().beep();
			// The original text is restored, and the range the change was aimed at is selected.
			setText(text);
			setCaretPosition(end);
			moveCaretPosition(start);
		}
		else
		{
			// Keep the new text with the caret after the inserted content
			setText(newText);
			setCaretPosition(start + content.length());
		}
	}

	/**
	 * Removes one character right of the cursor.
	 */
	private void handleDelete()
	{
		if (!isEditable() || !isEnabled()) return;

		try {
			Caret caret = getCaret();
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());

			// If something was explicitly highlighted, delete it
			if (start != end)
				replaceRange(start, end, "");

			// Nothing selected: remove the character right of the
			// cursor through replaceRange so completion still applies.
			else
			{
				// Clamped, so that Delete at the end of the text removes nothing.
				end = Math.min(start + 1, getDocument().getLength());
				replaceRange(start, end, "");
			}
		}
		catch (BadLocationException e) { getToolkit().beep(); }
	}

	/**
	 * Removes one character left of the cursor.
	 */
	private void handleBackSpace()
	{
		if (!isEditable() || !isEnabled()) return;

		try {
			Caret caret = getCaret();
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());

			// If something was highlighted, delete it together with
			// the character left of it
			if (start != end)
			{
				// For example, with "ABCD" and "BC" selected (1..3), Backspace removes 0..3 and
				// leaves "D". A selection at position 0 removes only the selection.
				start = start > 0 ? start - 1 : start;
				replaceRange(start, end, "");
			}

			// Delete the character left of the cursor
			else if (start > 0)
				replaceRange(start - 1, start, "");
		}
		catch (BadLocationException e) { getToolkit().beep(); }
	}

	/**
	 * Replaces the text with the model's next match and selects it.
	 */
	private void displayNextMatch()
	{
		if (!isEditable() || !isEnabled()) return;

		// The model picks the match from the current text. The whole key is then selected, so
		// typing replaces it.
		Object match = completionModel.fromName(getText());
		if (match != null)
		{
			String newPrefix = completionModel.toKey(match);
			setText(newPrefix);
			setCaretPosition(newPrefix.length());
			moveCaretPosition(0);
		}
	}

	/**
	 * Replaces the text with the model's previous match and selects it.
	 */
	private void displayPreviousMatch()
	{
		if (!isEditable() || !isEnabled()) return;

		Object match = completionModel.fromLabel(getText());
		if (match != null)
		{
			String newPrefix = completionModel.toKey(match);
			setText(newPrefix);
			setCaretPosition(newPrefix.length());
			moveCaretPosition(0);
		}
	}

	private void remapActions()
	{
		// Putting null for a key removes it from this ActionMap, so the parent map's standard
		// editing actions apply again.
		ActionMap actionMap = getActionMap();
		// These names are the standard editor-kit action names, so the look-and-feel's Delete and
		// Backspace bindings reach these actions while a model is set.
		actionMap.put("delete-next", (completionModel == null) ? null : deleteNextAction);
		actionMap.put("delete-previous", (completionModel == null) ? null : deletePrevAction);
		actionMap.put("match-next", (completionModel == null) ? null : nextMatchAction);
		actionMap.put("match-previous", (completionModel == null) ? null : prevMatchAction);
	}

	protected void installInputMappings()
	{
		InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
		// A null binding removes the keystroke from this InputMap.
		inputMap.put(upKeyStroke, (completionModel == null) ? null : "match-next");
		inputMap.put(downKeyStroke, (completionModel == null) ? null : "match-previous");
	}

	/**
	 * Validate the content, posting an error if directed and
	 * necessary.
	 *
	 * @param alertCallback posts an dialog to describe the error
	 */
	protected void validateContent(boolean alertCallback)
	{
		// The ParseException cannot occur here, because alertCaller is false.
		try { validateContent(false, alertCallback); }
		catch (ParseException e) { /* Ignore -- not being used here */ }
	}

	/**
	 * Validates the content, throwing an exception if directed and necessary.
	 *
	 * @param alertCaller if true and content cannot be parsed into derived
	 *		object, the ParseException is thrown.
	 * @param alertCallback if true and content cannot be parsed into derived
	 * 		object, field value is restored and error dialog posted.
	 */
	protected void validateContent(boolean alertCaller, boolean alertCallback) throws ParseException
	{
		// super.getText is read so that this call does not validate again through the overridden
		// getText.
		String text = super.getText();

		if (validator != null)
		{
			try {
				currentValue = validator.validate(text);
				validValue = true;

				// If the value changed because entry was processed, display the change
				if (currentValue != null && text != currentValue && !text.equals(currentValue))
					setValue(currentValue);

				// Called after every value is installed, so dependent components can follow.
				newValueInstalled();
			}
			catch (ParseException ex)
			{
				// If validation failed but a blank field is OK,
				// empty the field but indicate validity.
				if (allowsEmptyField && text.trim().equals(""))
				{
					validValue = true;
					// setValue(null) shows the text given by convertToText(null), an empty string
					// by default.
					setValue(null);
					newValueInstalled();
					return;
				}

				else if (alertCaller)
					throw ex;

				// Revert the field to its previous text
				String restoredText = (previousValue == null) ? "" : previousValue;
				try {
					// The previous text is validated again so that currentValue matches the
					// reverted text.
					currentValue = validator.validate(restoredText);
				}
				catch (Throwable t) {               // Throwable in case descendant fails
					// If even the previous text fails, the validator's default value is used, and
					// its text becomes the new previousValue.
					currentValue = validator.getDefaultValue();
					restoredText = convertToText(currentValue);
					previousValue=restoredText;
				}
				// The document listener clears validValue here, so validValue is set again at the
				// end of the method.
				super.setText(restoredText);

				if (alertCallback && postsDialogOnError)
				{
					// Post the error dialog later on the event thread,
					// showing the rejected text.
					final String value = text;
					// The dialog is deferred so that it does not open in the middle of focus or
					// event handling. The rejected text is captured because the field already
					// shows the reverted text.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run()
						{
							ResourceBundle bundle = GuiUtils.getResourceBundle();
							String msg = bundle.getString("InvalidText");
							JOptionPane.showMessageDialog(FormTextField.this,
								MessageFormat.format(msg, value),
								bundle.getString("InvalidEntry"),
								JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		}

		// Even after a revert, the content now matches currentValue.
		validValue = true;
	}

	/**
	 * Validates the field without making any alterations to the
	 * current state of the field, throwing an exception if invalid.
	 */
	protected Object checkValid() throws ParseException
	{
		// Unlike validateContent, this leaves currentValue, validValue and the text as they are.
		if (validator != null)
			return validator.validate(super.getText());

		return null;
	}


	// ----
	// -- Events
	// -----


	/**
	 * If not marked valid, causes entry to be validated before posting
	 * the event.
	 */
	@Override
	protected void fireActionPerformed()
	{
		if (!validValue && validator != null)
			validateContent(true);

		super.fireActionPerformed();
		fireFieldChanged();
	}

	/**
	 * Notifies field change listeners when the current value differs
	 * from the value last posted
	 */
	protected void fireFieldChanged()
	{
		// Has value changed since last posting?
		if (!((entryValue == null && currentValue != null)
				|| (entryValue != null && !entryValue.equals(currentValue))))
		{
			return;
		}

		// The baseline is updated before listeners run, so a listener that fires again does not
		// post the same value twice.
		entryValue = currentValue;

		// Notify Field change listeners about the yet-to-be committed value.
		Object[] listeners = listenerList.getListenerList();
		FieldChangedEvent event = new FieldChangedEvent(this, currentValue);

		// listenerList stores (class, listener) pairs, and they are walked from last to first.
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i]==FieldChangeListener.class)
				((FieldChangeListener)listeners[i+1]).fieldChanged(event);
		}
	}

	/**
	 * Returns a string representation of the specified value
	 */
	protected String convertToText(Object value)
	{
		return (value == null) ? "" : value.toString();
	}

	/**
	 * Change the field's text to reflect the current value. This
	 * method is allows the field's textual representation to change
	 * without changing the value's internal data structure.
	 */
	protected void redisplayValue()
	{
		// super.setText keeps previousValue, and currentValue is not revalidated.
		super.setText(convertToText(currentValue));
	}



	// ----
	// -- Internal classes
	// -----

	private static class DeleteNextAction extends TextAction
	{
		DeleteNextAction()
		{
			super("DeleteNextAction");
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).handleDelete();
		}
	}

	private static class DeletePrevAction extends TextAction
	{
		DeletePrevAction()
		{
			super("DeletePrevAction");
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).handleBackSpace();
		}
	}

	private static class NextMatchAction extends TextAction
	{
		NextMatchAction()
		{
			super("NextMatchAction");
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).displayNextMatch();
		}
	}

	private static class PrevMatchAction extends TextAction
	{
		PrevMatchAction()
		{
			super("PrevMatchAction");
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).displayPreviousMatch();
		}
	}
}
