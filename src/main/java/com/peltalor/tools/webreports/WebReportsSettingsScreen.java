package com.peltalor.tools.webreports;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class WebReportsSettingsScreen extends SettingsScreen {

	private static final long serialVersionUID = 1L;

	private static final String URL_DEFAULT_PREFIX = "http://";
	
    private class WebReportsServerPanel extends SettingsPanel {
        private JTextField urlField;

        public WebReportsServerPanel() {
            init();
        }

        public void abort() {}

        public void commit() {
            // Trims and stores whatever is typed. A blank field stores "", which the tool rejects
            // when launching.
            tool.setUrl(urlField.getText().trim());
        }

        public void load() {
            String url = tool.getUrl();
            if (url != null && url.trim().length()>0){
            	urlField.setText(url); 
            }
        }

        /**
         * The flag is ignored; a reset always restores the prefix.
         */
        public void resetToDefaults(boolean notUsedForJTrader) {
        	urlField.setText(URL_DEFAULT_PREFIX);
		 }

        private void init() {
			urlField = new JTextField(URL_DEFAULT_PREFIX,30);
			
            JLabel urlFieldLabel = new JLabel(WebReportsSettingsScreen.bundle.getString("WebReportsURLLabel"));
            JLabel example = new JLabel(WebReportsSettingsScreen.bundle.getString("WebReportsExampleLabel"));
            example.setForeground(Color.gray);

            SpringLayout layout = new SpringLayout();
            setLayout(layout);

            setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    WebReportsSettingsScreen.bundle.getString("WebReportsServerTitle")));
            add(urlFieldLabel);

            add(urlField);
            // The label sits 2px from the panel's top-left corner, and the field sits 5px to the
            // right of the label.
            layout.putConstraint(SpringLayout.WEST, urlFieldLabel, 2, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.WEST, urlField, 5, SpringLayout.EAST, urlFieldLabel);
            layout.putConstraint(SpringLayout.NORTH, urlFieldLabel, 2, SpringLayout.NORTH, this);


            add(example);
            // The example line goes 2px below the field and is left-aligned with it.
            layout.putConstraint(SpringLayout.NORTH, example, 2, SpringLayout.SOUTH, urlField);
            layout.putConstraint(SpringLayout.WEST, example, 2, SpringLayout.WEST, urlField);

            // Tying the panel's east and south edges to the field and the example makes the
            // panel's size wrap its contents with a 2px margin.
            layout.putConstraint(SpringLayout.EAST, this, 2, SpringLayout.EAST, urlField);
            layout.putConstraint(SpringLayout.SOUTH, this, 2, SpringLayout.SOUTH, example);
        }
    }


    /**
     * Set after the panel is built; the panel only reads it in load and commit.
     */
    private WebReportsTool tool;

    public WebReportsSettingsScreen(WebReportsTool tool) {
        super();

        this.tool = tool;
        this.setName("General");

        WebReportsServerPanel serverPanel = new WebReportsServerPanel();
        this.addPanel(serverPanel);

        // FlowLayout.LEFT keeps the panel at its preferred size, aligned to the left.
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(serverPanel);
    }

    public void init() {
    }

}
