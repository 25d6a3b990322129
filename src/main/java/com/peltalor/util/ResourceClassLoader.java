package com.peltalor.util;

import com.peltalor.util.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * Class loader to load resources.
 */
public final class ResourceClassLoader extends URLClassLoader
{

    /** Url protocol of local files. */
    private static final String FILE_PROTOCOL = "file:";

    /** JNLP branding file key. */
    private static final String BRANDING_CONFIG_FILE = "configurationsFileName";
    /** Branding (JAR) file bundle URL (as used to offset). */
    private static final String BRANDING_RESOURCE_FILE = 
        "/" + JnlpAwareProperties.getPropertyWithDefault(BRANDING_CONFIG_FILE, "configurations.zip");
    /** Run-time file path within client installation. */
    private static final String BRANDING_RESOURCE_FILE_LOCATION = 
        "../config" + BRANDING_RESOURCE_FILE;
    
    /** JNLP-distributed login configuration file key. */
    private static final String LOGIN_CONFIG_FILE = "loginConfigFileName";
    /** JNLP-distributed login configuration file key. */
    private static final String LOGIN_CONF_PROPERTY = "loginConfigurations";
    /** JNLP-distributed login configuration file name. */
    private static final String LOGIN_CONFIG_PROPERTY_FILE_NAME = 
        JnlpAwareProperties.getPropertyWithDefault(LOGIN_CONF_PROPERTY, LOGIN_CONF_PROPERTY) + ".properties";
    /** Run-time file path within client installation. */
    private static final String LOGIN_CONFIG_RESOURCE_FILE = 
        "/" + JnlpAwareProperties.getPropertyWithDefault(LOGIN_CONFIG_FILE, "loginConfigurations.zip");
    /** Run-time file path within client installation. */
    private static final String LOGIN_CONFIG_RESOURCE_FILE_LOCATION = 
    	"../peltalor" + LOGIN_CONFIG_RESOURCE_FILE;
    
    /** The client disclaimer message property. */
    private static final String CLIENT_DISCLAIMER_PROPERTY = "clientDisclaimer.properties";
    /** UTF8 BOM value. */
    private static final String UTF8_BOM = "\uFEFF";

    /** System class loader. */
    private static ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
    /** Custom class loader default logger. */
    private static Logger logger = 
        Logger.getLogger(ResourceClassLoader.class);

    /**
     * JNLP 'codebase' property key.
     */
    private static final String CODE_BASE = "codebase";

    /**
     * Instance class loader (as this class is a singleton).
     */
    private final static ResourceClassLoader instance = new ResourceClassLoader();

    /**
     * Constructor. Private as this is a singleton.
     */
    private ResourceClassLoader()
    {
        // Starts from the system loader's URLs with the system loader as parent, then appends
        // cached resource archives in init.
        super(getSystemUrls(), systemClassLoader);
        init();
    }

    /**
     * Initializes resource class loader.
     * <p>
     * Will cache remote JAR file locally and adds its URL to class loader so it will be cab pick up specified resources.
     */
    private void init()
    {
        // Without a code base nothing is cached, and only the system URLs are searched.
        URL url = lookupCodeBase();
        if (url != null)
        {
            try
            {
            	logger.warn("Config Directory : "+Config.getConfigDirectory());
                /* Extract (cache) branding JAR file contents. */
                File brandingFile = cacheResource(url, BRANDING_RESOURCE_FILE_LOCATION, BRANDING_RESOURCE_FILE);

                /* Extract (cache) login JAR file contents, when not present within branding JAR file. */
                if (!containsEntry(brandingFile, LOGIN_CONFIG_PROPERTY_FILE_NAME))
                {
                    cacheResource(url, LOGIN_CONFIG_RESOURCE_FILE_LOCATION, LOGIN_CONFIG_RESOURCE_FILE);    
                }
            }
            catch (IOException e)
            {
                // Failures are logged, not thrown, because this runs during singleton construction
                // in a static initializer.
                logger.error("Error while loading resource bundle : ", e);
            }
        }
    }

    /**
     * Looks up JNLP code base file URL.
     * 
     * @return URL of code base, may be null if not retrieved. May be remote (network) or local (file).
     */
    private URL lookupCodeBase()
    {
        URL url = null;
        try
        {
            /* Obtain base URL from the JNLP basic service, falling back on the 'codebase' property. */
            BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            // The 'codebase' property is consulted only when the service exists but returns no
            // URL; lookup failure throws UnavailableServiceException instead.
            if (bs != null)
            {
                url = bs.getCodeBase();
                if (url == null)
                {
                    String codeBase = JnlpAwareProperties.getProperty(CODE_BASE);
                    if (codeBase != null)
                    {
                        String codeBasePath = codeBase + "/";
                        url = new URL(codeBasePath);
                    }
                }
            }
        }
        catch (MalformedURLException e)
        {
            logger.error("Error while creating url : " + e.getMessage());
        }
        catch (UnavailableServiceException e)
        {
            logger.error("Service not available : " + e.getMessage());
        }
        return url;
    }

    /**
     * Copies a remote resource to a local file, when out of date, and adds its URL to this class loader.
     *
     * @param url  Code base URL.
     * @param location  Location of resource, relative to the code base.
     * @param destination File location to copy to, relative to the config directory.
     * 
     * @return Local file of the resource.
     */
    private File cacheResource(URL url, String location, String destination) throws IOException
    {
        File root = Config.getConfigDirectory();
        
        URL fileUrl = new URL(url, location);

        String filePath = fileUrl.toString();
        // Converts a local URL into a file path; remote URLs are left
        // unchanged and replaced with a file under the config directory.
        File localFile = isRemote(fileUrl) ? new File(filePath) : toFile(fileUrl);
        URL fileUrlForCL = fileUrl;
        if (isRemote(fileUrl))
        {
            localFile = new File(root, destination);
            long remoteLastModified = getRemoteLastModified(fileUrl);
            boolean localExists = localFile.exists();
            // A missing local copy is always downloaded; an existing one is downloaded again when
            // its timestamp differs from the remote one, including when the remote time is 0 on
            // error.
            boolean copyFileFromRemote = !localExists;
            if (localExists)
            {
                copyFileFromRemote = remoteLastModified != localFile.lastModified();
                // The existing local copy is used by default, so a failed download still leaves a
                // usable URL.
                fileUrlForCL = toUrl(localFile);
            }
            boolean lastModifiedSuccess = false;
            if (copyFileFromRemote)
            {
                ReadableByteChannel rbc = null;
                FileChannel foc = null;
                try
                {
                    rbc = Channels.newChannel(fileUrl.openStream());
                    foc = new FileOutputStream(localFile).getChannel();
                    ByteBuffer bytesBuffer = ByteBuffer.allocateDirect(32768);
                    // Keeps writing after end of stream until the buffer is drained, since a
                    // single write may not empty it.
                    while (rbc.read(bytesBuffer) != -1 || bytesBuffer.position() > 0)
                    {
                        bytesBuffer.flip();
                        foc.write(bytesBuffer);
                        bytesBuffer.compact();
                    }
                    lastModifiedSuccess = true;
                }
                catch (IOException e)
                {
                    logger.error("Exception while copying remote file : " + fileUrl);
                }
                finally
                {
                    if (rbc != null)
                    {
                        rbc.close();
                    }
                    if (foc != null)
                    {
                        foc.close();
                    }
                }
            }
            // Stamping the remote time on the file is what lets the next start skip the download
            // when nothing changed.
            if (lastModifiedSuccess)
            {
                localFile.setLastModified(remoteLastModified);
                fileUrlForCL = toUrl(localFile);
            }
        }
        // A null URL is possible here if the local file cannot be converted.
        addURL(fileUrlForCL);
        logger.warn("Resource url added to custom class loader " + fileUrlForCL);
        return localFile;
    }

    /**
     * Determines whether specified URL is located within a remote file system.
     * 
     * @param url   URL to evaluate.
     * @return True when remote, false when local.
     */
    private boolean isRemote(URL url)
    {
        // Anything not starting with 'file:' is treated as remote, including jar: URLs.
        return url != null && !url.toString().startsWith(FILE_PROTOCOL); 
    }
    
    /**
     * Retrieved latest modified time from corresponding remote file
     * @param url URL/Location of remote file
     * @return  Returns the value of the {@code getLastModified()} field of the URL, 0 on error.
     */
    private long getRemoteLastModified(URL url)
    {
        long lastModified = 0;
        try 
        {
           // The cast assumes HTTP or HTTPS; other remote schemes would fail with
           // ClassCastException, which is not caught.
           HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
           lastModified = urlConnection.getLastModified();
           
        } 
        catch (IOException e)
        {
            logger.error("Error while retrieving remote file Last Modified Time", e);
        }
         return lastModified;
    }
    
    /**
     * Converts specified local URL to a file.
     * 
     * @param url  Local URL to convert.
     * @return File of the URL.
     */
    private File toFile(URL url)
    {
        try
        {
            return new File(url.toURI());
        }
        catch (URISyntaxException e)
        {
            return new File(url.getPath());
        }
        catch (IllegalArgumentException e)
        {
            return new File(url.getPath());
        }
    }

    /**
     * Converts specified file to URL.
     * 
     * @param file  File to convert.
     * @return URL of file, null if none or on exception.
     */
    private URL toUrl(File file)
    {
        URL url = null;
        try
        {
            url = file.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            // Fine to be null.
        }
        return url;
    }
    
    /**
     * Returns defined class loader URLs, if any.
     * 
     * @return In-use application class loader's URLs.
     */
    private static URL[] getSystemUrls()
    {
        // Empty when the system loader is not a URLClassLoader, as on newer runtimes.
        URL[] urls = new URL[0];
        if (systemClassLoader instanceof URLClassLoader)
        {
            URLClassLoader ucl = (URLClassLoader) systemClassLoader;
            urls = ucl.getURLs();
        }
        return urls;
    }

    /**
     * Retrieves instance of class loader (as we only require one).
     * 
     * @return Resource only class loader.
     */
    public static ResourceClassLoader getInstance()
    {
        return instance;
    }

    /**
     * Checks given jar file contains a specified file/entry.
     * 
     * @param jarFile File to investigate.
     * @param name Name, within specified jar file, of entry to look up.
     * 
     * @return True when jar file contains supplier file, false when not.
     * 
     * @throws IOException When an unhandled exception occurs, typically a corrupt jar file, invalid jar file location.
     */
    private boolean containsEntry(File jarFile, String name) throws IOException
    {
        boolean result = false;
        try
        {
            // The zip file is never closed here.
            ZipFile brandingZip = new ZipFile(jarFile);
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) brandingZip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals(name))
                {
                    result = true;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        return result;
    }

    /**
     * Read all lines of file then append it then return string file contains all message.
     * 
     * @return Return string file contains all message.
     * @throws IOException 
     */
    public String readClientDisclaimer() throws IOException
    {
    	String clientDisclaimerString = "";
    
        InputStream input = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        StringBuffer strClientDisclaimer = new StringBuffer();
        try
        {
        	// A missing resource yields an empty string, not an exception.
        	input = getResourceAsStream(CLIENT_DISCLAIMER_PROPERTY);
            
            if (input == null)
            {
                return clientDisclaimerString;
            }
            
            streamReader = new InputStreamReader(input, "UTF-8");
            reader = new BufferedReader(streamReader);
            
            String line;
            boolean firstLine = true;
            while ((line = reader.readLine()) != null) 
            {
            	// A byte-order mark at the start of the first line is dropped so it does not
            	// appear in the text.
            	if (firstLine && line.startsWith(UTF8_BOM))
            	{
            		line = line.substring(1);
            		firstLine = false;
            	}
            	
            	// Lines are joined with no separator, so line breaks are lost.
            	strClientDisclaimer.append(line);
            }
        }
        catch (IOException ex)
        {
            logger.error("Exception when read client disclaimer:", ex);
            throw ex;
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
            if (streamReader != null)
            {
            	streamReader.close();
            }
            if (reader != null)
            {
            	reader.close();
            }
        }
        return strClientDisclaimer.toString();
    }
}
