package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * GUI component to manipulate the number of lots that are going to be traded
 * on an order set via the {@link com.peltalor.generalgui.ui.orders.OrderHandler}.
 * When its buttons are pressed, this component fires a {@link
 * java.beans.PropertyChangeEvent} (property = <b>"lotsValue"</b>)
 * whose value is the <code>Integer</code> associated to the pressed button,
 * its negation for a right-click, or <b>null</b> for the <i>Zero</i> button.
 * <p>
 * The buttons can be regular buttons or toggle buttons.
 * @see java.beans.PropertyChangeListener
 * @see com.peltalor.generalgui.ui.orders.OrderHandler
 * @see javax.swing.AbstractButton
 */

public class LotsPanel
		extends JPanel
		implements ActionListener {

  /**
   * Selector for the size of the keypad. This produces a keypad with 9
   * lots buttons.
   */
  public static final int SMALL_KEYPAD = 0;

  /**
   * Selector for the size of the keypad. This produces a keypad with 15
   * lots buttons.
   */
  public static final int LARGE_KEYPAD = 1;

  /**
   * Name of the property change event fired when a button is pressed. When
   * the button is the 0 lots button the corresponding event passes a
   * <b>null</b> value, so extra caution with handling a null value is to be
   * taken by the client that is listening for this event.
   */
  public static final String LOTS_VALUE_PROPERTY = "lotsValue";

  private final static ResourceBundle bundle = ResourceBundle.getBundle(
      "com.peltalor.generalgui.ui.comp.component_resources" );

  // Count of regular buttons in the panel
  private static final int LARGE_BUTTON_COUNT = 15;

  /**
   * Constant value for the number of columns in the <i>GridLayout</i> of the
   * Lots buttons.
   */
  private static final int BUTTON_COLUMNS = 3;

  private static final String VALUE_PROPERTY = "buttonValue";

  // Indexes of the buttons in the panel that are not present for SMALL_KEYPAD
  private static final int extraButtonsPos[] = {2, 3, 5, 6, 7, 8};

  // Record the buttons of the GUI to appropriate association
  private AbstractButton buttons[] = new AbstractButton[LARGE_BUTTON_COUNT];
  private LotsRightClickListener lotsRightClickListener =
      new LotsRightClickListener();
  private AbstractButton zeroButton;
  private String buttonText;
  private int keyPadSize;
  private JPanel lotsButtonsPanel;

  /**
   * Simple constructor that creates a panel of regular buttons with the Lots
   * button values defined by the contract settings.
   */
  public LotsPanel() {
    this( GUISettings.getContractSettings().getDefaultLotsButtons(), false );
  }

  /**
   * Simple constructor which creates a panel with the Lots button values
   * defined by the contract settings. It allows to choose between a
   * toggle-button or a regular button panel.
   * @param toggleButtons true to create a panel of toggle buttons.
   */
  public LotsPanel( boolean toggleButtons ) {
    this( GUISettings.getContractSettings().getDefaultLotsButtons(), toggleButtons );
  }

  /**
   * Complete constructor that specifies the values to use in the Lots
   * buttons and the type of the buttons:
   * <ul>
   *   <li><i>JButton</i>: regular buttons</li>
   *   <li><i>JToggleButton</i>: toggle buttons</li>
   * </ul>
   * @param buttonValues button Lots values according to {@link #setButtons}.
   * @param toggleButtons true to create a panel of toggle buttons.
   */
  public LotsPanel( String buttonValues, boolean toggleButtons ) {
    addComponents( toggleButtons );
    setButtons( buttonValues );
  }

  private int getButtonCount() {
    return LARGE_BUTTON_COUNT;
  }

  /**
   * This method sets the content of the keypad buttons to a new configuration.
   * @param buttonValues String containing the button number values separated
   *         by ':' (colons). In case of an invalid String used, it corrects
   *         the values to defaulted ones.
   */
  public void setButtons( String buttonValues ) {
    StringTokenizer st = new StringTokenizer( buttonValues, ":" );
    if (st.countTokens() != getButtonCount()) {
      // Any string without exactly fifteen colon-separated tokens falls back to the default set of
      // fifteen values.
      st = new StringTokenizer("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500", ":");
    }

    buttonText = null;
    for (int i = 0; i < LARGE_BUTTON_COUNT; i++) {
      String value = st.nextToken();
      try {
        // Integer.decode also accepts hex and octal forms. The raw token is still shown as the
        // button text.
        Integer val = Integer.decode( value );
        buttons[i].setText( value );
        buttons[i].putClientProperty( VALUE_PROPERTY, val );

        // If a toggle button is already selected, its new text becomes the selected text.
        if (buttons[i].isSelected()) {
          buttonText = value;
        }
      } catch (NumberFormatException e) {
        // If any token fails to parse, the whole keypad is reset to the defaults. Buttons already
        // relabelled in this loop are overwritten by that reset.
        setButtons("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500");
        return;
      }
    }
  }

  /**
   * Enables or disables all the buttons of this panel.
   * @param cond <b>true</b> to enable, <b>false</b> to disable.
   */
  public void setEnabled( boolean cond ) {
    // This iterates every button, including the ones hidden by the small keypad. It does not call
    // the superclass setEnabled.
    for (AbstractButton button : buttons) {
      button.setEnabled( cond );
    }
    if (zeroButton != null) zeroButton.setEnabled( cond );
  }

  /**
   * Called when a button is pressed. It fires an event for the
   * <b>LOTS_VALUE_PROPERTY</b> with the value associated to the button.
   * The <i>"Zero"</i> button is a special case and adds a <b>null</b> value
   * to the event.
   *
   * @param evt the action event of the pressed button
   */
  public void actionPerformed( ActionEvent evt ) {
    // Clicking the zero button yields a null value, because its client property is null.
    AbstractButton source = (AbstractButton)evt.getSource();
    Object value = source.getClientProperty(VALUE_PROPERTY);
    buttonText = source.getText();
    // Keyboard focus moves to the pressed button before listeners are notified.
    source.requestFocus();
    firePropertyChange(LOTS_VALUE_PROPERTY, null, value);
  }

  /**
   * @see javax.swing.JComponent#removePropertyChangeListener(PropertyChangeListener)
   * @see java.beans.PropertyChangeSupport
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
  }

  /**
   * Accessor for the text contained in the last button pressed
   * @return String containing the text of the corresponding button.
   */
  public String getSelectedText() {
    return buttonText;
  }

  /**
   * Use this method to set the size of the keypad of Lots. There are only
   * two values to choose from <i>SMALL_KEYPAD</i> (without the extra
   * buttons) and <i>LARGE_KEYPAD</i> (for all buttons).
   */
  public void setKeyPadSize( int size ) {
    // keyPadSize starts at 0, which is SMALL_KEYPAD, so the constructor builds the small layout.
    if (size == keyPadSize) {
      return;
    }
    keyPadSize = size;
    addLotsButtons( lotsButtonsPanel );
    lotsButtonsPanel.revalidate();
    lotsButtonsPanel.repaint();
  }

  /**
   * Get access to the Lots buttons in this panel.
   */
  protected AbstractButton[] getButtons()
  {
    return buttons;
  }

  private void addLotsButtons(Container p) {

    // The grid is rebuilt from scratch. The remove-then-add of the listener keeps exactly one
    // right-click listener per button across rebuilds.
    p.removeAll();
    int nextSpVal = 0;
    for (int i = 0; i < LARGE_BUTTON_COUNT; i++) {
      // extraButtonsPos is ascending, so one cursor walking forward skips indexes 2, 3, 5, 6, 7
      // and 8, leaving 9 of the 15 buttons.
      if (keyPadSize != LARGE_KEYPAD &&
          nextSpVal < extraButtonsPos.length &&
          i == extraButtonsPos[nextSpVal]) {
        nextSpVal++;
        continue;
      }

      AbstractButton aButton = buttons[i];
      p.add(aButton);
      aButton.removeMouseListener( lotsRightClickListener );
      aButton.addMouseListener( lotsRightClickListener );
    }
  }

  /**
   * This method places the buttons for the Lots panel along with the other
   * components.
   */
  private void addComponents(boolean toggleButtons) {

    setLayout( new BorderLayout() );

    lotsButtonsPanel = new JPanel( new GridLayout( 0, BUTTON_COLUMNS ) );
    Dimension dim = null;
    for (int i = 0; i < LARGE_BUTTON_COUNT; i++) {
      // All buttons are sized from the label "9999" and made square, so any value up to four
      // digits fits without changing the layout.
      buttons[i] = createButton("9999", toggleButtons);
      buttons[i].addActionListener( this );
      if (dim == null) {
        dim = buttons[i].getPreferredSize();
        int res = Math.max(dim.width, dim.height);
        dim.width = dim.height = res;
      }
      buttons[i].setPreferredSize( dim );
    }
    addLotsButtons(lotsButtonsPanel);

    zeroButton = createButton(bundle.getString("LotsZero"), toggleButtons);
    // The zero button gets no right-click listener, which would otherwise throw on its null value.
    zeroButton.putClientProperty(VALUE_PROPERTY, null);
    zeroButton.addActionListener(this);

    add(lotsButtonsPanel, BorderLayout.CENTER);
    add(zeroButton, BorderLayout.SOUTH);
  }

  private AbstractButton createButton(String text, boolean toggleButton) {
    AbstractButton b = null;
    if (!toggleButton)
      b = new JButton(text);
    else
      b = new JToggleButton(text);
    b.setBorder(BorderFactory.createRaisedBevelBorder());
    b.setMargin(new Insets(0, 0, 0, 0));
    b.setFocusPainted( false );
    return b;
  }

  /**
   * Listener that applies the lots values fired by a <code>LotsPanel</code>
   * to an {@link com.peltalor.generalgui.ui.orders.OrderHandler}: a value
   * is added to its current lots, never going below zero, and a <b>null</b>
   * value resets them to zero.
   * @see com.peltalor.generalgui.ui.orders.OrderHandler
   */
  public static class OrderHandlerLotsPropertyListener
      implements PropertyChangeListener {

    private com.peltalor.generalgui.ui.orders.OrderHandler orderHandler;

    public OrderHandlerLotsPropertyListener(com.peltalor.generalgui.ui.orders.OrderHandler handler) {
      orderHandler = handler;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      String propName = evt.getPropertyName();
      if(propName.equals(LOTS_VALUE_PROPERTY) && orderHandler != null) {
        Integer inLots = (Integer)evt.getNewValue();
        // Current lots are in units of the lots multiple. For example, 20 lots at multiplier 10
        // gives 2.
        int curLots = orderHandler.getLots() /
            orderHandler.getLotsMultiple().getMultiplier();

        if(curLots < 0) curLots = 0;

        // A null value means reset. Otherwise the value is added to the current lots and the
        // result is floored at 0, so a right-click of -5 with 3 current lots gives 0.
        int newLots = inLots == null ? 0 : inLots.intValue() + curLots;
        newLots = newLots < 0 ? 0 : newLots;

        orderHandler.setLots(newLots);
      }
    }

    public void setOrderHandler(com.peltalor.generalgui.ui.orders.OrderHandler handler) {
      orderHandler = handler;
    }
  }

  /**
   * Useful to avoid duplication of code in a JComponent that wants to use
   * correctly the Keypad buttons of this component.
   * @return integer array of the positions of the extra buttons that should
   *         be removed.
   * @see #extraButtonsPos
   */
  public static int[] getExtraButtonsPos() {
    // A copy is returned so callers cannot change the shared table used by this class.
    return extraButtonsPos.clone();
  }

  /**
   *
   * The inner listener for the Lots panel buttons that enables the right-
   * click to trigger a <b>"Subtract Lots"</b> event. 
   */
  private class LotsRightClickListener
      extends MouseAdapter
  {
    public void mousePressed( MouseEvent e ) {
      if (e.getButton() == MouseEvent.BUTTON3) {
        final AbstractButton source = (AbstractButton)e.getSource();
        // A right-click negates the button's value to subtract it. This depends on the button
        // having a non-null Integer in its client property.
        final Integer value = -1 * ((Integer)source.getClientProperty(VALUE_PROPERTY)).intValue();
        buttonText = source.getText();
        source.requestFocus();
        // The event is deferred so that it fires after the press has been processed.
        SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            firePropertyChange(LOTS_VALUE_PROPERTY, null, value);
          }
        });
      }
    }
  }
}
