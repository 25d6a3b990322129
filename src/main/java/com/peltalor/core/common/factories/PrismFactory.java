/*
 * Creates a builder that makes a ClientPrismManager for a session and stores it again later, using
 * files in the user profile directory. Loading uses the first file that exists among three names
 * built from the session version. Saving uses a name built from the user name or the demo path,
 * and moves any existing file to a single .bak copy first.
 */
package com.peltalor.core.common.factories;

import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.prism.ClientPrismManager;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class PrismFactory {
	
	private static final Logger logger = Logger.getLogger(PrismFactory.class);
	
	private static final String PRISM_FILE_EXT = "_prism.xml";
	
	public static SyntheticExchangeManager.Builder createBuilder() {

		return new SyntheticExchangeManager.Builder() {
	
			private Session session;

			@Override
			public SyntheticExchangeManager create(Session session) {
				this.session = session;

				ClientPrismManager cpm = new ClientPrismManager(session);
				
				boolean isOldStyle = false;
				// Tries <version>_prism.xml, then <version>.prism, then <version>_prisms.xml.
				// isOldStyle is true only for the last of these and is passed to load.
				File file =  new File(Config.getUserProfileDir(), session.getVersion() + PRISM_FILE_EXT);
				
				if ( ! file.exists() ){
					file =  new File(Config.getUserProfileDir(), session.getVersion() + ".prism");
					
					if (!file.exists()){
						isOldStyle=true;
						file =  new File(Config.getUserProfileDir(), session.getVersion() + "_prisms.xml");
					}
				}

				if (file.exists()) {
					try {
						// Load failures are logged, and the manager is still returned, possibly
						// with nothing loaded.
						cpm.load(new FileInputStream(file), isOldStyle);

					} catch (FileNotFoundException e) {
						logger.warn("Couldn't find Prism template file "
								+ file.getAbsolutePath());
					} catch (Exception e) {
						logger.error("Failed to load Prism template", e);
					}
				}
				

				return cpm;
				
			}

			@Override
			public void store(SyntheticExchangeManager exchange) {
				// In demo mode, the custom path replaces the user name.
				String userName = (DemoContext.INSTANCE.isDemo()) ? DemoContext.INSTANCE
						.getCustomPath() : Config.userName;

				String fileName = userName + PRISM_FILE_EXT;
				
				File file = new File(Config.getUserProfileDir(), fileName);
				
				ClientPrismManager prisms = (ClientPrismManager)exchange;
				
				// An older .bak is deleted before the rename, so only one previous copy is kept.
				if(file.exists()) {
					File prevFile = new File(Config.getUserProfileDir(), fileName + ".bak"); 
					if(prevFile.exists()) {
						prevFile.delete();
					}
					file.renameTo(prevFile);
				}
				
				try {
					prisms.store(new FileOutputStream(file));
				} catch (IOException e) {
					// An IOException from store is only logged and is not passed to the caller.
					logger.error("couldn't save prism",e);
				}
			}
		};
	}
}
