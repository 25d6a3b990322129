/*
 * Static helpers: parsing and formatting for rectangles, fonts, locales and Java escapes; caches
 * for Integers and fonts; background sound playback; and walks over Swing container trees that
 * save, load, reset or flush component state. Each tree walk carries a set of visited containers,
 * so no container is handled twice. State is stored in Preferences nodes named after components,
 * so loadState finds values only under the same root node and names that saveState used. The
 * caches, the shared Rectangle, the flags and the key stroke map are all static.
 */
package com.peltalor.util;

import com.peltalor.swingext.GuiUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class Utils {
    public static final String TREE_INTERVAL_ADDED = "treeIntervalAdded";
    /**
     * Name of the property that setDefaultLocaleFromProperty reads.
     */
    public static final String LOCALE = "user.language";

    private static Logger logger = Logger.getLogger(Utils.class);
    public static final Integer ZERO = new Integer(0);
    public static final Font APP_FONT = new Font("Tahoma", Font.PLAIN, 11);
    private static final int INT_CACHE_SIZE = 512;
    private static final Integer[] intCache = new Integer[INT_CACHE_SIZE];
    /**
     * Clips waiting for SoundClipPlayer; the list is also the lock and wait monitor that player
     * uses.
     */
    private static LinkedList soundClipQueue = new LinkedList();
    private static SoundClipPlayer soundClipPlayer;
    /**
     * The powers 10^0 through 10^18, the largest that fits in a long.
     */
    private static final long[] powersOf10 = {
            1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000,
            10000000,
            100000000,
            1000000000,
            10000000000L,
            100000000000L,
            1000000000000L,
            10000000000000L,
            100000000000000L,
            1000000000000000L,
            10000000000000000L,
            100000000000000000L,
            1000000000000000000L
    };

    /**
     * Reused by parseRectangle when no destination is given, so each such call overwrites the
     * rectangle returned by the previous one.
     */
    private static Rectangle sharedRectangle;
    private static SoftValuedHashMap fontMap;
    private static boolean allowsBoldFonts;
    private static boolean allowsFullDownload;
    private static boolean fullDownload = false;

    private static Map<String, KeyStroke> defaultToolKeyStrokeMap = new HashMap<String, KeyStroke>() {{
        put("BuyTrade", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        put("Selector", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false));
        put("SellTrade", KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        put("AmendSelectedOrder", KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK));
    }};

    public static void setDefaultToolKeyStroke(String keyStrokeId, KeyStroke keyStroke) {
        // Unknown ids are ignored, so this can only rebind the four actions put in the map above.
        if (defaultToolKeyStrokeMap.containsKey(keyStrokeId)) {
            defaultToolKeyStrokeMap.put(keyStrokeId, keyStroke);
        }
    }

    public static Map<String, KeyStroke> getDefaultToolKeyStrokeMap() {
        // Returns the field itself, so changes made through the returned map affect every later
        // caller.
        return defaultToolKeyStrokeMap;
    }

    /**
     * Get integer from cache.
     *
     * @param value the value of int to get the Integer for.
     * @return the Integer
     */
    public static Integer getCachedInteger(int value) {
        // Values 0 to 511 are created on first request and shared afterwards. Any other value
        // yields a new Integer on every call, so identity comparison holds only inside that range.
        if (value < 0 || value >= INT_CACHE_SIZE) {
            return new Integer(value);
        }
        Integer integer = intCache[value];
        if (integer == null) {
            integer = new Integer(value);
            intCache[value] = integer;
        }
        return integer;
    }

    /**
     * Counts the powers of ten (1, 10, 100, ... up to 10^8) that are below the amount.
     *
     * @param amount the amount
     * @return the number of powers of ten smaller than amount
     */
    public static int countDigits(int amount) {
        int n = 0;
        // Counts the powers 1, 10, 100 and so on that lie strictly below amount, stopping before
        // 10^9. Amount 1000 counts 1, 10 and 100 and returns 3; amount 5 returns 1; any amount of
        // 1 or less returns 0; the result never exceeds 9.
        for (int i = 1; amount > i && i < 1000000000; i *= 10) {
            n++;
        }
        return n;
    }

    public static String rectangleToString(Rectangle rectangle) {
        // Writes the comma-separated x,y,width,height form that parseRectangle reads back.
        return rectangle.x + "," + rectangle.y + "," + rectangle.width + ',' + rectangle.height;
    }

    public static Rectangle parseRectangle(String source,
                                           Rectangle destination) throws IllegalArgumentException {
        if (source != null) {
            StringTokenizer tokenizer = new StringTokenizer(source, ",");
            // Exactly four comma-separated fields are required; "1,2,3" or a null source falls to
            // the exception below.
            if (tokenizer.countTokens() == 4) {
                try {
                    if (destination == null) {
                        if (sharedRectangle == null) {
                            sharedRectangle = new Rectangle();
                        }
                        destination = sharedRectangle;
                    }
                    // Fields are assigned in order, so with "1,2,x,4" x and y are already written
                    // into destination before the failure.
                    destination.x = Integer.parseInt(tokenizer.nextToken());
                    destination.y = Integer.parseInt(tokenizer.nextToken());
                    destination.width = Integer.parseInt(tokenizer.nextToken());
                    destination.height = Integer.parseInt(tokenizer.nextToken());
                    return destination;
                } catch (Throwable e) {
                    // Fall through to throw an IllegalArgumentException
                }
            }
        }

        // Any parse failure, including NumberFormatException, ends here as one
        // IllegalArgumentException quoting the source.
        throw new IllegalArgumentException("Illegal rectangle specification: <" +
                source + ">");
    }


    /**
     * Returns the shared rectangle, so copy the result before the next parse that passes no
     * destination.
     */
    public static Rectangle parseRectangle(String source) throws IllegalArgumentException {
        return parseRectangle(source, null);
    }

    public static Font loadFont(String font) {
        // The cache is created on first use and keyed by the spec string; a string already in the
        // cache is not decoded again.
        if (fontMap == null) {
            fontMap = new SoftValuedHashMap();
        }
        Font fontFromCache = (Font) fontMap.get(font);
        if (fontFromCache == null) {
            fontFromCache = Font.decode(font);
            fontMap.put(font, fontFromCache);
        }
        return fontFromCache;
    }

    public static String fontToString(Font font) {
        // Builds name-style-size, such as "Tahoma-plain-11" for APP_FONT, a form that Font.decode
        // parses, so the result can be passed back to loadFont.
        String fontTxt = font.getName() + '-';
        if (font.isBold()) {
            if (font.isItalic()) {
                fontTxt += "bolditalic";
            } else {
                fontTxt += "bold";
            }
        } else {
            if (font.isItalic()) {
                fontTxt += "italic";
            } else {
                fontTxt += "plain";
            }
        }
        fontTxt += "-" + font.getSize();
        return fontTxt;
    }

    public static void setAllowsBoldFonts(boolean value) {
        allowsBoldFonts = value;
    }

    public static boolean getAllowsBoldFonts() {
        return allowsBoldFonts;
    }

    public static void setAllowsFullDownload(boolean value) {
        allowsFullDownload = value;
    }

    public static void setFullDownload(boolean isFullDownload) {
        fullDownload = isFullDownload;
    }

    public static boolean isFullDownload() {
        return fullDownload;
    }

    public static boolean containsLetter(String s) {
        // Uses Unicode letter rules, so accented letters count; an empty string returns false.
        final char[] arr = s.toCharArray();
        for (char c : arr) {
            if (Character.isLetter(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsDigit(String s) {
        final char[] arr = s.toCharArray();
        for (char c : arr) {
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    private static ExecutorService threadPool;

    public static final boolean playSoundAsync(final URL fileUrl) {
        // The pool of ten threads is created on the first call, and later calls reuse it.
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(10);
        }
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    URL file = fileUrl;
                    AudioInputStream stream = AudioSystem.getAudioInputStream(file);
                    try {
                        // Opens a playback line in the stream's own format and copies the audio to
                        // it in 1024-byte chunks. drain waits until the buffered sound has played
                        // before the line is stopped.
                        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, stream.getFormat()));
                        try {
                            byte[] buffer = new byte[1024];
                            int l;
                            line.open(stream.getFormat());
                            line.start();
                            while ((l = stream.read(buffer, 0, buffer.length)) != -1) line.write(buffer, 0, l);
                            line.drain();
                            line.stop();
                        } finally {
                            // The nested finally blocks close the line and then the stream even
                            // when playback fails; failures are only logged.
                            line.close();
                        }
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    logger.error("Error playing sound file", e);
                }
            }
        });

        // Playback has only been queued when this returns, so true does not mean the sound played.
        return true;
    }

    /**
     * Only checks that the URL can be opened as audio. The stream it opens is closed again.
     */
    public static final boolean canPlaySound(URL fileUrl) {
        try {
            // Jar URLs are resolved first, so a sound packed in a jar is looked up through
            // GuiUtils.findResource.
            fileUrl = resolveJarUrl(fileUrl);
            AudioSystem.getAudioInputStream(fileUrl).close();
            return true;
        } catch (Exception e) {
            logger.error("Can't play the sound " + fileUrl);
            return false;
        }
    }

    public static URL resolveJarUrl(URL url) {
        String sUrl = url.toString();

        if ( sUrl.startsWith( "jar:" ) ) {
            // For "jar:file:/app.jar!/sounds/ok.wav", the entry path "/sounds/ok.wav" after the
            // first '!' is looked up; any other URL is returned unchanged.
            String resource = sUrl.split( "!" )[1];
            url = GuiUtils.findResource( resource );
        }
        return url;
    }

    public static InputStream getLocalizedResource(Class clazz, String resString) throws IOException {
        if (clazz == null) {
            // A null class falls back to Utils, so relative names resolve against this package.
            clazz = Utils.class;
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String path = resString;
        String ext = "";

        // The locale tags go before the last dot. For "help.html" with a German-Swiss default, the
        // lookups are "help_de_CH.html", then "help_de.html", then "help.html". A name without a
        // dot gets the tags at its end.
        int p = resString.lastIndexOf('.');
        if (p != -1) {
            path = resString.substring(0, p);
            ext = "." + resString.substring(p + 1);
        }

        InputStream is = clazz.getResourceAsStream(path + "_" + language + "_" + country + ext);
        if (is != null) {
            return is;
        }

        is = clazz.getResourceAsStream(path + "_" + language + ext);
        if (is != null) {
            return is;
        }

        // If none of the three names exists, getResourceAsStream returns null here.
        return clazz.getResourceAsStream(resString);
    }

    public static String unescapeJava(String str) {
        int sz = str.length();
        StringBuffer out = new StringBuffer(sz);
        int i = 0;
        while (i < sz) {
            char ch = str.charAt(i++);
            if (ch == '\\') {
                // handle an escaped value
                char escaped = str.charAt(i++);
                if (escaped == 'u') {
                    // the next four chars are the hex digits of the unicode value
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        char charPos = str.charAt(i++);
                        switch (charPos) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the value four bits left before it is
                                // added; "0041" builds 0, 0, 4 and then 65, the code of 'A'.
                                value = (value << 4) + charPos - '0';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + charPos - 'A';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + charPos - 'a';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed " +
                                        "\\uxxxx" +
                                        " encoding.");
                        }
                    }
                    out.append((char) value);
                    continue;
                }
                if (escaped == 't') {
                    escaped = '\t';
                } else if (escaped == 'r') {
                    escaped = '\r';
                } else if (escaped == 'n') {
                    escaped = '\n';
                } else if (escaped == 'f') {
                    escaped = '\f';
                }
                out.append(escaped);
                continue;
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Key under which saved grid state records whether it was saved in the TradingPro style.
     */
    public static final String TRADING_PRO_STYLE_KEY = "tradingProStyle";

    /**
     * Tells whether saved grid state is to be left unread because it was saved in the other
     * branding style, whose columns stand in other places. State without the style mark is read.
     */
    public static boolean shouldSkipState(Preferences node, boolean tradingProStyle) {
        // A node without the style mark returns tradingProStyle itself, so it never differs and
        // the state is read; only a stored mark of the other style makes this true.
        return node.getBoolean(TRADING_PRO_STYLE_KEY, tradingProStyle) != tradingProStyle;
    }

    public static void saveState(Container component, Preferences preferences)
            throws BackingStoreException {
        saveStateRecursive(component, preferences, new HashSet ());
    }

    private static void saveStateRecursive(Container component,
                                           Preferences preferences, Set<Component> recursiveGuard)
            throws BackingStoreException {
        // The visited set stops a container from being saved twice if the walk reaches it again.
        if (recursiveGuard.contains(component)) {
            return;
        }
        recursiveGuard.add(component);

        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];

            String name = c.getName();

            // Unnamed stateful components and split panes cannot get a node of their own, so they
            // are only warned about and skipped; their children are still walked.
            if (name == null) {
                if (c instanceof PreferencesStateful) {
                    logger.warn("saveState: PreferenceConfigurable must " +
                            "have non-null name: " + c);
                } else if (c instanceof JSplitPane) {
                    logger.warn("saveState: JSplitPane must have non-null name: " + c);
                }
            } else {
                if (c instanceof PreferencesStateful) {
                    // node() creates the child node if it is absent, so each named component
                    // writes under its own name below the parent's node.
                    Preferences componentPreferences = preferences.node(name);
                    PreferencesStateful pc = (PreferencesStateful) c;

                    // Save component state
                    pc.saveState(componentPreferences);
                } else if (c instanceof JSplitPane) {
                    // Special case for JSplitPane
                    Dimension size = c.getSize();
                    double width = size.getWidth();
                    double height = size.getHeight();
                    // An unsized pane, or a negative divider location, stores nothing, so no ratio
                    // is computed from a zero size. A horizontal pane 800 wide with its divider at
                    // 200 stores 0.25; a vertical pane divides by its height instead.
                    if (width > 0 && height > 0) {
                        Preferences componentPreferences = preferences.node(name);
                        JSplitPane pane = (JSplitPane) c;

                        int location = pane.getDividerLocation();
                        if (location >= 0) {
                            componentPreferences.putDouble("ratio",
                                    (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ?
                                            (location / width) :
                                            (location / height)
                            );
                        }
                    }
                }
            }

            if (c instanceof Container) {
                // Save sub-components if component is a container
                String compName = c.getName();
                // A named container gets its own node for its children, while an unnamed one
                // passes its parent's node down, so children of unnamed containers share that
                // node's names.
                saveStateRecursive((Container) c, compName == null ? preferences :
                        preferences.node(compName), recursiveGuard);
            }
        }
    }

    /**
     * Deletes children depth first and then rootDir; listFiles gives null for a plain file, which
     * is then simply deleted. Only the final delete decides the result: it is false if rootDir is
     * missing or still holds something that could not be removed.
     */
    public static boolean deleteRecursively(File rootDir) {
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];  // Get the path name.
                    if (file != null) {
                        if (file.isDirectory()) // Is the path name denoting a directory?
                        {
                            Utils.deleteRecursively(file);  // If so,work on its content.
                        } else {
                            file.delete();       // If not, delete the file.
                        }
                    }
                }
            }
        }
        return rootDir.delete();  // Delete the original directory node.
    }

    public static void setDefaultLocaleFromProperty() {
        String localeStr = JnlpAwareProperties.getProperty(LOCALE);

        if (localeStr != null) {
            try {
                // The text goes through parseLocale and becomes the default only if it equals an
                // installed locale; any exception is logged and the current default is kept.
                Locale loc = Utils.parseLocale(localeStr);

                if (Utils.isAvailableLocale(loc))
                    Locale.setDefault(loc);
            } catch (Exception e) {
                logger.error("Error at setting locale", e);
            }
        }
    }

    public static void setDefaultLocale(String localeStr) {
        // Null or empty text leaves the default locale untouched; other text follows the same path
        // as setDefaultLocaleFromProperty.
        if (localeStr != null && localeStr.length() > 0) {
            try {
                Locale loc = Utils.parseLocale(localeStr);

                if (Utils.isAvailableLocale(loc))
                    Locale.setDefault(loc);
            } catch (Exception e) {
                logger.error("Error at setting locale", e);
            }
        }
    }

    public static String padRight(String text) {
        // Counts code points, so a surrogate pair counts as one column; "abc" gets 27 spaces to
        // reach 30, and text of 30 or more code points gets none.
        int n = text.codePointCount(0, text.length());
        return text + spaces(n, 30);
    }

    public static String padRight(String text, int len) {
        int n = text.codePointCount(0, text.length());
        return text + spaces(n, len);
    }

    /**
     * Returns endIndex minus startIndex spaces, or an empty string when startIndex is not below
     * endIndex.
     */
    public static String spaces(int startIndex, int endIndex) {
        StringBuffer spaces = new StringBuffer();
        for (int i = startIndex; i < endIndex; i++)
            spaces.append(' ');

        return spaces.toString();
    }

    public static Locale parseLocale(String str) {
        if (str == null || str.trim().length() == 0)
            return null;

        // Up to three underscore-separated parts become language, country and variant, so "en_US"
        // gives Locale("en", "US"); four or more parts return null, as does blank text.
        String[] locArray = str.split("_");
        Locale loc = null;

        if (locArray.length == 3)
            loc = new Locale(locArray[0], locArray[1], locArray[2]);
        else if (locArray.length == 2)
            loc = new Locale(locArray[0], locArray[1]);
        else if (locArray.length == 1)
            loc = new Locale(locArray[0]);

        return loc;
    }

    /**
     * Null gives false; any other locale must equal one of Locale.getAvailableLocales.
     */
    private static boolean isAvailableLocale(Locale aLocale) {
        boolean result = false;

        try {
            if (aLocale != null) {
                Locale[] locales = Locale.getAvailableLocales();
                for (Locale loc : locales) {
                    if (loc.equals(aLocale)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (MissingResourceException e) {
            logger.error("Exception when validate locale:" + e);
            result = false;
        }

        return result;
    }

    /**
     * Plays queued AudioInputStreams one after another until the thread is interrupted.
     */
    private static class SoundClipPlayer implements Runnable {
        public void run() {
            try {
                LinkedList queue;
                while (true) {
                    synchronized (soundClipQueue) {
                        // An empty queue is waited on for up to ten seconds or until notified.
                        // Playing from the copy outside the lock keeps producers from blocking
                        // during playback, and an empty copy just loops again.
                        if (soundClipQueue.size() == 0)
                            soundClipQueue.wait(10000);
                        // Take a copy of the queued clips and empty the queue while holding the lock
                        queue = (LinkedList) soundClipQueue.clone();
                        soundClipQueue.clear();
                    }
                    Iterator clips = queue.iterator();
                    while (clips.hasNext()) {
                        try {
                            AudioInputStream stream = (AudioInputStream) clips.next();
                            {
                                SourceDataLine line = (SourceDataLine) AudioSystem.getLine(
                                        new DataLine.Info(SourceDataLine.class, stream.getFormat()));
                                line.open(stream.getFormat());

                                line.start();
                                byte[] buffer = new byte[1024];
                                int l;
                                while ((l = stream.read(buffer, 0, buffer.length)) != -1) {
                                    line.write(buffer, 0, l);
                                }
                                line.drain();
                                line.stop();
                                line.close();
                            }
                        } catch (Exception e) {
                            // A failing clip is logged and the remaining clips still play.
                            logger.error("Error playing sound file", e);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // shutdown
            }
        }
    }

    /**
     * Tells whether a saved column layout belongs to the other profile style: for an old profile,
     * true if any column is "Exchange"; for a new profile, true if any column is "TradableName".
     * Columns are read from children named "0" up to the child count minus one, and any error is
     * logged and returns false.
     */
    public static boolean needsProfileSwitch(Preferences profile, boolean isNewProf) {
        try {
            Preferences columnPref = profile.node("columns");
            int size = columnPref.childrenNames().length;
            boolean tradablename = false;
            boolean exchange = false;
            boolean exchinPTA = !isNewProf ? true : false;

            for (int i = 0; i < size; i++) {
                String modelColumnName = columnPref.node(String.valueOf(i)).get("modelColumn", "");
                if (modelColumnName.equals("Exchange") && exchinPTA) {
                    exchange = true;
                }
                if (modelColumnName.equals("TradableName") && isNewProf) {
                    tradablename = true;
                }
            }
            if (exchange || tradablename) return true;
        }
        catch (Exception e) {
            logger.error("Error Profile switch between PTA to TradingProStyle", e);
        }
        return false;
    }

    private static void onHotQuote() {

    }

    public static void loadState(Container component, Preferences preferences)
            throws BackingStoreException {
        loadStateRecursive(component, preferences, new HashSet ());
    }

    private static void loadStateRecursive(Container component,
                                           Preferences preferences, Set<Component> recursiveGuard)
            throws BackingStoreException {
        // Hook invoked when the HotQuote node is loaded
        if(preferences!=null && preferences.name().equalsIgnoreCase( "HotQuote" )){
            onHotQuote();
        }

        if (recursiveGuard.contains(component)) {
            return;
        }
        recursiveGuard.add(component);

        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];

            String name = c.getName();

            // Only named components with an existing node are loaded; a component with no saved
            // state keeps what it has.
            if (name != null && preferences.nodeExists(name)) {
                if (c instanceof PreferencesStateful) {
                    Preferences componentPreferences = preferences.node(name);
                    PreferencesStateful pc = (PreferencesStateful) c;

                    // Load component state
                    pc.loadState(componentPreferences);
                } else if (c instanceof JSplitPane) {
                    // Special case for JSplitPane
                    Preferences componentPreferences = preferences.node(name);
                    JSplitPane pane = (JSplitPane) c;

                    // -1 marks a missing ratio; only values from 0 to 1 are applied, as a
                    // proportion of the pane's current size.
                    double ratio = componentPreferences.getDouble("ratio", -1);
                    if (ratio >= 0 && ratio <= 1) {
                        pane.setDividerLocation(ratio);
                    }
                }
            }

            if (c instanceof Container) {
                // Load sub-components if c is a container
                String compName = c.getName();
                // Chooses the node the same way saveStateRecursive does, so children are found
                // where they were saved.
                loadStateRecursive((Container) c, compName == null ? preferences :
                        preferences.node(compName), recursiveGuard);
            }
        }
    }

    /**
     * Resets or flushes every named, enabled Switchable in the tree, as runReset selects; unnamed
     * components are skipped, but their children are still visited. The caller supplies the
     * visited set, and sharing one set across calls skips containers already handled.
     */
    public static void setStateRecursive(Container component, boolean runReset,
                                         Set<Component> recursiveGuard) {
        if (recursiveGuard.contains(component)) {
            return;
        }
        recursiveGuard.add(component);

        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];

            String name = c.getName();

            if (name != null) {
                if (c instanceof Switchable) {
                    Switchable switchable = (Switchable) c;

                    if (switchable.isEnabled()) {
                        if (runReset)
                            switchable.reset();
                        else
                            switchable.flush();
                    }
                }
            }

            if (c instanceof Container) {
                // Process sub-components if c is a container
                String compName = c.getName();
                setStateRecursive((Container) c, runReset, recursiveGuard);
            }
        }
    }

    public static void setEndOfDay(Calendar calendar) {
        // Moves the time to 23:59:59.000 on the calendar's current date, leaving the date fields
        // alone.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
