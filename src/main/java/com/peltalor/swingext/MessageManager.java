/*
 * Passes string messages between parts of the UI by topic: publish stores the latest message for
 * each topic and fires it as a property change named after that topic. A listener added later is
 * handed the stored message at once, so it starts with the current value. TopicMonitor is a label
 * that registers itself for its own topics and for the broadcast topic, and shows each incoming
 * message until dispose unregisters it.
 */
package com.peltalor.swingext;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.BorderFactory;

public class MessageManager
{
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );


    public static final String BROADCAST_TOPIC_NAME = "BroadcastTopicName";

    public static final String ACTION_TOPIC_NAME = "ActionTopicName";

    /**
     * getInstance creates the shared instance on its first call and returns that same instance
     * afterwards.
     */
    private static MessageManager globalMessageManager = null;


    public static MessageManager getInstance()
    {
        if ( globalMessageManager == null )
        {
            globalMessageManager = new MessageManager();
        }

        return globalMessageManager;
    }

    /**
     * Last message per topic; a topic published with null counts as having no message.
     */
    private HashMap topicValues = new HashMap();


    public void publish( String topic, String message )
    {
        // Stored before firing, so a listener registered from inside a callback is replayed the
        // new message.
        topicValues.put( topic, message );

        fireTopic( topic, message );
    }


    public void addTopicListener( String topic,
                                  PropertyChangeListener listener )
    {
        changeSupport.addPropertyChangeListener( topic, listener );

        // Only the newly added listener gets this replay; the others already received the value
        // when it was published.
        String lastTopicValue = ( String ) topicValues.get( topic );

        if ( lastTopicValue != null )
        {
            /*
             * PropertyChangeEvent( Object source, String propertyName, Object
             * oldValue, Object newValue)
             */
            PropertyChangeEvent event = new PropertyChangeEvent( this, topic,
                                                                 null,
                                                                 lastTopicValue );

            listener.propertyChange( event );
        }
    }


    public void removeTopicListener( String topic,
                                     PropertyChangeListener listener )
    {
        changeSupport.removePropertyChangeListener( topic, listener );
    }


    protected void fireTopic( String topic, String message )
    {
        // The old value is always null, so every publish reaches listeners even when the message
        // repeats.
        changeSupport.firePropertyChange( topic, null, message );
    }


    /**
     * Inner class, so each monitor belongs to, and listens on, the MessageManager instance that
     * created it.
     */
    public class TopicMonitor
        extends MessageLabel
        implements PropertyChangeListener
    {
        private String[] topicNames;

        private boolean forceUpdates;


        TopicMonitor( String topicName )
        {
            this( new String[]
            { topicName } );
        }


        TopicMonitor( String[] topicNames )
        {
            this.topicNames = topicNames;

            for ( int i = 0; i < topicNames.length; ++i )
            {
                addTopicListener( topicNames[i], this );
            }

            // Messages on BROADCAST_TOPIC_NAME reach every monitor in addition to its own topics.
            addTopicListener( BROADCAST_TOPIC_NAME, this );

            setBorder( BorderFactory.createEmptyBorder( 2, 8, 2, 8 ) );

            setForceUpdates( true );
        }


        /*
         * If cond is true, the monitor repaints itself immediately whenever
         * a new message arrives, so the text is shown on screen at once.
         */
        public void setForceUpdates( boolean cond )
        {
            forceUpdates = cond;
        }


        /**
         * Must be called to detach the monitor; until then the manager keeps it registered as a
         * listener.
         */
        public void dispose()
        {
            for ( int i = 0; i < topicNames.length; ++i )
            {
                removeTopicListener( topicNames[i], this );
            }

            removeTopicListener( BROADCAST_TOPIC_NAME, this );
        }


        public void propertyChange( PropertyChangeEvent evt )
        {
            setText( String.valueOf( evt.getNewValue() ) );

            if ( forceUpdates && isVisible() )
            {
                Dimension size = this.getSize();

                // paintImmediately paints the whole label synchronously rather than waiting for a
                // queued repaint.
                paintImmediately( 0, 0, size.width, size.height );
            }
        }
    }
}
