/*
 * Starts the application. It sets up configuration, reads properties and arguments to choose
 * window display and server mode, loads a Spring XML context and takes the DingoApp bean from it.
 * An XML file named on the command line takes priority over the two built-in contexts.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.DingoApp;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Main {

	public static void main(String[] args) throws Exception {

		Config.init(ProductType.DINGO, "1.0", "dingo");
		String s = null;
		AbstractApplicationContext ctx = null;
		// The window shows unless PLAY is set or -p is given; server mode is on when REALTIME is
		// set or -r is given.
		boolean show = JnlpAwareProperties.getProperty("PLAY") == null;
		boolean serverMode = JnlpAwareProperties.getProperty("REALTIME") != null;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-p"))
				show = false;
			else if (args[i].equals("-r"))
				serverMode = true;
			else if (args[i].endsWith("xml")) {
				// Each argument ending in xml is loaded as a file context, so when several are
				// given the last one wins.
				s = args[i];
				ctx = new FileSystemXmlApplicationContext(s);
			}
		}

		boolean runAsServer = true;
		String runAsServerString = JnlpAwareProperties.getProperty("runAsServer");
		if (runAsServerString != null) {
			// Any value other than false, in any letter case, keeps runAsServer on.
			runAsServer = !runAsServerString.equalsIgnoreCase("false");
		}

		if (ctx == null)
			if (runAsServer)
				ctx = new ClassPathXmlApplicationContext("/com/peltalor/generalgui/dingostuff/dingoServer.xml");
			else
				ctx = new ClassPathXmlApplicationContext("/com/peltalor/generalgui/dingostuff/dingo.xml");
		DingoApp app = (DingoApp) ctx.getBean("DingoApp");

		app.setServerMode(serverMode);
		if (show)
			app.show();
		else
			app.refreshLog();
	}
}
