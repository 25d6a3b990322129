/*
 * Builds the synthetic exchange manager for the BestX exchange. create makes a ClientBEPExchange
 * for a session and fills it from a template file in the user profile directory, and store writes
 * a manager back to that directory. Each getBuilder call returns a new anonymous builder that
 * keeps the session given to create in a field, which store later reads, so create must run on a
 * builder before store. Load and save failures are logged rather than thrown.
 */
package com.peltalor.core.common.factories;

import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.bep.ClientBEPExchange;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class BEPBuilder {
    private final static Logger logger = Logger.getLogger(BEPBuilder.class);
    private final static String BESTX_FILE_EXT = "_bestx.xml";

    public static SyntheticExchangeManager.Builder getBuilder() {
        return new SyntheticExchangeManager.Builder() {
            // Set by create and read by store to name the output file; it is null until create has
            // run.
            private Session session;
            /** Gets a properly configured synthetic exchange manager
             * @return the synthetic exchange manager
             */
            @Override
            public SyntheticExchangeManager create(final Session session) {
                this.session = session;
                
                // instantiate client-side bestx engine
                ClientBEPExchange se = null;
                try {
                    // If this constructor throws, the outer catch logs it and create returns null.
                    se = new ClientBEPExchange(session);
                    // load templates from bestx templates file, if present
                    boolean oldFile = false;  	
					// The current name is version plus _bestx.xml; when it is missing, the older
					// names version.bestx and then version_bep_templates.xml are tried in turn.
					final File bestxTemplate = new File(Config.getUserProfileDir(), session.getVersion()+BESTX_FILE_EXT);
                    // check old extensions for backwards compatibility
                    if (!bestxTemplate.exists()){
					    File temp = new File(Config.getUserProfileDir(), session.getVersion()+".bestx");
                        if (!temp.exists()) {
                            // The legacy flag passed to load is true only when the
                            // _bep_templates.xml name is the one chosen.
                            oldFile = true;
                            temp = new File(Config.getUserProfileDir(), session.getVersion()+"_bep_templates.xml");
                            if (!temp.exists()){
                                // When no file exists under any name, temp points back at the
                                // missing current file, so the exists check below skips loading.
                                temp = bestxTemplate;
                            }
                        }

                        if (temp.exists()) {
                            try {
                                se.load(new FileInputStream(temp), oldFile);
                            } catch (FileNotFoundException f) {
                                logger.warn("Couldn't find BestX template file " +temp.getAbsolutePath());
                            } catch (Exception e) {
                                // Any other load error is logged, and the constructed exchange is
                                // still returned without the templates.
                                logger.error("Failed to load BestX template", e);
                            }
                        }
                    } else {
                        try {
                            se.load(new FileInputStream(bestxTemplate), oldFile);
                        } catch (FileNotFoundException f) {
                            logger.warn("Couldn't find BestX template file " +bestxTemplate.getAbsolutePath());
                        } catch (Exception e) {
                            logger.error("Failed to load BestX template", e);
                        }
                    }
                } catch (Exception e) {
                    logger.error("Failed to load BestX exchange", e);
                }

                return se;
            }

			@Override
			public void store(SyntheticExchangeManager se) {
                // The cast assumes the manager came from this builder's create; a manager of
                // another type throws ClassCastException here.
                ClientBEPExchange cbe = (ClientBEPExchange) se;
                // In demo mode the file is named after the demo user name, otherwise after the
                // session version; for example, version V gives V_bestx.xml, while create always
                // looks for files by version.
                String userID = DemoContext.INSTANCE.isDemo() ? DemoContext.INSTANCE.getUserName() : session.getVersion();
                String filename = userID +BESTX_FILE_EXT;
                File bestxTemplate = new File(Config.getUserProfileDir(),filename);
                // Keeps one backup: any older .bak is deleted, then the current file is renamed to
                // filename.bak, so only the last saved copy survives.
                if (bestxTemplate.exists()) {
                    File outputFileBak = new File(Config.getUserProfileDir(),filename+".bak");
                    if (outputFileBak.exists()) {
                        outputFileBak.delete();
                    }
                    bestxTemplate.renameTo(outputFileBak);
                }
                try {
                    logger.info("Saving BestX template to file " +bestxTemplate.getAbsolutePath());
                    // Errors opening or writing the output are only logged, and the backup made
                    // above stays in place.
                    cbe.store(new FileOutputStream(bestxTemplate));
                } catch (Exception e){
                    logger.error("Failed to save BestX template",e);
                }
			}
        };
    }
}
