/*
 * Runs on its own thread to log in to a web reports server with the stored credentials, then opens
 * the reports address in the Windows default browser with the session id from the login reply. The
 * constructor only stores url, username and password, and all network and browser work happens in
 * run(). Every failure is shown as a GUI alert on the Swing event thread and logged.
 */
package com.peltalor.generalgui.util;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;

import java.io.IOException;
import java.net.URLEncoder;

import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;

/**
 * Handles logging into the reports site and opening a browser
 */
public class LaunchReportsTask extends Thread {
    
    private Logger logger = Logger.getLogger(LaunchReportsTask.class);
    
    private String url;
    
    private String username;
    
    private String password;
    
    private static final String WIN_PATH = "rundll32";
    
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    
    public LaunchReportsTask(String url,String username, String password) {
	this.url = url;
	this.username = username;
	this.password = password;
    }
    
    @Override
    public void run() {
	try {
	    
	    if(url == null || url.equals("")) {
		throw new IllegalArgumentException("Please set the Web Reports URL in settings");
	    }
	    
	    if(!url.endsWith("/")) {
		url = url + "/";
	    }
	    
	    HttpClient client = new HttpClient();
	    
	    Protocol authHttps = new Protocol("https",new CustomSSLProtocolSocketFactory(), 443);

	    // registerProtocol puts the https handler in a static registry, so it affects every
	    // HttpClient in the process, not only this one.
	    Protocol.registerProtocol("https",authHttps);
	    
	    PostMethod method = new PostMethod(url + "j_acegi_security_check");
	    
	    method.addParameter("j_username", username);
	    
	    method.addParameter("j_password",password);
	    
	    int status = client.executeMethod(method);
	    
	    // Only a 302 redirect that carries a Set-Cookie header counts as a successful login; any
	    // other reply falls through to the HttpException below.
	    if(status == 302) {
		
		Header cHeader = method.getResponseHeader("Set-Cookie");
		
		if (cHeader != null) {
		    String cookieString = cHeader.getValue();
		    String JSESSSIONID = "JSESSIONID=";
		    
		    // Example: for "JSESSIONID=abc123; Path=/" start is 11 and stop is 17, so sessionId is
		    // "abc123".
		    int start = cookieString.indexOf(JSESSSIONID)+ JSESSSIONID.length();
		    
		    int stop = cookieString.indexOf(";", start);
		    
		    String sessionId = cookieString.substring(start,stop);
		    
		    launchBrowser(url + "j_acegi_security_check?sessionId=" + URLEncoder.encode(sessionId, "UTF-8"));
		    
		    return;
		    
		}
	        
	    }
	    
	    throw new HttpException("Unable to connect to reports server. HTTP status code " + status);
	    
	} catch(IllegalArgumentException iae) {
	    
	    String errorMsg = iae.getLocalizedMessage();
	    
	    showError(errorMsg);
	    
	    logger.error(errorMsg,iae);
	    
	
	} catch(HttpException he) {
	    
	    // HttpException extends IOException, so this catch must stay ahead of the IOException one
	    // or the code would not compile.
	    String errorMsg = he.getLocalizedMessage();
	    
	    showError(errorMsg);
	    
	    logger.error(errorMsg,he);
	
	} catch (IOException ioe) {
	    
	    String errorMsg = ioe.getLocalizedMessage();
	    
	    showError(errorMsg);
	    
	    logger.error(errorMsg,ioe);
	    
	}
	
	
    }
    
    private void launchBrowser(String url) {        
        try {
            // rundll32 with url.dll,FileProtocolHandler opens the address with the Windows handler
            // for its scheme; if the command cannot be started, exec throws IOException and the
            // error is reported instead.
            Runtime.getRuntime().exec(new String[] {WIN_PATH, WIN_FLAG, url});
        } catch (IOException e) {
            String errorMsg = "Unable to launch browser.";
            showError(errorMsg);
            logger.error(errorMsg,e);
        }     
    }
    
    private void showError(final String errorMsg) {
	// run() executes off the Swing event thread, so the alert is queued with invokeLater rather
	// than posted directly.
	SwingUtilities.invokeLater(new Runnable() {
	    
	    @Override
	    public void run() {
		MessagePoster.postAlertMessage(errorMsg, MessageType.API, 0);
	    }
	    
	});
    }
}
