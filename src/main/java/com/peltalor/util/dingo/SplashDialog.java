/*
 * Undecorated splash dialog that shows an image from the classpath above a large, centered message
 * line on a yellow panel. showMessage centers the dialog over its owner window and sets the
 * message text. It does not make the dialog visible, which is left to the caller.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SplashDialog extends JDialog {
    private JLabel messageLabel;

    SplashDialog(Window owner) {
        super(owner);
        buildLayout();
        // setUndecorated must come before pack, because it throws once the dialog is displayable
        // and pack makes it displayable.
        setUndecorated(true);
        pack();
    }

    private void buildLayout() {
        URL url = getClass().getResource("/com/peltalor/util/dingo/dingo_splash.jpg");
        ImageIcon icon = new ImageIcon(url);
        messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Font f = messageLabel.getFont();
        // The message font keeps the label's default face and is enlarged to 24 points.
        messageLabel.setFont(f.deriveFont(24.0f));
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Color.YELLOW);
        p.add(new JLabel(icon), BorderLayout.CENTER);
        p.add(messageLabel, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
        getContentPane().add(p);
    }
    
    public void showMessage(String message) {
        Window w = getOwner();
        Point l = w.getLocation();
        Dimension wd = w.getSize();
        Dimension d = getSize();
        // The offset is half the size difference, so a 200 pixel wide dialog over an 800 pixel
        // wide owner sits 300 pixels in from the owner's left edge.
        l.x += (wd.width-d.width) / 2;
        l.y += (wd.height-d.height) / 2;
        setLocation(l);
        messageLabel.setText(message);
        System.out.println("text = " + messageLabel.getText() + " " + messageLabel.hashCode());
        messageLabel.repaint();
    }
}
