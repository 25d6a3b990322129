package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxEditor;

import com.peltalor.util.DelegatingListModel;

/**
 * A specialised <code>JComboBox</code> intended to provide the user functionality
 * like that found within form based applications. Specifically it allows limited
 * editing functionality and provides features to assist in completion.
 * Furthermore the behaviour is modified to suit form
 * based applications so that enumerated widths may be associated with the
 * combo-box leading to a more compact form based appearance.
 */
@SuppressWarnings("serial")
public class FormComboBox extends JComboBox
{
	/**
	 * True only while setModel installs a model that already has a selected item. While true,
	 * setSelectedIndex(0) is ignored so that the model's own selection is kept.
	 */
	private boolean changingModel;
	private boolean isActive = true;
	/**
	 * Holds the editable state to restore when the box becomes active again. It is updated even
	 * while inactive, when the real editable flag stays false.
	 */
	private boolean wasEditable;
	/**
	 * The arrow button found by setActive(false). It stays null if no AbstractButton child exists,
	 * so re-activating then skips re-enabling it.
	 */
	private AbstractButton button;
	/**
	 * Number of character columns for the editor and display. Zero means not set: the UI then uses
	 * its own size and the editor falls back to 9 columns.
	 */
	protected int editorWidth;
	private FocusListener focusListener;
	private boolean allowsVariablePopupWidth;
	private ListCellRenderer popupRenderer;
	private static final ActionListener noActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt) {}
	};
	
/**
 * A combo box editor whose editor component is a <code>FormTextField</code>
 * displaying an enumerated width (9 columns if none is given) and keeping
 * the border of the default editor.
 */
public static class FormComboBoxEditor extends MetalComboBoxEditor
{
  /**
   * The superclass constructor has already built its default editor. Its border is copied before
   * that editor is replaced, so the look stays the same.
   */
  public FormComboBoxEditor(int textSize)
  {
    // A textSize of 0 gives 9 columns. Any other value, negative included, is passed through
    // unchanged.
    FormTextField fld = new FormTextField("",textSize != 0 ? textSize : 9)
    {
      // Left empty so the field installs none of its own input mappings inside the combo box.
      protected void installInputMappings() {}
    };
    
    fld.setBorder(editor.getBorder());
    editor = fld;
  }
  /**
   * These delegates cast the editor to FormTextField. They hold only because the constructor
   * always replaces the editor with one.
   */
  public void setCompletionModel(ValueConverter model) { ((FormTextField)editor).setCompletionModel(model); }
  public void setCompletionEnabled(boolean cond) { ((FormTextField)editor).setCompletionEnabled(cond); }
  public void setStrictCompletionEnabled(boolean cond) { ((FormTextField)editor).setStrictCompletionEnabled(cond); }
  public void setAllowsEmptyField(boolean cond) { ((FormTextField)editor).setAllowsEmptyField(cond); }
  public boolean isCompletionEnabled() { return ((FormTextField)editor).isCompletionEnabled(); }
  public boolean isStrictCompletionEnabled() { return ((FormTextField)editor).isStrictCompletionEnabled(); }
  public boolean getAllowsEmptyField() { return ((FormTextField)editor).getAllowsEmptyField(); }
}

/**
 * The default <code>FocusListener</code> used by a <code>FormComboBox</code>.
 * This will fire <code>FieldChangedEvent</code><code>s</code> where
 * appropriate.
 */
protected class FocusHandler implements FocusListener
{
  /**
   * The selection recorded on focus gain. It is compared on focus loss, so a change made while
   * focus was elsewhere still fires an event on the next loss.
   */
  Object entryVal;
  public void focusGained(FocusEvent evt)
  {
    entryVal = getSelectedItem();
  }
  public void focusLost(FocusEvent evt)
  {
    Object newVal = getSelectedItem();
    // Same reference (both null included) or equal values means no change, so no event is fired.
    // An entry value of null against a non-null new value counts as a change.
    if (entryVal == newVal || (entryVal != null && entryVal.equals(newVal)))
    {
      return;
    }
    // Updated before firing, so a second focus loss with no further change fires nothing.
    entryVal = newVal;
    fireFieldChanged(newVal);
  }
}
//  Constructors and initialisation.

/**
 * Constructs a FormComboBox with a default data model.
 * The default data model is an empty list of objects.
 * Use <code>addItem()</code> to add items. Columns are not set.
 */
public FormComboBox()
{
  super();
  init();
}

/**
 * Constructs a FormComboBox that contains the elements in the
 * specified array. By default the first element in the array
 * becomes the selected item.
 *
 * @param items an array of objects to insert into the combo box.
 */
public FormComboBox(Object[] items)
{
  super(items);
  init();
}

/**
 * Constructs a FormComboBox that contains the elements in the
 * specified Vector. By default the first element in the vector
 * becomes the selected item.
 *
 * @param items a vector of objects to insert into the combo box.
 */
public FormComboBox(Vector items)
{
  super(items);
  init();
}

/**
 * Constructs a FormComboBox with a non-default data model. Columns are
 * not set.
 *
 * @param aModel the ComboBoxModel that provides the displayed
 *          list of items
 */
public FormComboBox(ComboBoxModel aModel)
{
  super(aModel);
  init();
}

/**
 * Constructs a FormComboBox with a non-default data model. A data model is
 * meant to represent a standard list and this constructor will automatically wrap
 * the input model to represent a combo box. Columns are not set.
 *
 * @param aModel the ListModel that provides the displayed list of items
 */
public FormComboBox(ListModel aModel)
{
  // The list model is wrapped so it can serve as a combo box model. setModel(ListModel) wraps in
  // the same way.
  super(new DelegatingListModel(aModel));
  init();
}

/**
 * Constructs a FormComboBox with a default data model. The enumerated width
 * regulates the width of the underlying editor.
 */
public FormComboBox(int columns)
{
  super();
  // Assigned before init() so that createComboBoxEditor() sees the column count.
  this.editorWidth = columns;
  init();
}

/**
 * Constructs a FormComboBox that contains the elements in the
 * specified array. The number of <i>character </i> columns is
 * regulated by the number <code>columns</code>. By default the first element in the array
 * becomes the selected item.
 *
 * @param items an array of objects to insert into the combo box.
 */
public FormComboBox(Object[] items, int columns)
{
  super(items);
  this.editorWidth = columns;
  init();
}

/**
 * Constructs a FormComboBox that contains the elements in the
 * specified Vector. The number of <i>character </i> columns is
 * regulated by the number <code>columns</code>. By default the first element in the vector
 * becomes the selected item.
 *
 * @param items a vector of objects to insert into the combo box.
 */
public FormComboBox(Vector items, int columns)
{
  super(items);
  this.editorWidth = columns;
  init();
}

/**
 * Constructs a FormComboBox with a non-default data model. The number of <i>character
 * </i> columns is regulated by the number <code>columns</code>
 *
 * @param aModel the ComboBoxModel that provides the displayed
 *          list of items
 */
public FormComboBox(ComboBoxModel aModel, int columns)
{
  super(aModel);
  this.editorWidth = columns;
  init();
}

/**
 * Constructs a FormComboBox with a non-default data model. A data model is
 * meant to represent a standard list and this constructor will automatically wrap
 * the input model to represent a combo box. The number of <i>character </i> columns
 * is regulated by the number <code>columns</code>
 *
 * @param aModel the ListModel that provides the displayed list of items
 */
public FormComboBox(ListModel aModel, int columns)
{
  super(new DelegatingListModel(aModel));
  this.editorWidth = columns;
  init();
}
/**
 * @see javax.swing.JComboBox#updateUI()
 */
public void updateUI()
{
  // This always installs FormComboBoxUI, whatever the look and feel. Other code casts getUI() to
  // FormComboBoxUI and BasicComboBoxUI and relies on this.
  setUI(new FormComboBoxUI());
}
/**
 * Listen for changes of value from this widget.
 * @param listener the class to be notified of such events.
 */
public synchronized void addFieldChangeListener(FieldChangeListener listener)
{
  listenerList.add(FieldChangeListener.class, listener);
}
/**
 * Remove a listener of field changes.
 * @param listener the class to be removed.
 */
public synchronized void removeFieldChangeListener(FieldChangeListener listener)
{
  listenerList.remove(FieldChangeListener.class, listener);
}

/**
 * Set this component to be active or inactive. An inactive combo box
 * will be un-editable and its arrow button disabled.
 * 
 * @param active set this component to active or inactive.
 */
public void setActive(boolean active)
{
  // Setting the same state again does nothing, so wasEditable and the button are not overwritten.
  if (active != isActive)
  {
    BasicComboBoxUI obj = (BasicComboBoxUI)getUI();
    if (!active)
    {
      // Only the first AbstractButton child is taken as the arrow button.
      Component[] cmps = getComponents();
      for (int i = 0; i < cmps.length; ++i)
      {
        if (cmps[i] instanceof AbstractButton)
        {
          button = (AbstractButton)cmps[i];
          button.setEnabled(false);
          break;
        }	
      }
      // Recorded before super.setEditable(false) so the value can be restored on activation. The
      // super call skips this class's setEditable, which would overwrite wasEditable with false.
      wasEditable = isEditable();
      super.setEditable(false);
      obj.unconfigureArrowButton();
    }
    else
    {
      if (button != null)
      {
        // The button follows the current enabled state rather than just turning on.
        button.setEnabled(isEnabled());
      }
      super.setEditable(wasEditable);
      obj.configureArrowButton();
    }
    // isActive is set before enabling. The override of setEnabled ignores calls while inactive, so
    // super is called directly to force the enabled state to match.
    isActive = active;
    super.setEnabled(active);
    // The old value is derived as the opposite of the new one; this holds because the method
    // returns early when nothing changes.
    firePropertyChange("active", !isActive, isActive);
    repaint();
  }
}
/**
 * Enables or disables the component. If the component is inactive
 * this has no effect.
 *
 * @param b  a boolean value, where true indicates enabled
 * @see #setActive(boolean)
 */
public void setEnabled(boolean b)
{
  // While inactive the request is dropped, not remembered. Activation enables the box whatever was
  // asked here.
  if (isActive())
    super.setEnabled(b);
}
/**
 * Regulates the behaviour of this combo box if it is editable
 * such that when the characters are entered into the editable part of 
 * the combo box it will match these against the set list of options 
 * as completion is enabled.
 * @param enabled true if completion is enabled, otherwise false.
 * @see #setStrictCompletionEnabled(boolean)
 */
public void setCompletionEnabled(boolean enabled)
{
  // These completion setters do nothing when a custom editor that is not a FormComboBoxEditor is
  // installed. The matching getters then return false.
  if (getEditor() instanceof FormComboBoxEditor)
  {
    ((FormComboBoxEditor)getEditor()).setCompletionEnabled(enabled);
  }
}
/**
 * Whether completion is enabled.
 * @return boolean
 * @see #setCompletionEnabled(boolean)
 */
public boolean isCompletionEnabled()
{
  return getEditor() instanceof FormComboBoxEditor ? 
      ((FormComboBoxEditor)getEditor()).isCompletionEnabled() : false;
}
/**
 * Set whether strict completion is applied to this combo box
 * such that borderline completion will be rejected as the user
 * enters characters into the field.
 * @param enabled if so then strict completion is enabled, otherwise not.
 */
public void setStrictCompletionEnabled(boolean enabled)
{
  if (getEditor() instanceof FormComboBoxEditor)
  {
    ((FormComboBoxEditor)getEditor()).setStrictCompletionEnabled(enabled);
  }
}
/**
 * Whether this editor performs strict completion.
 * @return boolean
 * @see #setStrictCompletionEnabled(boolean)
 */
public boolean isStrictCompletionEnabled()
{
  return getEditor() instanceof FormComboBoxEditor ? 
      ((FormComboBoxEditor)getEditor()).isStrictCompletionEnabled() : false;
}
/**
 * Regulate the behaviour of the text field within this combo such that,
 * if it is editable, the user may enter nothing.
 *
 * @param b a flag to indicate that combo should allow nothing
 *        to be displayed in the field and in the underlying value. If this
 *        is not set then the value must follow what is entered into the
 *        field.
 * @see #getAllowsEmptyField
 */
public void setAllowsEmptyField(boolean b)
{
  if (getEditor() instanceof FormComboBoxEditor)
  {
    ((FormComboBoxEditor)getEditor()).setAllowsEmptyField(b);
  }
}
/**
 * Whether or not this field allows empty input.
 *
 * @see #setAllowsEmptyField
 * @return true if the value can be blank, false otherwise
 */
public boolean getAllowsEmptyField()
{
  return getEditor() instanceof FormComboBoxEditor ? 
      ((FormComboBoxEditor)getEditor()).getAllowsEmptyField() : false;
}
/**
 * Whether this combo box is active or not.
 * @return boolean
 * @see #setActive(boolean)
 */
public boolean isActive()
{
  return isActive;
}
/**
 * Set whether the width of the combo box popup should be allowed to grow
 * greater than the text field for this combo box.<n>
 * By default this is false.
 *
 * @param cond a flag to indicate whether the width of the menu
 * 			should be adjusted to suit the width of the entries (true)
 *			or left the same as the combo box (false).
 * 
 * @see #getAllowsVariablePopupWidth
 */
public void setAllowsVariablePopupWidth(boolean cond)
{
  allowsVariablePopupWidth = cond;
}
/**
 * Whether the popup allows variable sizing.
 *
 * @see #setAllowsVariablePopupWidth
 * @return true if popup size is allowed to vary, false otherwise.
 */
public boolean getAllowsVariablePopupWidth()
{
  return allowsVariablePopupWidth;
}
/**
 * Specify the cell renderer to display the cells in the 
 * popup. Effectively this behaviour will override the 
 * inherited combo box behaviour on the display of the 
 * cells.
 * @param r ListCellRenderer the cell renderer as normal.
 * @see #getPopupRenderer
 */
public void setPopupRenderer(ListCellRenderer r)
{
  // Uses an identity check, so setting the same renderer again fires no event.
  if (r != popupRenderer)
  {
    ListCellRenderer oldRenderer = popupRenderer;
    popupRenderer = r;
    if (isPopupVisible())
    {
      // An open popup is closed so that it is not left showing cells from the old renderer.
      setPopupVisible(false);
    }
    firePropertyChange("popupRenderer", oldRenderer, popupRenderer);
  }
}
/**
 * Return the renderer for the cells in the popup. This property
 * is optional and can be <code>null</code>.
 * @return the renderer for the cells in the popup
 * @see #setPopupRenderer
 */
public ListCellRenderer getPopupRenderer()
{
  return popupRenderer;
}
//  Overrides.
/**
 * Shows the popup, but only while this combo box is active.
 */
public void showPopup()
{
  // While inactive, requests to show the popup are silently ignored.
  if (isActive)
    super.showPopup();
}
/**
 * Sets whether this combo box is editable. The value is remembered
 * and, while this combo box is inactive, only applied when it
 * becomes active again.
 *
 * @param editable true to make the combo box editable
 */
public void setEditable(boolean editable)
{
  // Always recorded, so setActive(true) restores the latest request even if it arrived while
  // inactive.
  wasEditable = editable;
  if (isActive)
    super.setEditable(editable);
}
/**
 * @see javax.swing.JComboBox#isFocusable()
 */
public boolean isFocusable() 
{
    // An inactive box is never focusable, whatever the superclass says.
    return isActive && super.isFocusable();
}
/**
 * Sets the popup visibility of the combo box popup.
 *
 * @param v a boolean value, where true makes the popup visible,
 *  false hides the popup
 */
public void setPopupVisible(boolean v)
{
  // A show request is skipped when the popup is already visible. Hide requests always reach the
  // superclass.
  if (v && v == isPopupVisible())
    return;
  super.setPopupVisible(v);
}
/**
 * Sets the data model that this combo box uses to obtain
 * the list of items. A <code>null</code> model is replaced by an
 * empty one, and the model is propagated to the completion engine
 * if this component can perform completion. 
 * @param aModel the ComboBoxModel that provides the list of items for selection
 */
public void setModel(ComboBoxModel aModel)
{
  // The flag is set only for a non-null model with a selection. A model without a selection keeps
  // the default behaviour of selecting index 0.
  if (aModel != null && aModel.getSelectedItem() != null)
  {
    changingModel = true;
  }
  // The flag is cleared after the completion model is rebuilt, so it covers every selection made
  // during installation.
  super.setModel(aModel == null ? new DefaultComboBoxModel() : aModel);
  installCompletionModel();
  changingModel = false;
}
/**
 * Convenience for setting a non-default list model which is consistent with
 * a combo box. This conversion is consistent with that provided through the
 * constructors, see <code>DelegatingListModel</code>.
 * @param aModel the model to use as the underlying list in the pop-up.
 * @see #setModel(javax.swing.ComboBoxModel)
 */
public void setModel(ListModel aModel)
{
 setModel(aModel == null ? null : new DelegatingListModel(aModel)); 
}
/**
 * Sets the item at index to be selected. While a model that already has
 * a selected item is being installed, a request to select index 0 is
 * ignored so that the model's own selection is kept.
 */
public void setSelectedIndex(int index)
{
  // Only index 0 is suppressed while changingModel is true. Any other index still goes through.
  if (changingModel && index == 0)
  {
    return;
  }
  super.setSelectedIndex(index);
}
/**
 * Whether this widget has the focus or any component currently owns
 * the keyboard focus.
 * @return boolean true if so.
 */
public boolean hasGotFocus()
{
  // True whenever any component in the application owns the keyboard focus, not only this combo
  // box.
  return hasFocus() || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null;
}
/**
 * Overridden since the <code>FocusListener</code> must be transferred
 * to the new editor.
 * @see javax.swing.JComboBox#setEditor(javax.swing.ComboBoxEditor)
 */
public void setEditor(ComboBoxEditor anEditor)
{
  // The focus listener moves from the old editor component to the new one. The superclass
  // constructor can call this before init() creates the listener; AWT ignores a null listener in
  // that case.
  if (editor != null)
  {
    editor.getEditorComponent().removeFocusListener(focusListener);
  }
  if (anEditor != null)
  {
    anEditor.getEditorComponent().addFocusListener(focusListener);
  }
  super.setEditor(anEditor);
}
/**
 * The enumerated width if set (zero by default) represents the number
 * of <i>character </i> columns on the display of the combo box.
 * @return int the number set or zero if none exists.
 */
public int getEditorWidth()
{
  return editorWidth;
}
/////////////////// Miscellaneous.
/**
 * Initialisation method called from the constructors. Creates the focus
 * listener, sets up the editor from a factory method, installs the
 * completion model and installs the focus listener on this component
 * and its subcomponents.
 */
protected void init()
{
  // The focus listener must exist before setEditor and installFocusListeners, because both attach
  // it.
  focusListener = createFocusListener();
  // Captures the editable state set by the superclass constructor before any setActive call can
  // change it.
  wasEditable = isEditable();
  // Completion is installed after the editor, because installCompletionModel only acts on a
  // FormComboBoxEditor.
  setEditor(createComboBoxEditor());
  installCompletionModel();
  // Only components present at this moment get the listener. Children added later are not covered.
  installFocusListeners(this);
}
/**
 * When lightweight keyboard navigation is on and the popup is visible,
 * selects the item highlighted in the popup and hides the popup.
 * @see javax.swing.JComboBox#actionPerformed(java.awt.event.ActionEvent)
 */
public void actionPerformed(ActionEvent evt)
{
  if (isPopupVisible())
  {
    Object source = getClientProperty("JComboBox.lightweightKeyboardNavigation");
    // In lightweight keyboard navigation, the item highlighted in the popup is committed here and
    // the normal action handling is skipped.
    if (source instanceof String && ((String)source).equals("Lightweight"))
    {
      // Safe only because updateUI always installs a FormComboBoxUI.
      FormComboBoxUI ui = (FormComboBoxUI)getUI();
      setSelectedItem(ui.getPopupSelectedItem());
      ui.setPopupVisible(this, false);
      return;
    }
  }
  super.actionPerformed(evt);
}
/**
 * Create a focus listener which will deliver field change events
 * when the selected value has changed between gaining and losing focus.
 * @return FocusListener
 */
protected FocusListener createFocusListener()
{
  return new FocusHandler();
}
/**
 * Returns a new combo box editor.
 *
 * @return a new combo box editor
 * @see FormComboBoxEditor
 */
protected ComboBoxEditor createComboBoxEditor()
{
  return new FormComboBoxEditor(editorWidth);
}
/**
 * Passes a completion model built from this combo box's model
 * to the editor, if the editor supports completion. Called
 * whenever the model is set.
 */
protected void installCompletionModel()
{
  if (getEditor() instanceof FormComboBoxEditor)
  {
    // Built from the current model, so a new completion model is made on every setModel.
    SearchableListModel model = createCompletionModel(getModel());
    ((FormComboBoxEditor)getEditor()).setCompletionModel(model);
  }
}
/**
 * @see com.peltalor.swingext.FormComboBox#installCompletionModel()
 * @param dataModel the model to supply the completion engine.
 * @return a completion model over the given model, or <code>null</code>
 * if the model is <code>null</code>.
 */
protected SearchableListModel createCompletionModel(ComboBoxModel dataModel)
{
  return dataModel == null ? null : new SearchableListModel(dataModel);
}
/**
 * Fires events of type given when a field changes value.
 * Notification will be made of the new value.
 * @param obj the new value.
 * @see #addFieldChangeListener(FieldChangeListener)
 * @see com.peltalor.swingext.FieldChangedEvent 
 */
protected void fireFieldChanged(Object obj)
{
  // The listener list holds pairs of class and listener. It is walked from the end, two entries at
  // a time, so the most recently added listener is notified first. One event object is shared by
  // all listeners.
  Object[] listeners = listenerList.getListenerList();
  FieldChangedEvent fce = new FieldChangedEvent(this, obj);
  for (int i = listeners.length-2; i >= 0; i -= 2)
  {
    if (listeners[i]==FieldChangeListener.class)
    {
      ((FieldChangeListener)listeners[i+1]).fieldChanged(fce);
    }
  }
}

/**
 * Install the focus listener on the component and, recursively, on all
 * of its subcomponents.
 * @param c the component to start from.
 */
protected void installFocusListeners(Component c)
{
  // Recursive, so the same listener instance is added to every child at every depth.
  c.addFocusListener(focusListener);
  if (c instanceof Container)
  {
    Component[] subs = ((Container)c).getComponents();
    for (int i = 0; i  < subs.length ; ++i)
    {
      installFocusListeners(subs[i]);
    }
  }
}
}
