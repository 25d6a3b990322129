package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.docs.DecimalDocument;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.reflector.RflrPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * UI to allow the user to enter a price for the ladder to jump to.  
 *
 */
public class GotoPanel  extends JPanel implements Disposable
{
    /** Resource bundle for icons, etc. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
        
    /** Log4j logging */
    private static final Logger logger = Logger.getLogger(GotoPanel.class);

    private OrderHandler orderHandler = null;
    protected RflrPanel panel = null;
    
    /** Major widgets */
    private JTextField textField = null;
    /**
     * Also set by the EntryFieldListener(JButton) constructor, which replaces the panel's button.
     */
    private JButton button = null;
    private ActionListener actionListener;
    private EntryFieldListener entryListener;

    
    /** Creates the panel for the given order handler and reflector panel. */
    public GotoPanel(OrderHandler oh, RflrPanel pp)
    {
        orderHandler = oh;
        panel = pp;
        
        createComponents();
        buildLayout();
    }
    
    /** Set up the gridbag layout */
    private void buildLayout()
    {
        setOpaque(false);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        
        gbc.gridx = 0;
        // gridy was set to 1 above, so this row is 2; the text field takes 0.95 of the spare width
        // and the button none.
        gbc.gridy++;
        gbc.weightx = 0.95;
        add(textField, gbc);
        gbc.gridx++;
        gbc.weightx = 0.0;
        add(button, gbc);
    }

    
    /** Set up the UI widgets. */
    private void createComponents()
    {
    	actionListener = new EntryFieldActionListener();
    	entryListener = new EntryFieldListener();
    	
        // The initial text is replaced as soon as the DecimalDocument is set below, so the field
        // starts empty.
        textField = new JTextField(" ");
        textField.setColumns(4);
        textField.setDocument(new DecimalDocument());
        // Enter in the field and a press of the button both run the same listener.
        textField.addActionListener(actionListener);
        // Registered only as a mouse listener on the field; its actionPerformed is never attached
        // here.
        textField.addMouseListener(entryListener);

        button = new JButton(""); 
        button.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popright_image"));
        button.setMargin(new Insets(1,1,1,1));
        button.addActionListener(actionListener);
    }    
    
    
    /**
     * Called to allow a component to clear its listeners out, etc.
     */
    public void dispose()
    {
        // The button keeps its action listener after dispose.
        textField.removeActionListener(actionListener);
        textField.removeMouseListener(entryListener);
        
        actionListener = null;
        entryListener = null;
    }
    
    

    /**
     * Listens for mouse events on the entry field.
     */
    public class EntryFieldListener  extends MouseAdapter implements ActionListener
    {
        /**
         * Creation provided for subclasses.  
         */
        public EntryFieldListener()
        { }
        
        /**
         * Creation provided for subclasses.  
         */
        public EntryFieldListener(JButton button)
        {
            GotoPanel.this.button = button;
        }
        

        /**
         * Logs any action command other than a cancel.
         */
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();

            // Any command other than "Cancelled", null included, is logged.
            if( !"Cancelled".equals(command) )
            {
                logger.info("Unknown action command: " + command);
            }
        }

    }

    /**
     * Listens for the go button to be pressed.
     */
    public class EntryFieldActionListener  implements ActionListener
    {
        /**
         * Called when the GO button is pressed.
         */
        public void actionPerformed(ActionEvent e)
        {
        	try
        	{
				String goPrice = textField.getText();
				
				// An empty entry or no selected tradable does nothing and posts no message.
				if(goPrice.length() != 0  && orderHandler.getSelectedTradable() != null)
				{
					// The text is parsed by the selected tradable, so valid input depends on that
					// tradable's price format.
					Price price = orderHandler.getSelectedTradable().getPriceFormat().getPriceFor(goPrice);
                    panel.centerOnPrice( price);
				}
        	}
        	catch(Exception ex)
        	{
        	    // Any failure, including a parse error, is posted as an alert on this panel rather
        	    // than thrown.
        	    MessagePoster.postComponentMessage(ex.getLocalizedMessage(), Message.MessageSeverity.ALERT, GotoPanel.this);
        	}
        }

    }
    
    
}
