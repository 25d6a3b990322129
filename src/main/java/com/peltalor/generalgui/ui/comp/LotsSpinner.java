/*
 * A number spinner for lot counts whose model starts at the given minimum, steps by 1 and stops at
 * 99999. JSpinner's constructor calls createEditor, which stores the editor in the editor field
 * and sets up its text field. The constructor then adjusts the width, font and border and makes
 * the formatter reject invalid edits. Because editor has no initializer, the value assigned during
 * the super call is kept.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.util.Utils;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatter;

public class LotsSpinner extends JSpinner 
{
    private static final int DEFAULT_LOTS_WIDTH = 4;

    private JComponent editor;
    
	public LotsSpinner() 
	{
		this(DEFAULT_LOTS_WIDTH);
	}
	
	public LotsSpinner(int width)
	{
		this(width, 0);
	}
	
	public LotsSpinner(int width, int min)
	{
		super(new SpinnerNumberModel(min, min, 99999, 1));

        setBorder(null);
        if (Utils.getAllowsBoldFonts())
        	setFont(getFont().deriveFont(Font.BOLD));

		// createEditor set the columns to 5; a positive width replaces that, and zero or less
		// keeps 5.
		if ((width > 0) && editor instanceof NumberEditor)
			((NumberEditor)editor).getTextField().setColumns(width);

		((DefaultFormatter)((DefaultEditor)getEditor()).getTextField().getFormatter()).setAllowsInvalid(false);

		setBorder((Border) UIManager.get("TextField.border"));
	}

	protected JComponent createEditor(SpinnerModel model)
	{
		editor = super.createEditor(model);
		
		if(editor instanceof NumberEditor)
		{
		    final JFormattedTextField ftf = (((JSpinner.NumberEditor) editor).getTextField());
		    ftf.setColumns(5);
		    ftf.setHorizontalAlignment(SwingConstants.LEFT);

		    ftf.setEditable(true);

		    // Listener is needed in order not to loose typed characters after the number is reformatted ie. 1,000
		    KeyListener tmp = new KeyAdapter()
		    {
		    	public void keyTyped(KeyEvent e)
		    	{
			    	// The commit runs later, after the typed character is in the text, and turns
			    	// that text into a model value. The caret is saved and restored because
			    	// commitEdit may reformat the text. Any failure, such as text that does not
			    	// parse, is ignored and the edit stays uncommitted.
			    	SwingUtilities.invokeLater(new Runnable()
			    	{
				        public void run() 
				        {
				        	try
				        	{
					            int position = ftf.getCaretPosition();
					            ftf.commitEdit();
					            ftf.setCaretPosition(position);
				        	}
				        	catch(Throwable t) {}; // Swallow throwable
				        }
				    });
				}
		    };

		    ftf.addKeyListener(tmp);
		}
		
		return editor;
	}

    private class LocalFocusListener implements FocusListener 
    {
        public void focusGained(FocusEvent e) { editor.requestFocus(); }
        public void focusLost(FocusEvent e) {}
    } 

}
