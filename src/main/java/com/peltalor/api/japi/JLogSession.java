/*
 * Runs a session from a log connection. The constructor starts the handlers and a
 * download-complete listener itself, calls updateState with a fixed state, and writes messages to
 * japi.log in the logging directory. Login only stores the parameters and restarts the handlers,
 * starting the connection unless CONTROLLED is passed, and any price feed is set to the LIVE
 * environment.
 */
package com.peltalor.api.japi;

import com.peltalor.api.LoginParams;
import com.peltalor.api.PriceFeed;
import com.peltalor.stas.BareMessage;
import com.peltalor.stas.StasLogConnection;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.logging.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JLogSession extends JSession {
    private static Logger logger = Logger.getLogger(JLogSession.class);

    /**
     * If japi.log cannot be opened, the error is logged and messageLogger is left unassigned; the
     * constructor still completes.
     */
    public JLogSession(StasLogConnection con) {
        super(false);
        connection = con;
        loginParams = new LoginParams();
        loginParams.application = String.valueOf(Config.getApplication());
        startHandlers();
        downloadCompleteEvent = new DownloadCompleteEvent();
        BareMessage.MESSAGE_HANDLER.addListener(downloadCompleteEvent);
        updateState(3, null, null, -1);

        try {
            LogManager inst = LogManager.getInstance();
            messageLogger = new MessageLogger(new FileOutputStream(new File(new File(inst.getLogDirectory()), "japi.log")), "japi");
        } catch (FileNotFoundException e) {
            logger.error("Unable to create japi message logger", e);
        }
    }

    /**
     * Always returns true, and extendedParams must not be null because it is read directly. Each
     * call adds another download-complete listener, on top of the one added by the constructor.
     */
    @Override
    public boolean sendOrderRequest(LoginParams params, HashMap extendedParams) {
        loginParams = params;
        startHandlers();

        // only start the connection when no CONTROLLED parameter is given
        if (extendedParams.get("CONTROLLED") == null) {
            connection.start();
        }

        downloadCompleteEvent = new DownloadCompleteEvent();
        BareMessage.MESSAGE_HANDLER.addListener(downloadCompleteEvent);
        return true;
    }

    /**
     * The feed is registered as the session registers any, then its environment is set to LIVE. An
     * IOException from that is only logged.
     */
    public void setPriceFeed(PriceFeed priceFeed) {
        super.setPriceFeed(priceFeed);
        try {
            priceFeed.setEnvironment(EnvironmentType.LIVE);
        } catch (IOException e) {
            logger.error(e);
        }
    }
}
