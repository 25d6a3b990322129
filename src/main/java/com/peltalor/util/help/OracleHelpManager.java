/*
 * Connects Swing components to a help set through Oracle Help's CSHManager. Each constructor loads
 * the help set, either from a classpath resource name or from a URL, and builds a Help window and
 * a CSHManager around it. If the HelpSet can't be built, helpSet stays null and both enable
 * methods return false. Components registered through enableComponentHelp open their topic on F1
 * or the Help key, and buttons registered through enableButtonHelp open it when clicked.
 */
package com.peltalor.util.help;

import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.MessageCenter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.Book;
import oracle.help.library.helpset.HelpSet;

import org.apache.log4j.Logger;

public class OracleHelpManager implements HelpManager {
    /**
     * Log output appears under the HelpManager interface's name, not under this class's name.
     */
    private static final Logger logger = Logger.getLogger(HelpManager.class);
    private Book helpSet;
    private CSHManager cshManager;
    private ResourceIcon icon;

    public OracleHelpManager(String helpSetName, ResourceIcon anIcon) {
        try {
            this.icon = anIcon;
            // The name is resolved through this class's class loader, so it must be a path
            // relative to the classpath.
            loadHelpSet(getClass().getClassLoader().getResource(helpSetName));
        } catch (Exception e) {
            logger.error(e.getMessage());
            MessageCenter.showWarning("Unable to find help file " + helpSetName, "HELP");
        }
    }

    /**
     * Unlike the name-based constructor, this one has no catch of its own, so anything loadHelpSet
     * lets through reaches the caller.
     */
    public OracleHelpManager(URL helpSetUrl, ResourceIcon anIcon) {
        this.icon = anIcon;
        loadHelpSet(helpSetUrl);
    }

    /**
     * @see HelpManager#enableButtonHelp(javax.swing.AbstractButton,
     * java.lang.String)
     */
    @Override
    public boolean enableButtonHelp(final AbstractButton button, String message) {
        if (helpSet == null) {
            return false;
        }

        // Every call adds another listener, so enabling the same button twice opens help twice per
        // click. A failure to show help is only logged.
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    cshManager.showHelpForComponent(button);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * @see HelpManager#enableComponentHelp(java.awt.Component,
     * java.lang.String)
     */
    @Override
    public boolean enableComponentHelp(Component component, String message) {
        if (helpSet == null) {
            return false;
        }

        // Only a JComponent can carry key bindings, so a plain AWT Component gets its topic
        // registered but no F1 or Help key.
        if (component instanceof JComponent) {
            registerKeyboardHelp((JComponent) component);
        }

        // Both steps are needed: the keys call showHelpForComponent, and that looks up the id
        // mapped here.
        cshManager.addComponent(component, message, true, false);
        return true;
    }

    /**
     * @see HelpManager#disableHelp(java.awt.Component)
     */
    @Override
    public void disableHelp(Component aComp) {
        // cshManager is null when the help set never loaded, so there is nothing to remove.
        if (cshManager == null) {
            return;
        }
        cshManager.removeComponent(aComp);
    }

    // Loads the helpset from the URL supplied.
    private void loadHelpSet(URL helpSetUrl) {
        try {
            helpSet = new HelpSet(helpSetUrl);
            Help hlp = new Help(true, true, true);
            hlp.setIconImage(icon.getImage());

            // The CSHManager is given the book both as its default book and as a registered book.
            cshManager = new CSHManager(hlp);
            cshManager.setDefaultBook(helpSet);
            cshManager.addBook(helpSet, true);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("helpSetUrl.getPath() :" + helpSetUrl.getPath());
            System.out.println("helpSetUrl.getFile() :" + helpSetUrl.getFile());
            logger.error(e.getMessage());
            MessageCenter.showWarning("Unable to find help file " + helpSetUrl, "HELP");
        }
    }

    // Registers keyboard access help for supplied component.
    private void registerKeyboardHelp(JComponent c) {
        KeyBoardHelpAction action = new KeyBoardHelpAction();
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key fire while focus is on c or on any of
        // its children.
        c.registerKeyboardAction(
                action,
                KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        c.registerKeyboardAction(
                action,
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    // Action to handle keyboard help requested event.
    private class KeyBoardHelpAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The source is the component the binding was registered on, not the focused child, so
            // F1 inside a container shows the container's topic.
            JComponent comp = (JComponent) ae.getSource();
            try {
                cshManager.showHelpForComponent(comp);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

        }
    }

}
