/*
 * Builds the synthetic exchange manager for prisms. create makes a ClientPrismManager for a
 * session and loads it from a template file in the user profile directory, and store saves a
 * manager back there with a one-file backup. The builder keeps the session from create in a field
 * that store reads, so create must be called on a builder before store. Load and save failures are
 * logged and never thrown.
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

public class PrismBuilder {
    private final static Logger logger = Logger.getLogger(PrismBuilder.class);

    private final static String PRISM_FILE_EXT = "_prism.xml";

    public static SyntheticExchangeManager.Builder getBuilder() {
        return new SyntheticExchangeManager.Builder() {
            private Session session;
            @Override
            public SyntheticExchangeManager create(Session session) {
                // Saved so that store can name the output file; store reads it later.
                this.session = session;
                ClientPrismManager se = new ClientPrismManager(session);
                boolean oldFile = false;

                // load templates from prisms file, if present
                final File prismTemplate = new File(Config.getUserProfileDir(), session.getVersion()+PRISM_FILE_EXT);
                // check old extensions for backwards compatibility
                if (!prismTemplate.exists()){
                    // When version_prism.xml is missing, version.prism and then version_prisms.xml
                    // are tried; the legacy flag passed to load becomes true only for the
                    // _prisms.xml name.
                    File temp = new File(Config.getUserProfileDir(), session.getVersion()+".prism");
                    if (!temp.exists()) {
                        oldFile = true;
                        temp = new File(Config.getUserProfileDir(), session.getVersion()+"_prisms.xml");
                        if (!temp.exists()){
                            // No file under any name leaves temp on the missing current file, so
                            // the exists check below skips loading.
                            temp = prismTemplate;
                        }
                    }
                    if (temp.exists()) {
                        try {
                            se.load(new FileInputStream(temp), oldFile);
                        } catch (FileNotFoundException f) {
                            logger.warn("Couldn't find Prism template file " +temp.getAbsolutePath());
                        } catch (Exception ioe) {
                            logger.error("Failed to load Prism template", ioe);
                        }
                    }
                } else {
                    try {
                        se.load(new FileInputStream(prismTemplate), oldFile);
                    } catch (FileNotFoundException f) {
                        logger.warn("Couldn't find Prism template file " +prismTemplate.getAbsolutePath());
                    } catch (Exception ioe) {
                        logger.error("Failed to load Prism template", ioe);
                    }
                }

                // Unlike the BestX builder, the manager is built outside any try, so a constructor
                // failure propagates to the caller instead of giving null.
                return se;
            }
            
            @Override
            public void store(SyntheticExchangeManager se) {
                // Demo mode names the file after the demo user name, otherwise after the session
                // version, e.g. V_prism.xml.
                String userID = DemoContext.INSTANCE.isDemo() ? DemoContext.INSTANCE.getUserName() : session.getVersion();
                String filename = userID +PRISM_FILE_EXT;
                File prisms = new File(Config.getUserProfileDir(),filename);
                // The cast throws ClassCastException if the manager was not a ClientPrismManager.
                ClientPrismManager cpm = (ClientPrismManager)se;
                // An existing file replaces any earlier filename.bak, so exactly one previous copy
                // is kept.
                if (prisms.exists()) {
                    File outputFileBak = new File(Config.getUserProfileDir(),filename+".bak");
                    if (outputFileBak.exists()) {
                        outputFileBak.delete();
                    }
                    prisms.renameTo(outputFileBak);            
                }
                try {
                    cpm.store(new FileOutputStream(prisms));
                } catch (IOException e) {
                    // Only IOException is caught here; the backup made above is left in place.
                    logger.error("couldn't save prism", e);
                }
            }
        };
    }
}
