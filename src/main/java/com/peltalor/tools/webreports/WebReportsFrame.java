/*
 * Shows an HTML page, taken from the URL string given to the constructor, in a read-only text pane
 * inside a help-enabled window. The constructor stores the URL and calls init, which builds the
 * editor (kit, styles, document and first page load) and then lays out a north panel above a
 * scroll pane that wraps the editor. Activated hyperlinks go through goToURL, which clears the
 * same document, reads the new page into it and walks its element tree to add action listeners to
 * matching form elements. Load failures are printed as stack traces and are not thrown.
 */
package com.peltalor.tools.webreports;

import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class WebReportsFrame extends HelpEnabledWindowPane  {

    /**
     * Created in initEditor and reused for every page; each load replaces the content of its
     * current document.
     */
    private JTextPane editorPane;
    private HTMLEditorKit editorKit;
    private String urlString;

    /**
     * init runs before setBounds and setVisible, so the page and layout are built before the
     * window is shown.
     */
    public WebReportsFrame(String url) {
    	urlString = url;
        init();
        setBounds(100, 100, 800, 600);
        setVisible(true);
    }

    /**
     * initEditor must come first: updateFrame wraps editorPane in a scroll pane and registers a
     * listener on it, and both would fail on a null pane.
     */
    protected void init() {
    	initEditor(urlString);
        updateFrame();
    }
    
	private void initEditor(String urlString){
		
		editorPane = new JTextPane();
		
		// register and set the editor kit that will be used to display the web page
		editorKit = new HTMLEditorKit();
		editorPane.setEditorKit(editorKit);

		// disable the editing of the page
		editorPane.setEditable(false);

		// grab handle to the editor kit stylesheet
		StyleSheet stylesheet = editorKit.getStyleSheet();
		
		ReportStyles.addStyleRules(stylesheet);
		
		// The document is created after the style rules are added, so it starts out with the kit's
		// rules.
		editorPane.setDocument(editorKit.createDefaultDocument());

		// A malformed URL string throws here and is only printed, which leaves an empty pane.
		try {
			URL url = new URL(urlString);
			if (url != null) {
				goToURL(url);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
    
    private void updateFrame() {
        setLayout(new BorderLayout());
        add(createNorthPanel(), BorderLayout.NORTH);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);        
    }

    /**
     * Builds a panel holding an empty grid with a 10px empty border on its west side. This is also
     * where the hyperlink listener is registered, and that happens once because updateFrame is the
     * only caller.
     */
    private Component createNorthPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel northPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
        panel.add(northPanel, BorderLayout.WEST);
        
		editorPane.addHyperlinkListener(new FormHyperlinkListener());
     
        return panel;
    }

    /**
     * Follows a link only when it is clicked (ACTIVATED), not on hover enter or exit, and ignores
     * events that carry no URL.
     */
    private class FormHyperlinkListener implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent he) {
			if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if (he.getURL() != null) {
					try {
						goToURL(he.getURL());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    class URLParameter{
    	String param;
    	String value;
    	
		public URLParameter(String param, String value) {
			this.param = param;
			this.value = value;
		}
		public String getParam() {
			return param;
		}
		public void setParam(String param) {
			this.param = param;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
    }
    
	/**
	 * Loads a page into the existing document rather than a new one. The charset directive is
	 * ignored so that a charset meta tag in the page does not interrupt reading, and the URL is
	 * stored under the document's stream-description key ("stream").
	 */
	@SuppressWarnings("deprecation")
	private void goToURL(URL url) {
		try {

			
			System.out.println("WebReportsFrame.goToURL, url: "+url.toExternalForm() );
			
			Document doc = editorPane.getDocument();
			
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			doc.putProperty("stream", url);

			// clear content in document
			try {
				// Empties the document first, so the page read next replaces the old one instead
				// of being merged with it.
				doc.remove(0, doc.getLength());
			} catch (BadLocationException ble) {
				ble.printStackTrace();
			}

			editorPane.setDocument(doc);
			// url.openStream opens the connection; a network failure lands in the outer catch and
			// leaves the cleared document empty.
			editorPane.read(url.openStream(), doc);


			// attach form listeners to any elements
			Element element = doc.getDefaultRootElement();
			// Listeners can only be attached after reading, because the form elements exist only
			// once the page has been parsed.
			attachFormListeners(element);

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Visits the element tree depth-first, starting at the element given. For each element it
     * reads the form model attribute, type, name and value. An element whose type equals "submit",
     * or whose name equals "form", has its model cast to DefaultButtonModel and gets a listener
     * that prints a line. An element matching both tests gets two listeners.
     */
    private void attachFormListeners(Element element) {		
		AttributeSet eAttributes = element.getAttributes();
		
		Object together = eAttributes.getAttribute(StyleConstants.ModelAttribute);
		Object type = eAttributes.getAttribute(HTML.Attribute.TYPE);
		Object name = eAttributes.getAttribute(HTML.Attribute.NAME);
		Object value = eAttributes.getAttribute(HTML.Attribute.VALUE);
		
		if (type != null && type.equals("submit")){
			DefaultButtonModel buttonModel = (DefaultButtonModel)together;		
			buttonModel.addActionListener(
					new ActionListener(){
			    	@Override
			    	public void actionPerformed( ActionEvent e ){
			    		System.out.println("Yay!");
			    	}
			    }
			);
		}
		if (name != null && name.equals("form")){
			DefaultButtonModel buttonModel = (DefaultButtonModel)together;		
			buttonModel.addActionListener(
					new ActionListener(){
			    	@Override
			    	public void actionPerformed( ActionEvent e ){
			    		System.out.println("Yay!");
			    	}
			    }
			);
		}		
		
		// do this recursively for each element in the tree
        for (int x=0; x<element.getElementCount(); x++)
            attachFormListeners(element.getElement(x));		
	}

    /**
     * The help id is the tool's name constant.
     */
    public String getHelpId(){
    	return  WebReportsTool.TOOL_NAME;
    }

}
