/*
 * Turns "name=url" strings into menu actions and opens the chosen URL through a chain of
 * fallbacks: the applet context, then the JNLP activator, then two Windows shell commands. The
 * first method that does not fail wins, and a dialog appears only if all of them fail.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class LinkHandler {
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private final static JNLPActivator jnlpActivator;

    static {
        JNLPActivator launcher = null;
        try {
            // If the activator cannot be created, the field stays null and that fallback is
            // skipped in openUrl.
            launcher = new JNLPActivator();
        } catch (Throwable e) {} //ignore
        jnlpActivator = launcher;
    }

    private URLAction[] urlActions;

    public LinkHandler(String[] linkArray) {
        List<URLAction> actions = new ArrayList<>();

        for (String link : linkArray) {
            // The text is split at the first '=', so "a=b=c" gives the name "a" and the URL "b=c".
            // Entries with no '=' or ending in '=' are skipped, but a leading '=' is accepted and
            // gives an empty name.
            int index = link.indexOf("=");

            if (index != -1 && index != link.length() - 1) {
                String name = link.substring(0, index).trim();
                String url = link.substring(index + 1).trim();

                try {
                    // An entry whose text is not a valid URL is dropped without any message.
                    URL finalURL = new URL(url);
                    actions.add(new URLAction(name, finalURL));
                } catch (MalformedURLException e) {} // ignore link
            }
        }

        urlActions = new URLAction[actions.size()];
        actions.toArray(urlActions);
    }

    public JPopupMenu createMenu() {
        if (urlActions.length == 0) return null;

        JPopupMenu popup = new JPopupMenu();

        for (int i = 0; i < urlActions.length; i++) {
            urlActions[i].addTo(popup);
        }

        return popup;
    }

    private boolean openUrl(URL url) {
        AppletContext context = SessionContext.getSessionContext().getAppletContext();

        if (context != null) {
            // "_blank" asks the applet context to open the URL in a new browser window.
            context.showDocument(url, "_blank");
            return true;
        }

        if (jnlpActivator != null) {
            if (jnlpActivator.showDocument(url)) return true;
        }

        // try the windows way!
        try {
            // Only an IOException moves on to the next attempt. Once a process has started, this
            // counts as success whatever that process then does.
            Runtime.getRuntime().exec("start " + url);
            return true;
        } catch (IOException e) {}

        try {
            // The empty quoted argument fills start's window-title slot, so the quoted URL is
            // taken as the target. Any quote inside the URL is replaced with %22 so it cannot end
            // the quoting early.
            Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "\"\"",
                    "\"" + url.toString().replace("\"", "%22") + "\""});
            return true;
        } catch (IOException e) {}
        return false;
    }

    private class URLAction extends BasicAction {
        private URL url;

        URLAction(String name, URL url) {
            super(name, null);
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            if (!openUrl(this.url)) {
                // Fills in the bundle's LinkFailed pattern with the URL that could not be opened.
                DialogPane.showMessageDialog(null, MessageFormat.format(bundle.getString("LinkFailed"), this.url));
            }

        }
    } // URLAction
} // LinkHandler
