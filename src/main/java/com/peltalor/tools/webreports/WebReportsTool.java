/*
 * Toolbar trading tool that, instead of opening a window, starts a reports task for a configured
 * URL, passing the current session's user name and session id. The URL comes first from the
 * "web.report.url" property, falling back to the url field. That field is also edited by the
 * settings screen and saved and loaded from preferences under the key "URL". Every createWindow
 * variant ends up returning null. The constructor registers an SSL socket factory for "https" on
 * port 443 in commons-httpclient's static protocol registry.
 */
package com.peltalor.tools.webreports;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.JnlpAwareProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.log4j.Logger;

public class WebReportsTool extends AbstractTradingTool {

    private static Logger logger = Logger.getLogger(WebReportsTool.class);

    public static final String TOOL_NAME = "WebReports";

    private static final String NODE_URL = "URL";
    
    private static final String DEFAULT_VALUE = "http://";
    private static final String DEFAULT_HTTPS_VALUE = "https://";

    private String url;

    public WebReportsTool() {
        super(true, false);
        // Registration is global to the process, so it affects every HttpClient "https"
        // connection, not only this tool's.
        Protocol httpsProtocol = new Protocol("https", (ProtocolSocketFactory) new SSLProtocolSocketFactory(), 443);
        Protocol.registerProtocol("https", httpsProtocol);
    }

    private boolean setUrlIfValid (String anUrl) {
    	boolean valid;
    	if (anUrl == null || anUrl.trim().length() == 0 || anUrl.equalsIgnoreCase(DEFAULT_VALUE) || DEFAULT_HTTPS_VALUE.equalsIgnoreCase(anUrl)) {
        	valid = false;
        } else {
        	valid = true;
        	url = anUrl;
        }
    	return valid;
    }
    
    public ManagedWindow createWindow() {
    	String urlString = JnlpAwareProperties.getProperty("web.report.url");
    	// Short-circuit order: a valid property wins and overwrites the url field, which saveState
    	// would then persist. Otherwise the current field is checked against itself. If both are
    	// rejected, an alert is posted and no task starts.
    	if (!setUrlIfValid(urlString) && !setUrlIfValid(url)) {
    		MessagePoster.postAlertMessage("Please configure web reports URL.", MessageType.API, 0);
    	} else {
    		Session session = SessionContext.getSessionContext().getSession();
    		new LaunchReportsTask(url, session.getUserName2(),session.getSessionId()).start();
    	}

        // Returns null on both paths; the reports task runs on its own and this tool has no
        // managed window.
        return null;
    }

    /**
     * The tradable, list and context variants all ignore their argument and behave the same as
     * createWindow.
     */
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        return this.createWindow();
    }

    public ManagedWindow createWindowForList(ArrayList secs) {
        return this.createWindow();
    }

    public ManagedWindow createWindowForContext(TradingContext context) {
        return this.createWindow();
    }

    public TradeInitiator[] getTradeInitiators() {
        return new TradeInitiator[0];
    }

    public GUIColor[] getColorPalette() {
        return new GUIColor[0];
    }

    public String getWindowTitle() {
        return WebReportsTool.TOOL_NAME;
    }

    public String getTooltip() {
        return WebReportsTool.bundle.getString("WebReportsTabTip");
    }

    /**
     * Builds a fresh settings screen bound to this tool on each call.
     */
    public List<SettingsScreen> getSettingsScreens() {
        return new ArrayList<SettingsScreen>(Arrays.asList(new SettingsScreen[]{new WebReportsSettingsScreen(this)}));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    @Override
    public boolean isVisibleByDefault() {
        return false;
    }
    
    /**
     * The tool is offered only when the session context is not in JTrader mode.
     */
    public boolean isAvailable() {

        SessionContext sessionContext = SessionContext.getSessionContext();

        return !sessionContext.isJTrader();
    }

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public boolean isHiddenWhenEmpty() {
		return false;
	}

	@Override
	public boolean isFloating() {
		return false;
	}

    public void loadState(Preferences state) throws BackingStoreException {

        super.loadState(state);
    	// Defaults to "" when nothing is stored, which createWindow treats as unconfigured.
    	url = state.get(NODE_URL, "");
    }

    public void saveState(Preferences state) throws BackingStoreException {

        super.saveState(state);

    	// Preferences.put throws NullPointerException for a null value, so url must be non-null
    	// here; loading through loadState ensures that.
    	state.put(NODE_URL, url);

    }

}
