package com.peltalor.swingext;

import javax.swing.JLabel;

/**
 * A label showing a one-line message, such as the status line a TopicMonitor keeps up to date.
 */
public class MessageLabel extends JLabel
{
    public MessageLabel()
    {
        // A space rather than empty text keeps one text line's height while no message shows.
        super( " " );
    }
}
