package com.peltalor.generalgui.jwt;

import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A <code>JWTPrivacyPanel</code> is a conditional display that "hides"
 * content until the user presses on the intro image that looks like
 * a sticky note.
 */
public class JWTPrivacyPanel extends JPanel {
    
    /**
     * The constant representing the image card
     */
    public static final String POSTIT = "CARD_POSIT";
    
    /**
     * The constant representing the content card
     */
    public static final String CONTENT = "CARD_CONTENT";
    
    /**
     * CardLayout for the card panel
     */
    private CardLayout cardLayout = new CardLayout();
    
    /**
     * CardPanel that contains the image and the content
     */
    private JPanel cardPanel = new JPanel(cardLayout);
    
    /**
     * Amount of the image to show
     */
    private int revealHeight = 0;
    
    /**
     * true if the animation is currently in process
     */
    private boolean animating = false;
    
    /**
     * Timer used to drive the animation
     */
    private Timer animationTimer = new Timer(25, new JasonsAmazingAnimator());
    
    /**
     * Collapsing or expanding...
     */
    private boolean collapsing = false;
    
    /**
     * The image to display initially
     */
    private Image postItImage;
    
    /**
     * Records the requested card, which may differ from what CardLayout shows while the animation
     * runs.
     */
    private String currentCard = CONTENT;
    
    /**
     * Construct a <code>JWTPrivacyPanel</code> that
     * displays the contents supplied by the caller
     */
    public JWTPrivacyPanel(JPanel content) {
        // Starts on the content card, which begins a collapse animation from the full height.
        this(content, CONTENT);
    }
    
    /**
     * Construct a <code>JWTPrivacyPanel</code> that
     * displays the contents supplied by the caller
     */
    public JWTPrivacyPanel(JPanel content, String cardId) {
        buildLayout(content);
        showCard(cardId);
    }
    
    /**
     * Show the requested card
     * @param id the card you wish to display.  Either POSTIT or CONTENT
     */
    public void showCard(String id) {
        // Any other id is rejected, printing a message and leaving the state unchanged.
        if(!id.equals(POSTIT) && !id.equals(CONTENT)) {
            System.out.println("Invalid id: " + id);
            return;
        }
        currentCard = id;
        if(id.equals(POSTIT)) {
            // Going to the note is animated first; the card itself switches only when the reveal
            // reaches full height.
            animating = true;
            collapsing = false;
            revealHeight = 0;
            animationTimer.start();
        } else {
            // Content is shown at once while the note image is drawn on top, shrinking away.
            cardLayout.show(cardPanel, id);
            animating = true;
            collapsing = true;
            // Before layout the height is 0, so the first tick finishes the collapse.
            revealHeight = this.getHeight();
            animationTimer.start();
        }
    }

    public String getCurrentCard() {
        return currentCard;
    }
    
    /**
     * Overridden to paint the image over the revealed height
     */
    @Override
    public void paint(Graphics g) {
        // The note is painted after the children so it covers the content during the animation.
        super.paint(g);
        if(animating) {
            g.drawImage(postItImage, 0, 0, getWidth(), revealHeight, this);
        }
    }
    
    /**
     * Build the <code>JWTPrivacyPanel</code> using a card layout
     */
    private void buildLayout(JPanel panel) {
        cardPanel.setOpaque(false);
        // The image must be loaded before the image card can paint.
        postItImage = loadPostItImage();
        cardPanel.add(new ImagePanel(), POSTIT);
        cardPanel.add(panel, CONTENT);
        setOpaque(false);
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);
    }
    
    /**
     * Load the sticky note image
     */
    private Image loadPostItImage() {
        return ImageLoader.loadAwtImage(this.getClass(), "images/PostIt.jpg");
    }
    
    class JasonsAmazingAnimator implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if(collapsing) {
                // Every 25 ms step moves 10 pixels, so a 300 pixel panel collapses in about 30
                // steps, roughly 0.75 s.
                revealHeight = revealHeight - 10;
                repaint();
                if(revealHeight <= 0) {
                    animating = false;
                    animationTimer.stop();
                }
            } else {
                revealHeight =  revealHeight + 10;
                if(revealHeight >= getHeight()) {
                    animating = false;
                    // The card switches only at the end, so the content stays under the growing
                    // image until then.
                    cardLayout.show(cardPanel, POSTIT);
                    animationTimer.stop();
                    return;
                }
                repaint();
            }
        }
    }
    
    /**
     * A canvas that paints the sticky note image
     * over the entire canvas when required.
     * Manages user interaction with the image.
     */
    private class ImagePanel extends Canvas {
        
        public ImagePanel() {
            addMouseListener(new PrivacyPanelMouseListener());
        }
        
        /**
         * Paint the image
         */
        @Override
        public void paint(Graphics g) {
            // The image is stretched to the card, so its aspect ratio is not kept.
            g.drawImage(postItImage, 0, 0, getWidth(), getHeight(), this);
        }
        
        /**
         * Handle mouse events
         */
        private class PrivacyPanelMouseListener extends MouseAdapter {
            @Override
            public void mousePressed(MouseEvent e) {
                // Any press on the note reveals the content.
                showCard(CONTENT);
            }
        }
    }
    
    public static void main(String[] args) {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new javax.swing.JPanel(new BorderLayout());
        panel.add(new javax.swing.JLabel("Content"), BorderLayout.NORTH);
        panel.add(new javax.swing.JLabel("Panel"), BorderLayout.SOUTH);
        JWTPrivacyPanel privacy = new JWTPrivacyPanel(panel);
        privacy.showCard(privacy.POSTIT);
        
        javax.swing.JPanel mainPanel = new javax.swing.JPanel(new BorderLayout());
        mainPanel.add(privacy, BorderLayout.CENTER);
        mainPanel.add(new javax.swing.JLabel("ohH"), BorderLayout.SOUTH);
        frame.setContentPane(mainPanel);
        frame.setSize(300,300);
        frame.setVisible(true);
    }
}
