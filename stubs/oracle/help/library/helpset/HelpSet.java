// Stand-in for Oracle Help for Java (oracle.help), which no registry serves: reads a helpset file
// (<helpset> with a <title> and <maps><mapref location="..."/></maps>) and its map files
// (<map><mapID target="topic" url="page.html"/></map>), the pages resolved against the files.
package oracle.help.library.helpset;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.help.library.Book;

public class HelpSet implements Book {

	private final Map<String, URL> topics = new HashMap<String, URL>();
	private String title = "";

	public HelpSet(URL helpSetUrl) throws Exception {
		if (helpSetUrl == null)
			throw new IllegalArgumentException("No helpset");
		Document helpSet = parse(helpSetUrl);
		NodeList titles = helpSet.getElementsByTagName("title");
		if (titles.getLength() > 0)
			title = titles.item(0).getTextContent().trim();
		NodeList maps = helpSet.getElementsByTagName("mapref");
		for (int i = 0; i < maps.getLength(); i++) {
			URL mapUrl = new URL(helpSetUrl, ((Element) maps.item(i)).getAttribute("location"));
			NodeList ids = parse(mapUrl).getElementsByTagName("mapID");
			for (int j = 0; j < ids.getLength(); j++) {
				Element id = (Element) ids.item(j);
				topics.put(id.getAttribute("target"), new URL(mapUrl, id.getAttribute("url")));
			}
		}
	}

	private static Document parse(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		InputStream in = url.openStream();
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	public String getBookTitle() {
		return title;
	}

	public URL mapIDToURL(String topicId) {
		return topicId == null ? null : topics.get(topicId);
	}
}
