/*
 * Shows a SelectableListModel as a single-selection list between an up button and a down button,
 * and reports a chosen entry as a property change. valueChanged keeps the selection of the list
 * and of the model equal, and passes model selection changes on to the panel's own
 * ListSelectionListeners. Arrow keys, page keys and the buttons move the selection through the
 * model, and each move calls updateEnabled to refresh which moves are allowed. Hovering the mouse
 * selects the row under it. The left button fires SELECTED_VALUE_PROPERTY and the right button
 * fires SELECTED_RIGHT_VALUE_PROPERTY, on press or on release according to pressEnabled; Enter
 * fires the left one.
 */
package com.peltalor.swingext;

import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class SlidingRangePanel
    extends JPanel
    implements ActionListener, ListDataListener, ListSelectionListener
{
    /**
     * Fired by fireSelection for left-button and Enter selections, always with a null old value.
     */
    public static final String SELECTED_VALUE_PROPERTY = "selectedValue";

    /**
     * Fired by fireSelection for right-button selections.
     */
    public static final String SELECTED_RIGHT_VALUE_PROPERTY = "selectedRightValue";

    /**
     * Window size passed to the model that the no-argument constructor builds.
     */
    public static final int DEFAULT_WINDOW_SIZE = 11;

    protected static Icon upIcon;

    protected static Icon downIcon;

    protected static KeyStroke upKeyStroke;

    protected static KeyStroke downKeyStroke;

    protected static KeyStroke pageUpKeyStroke;

    protected static KeyStroke pageDownKeyStroke;

    protected static KeyStroke enterKeyStroke;

    protected static Font defaultFont;

    /**
     * One listener is shared by every panel; it finds the panel a list belongs to by walking up
     * the component tree.
     */
    protected static MouseInputListener mouseInputListener;

    protected static DefaultListCellRenderer cellRenderer;

    /**
     * True fires selections on mouse press; false fires them on mouse release.
     */
    private boolean pressEnabled;

    protected AbstractButton upButton;

    protected AbstractButton downButton;

    protected JList list;

    protected SelectableListModel model;

    protected BasicAction upAction = new UpAction();

    protected BasicAction downAction = new DownAction();

    protected BasicAction pageUpAction = new PageUpAction();

    protected BasicAction pageDownAction = new PageDownAction();

    /**
     * Set once getCellRect has forced the first layout.
     */
    protected boolean laidOut;

    protected Component anchor;


    /**
     * Static state shared by all instances: bundle icons, key strokes, the bold default font, the
     * mouse listener and a right-aligned cell renderer.
     */
    static
    {
        ResourceBundle bundle = null;

        bundle = GuiUtils.getResourceBundle();

        upIcon = ImageLoader.loadImageFromBundle( bundle, "Up_arrow_image" );

        downIcon = ImageLoader.loadImageFromBundle( bundle, "Down_arrow_image" );

        upKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 );

        downKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 );

        pageUpKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0 );

        pageDownKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, 0 );

        enterKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );

        defaultFont = FontFactory.getDefaultFont().deriveFont( Font.BOLD );

        mouseInputListener = new MouseInputAdapter()
        {
            public void mouseMoved( MouseEvent evt )
            {
                JList list = ( JList )evt.getSource();

                // Only lists inside a SlidingRangePanel react; selecting the row under the cursor
                // reaches the model through valueChanged.
                if ( getPanel( evt.getComponent() ) != null )
                {
                    int index = list.locationToIndex( evt.getPoint() );

                    // locationToIndex returns -1 when the list is empty.
                    if ( index != -1 )
                    {
                        list.setSelectedIndex( index );
                    }
                }
            }


            public void mousePressed( MouseEvent evt )
            {
                // Button 1 fires the left selection and button 3 the right one; when pressEnabled
                // is false, mouseReleased does this instead, so each click fires once.
                if ( evt.getButton() == MouseEvent.BUTTON1 )
                {
                    SlidingRangePanel panel = getPanel( evt.getComponent() );

                    if ( panel.isPressEnabled() && ( panel != null ) )
                    {
                        panel.fireSelection( true );
                    }

                }

                if ( evt.getButton() == MouseEvent.BUTTON3 )
                {
                    SlidingRangePanel panel = getPanel( evt.getComponent() );

                    if ( panel.isPressEnabled() && ( panel != null ) )
                    {
                        panel.fireSelection( false );
                    }
                }
            }


            public void mouseClicked( MouseEvent e )
            {
            }


            public void mouseReleased( MouseEvent evt )
            {
                // Mirrors mousePressed for panels that fire on release.
                if ( evt.getButton() == MouseEvent.BUTTON1 )
                {
                    SlidingRangePanel panel = getPanel( evt.getComponent() );

                    if ( !panel.isPressEnabled() && ( panel != null ) )
                    {
                        panel.fireSelection( true );
                    }
                }

                if ( evt.getButton() == MouseEvent.BUTTON3 )
                {
                    SlidingRangePanel panel = getPanel( evt.getComponent() );
                    if ( !panel.isPressEnabled() && ( panel != null ) )
                    {
                        panel.fireSelection( false );
                    }
                }
            }


            private SlidingRangePanel getPanel( Component comp )
            {
                return ( SlidingRangePanel )SwingUtilities.getAncestorOfClass(
                    SlidingRangePanel.class, comp );
            }
        };

        // Shared by every panel unless setCellRenderer replaces it for one panel.
        cellRenderer = new DefaultListCellRenderer();
        cellRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
    }


    public SlidingRangePanel()
    {
        this( new SlidingWindowModel( Long.MIN_VALUE, Long.MAX_VALUE,
                DEFAULT_WINDOW_SIZE ) );
    }


    /**
     * The list must exist before setModel and setFont run, because both forward to it.
     */
    public SlidingRangePanel( SelectableListModel model )
    {
        list = new JList();
        setModel( model );
        list.setCellRenderer( cellRenderer );
        list.addListSelectionListener( this );
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        initLayout();
        updateEnabled();
        setFont( defaultFont );
    }


    public Component getAnchor()
    {
        return anchor;
    }


    public SelectableListModel getModel()
    {
        return model;
    }


    public void setModel( SelectableListModel model )
    {
        // Listeners move from the old model to the new one; setting the same model again only
        // refreshes the enabled states.
        if ( model != this.model )
        {
            if ( this.model != null )
            {
                this.model.removeSelectionListener( this );
                this.model.removeListDataListener( this );
            }
            this.model = model;
            if ( model != null )
            {
                // Read before list.setModel, which clears the list's selection, and restored right
                // after it.
                int selected = model.getSelectedIndex();
                this.list.setModel( model );
                this.list.setSelectedIndex( selected );
                model.addSelectionListener( this );
            }
        }
        updateEnabled();
    }


    public void setCellWidth( int i )
    {
        list.setFixedCellWidth( i );
    }


    /**
     * The JPanel constructor applies colours and font before list is assigned; during that phase
     * these setters do nothing and the getters fall back to the panel's own values.
     */
    public void setForeground( Color c )
    {
        if ( list != null )
        {
            list.setForeground( c );
        }
    }


    public Color getForeground()
    {
        return ( list == null ) ? super.getForeground() : list.getForeground();
    }


    public void setBackground( Color c )
    {
        if ( list != null )
        {
            list.setBackground( c );
        }
    }


    public Color getBackground()
    {
        return ( list == null ) ? super.getBackground() : list.getBackground();
    }


    public void setSelectionForeground( Color c )
    {
        if ( list != null )
        {
            list.setSelectionForeground( c );
        }
    }


    public void setSelectionBackground( Color c )
    {
        if ( list != null )
        {
            list.setSelectionBackground( c );
        }
    }


    public void setFont( Font f )
    {
        if ( list != null )
        {
            list.setFont( f );
        }
    }


    public Font getFont()
    {
        return ( list == null ) ? super.getFont() : list.getFont();
    }


    public void setCellRenderer( ListCellRenderer r )
    {
        list.setCellRenderer( r );
    }


    /**
     * Returns a cell's bounds in panel coordinates. Before the first layout, it creates the peer
     * and validates so the list has real cell sizes even if the panel has not been shown.
     */
    public Rectangle getCellRect( int index )
    {
        if ( !laidOut )
        {
            addNotify();
            laidOut = true;
            invalidate();
            validate();
        }
        // getCellBounds returns null for an index outside the list.
        Rectangle r = list.getCellBounds( index, index );
        return SwingUtilities.convertRectangle( list, r, this );
    }


    public Object getSelectedValue()
    {
        return model.getSelectedItem();
    }


    public void addNotify()
    {
        // Removing first keeps the shared listener from being registered twice when addNotify runs
        // again, for example after getCellRect.
        list.removeMouseListener( mouseInputListener );
        list.removeMouseMotionListener( mouseInputListener );
        list.addMouseListener( mouseInputListener );
        list.addMouseMotionListener( mouseInputListener );

        super.addNotify();
    }


    public void removeNotify()
    {
        list.removeMouseListener( mouseInputListener );
        list.removeMouseMotionListener( mouseInputListener );

        super.removeNotify();
    }


    /**
     * Handles events from two sources: the model, registered through addSelectionListener, and the
     * list. A model change is copied into the list and re-sent to the panel's
     * ListSelectionListeners with the panel as source; a list change is copied into the model. The
     * index checks end the round trip: copying the model's index into the list fires a list event,
     * which finds the indexes equal and stops there.
     */
    public void valueChanged( ListSelectionEvent evt )
    {
        if ( evt.getSource() == model )
        {
            int selected = evt.getFirstIndex();
            if ( selected != list.getSelectedIndex() )
            {
                list.setSelectedIndex( selected );
            }
            Object listeners[] = listenerList.getListenerList();
            ListSelectionEvent e = null;
            boolean adjusting = evt.getValueIsAdjusting();
            // EventListenerList stores class-and-listener pairs, walked here from the end; the
            // event is built once, and only if some listener is a ListSelectionListener.
            for ( int i = listeners.length - 2; i >= 0; i -= 2 )
            {
                if ( listeners[i] == ListSelectionListener.class )
                {
                    if ( e == null )
                    {
                        e = new ListSelectionEvent( this, selected, selected,
                            adjusting );
                    }
                    ( ( ListSelectionListener )listeners[i + 1] ).valueChanged( e );
                }
            }
        }
        else
        {
            int selected = list.getSelectedIndex();
            if ( selected != model.getSelectedIndex() )
            {
                model.setSelectedIndex( selected );
            }
        }
        updateEnabled();
    }


    public void contentsChanged( ListDataEvent evt )
    {
        updateEnabled();
    }


    public void intervalAdded( ListDataEvent evt )
    {
        updateEnabled();
    }


    public void intervalRemoved( ListDataEvent evt )
    {
        updateEnabled();
    }


    /**
     * Bound to Enter in initLayout; fires the left selection.
     */
    public void actionPerformed( ActionEvent evt )
    {
        fireSelection( true );
    }


    public boolean isPressEnabled()
    {
        return pressEnabled;
    }


    public void setPressEnabled( boolean pressEnabled )
    {
        this.pressEnabled = pressEnabled;
    }


    protected void initLayout()
    {
        setLayout( new BorderLayout() );
        add( list, BorderLayout.CENTER );
        Insets in = new Insets( 0, 0, 0, 0 );
        upButton = upAction.addTo( this, BorderLayout.NORTH );
        upButton.setModel( new RepeatButtonModel() );
        // Clicking the buttons never takes focus from the list, and their margins are zero.
        upButton.setRequestFocusEnabled( false );
        upButton.setMargin( in );
        downButton = downAction.addTo( this, BorderLayout.SOUTH );
        downButton.setModel( new RepeatButtonModel() );
        downButton.setRequestFocusEnabled( false );
        downButton.setMargin( in );
        // Each key is bound twice: on the panel, for focus anywhere inside it, and on the list,
        // for when the list itself has focus.
        registerKeyboardAction( upAction, upKeyStroke,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        registerKeyboardAction( downAction, downKeyStroke,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        list.registerKeyboardAction( upAction, upKeyStroke,
            JComponent.WHEN_FOCUSED );
        list.registerKeyboardAction( downAction, downKeyStroke,
            JComponent.WHEN_FOCUSED );
        registerKeyboardAction( pageUpAction, pageUpKeyStroke,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        registerKeyboardAction( pageDownAction, pageDownKeyStroke,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        list.registerKeyboardAction( pageUpAction, pageUpKeyStroke,
            JComponent.WHEN_FOCUSED );
        list.registerKeyboardAction( pageDownAction, pageDownKeyStroke,
            JComponent.WHEN_FOCUSED );
        registerKeyboardAction( this, enterKeyStroke,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        list.registerKeyboardAction( this, enterKeyStroke,
            JComponent.WHEN_FOCUSED );
    }


    /**
     * Up and page up depend on isKeySelected(1L), and down and page down depend on
     * isKeySelected(-1L); all four are disabled when there is no model.
     */
    protected void updateEnabled()
    {
        pageUpAction.setEnabled( model != null && model.isKeySelected( 1L ) );
        pageDownAction.setEnabled( model != null && model.isKeySelected( -1L ) );
        upAction.setEnabled( model != null && model.isKeySelected( 1L ) );
        downAction.setEnabled( model != null && model.isKeySelected( -1L ) );
    }


    protected void focusList()
    {
        grabFocus();
    }


    /**
     * Fires with the model's current item; because the old value is null, choosing the same value
     * twice is reported twice.
     */
    protected void fireSelection( boolean leftSelection )
    {
        Object value = model.getSelectedItem();

        if ( leftSelection )
        {
            firePropertyChange( SELECTED_VALUE_PROPERTY, null, value );
        }
        else
        {
            firePropertyChange( SELECTED_RIGHT_VALUE_PROPERTY, null, value );

        }
    }

    protected class UpAction
        extends BasicAction
    {
        protected UpAction()
        {
            super( null, null, SlidingRangePanel.upIcon,
                SlidingRangePanel.upKeyStroke, 0 );
            setProxyEnabled( false );
        }


        /**
         * Moves up one row inside the list, so index 3 becomes 2; from row 0, or with nothing
         * selected, it calls setSelectedKey(1) instead.
         */
        public void actionPerformed( ActionEvent evt )
        {
            focusList();
            int selected = SlidingRangePanel.this.model.getSelectedIndex();
            if ( selected > 0 )
            {
                SlidingRangePanel.this.model.setSelectedIndex( selected - 1 );
            }
            else
            {
                SlidingRangePanel.this.model.setSelectedKey( 1 );
            }

            updateEnabled();
        }
    }

    protected class DownAction
        extends BasicAction
    {
        protected DownAction()
        {
            super( null, null, SlidingRangePanel.downIcon,
                SlidingRangePanel.downKeyStroke, 0 );
            setProxyEnabled( false );
        }


        public void actionPerformed( ActionEvent evt )
        {
            focusList();
            int selected = SlidingRangePanel.this.model.getSelectedIndex();
            // Moves down one row while a row exists below; from the last row (10 of 11), or with
            // nothing selected, it calls setSelectedKey(-1) instead.
            if ( selected >= 0 && selected < model.getSize() - 1 )
            {
                SlidingRangePanel.this.model.setSelectedIndex( selected + 1 );
            }
            else
            {
                SlidingRangePanel.this.model.setSelectedKey( -1 );
            }
            updateEnabled();
        }
    }

    protected class PageUpAction
        extends BasicAction
    {
        protected PageUpAction()
        {
            super( null, null, SlidingRangePanel.upIcon,
                SlidingRangePanel.pageUpKeyStroke, 0 );
            setProxyEnabled( false );
        }


        public void actionPerformed( ActionEvent evt )
        {
            // Passes the row count minus one, which is 10 for a window of 11.
            SlidingRangePanel.this.model.setSelectedKey( model.getSize() - 1 );
            updateEnabled();
        }
    }

    protected class PageDownAction
        extends BasicAction
    {
        protected PageDownAction()
        {
            super( null, null, SlidingRangePanel.downIcon,
                SlidingRangePanel.pageDownKeyStroke, 0 );
            setProxyEnabled( false );
        }


        public void actionPerformed( ActionEvent evt )
        {
            // Passes minus the row count plus one, which is -10 for a window of 11.
            SlidingRangePanel.this.model.setSelectedKey( -model.getSize() + 1 );
            updateEnabled();
        }
    }
}
