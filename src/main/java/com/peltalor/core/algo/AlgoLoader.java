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

/**
 * AlgoLoader has functionality to load an xml file definition of an algorithm,
 * store the result about the algorithm and retrieve algo definitions.
 */
public class AlgoLoader {

	/**
	 * Keyed by the XML file name only; the path string is not part of the key, so a second call
	 * with another path returns the first result.
	 */
	private Map<String, Algo> algoCache;

	private URL baseUrl;

	private TransformerFactory transformerFactory;

	/**
	 * A Transformer is not thread-safe, so concurrent getAlgo calls on one loader must not run
	 * loadAlgo in parallel.
	 */
	Transformer transformer;

	/**
	 * Constructs a loader using the given stylesheet and base URL
	 * 
	 */
	public AlgoLoader(URL proprietaryTransformer, URL base) throws IOException,
			TransformerConfigurationException {
		super();
		this.transformerFactory = TransformerFactory.newInstance();
		// The stream is handed to the transformer factory and not closed here.
		InputStream algoStream = proprietaryTransformer.openStream();
		StreamSource src = new StreamSource(algoStream);
		transformer = transformerFactory.newTransformer(src);
		this.baseUrl = base;
		algoCache = new HashMap<String, Algo>();
	}

	public AlgoLoader() throws IOException, TransformerConfigurationException {
		super();
		this.transformerFactory = TransformerFactory.newInstance();
		InputStream algoStream = AlgoLoader.class
				.getResourceAsStream("/Algo.xsl");
		transformer = transformerFactory.newTransformer(new StreamSource(
				algoStream));
		this.baseUrl = null;
		algoCache = new HashMap<String, Algo>();
	}

	/**
	 * getAlgo - returns the cached algo, loading it on first use
	 */
	public Algo getAlgo(String algoXMLFile, String pathString)
			throws IOException, TransformerException {
		// Only true if the map was never set; both constructors create it.
		if (this.algoCache == null) {
			return null;
		}
		Algo algo;
		// Failed loads are cached as InvalidAlgo too, so a missing or broken file is not retried
		// on later calls.
		if (algoCache.containsKey(algoXMLFile)) {
			algo = algoCache.get(algoXMLFile);
		} else {
			try {
				// Load the algo XML file
				algo = this.loadAlgo(algoXMLFile, pathString);
			} catch (java.io.FileNotFoundException fileException) {
				// FileNotFoundException is caught before the general handler so a missing file is
				// reported apart from a malformed one.
				algo = new InvalidAlgo(
						InvalidAlgo.AlgoError.XML_FILE_MISSING, fileException
								.getLocalizedMessage(), algoXMLFile, baseUrl);
			} catch (Exception exception) {
				algo = new InvalidAlgo(InvalidAlgo.AlgoError.XML_FILE_INVALID,
						exception.getLocalizedMessage(), algoXMLFile, baseUrl);
			}
			algoCache.put(algoXMLFile, algo);
		}

		return algo;
	}

	/**
	 * Load the xml file definition of an algorithm and store the results about
	 * the algorithm
	 * 
	 * @param algoXMLFile -
	 *            The filename of the xml definition file to load
	 * @param pathString -
	 *            A path pointing to the beans to load
	 */

	private Algo loadAlgo(String algoXMLFile, String pathString)
			throws IOException, TransformerException {
		StreamSource algoStream;
		// Position of the last '!' separator in the path
		int implIdx = pathString.lastIndexOf('!');
		// The debug file name base: the path before its last '!', else the algo file name
		String fileName = algoXMLFile;
		// Index 0 or -1 (no '!', or '!' first) leaves the whole file name.
		if (implIdx > 0) {
			fileName = pathString.substring(0, implIdx);
		}

		if (this.baseUrl != null) {
			URL algoUrl = new URL(this.baseUrl + algoXMLFile);
			InputStream algoDefXmlStream = algoUrl.openStream();
			algoStream = new StreamSource(algoDefXmlStream);
		} else {
			// Load from resource
			InputStream algoDefXmlStream = AlgoLoader.class
					.getResourceAsStream("/" + algoXMLFile);
			// getResourceAsStream returns null rather than throwing, so the miss is turned into
			// FileNotFoundException to get the XML_FILE_MISSING error in getAlgo.
			if (algoDefXmlStream == null) {
				throw new FileNotFoundException("Algo resource file ' "
						+ algoXMLFile + "' cannot be found");
			}
			algoStream = new StreamSource(algoDefXmlStream);
		}
		// Convert (transform definition to implementation)
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		StreamResult streamResult = new StreamResult(byteStream);
		// The whole transformed document is held in memory so it can be both parsed and dumped on
		// failure.
		transformer.transform(algoStream, streamResult);
		try {
			// Wrap the transformed output
			ByteArrayResource bar = new ByteArrayResource(byteStream
					.toByteArray());
			// Load the data into XMLBeanFactory
			BeanFactory factory = new XmlBeanFactory(bar);
			// The stylesheet output must define a bean named "algoDefinition" that implements
			// AlgoProvider.
			return (Algo) factory.getBean("algoDefinition");
		} catch (BeansException beanException) {
			// Keep the transformed output in a file for inspection
			File applicationDir = Config.getApplicationDirectory();
			// Written as "Algo" + base name + ".xml" in the application directory, overwriting any
			// earlier dump for the same file.
			File debugFile = new File(applicationDir, "Algo" + fileName
					+ ".xml");
			FileOutputStream debugFileStream = new FileOutputStream(debugFile);
			debugFileStream.write(byteStream.toByteArray());
			debugFileStream.close();
			// Rethrown after the dump so getAlgo still records the algo as invalid.
			throw beanException;
		}
	}

}
