// Stand-in for Oracle Help for Java (oracle.help), which no registry serves: shows a help page in
// a window of its own, where the links of the page can be followed.
package oracle.help;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import oracle.help.library.Book;

public class Help {

	private Image iconImage;
	private JFrame frame;
	private JEditorPane page;

	/**
	 * The flags (navigator tabs, toolbar, combined view in the real viewer) change nothing here.
	 */
	public Help(boolean showTabs, boolean showToolbar, boolean combined) {
	}

	public void setIconImage(Image image) {
		iconImage = image;
	}

	/**
	 * Shows the page of the topic of the book; nothing when the book has no such topic.
	 */
	public void showTopic(Book book, String topicId) {
		URL url = book == null ? null : book.mapIDToURL(topicId);
		if (url == null)
			return;
		if (frame == null) {
			page = new JEditorPane();
			page.setEditable(false);
			page.addHyperlinkListener(e -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					show(e.getURL());
			});
			frame = new JFrame(book.getBookTitle());
			if (iconImage != null)
				frame.setIconImage(iconImage);
			frame.getContentPane().add(new JScrollPane(page));
			frame.setSize(640, 480);
		}
		show(url);
		frame.setVisible(true);
		frame.toFront();
	}

	private void show(URL url) {
		try {
			page.setPage(url);
		} catch (IOException e) {
			page.setText("Unable to show " + url + ": " + e.getMessage());
		}
	}
}
