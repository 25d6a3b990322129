package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Panel class that contains a text field and a helper button that can be used to assist the user
 * fill out a value via some type of a dialog interface.
 */
public abstract class HelperButtonPanel extends JPanel implements FieldChangeListener, ActionListener, PropertyChangeListener
{
    public static final String VALUE_PROPERTY = "value";
    
    protected ValueField textField;
    protected AbstractButton button;
    /**
     * Enabled state saved before the helper opened, restored by helperComplete.
     */
    private boolean wasEnabled;
    private boolean helperActive;
    private boolean helperEnabled = true;
    
    /**
     * Constructs a new HelperButtonPanel
     * @param textField the text field to use for the panel.
     */
    public HelperButtonPanel(ValueField textField)
    {
    	this.textField = textField;
    	createGUI();
    	
    	// Listeners are added after createGUI, so the button exists before it is registered on.
    	textField.addFieldChangeListener(this);
    	button.addPropertyChangeListener(this);
    	button.addActionListener(this);
    	button.setRequestFocusEnabled(false);
    }

	@Override
	public void setEnabled(boolean cond)
    {
        JTextComponent textField = (JTextComponent)this.textField;
        // The button state is derived from this panel's enabled flag, so it must be set before
        // setHelperButtonState runs.
        super.setEnabled(cond);
        textField.setEnabled(cond);
        setHelperButtonState();
    }

    /**
     * Mutator for the helper button enabled flag
     * @param cond - enabled value
     */
	public void setHelperEnabled(boolean cond)
	{
		helperEnabled = cond;
		setHelperButtonState();
	}

	/**
	 * Changes the editable state of the text field.
	 * @param cond the new editable value
	 */
	public void setEditable(boolean cond)
	{
		((JTextComponent)textField).setEditable(cond);
		setHelperButtonState();
	}

	public boolean isEditable()
	{
		return ((JTextComponent)textField).isEditable();
	}

    /**
     * Sets the value of the text field.
     * @param value the new value
     */
    public void setValue(Object value)
    {
        textField.setValue(value, true);
    }

    /**
     * Retrieves the value of the text field.
     * @return the current value
     */
    public Object getValue() throws ParseException
    {
        return textField.getValue();
    }
    
    /**
     * Changes the visible state of the helper button
     * @param cond the new visible value
     */
    public void setHelperVisible(boolean cond)
    {
        button.setVisible(cond);
    }
    
    /**
     * Indicates if the helper button is visible
     * @return true if the helper button is visible
     */
    public boolean isHelperVisible()
    {
        return button.isVisible();
    }
    
    /**
     * Changes the tooltip text that appears in the helper button
     * @param text The new tooltip text.
     */
    public void setHelperButtonToolTipText(String text)
    {
        button.setToolTipText(text);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Listen to when the font for the helper button gets changed if we need to reset our preferred size. 
        if (evt.getSource() == button && evt.getPropertyName().equals("font"))
        	setButtonPreferredSize();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Invoke the helper if we're not already inside of it.  The helper calls helperComplete to put things
        // back in the way they were.
        if (!helperActive)
        {
            Object current = null;
            // An unparsable field value is passed to the helper as null rather than aborting.
            try
            {
                current = textField.getValue();
            }
            catch (ParseException ex)
            {
            }
            wasEnabled = isEnabled();
            helperActive = true;
            // Disabling while the helper is open also disables the button, since helperActive is
            // already true, blocking a second launch.
            setEnabled(false);
            showHelper(current);
        }
    }
    
    /**
     * Abstract method to show the helpers UI and invoke the configuration/helpers UI of the helper
     * @param current the current value to provide to the helper
     */
    protected abstract void showHelper(Object current);

    /**
     * Method that must be called when the helper is complete. This method will
     * set the value and return the panel to its original state
     * based on whether or not the configuration UI was cancelled or accepted.
     * @param value the value that will be used to set the text fields value if not null.
     */
    protected void helperComplete(Object value)
    {
        // Ignored unless a helper is open, so a stray or repeated call does not change the enabled
        // state.
        if (helperActive)
        {
            // Set the new value if one was supplied.
            if (value != null)
        	    setValue(value);
             
            // Finish the helper operation here.
            helperActive = false;
            // helperActive is cleared first so the restored enabled state can re-enable the
            // button.
            setEnabled(wasEnabled);
        }
    }
            
    @Override
    public void fieldChanged(FieldChangedEvent evt)
    {
        // The old value is always null, so firePropertyChange always notifies listeners, even for
        // an unchanged value.
        firePropertyChange(VALUE_PROPERTY, null, evt.getValue());
    }
    
    /**
     * Helper method to set the enabled state of the editor button.
     */
    protected void setHelperButtonState()
    {
    	JTextComponent textField = (JTextComponent)this.textField;
        // The button is usable only when the helper is allowed, the panel is enabled, the field is
        // editable and no helper is open.
        button.setEnabled(helperEnabled && isEnabled() && textField.isEditable() && !helperActive);
    }

    /**
     * Helper method for creating the GUI components for this
     * editor panel.
     */
    protected void createGUI()
    {
	    setLayout(new BorderLayout());
	    button = createButton();
		setButtonPreferredSize();
	
	    // Create a panel to hold the text field and the helper button.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout());
	  
	    add(panel);
        
        // Make sure this panel shows the border the text field used to use.
        panel.setBorder(((JTextComponent)textField).getBorder());
        ((JTextComponent)textField).setBorder(null);
        
	    panel.add((JTextComponent)textField, BorderLayout.CENTER);
	    panel.add(button, BorderLayout.AFTER_LINE_ENDS);
    }
    
    /**
     * Method to create the button used to invoke the helper.
     * @return The button to use as the helper button.
     */
    protected AbstractButton createButton()
    {
    	AbstractButton button = new JButton("...");
    	button.setMargin(new Insets(0, 0, 0, 0));
        return button;
    }
    
    /**
     * Sets the preferred size of the helper button based on its own preferred size.
     */
    protected void setButtonPreferredSize()
    {
		// Clearing the preferred size first makes it recomputed from the current font; otherwise
		// each call would shrink it another 6 pixels.
		button.setPreferredSize(null);
		Dimension size = button.getPreferredSize();
        // For example, a computed 20x24 button becomes 20x18 to fit the text field's height.
        button.setPreferredSize(new Dimension(size.width, size.height - 6));
    }
}
