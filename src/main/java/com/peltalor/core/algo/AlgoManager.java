/*
 * Loads algo definitions from XML files and caches them by file name. Each file goes through an
 * XSLT transformer, built from a given stylesheet URL or from the classpath resource /Algo.xsl.
 * The output is read as Spring bean definitions, and the bean algoDefinition is the algo. Files
 * come from baseUrl when one is given, otherwise from the classpath root. Failures are cached as
 * InvalidAlgo objects, so a bad or missing file is tried only once, and its error appears when the
 * algo's tags or constants are read.
 */
package com.peltalor.core.algo;

import com.peltalor.api.Algo;
import com.peltalor.util.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class AlgoManager {
    private Map<String, Algo> algoMap;
    private URL baseUrl;
    private TransformerFactory transformerFactory = TransformerFactory.newInstance();
    /**
     * A single Transformer, built once in the constructor, is reused for every file this manager
     * loads.
     */
    Transformer transformer;

    public AlgoManager( URL xslt, URL baseUrl ) throws IOException, TransformerConfigurationException {
        InputStream transformInput = xslt.openStream();
        StreamSource transform = new StreamSource(transformInput);

        transformer = transformerFactory.newTransformer(transform);
        this.baseUrl = baseUrl;
        algoMap = new HashMap<String, Algo>();
    }

    public AlgoManager( ) throws IOException, TransformerConfigurationException {
        InputStream transformInput = AlgoManager.class.getResourceAsStream("/Algo.xsl");
        StreamSource transform = new StreamSource(transformInput);
        transformer = transformerFactory.newTransformer(transform);

        baseUrl = null;
        algoMap = new HashMap<String, Algo>();
    }

    /**
     * Returns the cached algo for fileName if there is one. Otherwise it loads the file, maps
     * FileNotFoundException to XML_FILE_MISSING and any other Exception to XML_FILE_INVALID, and
     * caches the result in every case. The cache key is fileName alone, so a later call with a
     * different orderType gets the first result.
     */
    public Algo getAlgo( String fileName, String orderType ) throws IOException, TransformerException {
        Algo algo;

        if( algoMap == null ) {
            return null;
        } else if( algoMap.containsKey(fileName) ) {
            return algoMap.get(fileName);
        } else {
            try {
                algo = loadAlgo(fileName, orderType);
            } catch( FileNotFoundException e ) {
                algo = new InvalidAlgo(InvalidAlgo.AlgoError.XML_FILE_MISSING, e.getLocalizedMessage(), fileName, baseUrl);
            } catch( Exception e ) {
                algo = new InvalidAlgo(InvalidAlgo.AlgoError.XML_FILE_INVALID, e.getLocalizedMessage(), fileName, baseUrl);
            }

            algoMap.put(fileName, algo);
        }

        return algo;
    }

    private Algo loadAlgo( String fileName, String orderType ) throws IOException, TransformerException {
        InputStream inputStream;
        StreamSource inputXml;

        // The debug name is the part of orderType before its last '!', e.g. orderType "AB!x"
        // gives name "AB"; without one, fileName is used.
        int index = orderType.lastIndexOf('!');
        // A '!' at index 0 also falls back to fileName, because the test is index > 0.
        String name = index > 0 ? orderType.substring(0, index) : fileName;

        if( baseUrl != null ) {
            // The text of baseUrl and fileName are joined with no separator, so baseUrl must end
            // with '/' to name a file inside it, e.g. file:/algos/ plus x.xml gives
            // file:/algos/x.xml.
            URL fileUrl = new URL(baseUrl + fileName);
            inputStream = fileUrl.openStream();
            inputXml = new StreamSource(inputStream);
        } else {
            InputStream classStream = AlgoManager.class.getResourceAsStream("/" + fileName);

            if( classStream == null ) {
                // Thrown directly so that getAlgo records this case as XML_FILE_MISSING rather
                // than XML_FILE_INVALID.
                throw new FileNotFoundException("Algo resource file ' " + fileName + "' cannot be found");
            }

            inputXml = new StreamSource(classStream);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Result output = new StreamResult(outputStream);
        // The whole transformed document is kept in memory because it is parsed as bean
        // definitions and, on failure, also written to a file.
        transformer.transform(inputXml, output);

        try {
            Resource res = new ByteArrayResource(outputStream.toByteArray());
            BeanFactory factory = new XmlBeanFactory(res);
            // The transformed XML must define a bean named algoDefinition that implements Algo. If
            // the bean is missing, getBean throws. If it has the wrong type, the cast throws
            // ClassCastException, which getAlgo records as invalid.
            return (Algo) factory.getBean("algoDefinition");
        } catch( BeansException e ) {
            // keep the transformed definition on disk for diagnosis
            File logDirectory = Config.getApplicationDirectory();
            // For example, orderType AB!x writes AlgoAB.xml into the application directory and
            // overwrites any earlier file with that name.
            File debugFile = new File(logDirectory, "Algo" + name + ".xml");
            FileOutputStream fileOutStream = new FileOutputStream(debugFile);
            fileOutStream.write(outputStream.toByteArray());
            fileOutStream.close();
            // The BeansException is rethrown after the write, so getAlgo still caches an
            // XML_FILE_INVALID algo. If the write itself fails, its IOException is thrown instead.
            throw e;
        }
    }

}
