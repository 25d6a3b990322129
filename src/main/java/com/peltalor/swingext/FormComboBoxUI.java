package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * This combo box UI will regulate the size of both the popup embedded in the
 * combo box and the display on the combo box itself. When the parent is a
 * <code>FormComboBox</code> with an <code>editorWidth</code> set, the combo box
 * displays only as many characters as are contained in that property.
 */
public class FormComboBoxUI extends MetalComboBoxUI
{
/**
 * Set only when a column count is in force. While the minimum size is not dirty, getMinimumSize
 * returns a copy of it.
 */
private Dimension displaySize;

public final static String COPYRIGHT =
  "Copyright (c) Example Widgets Co 2000-2005";
//  Constructors.
public FormComboBoxUI()
  {
    super();
  }
////////////// Miscellaneous
public Object getPopupSelectedItem()
  {
    return ((FormComboPopup)popup).getSelectedListItem();
  }
/**
 * Return a combo box popup which will have a renderer and size
 * in keeping with the text field of the combo box.
 */
protected ComboPopup createPopup()
  {
    return new FormComboPopup(comboBox);
  }
/**
 * Override regulates the display size of the combo box display to be
 * the enumerated columns of the parent, if set, in place of the size
 * computed in the superclass.
 */
protected Dimension getDisplaySize()
  {
    // A non-FormComboBox or a column count of zero or less falls back to the superclass size.
    int cols = comboBox instanceof FormComboBox ? ((FormComboBox)comboBox).getEditorWidth() : 0;
    if (cols > 0)
    {
//  Set this up according to the fixed size of the control given the
//  default size measure and the enumerated columns.
      Dimension dim = super.getDefaultSize();
      // The width is the column count times the width of 'm'. For example, 10 columns at an 'm'
      // width of 8 pixels gives 80 pixels. The height is kept from the default size.
      dim.width = cols * comboBox.getFontMetrics(comboBox.getFont()).charWidth('m');
      return displaySize = dim;
    }
    else
    {
      return super.getDisplaySize();
    }
  }
/**
 * Regulates the minimum size of this combo box matching the
 * parent's requirements about the editor's ability to show the
 * correct number of characters.
 * @param c the component.
 * @see javax.swing.plaf.basic.BasicComboBoxUI#getMinimumSize(javax.swing.JComponent)
 */
public Dimension getMinimumSize(JComponent c)
  {
    if (!isMinimumSizeDirty && displaySize != null)
    {
      // A copy is returned so that callers cannot change the stored size.
      return new Dimension(displaySize);
    }
    else
    {
      return super.getMinimumSize(c);
    }
  }
public class FormComboPopup extends BasicComboPopup
  {
    public final static String COPYRIGHT =
      "Copyright (c) Example Widgets Co 2000-2005";

  /**
   * The scroll into view happens only on the first popup that changes the selection from the
   * editor text.
   */
  private boolean firstPopup = true;
  private int cachedPopupWidth = -1;

public FormComboPopup(JComboBox cbox) { super(cbox); }
/**
 * Pop up the list box for this combo box. If the combo box is editable
 * with completion enabled, the item in the editor is selected first; on
 * the first such popup the selected index is scrolled into view afterwards.
 */
public void show()
  {
//  put text into the editor if field, it helps to place the cursor against
//  the most likely selection.
  if (comboBox.isEditable() && ((FormComboBox)comboBox).isCompletionEnabled())
    {
     Object item = comboBox.getSelectedItem();
     Object value = comboBox.getEditor().getItem();
     // Inside a table the editor's value is not applied.
     if (SwingUtilities.getAncestorOfClass(JTable.class, comboBox) != null)
       value = null;
     if (value != null && !value.equals(item))
       {
         comboBox.setSelectedItem(value);
         if (firstPopup)
           {
             firstPopup = false;

           // Deferred until after super.show() has laid out the list, so ensureIndexIsVisible acts
           // on the visible list.
           SwingUtilities.invokeLater(new Runnable()
             {
               public void run()
               {
                 int index = comboBox.getSelectedIndex();
                 // An index of -1 means the text matched no list entry, so there is nothing to
                 // scroll to.
                 if (index != -1)
                   {
                     list.ensureIndexIsVisible(index);
                   }
               }
             });
           }
       }
    }
    super.show();
  }
/**
 * Return the list entry currently selected in this popup.
 * @return Object an Entry from the list.
 */
public Object getSelectedListItem() { return list.getSelectedValue(); }
/**
 * Add the<code>InvocationKeyHandler</code> version of this class
 * to handle keys in the same way as the JCombo invocation key handler
 * with the customised twist to allow keyboard navigation specifically
 * for form combos.
 * @see javax.swing.plaf.basic.BasicComboPopup#createKeyListener()
 */
protected KeyListener createKeyListener()
  {
    return new FormComboInvocationKeyHandler();
  }
/**
 * Specific version of the <code>KeyListener</code> to override action with
 * respect to the user hitting the <i>escape/space-bar/return </i> key whilst navigating
 * the pop-up with the keyboard.
 */
  public class FormComboInvocationKeyHandler extends BasicComboPopup.InvocationKeyHandler
    {
      public final static String COPYRIGHT =
        "Copyright (c) Example Widgets Co 2000-2005";
//  Constructor
  public FormComboInvocationKeyHandler()
      {
        super();
      }
/**
 * @see javax.swing.plaf.basic.BasicComboPopup.InvocationKeyHandler#keyPressed
 */
public void keyPressed(KeyEvent e)
        {
      super.keyPressed(e);
          // Escape toggles the popup only in lightweight navigation and only after the default
          // handling has run.
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isVisible())
            {
          Object source = comboBox.getClientProperty("JComboBox.lightweightKeyboardNavigation");
              if (source instanceof String && source.equals("Lightweight"))
                {
                  togglePopup();
                }
            }
        }
/**
 * @see javax.swing.plaf.basic.BasicComboPopup.InvocationKeyHandler#keyReleased
 */
public void keyReleased(KeyEvent e)
      {
        super.keyReleased(e);
            // Space and Enter close or toggle the popup in lightweight mode on key release, after
            // the default handling.
            if ((e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) && isVisible())
          {
            Object source = comboBox.getClientProperty("JComboBox.lightweightKeyboardNavigation");
            if (source instanceof String && source.equals("Lightweight"))
          {
        	togglePopup();
          }
        }
      }
    }
protected void configureList()
  {
    super.configureList();
    ListCellRenderer renderer = ((FormComboBox)comboBox).getPopupRenderer();
    // Without a popup renderer, the list keeps the renderer the superclass configured.
    if (renderer != null) list.setCellRenderer(renderer);
  }
/**
 * Compute the bounds of the popup. This decides the exact location
 * of the popup relative to the combo box. If the combo box allows a
 * variable popup width, the popup may be widened to fit its entries
 * and shifted left to stay on screen.
 * @see javax.swing.plaf.basic.BasicComboPopup#computePopupBounds(int, int, int, int)
 * @param x the x position relative to the screen of the source component.
 * @param y the y position relative to the screen of the source component.
 * @param clipw width of the clip area
 * @param cliph height of the clip area
 * @return Rectangle the bounds, in screen coordinates of the popup widget to display.
 */
protected Rectangle computePopupBounds(int x, int y, int clipw, int cliph)
{
  Rectangle rect = super.computePopupBounds(x, y, clipw, cliph);
  
  FormComboBox combo = (FormComboBox)comboBox;
  // The popup is only widened, never narrowed below the superclass width.
  if (combo != null && combo.getAllowsVariablePopupWidth())
    {
//  Firstly, ensure that we are displaying at the correct width on the
//  popup list. This is determined by the width of the longest entry
//  within the list.
      int calculatedWidth = computePopupWidth();
      if (calculatedWidth > rect.width)
      {
        rect.width = calculatedWidth;
      }
//  Now, we must determine if this will now fit on the display. If not,
//  it must be adjusted prior to being returned.
      Point comboPosition = new Point(0,0);
      SwingUtilities.convertPointToScreen(comboPosition, combo);
      Rectangle screenBounds = GuiUtils.getScreenBounds(this.comboBox, comboPosition);
      int screenRight = screenBounds.x + screenBounds.width;
      // Negative space means the popup would extend past the right edge of the screen. For
      // example, with the screen's right edge at 1280, the combo box at x=1200 and a width of 150,
      // the space is -70 and the popup shifts 70 pixels left.
      int widthSpace = screenRight - (comboPosition.x + rect.width);
      if (widthSpace < 0)
        // If the component is too far right, shift it
        // over to fit on screen.
        rect.x += widthSpace;
    }
  return rect;
}
/**
 * Computes the maximum width possible regarding all items in the 
 * <code>JComboBox</code> based on the current data model and popup renderer.
 * The result is cached until invalidated.
 * @return int the computed width.
 */
protected int computePopupWidth()
{
  ListCellRenderer cellRenderer = ((FormComboBox)comboBox).getPopupRenderer();
  // -1 marks the cache as invalid. With no popup renderer nothing is computed and -1 is returned,
  // which never exceeds the bounds width.
  if (cachedPopupWidth == -1 && cellRenderer != null)
  {
    ComboBoxModel model = comboBox.getModel();
    if (cellRenderer instanceof CellSizeRenderer)
    {
      cachedPopupWidth =
        ((CellSizeRenderer)cellRenderer).getCellSize(model, comboBox).width;
    }
    else
    {
      // An empty model leaves the width at -1, so the popup keeps the superclass width.
      int maxWidth = -1;
      int nitems = model.getSize();
      for (int i = 0; i < nitems; i++)
      {
         Component comp = cellRenderer.getListCellRendererComponent(listBox,
           model.getElementAt(i), -1, false, false);
         // Each renderer component is briefly added to the value pane so that its preferred size
         // is measured within a component hierarchy, then removed again.
         currentValuePane.add(comp);
         comp.setFont(comboBox.getFont());
         maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
         currentValuePane.remove(comp);
       }
       cachedPopupWidth = maxWidth;
     }
   }
   return cachedPopupWidth;
}
/**
 * This will listen for property changes within the combo box. In particular it will
 * listen for changes in the pop-up renderer.
 * @see javax.swing.plaf.basic.BasicComboPopup#createPropertyChangeListener()
 * @return PropertyChangeListener
 */
protected PropertyChangeListener createPropertyChangeListener()
{
  return new FormComboPopupPropertyChangeHandler();
}
/**
 * This will listen for model changes in the underlying combo box. These result in 
 * the cached popup width being discarded wherever appropriate.
 * @see javax.swing.plaf.basic.BasicComboPopup#createListDataListener()
 * @return ListDataListener
 */
protected ListDataListener createListDataListener()
{
  return new FormComboPopupListDataHandler();
}

/**
 * Override <code>PropertyHandler</code> to be aware of changes in the combo 
 * box property which regulate the rendering of the popup list, as well as model 
 * changes which may in turn invalidate the popup width.
 */
protected class FormComboPopupPropertyChangeHandler extends BasicComboPopup.PropertyChangeHandler
{
  protected FormComboPopupPropertyChangeHandler()
  { super(); }
  public void propertyChange(PropertyChangeEvent e)
  {
    super.propertyChange(e);
    FormComboBox comboBox = (FormComboBox)FormComboPopup.this.comboBox;
    String propertyName = e.getPropertyName();
    if (propertyName.equals("renderer") || propertyName.equals("popupRenderer"))
    {
      ListCellRenderer rr = comboBox.getPopupRenderer();
      if (rr != null)
      {
        list.setCellRenderer(rr);
      }
      // A renderer change can alter the width of every cell, so the cached width is discarded.
      cachedPopupWidth = -1;
    }
    else if (propertyName.equals("model"))
    {
      cachedPopupWidth = -1;
    }
  }
}
/**
 * Extends the <code>ListDataHandler</code> used internally so that changes
 * to the list contents also discard the cached popup width.
 */
public class FormComboPopupListDataHandler extends BasicComboPopup.ListDataHandler
{
public final static String COPYRIGHT =
        "Copyright (c) Example Widgets Co 2000-2005";

public FormComboPopupListDataHandler()
{
  super(); 
}
public void contentsChanged(ListDataEvent e)
{
  super.contentsChanged(e);
  // Events with both indices -1 are treated as selection-only changes and keep the cached width.
  if (e.getIndex0() != -1 || e.getIndex1() != -1)
  {
    cachedPopupWidth = -1;
  }
}
public void intervalAdded(ListDataEvent e)
{
  super.intervalAdded(e);
  cachedPopupWidth = -1;
}
public void intervalRemoved(ListDataEvent e)
{
  super.intervalRemoved(e);
  cachedPopupWidth = -1;
}
}
}
}
