/*
 * Lays out components in a single column, each preceded by a label that the layout creates from
 * the name the component was added with. Registered components are kept in add order as
 * LabeledField entries. layoutContainer sizes the label column to the widest visible label and
 * places each component to its right, one row per visible component, starting from the top. Labels
 * are added to the parent lazily during the first layout of their row, and they are SpecialLabel
 * instances so that addLayoutComponent can skip them. Both sizing and layout ignore invisible
 * components, so hiding a component removes its whole row.
 */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * <code>LabelEditLayout</code> displays labels in front of components.
 *
 */
public class LabelEditLayout
    implements LayoutManager
{
    /**
     * Entries in the order their components were added; this order is the top-to-bottom row order.
     */
    ArrayList fields = new ArrayList();

    /**
     * Vertical pixels between rows; preferred height subtracts one gap so the last row has no
     * trailing gap.
     */
    private int gap = 1;

    /**
     * Pixels added inside the container insets on every side.
     */
    private int margin = 2;

    private Color labelColor = Color.BLACK;

    /**
     * Extra pixels in the preferred width, and the horizontal offset of each component from the
     * label column.
     */
    private int extraWidth = 5;


    public LabelEditLayout()
    {
        // Every constructor ends in the two-argument one, which assigns margin, so the field's
        // initial 2 never takes effect; this form uses 4 and the one-argument form uses 5.
        this( 1, 4 );
    }


    public LabelEditLayout( int gap )
    {
        this( gap, 5 );
    }


    public LabelEditLayout( int gap, int margin )
    {
        this.gap = gap;

        this.margin = margin;
    }


    public void addLayoutComponent( String name, Component comp )
    {
        // The layout's own labels are SpecialLabels; skipping them keeps a label from being
        // registered as a field with a label of its own.
        if ( !( comp instanceof SpecialLabel ) )
        {
            // The name becomes the label text.
            fields.add( new LabeledField( name, comp ) );
        }
    }


    public void removeLayoutComponent( Component comp )
    {
        // Only the first entry for comp is dropped, and its label is taken out of whatever
        // container holds it.
        for ( Iterator iter = fields.iterator(); iter.hasNext(); /* */)
        {
            LabeledField field = ( LabeledField ) iter.next();
            if ( field.component == comp )
            {
                iter.remove();
                if ( field.label.getParent() != null )
                {
                    field.label.getParent().remove( field.label );
                }
                break;
            }
        }
    }


    public void setLabelVisible( Component component, boolean visible )
    {
        for ( Iterator iter = fields.iterator(); iter.hasNext(); /* */)
        {
            LabeledField field = ( LabeledField ) iter.next();

            if ( field.component == component )
            {
                field.label.setVisible( visible );

                break;
            }
        }
    }


    /**
     * Maps one of this layout's labels back to the component it labels; any other component,
     * including a label of another layout, comes back unchanged.
     */
    public Component getTarget( Component comp )
    {
        if ( comp instanceof SpecialLabel )
        {
            for ( Iterator iter = fields.iterator(); iter.hasNext(); /* */)
            {
                LabeledField field = ( LabeledField ) iter.next();

                if ( field.label == comp )
                {
                    return field.component;
                }
            }
        }

        return comp;
    }


    public void setLabelColor( Color labelColor )
    {
        // Stored so that layoutContainer reapplies it to each visible label on every layout; the
        // loop recolours existing labels at once.
        this.labelColor = labelColor;

        for ( int i = 0; i < fields.size(); ++i )
        {
            LabeledField field = ( LabeledField ) fields.get( i );

            field.label.setForeground( labelColor );
        }
    }


    /**
     * Width is the widest component plus the widest label plus both insets, both margins and
     * extraWidth; height sums each visible row's height plus gap, then adds insets and margins and
     * subtracts one gap. Example with insets 0, margin 4, gap 1: components 100x20 and 80x25 with
     * labels 40 and 60 wide give width 100+60+4+4+5 = 173 and height 21+26+4+4-1 = 54.
     */
    public Dimension preferredLayoutSize( Container parent )
    {
        Dimension dim = new Dimension( 0, 0 );

        double maxRightWidth = 0;
        double maxLeftWidth = 0;

        for ( int i = 0; i < fields.size(); ++i )
        {
            LabeledField field = ( LabeledField ) fields.get( i );

            if ( field.component.isVisible() )
            {
                Dimension d1 = field.component.getPreferredSize();
                Dimension d2 = field.label.getPreferredSize();

                // maxLeftWidth tracks component widths and maxRightWidth tracks label widths; the
                // width is recomputed whenever either one grows.
                if ( maxLeftWidth < d1.getWidth() )
                {
                    maxLeftWidth = d1.getWidth();

                    dim.setSize( maxLeftWidth + maxRightWidth, dim.getHeight() );
                }

                if ( maxRightWidth < d2.getWidth() )
                {
                    maxRightWidth = d2.getWidth();

                    dim.setSize( maxLeftWidth + maxRightWidth, dim.getHeight() );
                }

                // Row height comes from the component alone; the label is later given the same
                // height.
                dim.height += d1.getHeight() + gap;
            }
        }

        // With no visible field, height is both insets plus two margins minus one gap.
        dim.height += parent.getInsets().top + margin;

        dim.height += parent.getInsets().bottom + margin - gap;

        dim.width += parent.getInsets().left + margin;

        dim.width += parent.getInsets().right + margin;

        dim.width += extraWidth;

        return dim;
    }


    /**
     * Minimum equals preferred, so the layout never asks for less room.
     */
    public Dimension minimumLayoutSize( Container parent )
    {
        return preferredLayoutSize( parent );
    }


    public void layoutContainer( Container parent )
    {
        Insets insets = parent.getInsets();

        double maxRightWidth = 0.;

        // Find widest label width of the visible fields to be laid out
        for ( int i = 0; i < fields.size(); ++i )
        {
            LabeledField field = ( LabeledField ) fields.get( i );

            if ( field.component.isVisible() )
            {
                // new widest
                if ( maxRightWidth
                    < field.label.getPreferredSize().getWidth() )
                {
                    maxRightWidth = field.label.getPreferredSize().getWidth();
                }
            }
        }

        // Left edge of the component column before extraWidth: widest visible label plus left
        // inset and margin, for example 60 + 0 + 4 = 64.
        double midpoint = maxRightWidth + insets.left + margin;

        // Lay out the visible component's children
        int y = insets.top + margin;

        // Room right of the label column, for example 200 - 64 - 0 = 136 in a 200-pixel-wide
        // parent.
        int rightw = ( int ) ( parent.getWidth() - midpoint - insets.right );

        for ( int i = 0; i < fields.size(); ++i )
        {
            LabeledField field = ( LabeledField ) fields.get( i );

            if ( field.component.isVisible() )
            {
                field.label.setForeground( labelColor );

                Component c = field.component;

                int h = ( int ) c.getPreferredSize().getHeight();

                // The component ends up with the bounds set last: x = midpoint + extraWidth and
                // width rightw - margin, which is x 69 and width 132 in the example.
                c.setLocation( ( int ) midpoint, y );
                c.setSize( ( int ) midpoint, h );
                c.setBounds( ( int ) midpoint + extraWidth, y, rightw - margin, h );

                // The label ends up at x = insets.left + margin on this row with height h, and its
                // width comes from the final setSize: midpoint + margin + extraWidth, 73 in the
                // example.
                field.label.setLocation( insets.left + margin, h );
                field.label.setBounds( insets.left + margin, y, ( int ) midpoint, h );

                field.label.setSize( ( int ) midpoint + margin + extraWidth, h );

                // The label joins the parent only the first time its row is laid out; the flag
                // stops it from being added twice.
                if ( !field.labelAdded )
                {
                    field.labelAdded = true;
                    parent.add( field.label );
                }
                y += h + gap;
            }
            else
            {
                // A hidden component's label shrinks to nothing, so it does not keep showing where
                // its row used to be.
                field.label.setSize( 0, 0 );
            }
        }
    }


    /**
     * Pairs a registered component with the label created for it.
     */
    private class LabeledField
    {
        Component component;

        SpecialLabel label;

        /**
         * Set once layoutContainer has added the label to the parent.
         */
        boolean labelAdded = false;


        LabeledField( String name, Component comp )
        {
            component = comp;

            label = new SpecialLabel( name );
        }
    }


    private class SpecialLabel
        extends JLabel
    {
        SpecialLabel( String s )
        {
            super( s );
        }
    }
}


// End LabelEditLayout.java
