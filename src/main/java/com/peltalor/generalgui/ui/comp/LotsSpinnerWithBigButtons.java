/*
 * A lots entry field with big step buttons that shows and edits the lot count held by an
 * OrderHandler. The field shows the handler's lots divided by the current LotsMultiple's
 * multiplier, and edits go back through applyLots, which fires a change event. Typed text flows
 * through LotsDocument, which parses it, range-checks it against the handler's min and max, and
 * reformats it. The settingText and updatingText flags stop programmatic text updates and handler
 * callbacks from re-entering that logic. The component listens to the handler and shows the
 * auto-lots state as a coloured border.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.LotsMultiple;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.font.FontFactory;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

import org.apache.log4j.Logger;

public class LotsSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener  
{
	private static final long serialVersionUID = 2800697072955227481L;
	private static final Logger logger = Logger.getLogger(LotsSpinnerWithBigButtons.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final int BIG_INTERVAL = 10;
	private JTextField textField;
	private ResetAction resetAction = null;
	private OrderHandler orderHandler;
    /**
     * Bold font used for the field in FX mode, size 27 on a 4K display and 14 otherwise.
     */
    private Font fxFont = FontFactory.createDefaultFont().deriveFont(Font.BOLD, 
    		DisplayScaling.is4KDisplay() ? 27 :  14);
	
	public LotsSpinnerWithBigButtons(OrderHandler orderHandler, boolean hooverSensitive) {

		this(null, GUISettings.getGeneralSettings().getFont(), orderHandler, hooverSensitive);
	}
	
	/**
	 * Registering on the handler means a null handler fails here; dispose and setOrderHandler
	 * unregister it. refreshText uses textField directly, so the field must already exist.
	 */
	public LotsSpinnerWithBigButtons(String text, Font font, OrderHandler orderHandler, boolean hooverSensitive) {

		super(text, font, hooverSensitive);
		this.orderHandler = orderHandler;
		orderHandler.addPropertyChangeListener(this);
		refreshText();
		updateBorder();
		
		getTextComponent().addMouseListener(new RightClickListener());
	}
	
	@Override
	public void dispose() {
		if (this.orderHandler != null) {
			this.orderHandler.removePropertyChangeListener(this);
		}
		super.dispose();
	}

	@Override
	protected void reset() 
	{
		orderHandler.setLotsMultiple(LotsMultiple.UNITS);
		applyLots(0);
	}

	@Override
	public void setEditFont(final Font newFont) {
		this.font = newFont;
		// In FX mode the FX font is shown, but the given font is still stored in font.
		textField.setFont(orderHandler.isInFxMode() ? fxFont : newFont);
	}
	
	public javax.swing.AbstractAction getResetAction() {
		
		if (resetAction == null) {
			resetAction = new ResetAction();
		}
		return resetAction;
	}
	
	/**
	 * The handler is written and a change event fired only when the value differs, so repeating
	 * the same value fires nothing.
	 */
	public void applyLots(int value) {

		if (orderHandler.getLots() != value) {
			
			orderHandler.setLots(value);
			fireChangeEvent();
		}
	}
	
	/**
	 * Empty text counts as 0. parseTypedLots already turns a ParseException into 0, so falling
	 * back to the handler's lots covers only other exceptions, such as a parse result that is not
	 * a Long.
	 */
	public Integer getTypedLots() {
		
		Integer ret = null;
		
		String text = textField.getText();
		
		if (text.equals("")) {
			ret = new Integer(0);
		}
		else {
			try {
				ret = new Integer(parseTypedLots());
			} catch (Exception e) {
				ret = new Integer(orderHandler.getLots());
			}
		}
		
		return ret;
	}
	
	protected void tickUp() 
	{
		int lots = parseTypedLots();
		// The guard uses the handler's stored lots, not the typed value: with max 1000 and
		// multiplier 1, lots 999 passes and becomes 1000, while 1000 is left unchanged.
		if (orderHandler.getLots() <= orderHandler.getMaxValue() - orderHandler.getLotsMultiple().getMultiplier()) {
			
			orderHandler.setLots(++lots);
			refreshText();
		}
	}
	
	protected void tickDown() {
		
		textField.getText();
		int lots = parseTypedLots();
		// Never goes below zero; unparseable text also counts as 0 and sets 0.
		if (lots > 0) {
			orderHandler.setLots(--lots);
		}
		else {
			orderHandler.setLots(0);
		}
		refreshText();
	}
	
	public JTextComponent getTextComponent() {

        // Created lazily on first call, and the other methods use textField directly. The null
        // transfer handler removes the field's built-in cut, copy, paste and drag support.
        if (textField == null) {
			
			LotsDocument doc = new LotsDocument();
			textField = new JTextField();
			textField.setDocument(doc);
			textField.setHorizontalAlignment(SwingConstants.CENTER);
			textField.addFocusListener(new FieldFocusListener());
			textField.setTransferHandler(null);
		}
		return textField;
	}

	protected void tickUpFast() {
		
		// There must be room for ten steps of the multiplier: with multiplier 1000 and max 100000,
		// the stored lots must be at most 90000 before 10 is added to the typed value.
		if (orderHandler.getLots() <= orderHandler.getMaxValue() - BIG_INTERVAL * orderHandler.getLotsMultiple().getMultiplier()) {

			orderHandler.setLots(parseTypedLots() + BIG_INTERVAL);
			refreshText();
		}
	}
	
	protected void tickDownFast() {
		
		textField.getText();
		int lots = parseTypedLots();
		// Typed 25 becomes 15; 10 or less drops straight to 0.
		if (lots > BIG_INTERVAL) {
			orderHandler.setLots(lots - BIG_INTERVAL);
		}
		else {
			orderHandler.setLots(0);
		}
		refreshText();

	}
	
	protected void handleEditingCompleted() {
		applyLots(parseTypedLots());
	}

	/**
	 * Document behind the field that checks each edit by parsing the whole resulting text, drops
	 * values outside the handler's range, and rewrites the text in the current multiple's format.
	 * Caret positions are kept as a distance from the end of the text, so a separator added on
	 * reformatting does not move the caret relative to the digits: a caret at the end stays at the
	 * end.
	 */
	public class LotsDocument extends PlainDocument {

		private int insertValue;
		/**
		 * Optional extra ceiling in displayed units; -1 means none.
		 */
		private long maxValue = -1;
		private DecimalFormat decimalFormat;
		private AttributeSet attributeSet = new SimpleAttributeSet(); 

		protected LotsDocument() {
		}
		
		public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
			
			String textToInsert = "";
			try {
				long lots = 0;
				insertValue = -1;
				
				String text = getText(0, getLength());
				int currentCaretPos = getLength() - textField.getCaret().getDot();
				decimalFormat = orderHandler.getLotsMultiple().getDecimalFormat();
				
				if (getLength() > 0) {
					// Need to prepend a zero here as some characters need a prefix in order
					// to be parseable to a number (i.e. m and k)
					lots = (Long)decimalFormat.parse((text.equals("m") || text.equals("k") ? "0" : "") + text);
				}				
				
				// A lowercase m counts as millions only in FX mode, and an uppercase M in any
				// mode. If the current number times a million is above the handler's maximum, the
				// method returns and the text is unchanged. Otherwise the multiple switches, and
				// because insertValue stays -1, the same number is reformatted with the millions
				// format.
				if ((orderHandler.isInFxMode() && str.equals("m")) || str.equals("M")) {
					if (lots * 1000000L > orderHandler.getMaxValue())
					{
						applyLotsValue(lots * 1000000L);
						return;
					}
					else
					{
						orderHandler.setLotsMultiple(LotsMultiple.MILLIONS);
						decimalFormat = LotsMultiple.MILLIONS.getDecimalFormat();
					}
				}
				else if ((orderHandler.isInFxMode() && str.equals("k")) || str.equals("K")) {
					if (lots * 1000L > orderHandler.getMaxValue())
					{
						applyLotsValue(lots * 1000L);
						return;
					}
					else {
						orderHandler.setLotsMultiple(LotsMultiple.THOUSANDS);
						decimalFormat = LotsMultiple.THOUSANDS.getDecimalFormat();
					}
				}
				else {
					// Any other string must be an integer; letters throw NumberFormatException,
					// which is caught below, and the text is unchanged.
					insertValue = Integer.parseInt(str);
				}
				
				if (insertValue > -1) {
					// In FX mode the active multiple's suffix is added when missing, so the
					// suffixed format can parse the text.
					textToInsert = text.substring(0, offs) + str + text.substring(offs);
					
					if (orderHandler.isInFxMode()) {
						if (orderHandler.getLotsMultiple() == LotsMultiple.MILLIONS &&
								!textToInsert.endsWith("m"))
							textToInsert += "m";
						
						if (orderHandler.getLotsMultiple() == LotsMultiple.THOUSANDS &&
								!textToInsert.endsWith("k"))
							textToInsert += "k";
					}
					
					lots = (Long)decimalFormat.parse(textToInsert);
				}

				if (maxValue > -1 && lots > maxValue) {
					lots = maxValue;
				}
				
				// The range check is in units: with multiplier 1000 and 5 shown, 5000 is compared
				// with the handler's maximum. updatingText is set before applyLots so that the
				// lots notification does not overwrite the text just formatted, and finally clears
				// it.
				if ((lots * orderHandler.getLotsMultiple().getMultiplier()) <= orderHandler.getMaxValue() && 
						lots >= orderHandler.getMinValue()) {
					
					super.remove(0, getLength());
					super.insertString(0, decimalFormat.format(lots), attr);	// Insert the reformatted value
					textField.setCaretPosition(getLength() - currentCaretPos);
					updatingText = true;
					applyLots((int) lots);
				}

			} 

			catch (java.text.ParseException e) {
				
				System.out.println("ParseException: " + e.getMessage());
			}
			catch (NumberFormatException e) {

				System.out.println("NumberFormatException: " + e.getMessage());
			}
			finally {
				updatingText = false;
			}
		}

		 @Override
		 public void remove( int offs, int len ) throws BadLocationException 
		 {
			 // If the spinner GUI is updated, i.e. as a result
			 // of the user clicking the spinner buttons, we need
			 // to do nothing
			 if (settingText) {
				super.remove(offs, len);
				return;
			 }
			 
			 // Removing the whole text in FX mode resets
			 // the multiplier to units
			 if (orderHandler.isInFxMode() && 
					 offs == 0 && len == textField.getText().length()) {
				 
				 orderHandler.setLotsMultiple(LotsMultiple.UNITS);
			 }

			 super.remove(offs, len);
			 // Separators are stripped before parsing. In FX mode, losing the m or k suffix drops
			 // the multiple back to UNITS before the format for reformatting is chosen.
			 String remainingStringVolume = textField.getText().replaceAll(",", "");
			 long lots = 0;

			 if (remainingStringVolume.length() > 0) {
				 if (orderHandler.isInFxMode()) {
					 
					 if ((!remainingStringVolume.endsWith("m") &&
							 orderHandler.getLotsMultiple() == LotsMultiple.MILLIONS) ||
							 (!remainingStringVolume.endsWith("k") &&
									 orderHandler.getLotsMultiple() == LotsMultiple.THOUSANDS)) {
						 orderHandler.setLotsMultiple(LotsMultiple.UNITS);
					 }
					 
					 try {
						lots = (Long)decimalFormat.parse(remainingStringVolume);
					} catch (java.text.ParseException e) {
					}
				 }
				 else {
					 lots = Long.parseLong(remainingStringVolume);
				 }
				 
				 decimalFormat = orderHandler.getLotsMultiple().getDecimalFormat();
				 
				 int currentCaretPos = getLength() - textField.getCaret().getDot();
				 super.remove(0, getLength());
				 super.insertString(0, decimalFormat.format(lots), attributeSet);
				 int newCaretPos = getLength() - currentCaretPos;
				 textField.setCaretPosition(newCaretPos > 0 ? newCaretPos : 0);
			 } 
			 
			 else {
				 lots = 0;
			 }
			 
			 // The flag around applyLots stops refreshText from overwriting the text while the
			 // handler reports the new lots; an empty result applies 0.
			 updatingText = true;
			 applyLots((int)lots);
			 updatingText = false;
		 }

		public long getMaxValue() {
			return maxValue;
		}

		public void setMaxValue(long maxValue) {
			this.maxValue = maxValue;
		}
		
	    @Override
	    public void replace(int offset, int length, String text, AttributeSet attrs) 
	    		throws BadLocationException {

	    	// setText and typed input both reach the document through this method, which is
	    	// skipped while a document edit is applying lots. If the result does not parse, or its
	    	// value times the multiplier is above the maximum or below the minimum, the edit is
	    	// dropped and the old text stays.
	    	if (updatingText) {
	    		return;
	    	}
	    	
	        String oldString = getText(0, getLength());
            Caret caret = textField.getCaret();
            int mark = caret.getDot();
            int point = caret.getMark();
            // The caret end furthest along, dot or mark, measured from the end of the text.
            int caretPosition = Math.max(mark, point);
            int currentCaretPos = getLength() - caretPosition;
	        StringBuilder newString = new StringBuilder(oldString);
	        newString.replace(offset, offset + length, text);
	        
	        try {
	            // Parse the result as a number; if that fails, do nothing
	            decimalFormat = orderHandler.getLotsMultiple().getDecimalFormat();
	            long lots = (Long)decimalFormat.parse(newString.toString());

				if (lots * orderHandler.getLotsMultiple().getMultiplier() > orderHandler.getMaxValue() ||
						lots < orderHandler.getMinValue())
					return;
				
				// The value is rewritten as plain digits and passed through remove and
				// insertString, which reformat it again.
				String newValue = Long.toString(lots);
				remove(0, getLength());
				insertString(0, newValue, attrs);
				int newCaretPos = getLength() - currentCaretPos;
				textField.setCaretPosition(newCaretPos > 0 ? newCaretPos : 0);
	        } catch (java.text.ParseException e) {
			}
	    }

	}

	/**
	 * Integer division: 2500 lots with multiplier 1000 shows 2. settingText makes the document's
	 * remove skip its reformatting during setText. Nothing happens while a document edit is
	 * applying lots.
	 */
	public void refreshText() {
		
		if (updatingText) {
			return;
		}
		
		settingText = true;
		textField.setText(Integer.toString(
				(orderHandler.getLots() / orderHandler.getLotsMultiple().getMultiplier())));
		settingText = false;
	}

	boolean settingText = false;
	private boolean updatingText = false;
	
	public class ResetAction extends javax.swing.AbstractAction {

		public ResetAction() {
			putValue(Action.NAME, bundle.getString("ResetText"));
		}

		/**
		 * Unlike reset, this also clears the field text before applying 0.
		 */
		public void actionPerformed(ActionEvent e) {
			orderHandler.setLotsMultiple(LotsMultiple.UNITS);
			textField.setText("");
			applyLots(0);
		}
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		if (propertyChangeEvent.getPropertyName().equals("lots")) {
			refreshText();
			updateBorder();
		}
		else if (propertyChangeEvent.getPropertyName() == "autoLots") {
			updateBorder();
		}
		else if (propertyChangeEvent.getPropertyName() == "selectedTradable") {
			onTradableChanged();
			updateBorder();
		}
	}

	protected void onTradableChanged() {

		if (orderHandler.isInFxMode()) {
			textField.setFont(fxFont);
		}
		else {
			// Outside FX mode the m and k suffixes and values above the maximum are not allowed,
			// so the field is cleared and lots reset to 0 in units.
			if (textField.getText().endsWith("m") ||
					textField.getText().endsWith("k") ||
					parseTypedLots() > orderHandler.getMaxValue()) {
				
				textField.setText("");
				reset();
			}
		}
	}

	private class RightClickListener extends MouseAdapter {
		
		public void mouseClicked(MouseEvent e) {
			// A right click toggles auto lots, but only when the tradable has default lots.
			if ((e.getButton() == MouseEvent.BUTTON3) && 
					orderHandler != null && 
					orderHandler.isDefaultLotsSetForTradable()) {
				orderHandler.setAutoLots(!orderHandler.getAutoLots(), false);
			}
		}
	}

	private void updateBorder() {
		
		// No border unless auto lots is on and default lots exist; yellow when isLotsEdited is
		// true, blue otherwise.
		if (orderHandler == null || !orderHandler.getAutoLots() ||
				!orderHandler.isDefaultLotsSetForTradable()) {
			
			getTextComponent().setBorder(null);
		}
		else if (orderHandler.isLotsEdited()) {
			getTextComponent().setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));
		}
		else {
			getTextComponent().setBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK));
		}
	}

	private void applyLotsValue(long l) {
	}

	private class FieldFocusListener extends FocusAdapter {
		
		public void focusGained(FocusEvent evt) {	// When the focus is gained, select all text in textbox for easy editing
			textField.selectAll();
			textField.setOpaque(true);
			textField.repaint();
		}

		public void focusLost(FocusEvent evt) { // When the focus is lost, set an empty textbox to the minimum value
			if (textField.getText().equals("")) {
				textField.setText("" + orderHandler.getMinValue());
				orderHandler.getMinValue();
			}
			textField.setOpaque(false);
			textField.repaint();
		}
	}
	
	public void setOrderHandler(OrderHandler orderHandler) {
		
		// A null handler is ignored. Otherwise the listener moves from the old handler to the new
		// one, and the text and font are brought in line with it.
		if (orderHandler != null) {
			if (this.orderHandler != null) {
				this.orderHandler.removePropertyChangeListener(this);
			}
			this.orderHandler = orderHandler;
			this.orderHandler.addPropertyChangeListener(this);
			refreshText();
			onTradableChanged();
		}
	}
	
	private int parseTypedLots() {
		
		int ret = 0;
		// Uses the current multiple's format, so the text must match that format; unparseable text
		// gives 0, and the long is cut to an int.
		DecimalFormat decimalFormat = orderHandler.getLotsMultiple().getDecimalFormat();
		try {
			ret = (int)((Long)decimalFormat.parse(textField.getText())).longValue();
		} catch (java.text.ParseException e) {
		}
		
		return ret;
	}

}
