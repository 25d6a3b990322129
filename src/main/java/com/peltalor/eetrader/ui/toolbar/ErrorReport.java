package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.logging.LogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the user's contact details and writes them, with the log files and settings, into a
 * dated ZIP archive.
 */
class ErrorReport implements PreferencesStateful {
    /* Error report field names - used to save values in preferences */
    private static final String ERR_USERNAME = "username";
    private static final String ERR_COMPANY = "companyName";
    private static final String ERR_PHONENUMBER = "telno";
    private static final String ERR_EMAIL = "email";
    private static final String ERR_LOCAL_COPY_LOCATION = "localCopyLocation";

    /**
     * Files which must be ignored when creating the zip
     */
    @SuppressWarnings("serial")
    private static final Set<String> ignoreFileTypes = new HashSet<String>() {{
        // Entries ending in this suffix are skipped when the archive is built.
        add(".lock");
    }};

    /** Username. */
    public String username;

    /** Company name. */
    public String companyName;

    /** Phone number. */
    public String phoneNumber;

    /** Email. */
    public String email;

    /** Call number. */
    public String callNumber;

    /** Description. */
    public String description;

    /** Auxiliary text. */
    public String auxiliaryText;

    /** List of files that should be archived together with the error file. */
    public List<File> reportFiles;

    /** Local location to create a copy of this report. */
    public String localCopyLocation;

    /** Whether reporting is enabled. */
    public boolean reportEnabled = true;

    /** Name of the archive with this report: */
    public StringBuilder archiveName;

    /** Property key holding the error report e-mail address. */
    private static final String ERROR_REPORT_EMAIL_ADDRESS = "error-report-email";

    /** Set of all files to be added to ZIP archive. */
    private List<String> collectedFiles;

    /** Method to save this object's state to the given preference node. */
    public void saveState(Preferences node) throws BackingStoreException {
        if (username != null) {
            node.put(ERR_USERNAME, username);
        }
        if (companyName != null) {
            node.put(ERR_COMPANY, companyName);
        }
        if (phoneNumber != null) {
            node.put(ERR_PHONENUMBER, phoneNumber);
        }
        if (email != null) {
            node.put(ERR_EMAIL, email);
        }
        if (localCopyLocation != null) {
            node.put(ERR_LOCAL_COPY_LOCATION, localCopyLocation);
        }
    }

    /**
     * Method to loading this object's state from the given preference node.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        // Entries never saved come back as null, and the report text will then fail to write them.
        username = node.get(ERR_USERNAME, null);
        companyName = node.get(ERR_COMPANY, null);
        phoneNumber = node.get(ERR_PHONENUMBER, null);
        // The email is always taken from the property, not the preference node, so any saved email
        // is overwritten on load.
        email = JnlpAwareProperties.getProperty(ERROR_REPORT_EMAIL_ADDRESS);
        localCopyLocation = node.get(ERR_LOCAL_COPY_LOCATION, null);
    }

    /**
     * Creates a report archive with the log files, the settings file and the error report.
     *
     * @return The absolute file path of the created report.
     * @throws IOException
     */
    private String createReportArchive() throws IOException {
        // Create a ZIP
        archiveName = buildArchiveName();
        // A null localCopyLocation puts the archive in the working directory; a second report on
        // the same day overwrites the first, because the name holds only the date.
        File zippedFile = new File(localCopyLocation, archiveName.toString());
        FileOutputStream dest = new FileOutputStream(zippedFile);
        ZipOutputStream zos = new ZipOutputStream(dest);
        zos.setLevel(Deflater.BEST_COMPRESSION);
        zos.setMethod(ZipOutputStream.DEFLATED);

        // Add the logs directory:
        addFilesToZip(new File(LogManager.getInstance().getLogDirectory()), zos, true);

        // Add the settings file:
        File settingsFile = new File("settings.xml");
        if (settingsFile.exists()) {
            FileInputStream fi = new FileInputStream(settingsFile);
            // The whole file is read in one call, which limits it to int size and assumes read
            // fills the buffer.
            int selectedFileLength = (int) settingsFile.length();
            byte[] settingsBuf = new byte[selectedFileLength];
            fi.read(settingsBuf, 0, selectedFileLength);
            fi.close();
            ZipEntry ze = new ZipEntry(settingsFile.getName());
            zos.putNextEntry(ze);
            zos.write(settingsBuf, 0, selectedFileLength);
            zos.closeEntry();
        }

        // Create file with error report:
        File errorFile = new File("Error Report.txt");
        // The report text is written to a temporary file in the working directory, zipped, and
        // then deleted.
        BufferedWriter writer = new BufferedWriter(new FileWriter(errorFile));
        int labelLengthBounds = 20;

        writer.write("=============================");
        writer.newLine();
        writer.write("=   PTA Error Report   =");
        writer.newLine();
        writer.write("=============================");
        writer.newLine();
        writer.newLine();
        writePaddedLabel(writer, "Submitted at:  ", labelLengthBounds);
        writer.write(new Date().toString());
        writer.newLine();
        writer.newLine();
        writePaddedLabel(writer, "User Name:  ", labelLengthBounds);
        writer.write(username);
        writer.newLine();
        writer.newLine();
        writePaddedLabel(writer, "Company:  ", labelLengthBounds);
        writer.write(companyName);
        writer.newLine();
        writer.newLine();
        writePaddedLabel(writer, "Phone Number:  ", labelLengthBounds);
        writer.write(phoneNumber);
        writer.newLine();
        writer.newLine();
        writePaddedLabel(writer, "Call Number:  ", labelLengthBounds);
        writer.write(callNumber);
        writer.newLine();
        writer.newLine();
        writer.write("Description:  ");
        // Description must be non-null; each line is written after a line break so it starts below
        // the label.
        for (String line : description.split("\n")) {
            writer.newLine();
            writer.write(line);
        }

        writer.flush();
        writer.close();

        // Add the error report file to archive:
        FileInputStream fi = new FileInputStream(errorFile);
        int errStreamLength = (int) errorFile.length();
        byte[] errBuff = new byte[errStreamLength];
        fi.read(errBuff, 0, errStreamLength);
        fi.close();
        ZipEntry ze = new ZipEntry(errorFile.getName());
        zos.putNextEntry(ze);
        zos.write(errBuff, 0, errStreamLength);
        zos.closeEntry();
        //Complete the ZIP file
        zos.close();
        // Clean the "Error Report.txt" file from workspace:
        errorFile.delete();
        return zippedFile.getAbsolutePath();
    }

    private void addFilesToZip(File dir, ZipOutputStream zos, boolean root) {
        try {
            // Reset on every call so files from an earlier archive are not added again.
            collectedFiles = new ArrayList<String>();
            collectFiles(dir, root);

            String newFile;
            for (Iterator<String> iter = collectedFiles.iterator(); iter.hasNext(); ) {
                newFile = iter.next();
                // Filter out lock file
                if (newFile.endsWith(".lock"))
                    continue;
                // The entry name is the path relative to dir, with the separator dropped, so files
                // must lie under dir or the substring is wrong.
                ZipEntry ze = new ZipEntry(newFile.substring(dir.getAbsolutePath().length() + 1, newFile.length()));
                zos.putNextEntry(ze);
                FileInputStream in = new FileInputStream(newFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
                in.close();
            }
        } catch (IOException ioe) {
            // An I/O failure here stops adding further log files, but the archive is still
            // finished with the settings and report.
            ioe.printStackTrace();
        }
    }

    // Convenience class to filter out all files which do not match the ALGO_FILE_PATTERN
    private class AlgoFileFilter implements FilenameFilter {
        public static final String ALGO_FILE_PATTERN = "Algo.*\\.xml";

        public boolean accept(File dir, String name) {
            return name.matches(ALGO_FILE_PATTERN);
        }
    }

    private void collectFiles(File baseDir, boolean root) throws IOException {
        // When rooted, only the report files are collected
        // instead of the base directory itself:
        if (root) {
            for (File file : reportFiles) {
                collectFiles(file, false);
            }
        } else {
            // listFiles returns null for a missing or unreadable path, which adds nothing.
            File[] files = baseDir.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isFile()) {
                    collectedFiles.add(file.getAbsolutePath());
                } else {
                    collectFiles(file, false);
                }
            }
        }
    }

    /**
     * Builds an archive name which contains the date at which the report has been created.
     *
     * @return Archive name with current date appended at the end.
     */
    private StringBuilder buildArchiveName() {
        Calendar calendar = GregorianCalendar.getInstance(Locale.ENGLISH);
        StringBuilder dateName = new StringBuilder();
        dateName.append("error-report");
        dateName.append("-");
        dateName.append(calendar.get(Calendar.YEAR));
        dateName.append("-");
        // Calendar months start at 0, so 1 is added; 5 March 2024 gives
        // "error-report-2024-3-5.zip", without zero padding.
        dateName.append(calendar.get(Calendar.MONTH) + 1);
        dateName.append("-");
        dateName.append(calendar.get(Calendar.DAY_OF_MONTH));
        dateName.append(".zip");
        return dateName;
    }

    private void writePaddedLabel(Writer writer, String label, int limit) throws IOException {
        writer.write(label);
        // Labels longer than the limit get no padding; "User Name:  " (12 chars) with limit 20
        // gets 8 spaces.
        int pad = limit - label.length();
        while (pad-- > 0) {
            writer.write(" ");
        }
    }

    /**
     * Creates the report archive from all the data collected in this error report object.
     * @return true once the archive has been created.
     * @throws IOException
     */
    public boolean submit() throws IOException {
        // Always true; failures surface only as an IOException.
        boolean ok = true;
        createReportArchive();
        return ok;
    }
}
