/*
 * Status panel with a text label in the center, a "..." button on the right wired to the given
 * listener, and a red warning label on the left. The warning label stays hidden until a non-empty
 * warning is shown.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WarningPanel extends JPanel {
    private JLabel textLabel;
    private JLabel warningLabel;

    public WarningPanel(ActionListener actionListener) {
        textLabel = new JLabel();
        setLayout(new BorderLayout());
        buildUi(actionListener);
    }

    private void buildUi(ActionListener actionListener) {
        // The 10 pixel horizontal gap separates the button, the text and the warning label.
        JPanel p = new JPanel(new BorderLayout(10,0));

        JButton b = new JButton("...");
        b.setBorder(null);
        b.setOpaque(false);
        b.addActionListener(actionListener);
        
        warningLabel = new JLabel();
        warningLabel.setForeground(Color.RED);
        warningLabel.setOpaque(true);
        // The warning label starts hidden, so the text label takes the space until showWarning is
        // called with text.
        warningLabel.setVisible(false);
        
        p.add(b, BorderLayout.EAST);
        p.add(textLabel, BorderLayout.CENTER);
        p.add(warningLabel, BorderLayout.WEST);
        add(p);
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    public void showWarning(final String warning) {
        // The update is queued on the Swing event thread, so showWarning can be called from any
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Null or empty text hides the label. revalidate then lays the panel out again,
                // because the label's visibility may have changed.
                if (warning != null && !warning.isEmpty()) {
                    warningLabel.setText(warning);
                    warningLabel.setVisible(true);
                } else {
                    warningLabel.setVisible(false);
                }
                revalidate();
            }
            
        });
    }
}
