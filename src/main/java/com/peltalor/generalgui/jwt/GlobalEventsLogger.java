package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.branding.Branding;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Writes user actions to log4j at info level: left-button releases, and key presses outside
 * password fields.
 */
public class GlobalEventsLogger {
	
	/**
	 * Shared instance, although the public constructor still allows further instances.
	 */
	private static final GlobalEventsLogger INSTANCE = new GlobalEventsLogger();
	private static final Logger logger = Logger.getLogger(GlobalEventsLogger.class);

    private static final boolean LOGEVENT = true;
    private static final String MOUSE_CLICK = "Mouse clicked on";
    private static final String SELECTION_CHANGED = "Selection Changed";
    private static final String NAME = "Name";
    private static final String TEXT = "Text";
    private static final String TOOLTIP = "ToolTip";
    private static final String CLASSNAME = "ClassName";
    
    private static final String DIALOG = "Dialog";
    
    public final static GlobalEventsLogger getInstance()
    {
    	return INSTANCE;
    }
    
    public GlobalEventsLogger()
    {
    }
    
    /**
     * Logs a message under the title of the window that holds the component.
     */
    public void logComponent(Component component, final String title) 
    {
    	log(getComponentTitle(component), "", title);
    }
	
	/**
	 * Only mouse and key events are logged; focus and all other event types are dropped.
	 */
	public void logEvent(final AWTEvent event) {
		if (event instanceof MouseEvent) {
			logMouseEvent(event);
		}
		else if (event instanceof FocusEvent) {
			// we do not log focus events
		}
		else if (event instanceof KeyEvent) {
			logKeyEvent(event);
		}
	}

	private void logKeyEvent(final AWTEvent event) {
		if (!(event instanceof KeyEvent))
			return;

		// keys typed into password fields are never logged
		if (event.getSource() instanceof JPasswordField)
			return;

		// only log key presses
		if (event.getID() == KeyEvent.KEY_PRESSED) {
			final KeyEvent keyEvent = (KeyEvent)event;
			final KeyStroke newKey = KeyStroke.getKeyStrokeForEvent(keyEvent);

            final String componentName = getEventSourceName(event);
            // Presses whose source name equals the product name are skipped.
            // Branding.getProductName() must not return null or this call throws.
            if (!Branding.getProductName().equals(componentName)) {
                log(componentName, "", "KeyStroke=" + newKey);
            }
		}
	}

	private void logMouseEvent(final AWTEvent event) {
		if (!(event instanceof MouseEvent))
			return;

		final MouseEvent mouseEvent = (MouseEvent)event;
		// Counts as a click only on left-button release, so drags that end on a component are
		// logged too.
		if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED &&
			mouseEvent.getButton() == MouseEvent.BUTTON1 &&
			event.getSource() instanceof Component) {
			logMouseClick(mouseEvent, (Component)event.getSource());
		}
	}
	
	private void log(String comp, String msg, String msg2)
	{
		// Only msg is given a null default; a null comp or msg2 is printed as "null".
		msg = (msg == null) ? "" : msg;
		msg2 = comp + " " + msg + " " + msg2;
		logger.info(msg2);
	}
    
    private String getEventSourceName(final AWTEvent event) {
        if (event.getSource() instanceof Component) {
        	// Dialog names are taken straight from the dialog title. Other components are named by
        	// their enclosing window.
        	if (event.getSource() instanceof JDialog) {
        		return "[Dialog - " + ((JDialog)event.getSource()).getTitle() + "]";
        	}
        	else {
                return getComponentName(event);
        	}
        }
        return "";
    }

    private String getComponentName(final AWTEvent event) {
        if (event.getSource() instanceof Component) {
        	return getComponentTitle((Component)event.getSource());
        }
        return "";
    }
    
    /**
     * Returns the outermost Frame title. If a JDialog is met first while climbing, returns that
     * dialog's title followed by " Dialog: ". Returns "" if there is no Frame or dialog.
     */
    private String getComponentTitle (Component component) {
    	if (component == null) {
    		return "";
    	}

        Component parent;
        Component topmost = component;
        while ((parent = component.getParent()) != null) {
        	component = parent;
        	if (parent instanceof Frame) {
        		topmost = parent;
        	}
        	else if (parent instanceof JDialog) {
                return ((JDialog)parent).getTitle() + " " + DIALOG + ": ";
        	}
        }
        if (topmost != null && topmost instanceof Frame) {
        	return ((Frame)topmost).getTitle();
        }
        
        return "";
    }
    
    private void logMouseClick(final MouseEvent event, final Component source) {
        final StringBuilder builder = new StringBuilder();
        if (event instanceof MouseEvent) {
            final Point point = event.getPoint();
            final Container parent = (Container)source;
            // The event point is relative to the source, so the deepest child under the pointer is
            // found. The cast fails for a plain non-container Component.
            final Component foundComp = parent.findComponentAt(point.x, point.y);

            if (foundComp instanceof AbstractButton) {
                final AbstractButton button = (AbstractButton)foundComp;

                if (button.getText() != null) {
                    // Example output: "JButtonText = 'OK' ".
                    builder.append(foundComp.getClass().getSimpleName()).append(TEXT);
                    builder.append(" = '").append(button.getText());
                    builder.append("' ");
                }
                if (foundComp instanceof JCheckBox) {
                    final JCheckBox checkBox = (JCheckBox)foundComp;
                    if (checkBox.getText() != null) {
                        builder.append(" ").append(SELECTION_CHANGED).append(" ");
                    }
                }
            }
            if (foundComp instanceof JComponent) {
                final JComponent component = (JComponent)foundComp;
                if (component.getName() != null) {
                    builder.append(NAME).append(" = ").append(component.getName());
                    builder.append("' ");
                }
                if (component.getToolTipText() != null) {
                    builder.append(TOOLTIP).append(" = ");
                    builder.append("'").append(component.getToolTipText()).append("'");
                }
            }
            if (foundComp != null) {
                // With nothing else to say, the short class name at least identifies the target.
                if (builder.length() == 0) {
                    builder.append(foundComp.getClass().getSimpleName());
                }
                builder.append(" (").append(CLASSNAME).append(" = ").append(foundComp.getClass().getName());
                builder.append(") ");
            }
            // A null foundComp still yields a log line, with an empty title.
            log(getComponentTitle(foundComp), " [ " + MOUSE_CLICK + ": " + builder.toString() + "]", "");
        }
    }
	
}
