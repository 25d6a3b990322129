/*
 * Creates a builder that makes a BEPStrategyManager for a session and stores it again later, using
 * files in the user profile directory. create looks for a file named after the session version and
 * loads strategies from it if one exists. store writes to a file named after the user or the demo
 * path, after keeping the existing file as a backup.
 */
package com.peltalor.core.common.factories;

import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.bep.BEPStrategyManager;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class BestXFactory {

	private static final Logger logger = Logger
			.getLogger(BestXFactory.class);

	private static final String BESTX_FILE_EXT = "_bestx.xml";

	public static SyntheticExchangeManager.Builder createBuilder() {

		return new SyntheticExchangeManager.Builder() {

			private Session session;

			@Override
			public SyntheticExchangeManager create(Session session) {
				this.session = session;
				
				BEPStrategyManager sem = null;

				try {
					sem = new BEPStrategyManager(session);

					boolean isOldStyle = false;
					// Tries <version>_bestx.xml, then <version>.bestx, then
					// <version>_bep_templates.xml. Only the last of these sets isOldStyle, which
					// is passed to loadStrategies.
					File file =  new File(Config.getUserProfileDir(), session.getVersion() + BESTX_FILE_EXT);
					
					if ( ! file.exists() ){
						file =  new File(Config.getUserProfileDir(), session.getVersion() + ".bestx");
						
						if (!file.exists()){
							isOldStyle=true;
							file =  new File(Config.getUserProfileDir(), session.getVersion() + "_bep_templates.xml");
						}
					}

					// If none of the three files exists, the manager is returned without any
					// strategies loaded.
					if (file.exists()) {
						try {
							// Load errors are logged here, and the manager is still returned.
							sem.loadStrategies(new FileInputStream(file),isOldStyle);
						} catch (FileNotFoundException e) {
							logger.warn("Couldn't find BestX template file "
									+ file.getAbsolutePath());
						} catch (Exception e) {
							logger.error("Failed to load BestX template", e);
						}
					}

				} catch (Exception e) {
					// If the BEPStrategyManager constructor throws, sem stays null, so create
					// returns null.
					logger.error("Failed to load BestX exchange", e);
				}

				return sem;
			}

			@Override
			public void store(SyntheticExchangeManager exchange) { 				
				BEPStrategyManager sem = (BEPStrategyManager) exchange;

				// In demo mode, the custom path takes the place of the user name in the file name.
				String userName = (DemoContext.INSTANCE.isDemo()) ? DemoContext.INSTANCE
						.getCustomPath() : Config.userName;

				String fileName = userName + BESTX_FILE_EXT;

				File file = new File(Config.getUserProfileDir(),  fileName);

				// An existing file is renamed to <name>.bak, and any older backup is deleted
				// first, so only one previous copy is kept.
				if (file.exists()) {
					File prevFile = new File(Config.getUserProfileDir(),  fileName
							+ ".bak");
					if (prevFile.exists()) {
						prevFile.delete();
					}

					file.renameTo(prevFile);
				}

				try {
					logger.info("Saving BestX template to file "
							+ file.getAbsolutePath());
					sem.saveStrategies(new FileOutputStream(file));
				} catch (Exception e) {
					// Save errors are only logged and are not passed to the caller.
					logger.error("Failed to save BestX template", e);
				}

			}

		};

	}

}
