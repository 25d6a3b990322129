// Stand-in for Oracle Help for Java (oracle.help), which no registry serves: a book of help
// topics, each topic id naming a page.
package oracle.help.library;

import java.net.URL;

public interface Book {

	/**
	 * @return the title of the book
	 */
	public String getBookTitle();

	/**
	 * @return the page of the topic, null when the book has no such topic
	 */
	public URL mapIDToURL(String topicId);
}
