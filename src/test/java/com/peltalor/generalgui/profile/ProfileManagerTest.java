/*
 * Checks that an exported profile imports back both the user settings and the profile files, and
 * that imports are refused for a zip lacking the settings file and for a plain text file. setUp
 * loads a preferences node holding colour=blue through Config.initTest and writes a profile file
 * into the config directory. The round-trip test exports, changes both, imports, and expects the
 * originals. tearDown removes the node and the file, so no test sees another's state.
 */
package com.peltalor.generalgui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltalor.util.config.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileManagerTest {

    private static final String NODE = "profileManagerTest";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File configDir;
    private File profileFile;

    @Before
    public void setUp() throws Exception {
        // Only sets the application directory when none is set, so a directory chosen earlier in
        // the run is kept.
        if (System.getProperty(Config.APPLICATION_DIRECTORY_PROPERTY) == null) {
            System.setProperty(Config.APPLICATION_DIRECTORY_PROPERTY, folder.newFolder("app").getAbsolutePath());
        }
        // One node with colour=blue: the round-trip test must read this value back after import.
        String prefs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">"
                + "<preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"user\"><map/>"
                + "<node name=\"" + NODE + "\"><map><entry key=\"colour\" value=\"blue\"/></map></node>"
                + "</root></preferences>";
        Config.initTest(new ByteArrayInputStream(prefs.getBytes(StandardCharsets.UTF_8)), null, null, null);
        configDir = Config.getConfigDirectory();
        configDir.mkdirs();
        // The profile file the export is expected to carry along with the settings.
        profileFile = new File(configDir, "desk.prism.xml");
        Files.write(profileFile.toPath(), "<desk/>".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        // Removing the node keeps its colour entry from reaching later tests or runs.
        Preferences.userRoot().node(NODE).removeNode();
        profileFile.delete();
    }

    @Test
    public void exportedProfileImportsBackSettingsAndProfileFiles() throws Exception {
        File export = new File(folder.getRoot(), ProfileManager.DEFAULT_EXPORT_FILENAME);
        ProfileManager.exportProfile(export);

        // Changing the value and deleting the file after the export means the asserts only pass if
        // the import restores both from the zip.
        Preferences.userRoot().node(NODE).put("colour", "red");
        profileFile.delete();

        ProfileManager.importProfile(export);

        assertEquals("blue", Preferences.userRoot().node(NODE).get("colour", null));
        assertTrue(profileFile.isFile());
        assertEquals("<desk/>", new String(Files.readAllBytes(profileFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void zipWithoutSettingsFileIsRefused() throws Exception {
        File zip = folder.newFile("only-desks.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("other.prism.xml"));
        out.write("<desk/>".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();
        try {
            ProfileManager.importProfile(zip);
            fail("a zip without " + ProfileManager.USER_SETTINGS_FILE + " must be refused");
        } catch (ImportFailedException expected) {
            // Deleting the zip's profile file keeps the config directory free of it in case the
            // import unpacked it before refusing.
            new File(configDir, "other.prism.xml").delete();
        }
    }

    @Test(expected = ImportFailedException.class)
    public void otherFileTypesAreRefused() throws Exception {
        // An empty file named .txt, not a zip, must fail with ImportFailedException.
        ProfileManager.importProfile(folder.newFile("profile.txt"));
    }
}
