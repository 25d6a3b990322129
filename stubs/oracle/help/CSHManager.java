// Stand-in for Oracle Help for Java (oracle.help), which no registry serves: context-sensitive
// help, i.e. components registered with a topic id and the books the topics are looked up in.
package oracle.help;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.help.library.Book;

public class CSHManager {

	private final Help help;
	private final Map<Component, String> topics = new WeakHashMap<Component, String>();
	private final List<Book> books = new ArrayList<Book>();
	private Book defaultBook;

	public CSHManager(Help help) {
		this.help = help;
	}

	public void setDefaultBook(Book book) {
		defaultBook = book;
	}

	public void addBook(Book book, boolean merge) {
		if (!books.contains(book))
			books.add(book);
	}

	/**
	 * Registers the topic of the component (and of the components inside it that have none).
	 */
	public void addComponent(Component component, String topicId, boolean recursive, boolean keyboard) {
		topics.put(component, topicId);
	}

	public void removeComponent(Component component) {
		topics.remove(component);
	}

	/**
	 * Shows the topic registered for the component or, failing that, for the nearest component
	 * holding it.
	 */
	public void showHelpForComponent(Component component) {
		String topicId = null;
		for (Component c = component; c != null && topicId == null; c = c.getParent())
			topicId = topics.get(c);
		if (topicId == null)
			return;
		Book book = defaultBook;
		if (book == null || book.mapIDToURL(topicId) == null) {
			for (Book b : books) {
				if (b.mapIDToURL(topicId) != null) {
					book = b;
					break;
				}
			}
		}
		help.showTopic(book, topicId);
	}
}
