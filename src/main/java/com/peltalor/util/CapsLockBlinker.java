/*
 * Makes a label blink the bundle's CapsText while Caps Lock is on, then puts back the label's own
 * text and color once the key is off. A java.util.Timer checks the key every 500 ms on its own
 * thread and passes each label change to the Swing event thread; dispose stops the checks.
 */
package com.peltalor.util;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

public class CapsLockBlinker implements Disposable{

    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.util_resources");

    private JLabel label;
    private boolean highlighted;
    private boolean visible;
    private Timer timer;
    private String originalText;
    private Color originalColor;
    private String capsText;

    public CapsLockBlinker(final JLabel capsLabel) {
        label = capsLabel;
        // Captured before any blinking starts, so the restore branch in blink can put back exactly
        // what the label showed at construction.
        originalText = label.getText();
        capsText = bundle.getString( "CapsText");
        originalColor = label.getForeground();

        //schedule timer updating the caps label text
        int delay = 500; //milliseconds
        int interval = 500; //milliseconds
        timer = new Timer();
        timer.scheduleAtFixedRate( new TimerTask(){

            public void run() {
                blink();
            }
        }, delay, interval );
    }

    /** Blinking of the Caps Lock */
    private void blink() {
        if(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)){
            EventQueue.invokeLater(new Runnable(){

                public void run() {
                    // visible starts false, so the first tick with Caps Lock on blanks the label
                    // and the next tick shows capsText.
                    label.setText( visible ? capsText : "" );
                    label.setForeground( Color.RED);
                    visible = !visible;
                    highlighted = true;
                }
            });
        } else if(highlighted) {
            EventQueue.invokeLater(new Runnable(){

                public void run() {
                    label.setText( originalText );
                    label.setForeground( originalColor );
                    highlighted = false;
                }
            });
        };
    }

    public void dispose() {
        timer.cancel();
    }
}
