/*
 * Lays out a container's children in a single row or column. Each child gets a fixed percentage of
 * the length left after insets and gaps, and fills the container in the other direction.
 * layoutContainer reads the percentages array by child index. preferredLayoutSize and
 * minimumLayoutSize ignore the percentages and instead add up the children's own sizes along the
 * axis.
 */
package com.peltalor.migration.jtrader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class SandwichLayout implements LayoutManager
{
    /**
     * Axis selectors compared with == in every method; any other value makes layoutContainer place
     * nothing and makes both size methods return the parent's current size.
     */
    public static final int VERTICAL = 7;
    public static final int HORIZONTAL = 5;

    /**
     * Indexed by child order: child i gets percentages[i] percent of the free length. The array is
     * kept by reference, so later edits to it change the next layout.
     */
    private int[] percentages;
    private int axis;
    /**
     * Pixels left between neighbouring children along the axis; there is none before the first
     * child or after the last.
     */
    private int gap;

    /**
     * @param percentages int[] - Components arranged one above the other, with percentage height stored here.  Same with horizontal (percentage width)
     * @param axis        int     -  VERTICAL or HORIZONTAL
     * @param gap         int     - Gaps between components
     */
    public SandwichLayout(int[] percentages, int axis, int gap)
    {
        this.percentages = percentages;
        this.axis = axis;
        this.gap = gap;
    }

    /**
     * Scales and then truncates toward zero, e.g. 25 percent of 200 is 50; fractional pixels are
     * dropped, so the children can end a little short of the far edge.
     */
    private int percentOf(int number, int percentage)
    {
        return (int) (number * (percentage / 100.0));
    }

    /**
     * Called when the container needs to be laid out.
     *
     * @param parent the container to lay out
     */
    @Override
    public void layoutContainer(Container parent)
    {
        // Holds the AWT tree lock so the child list can't change under a concurrent add or remove
        // while bounds are being set.
        synchronized (parent.getTreeLock())
        {
            Component[] kids = parent.getComponents();
            // Fewer children than percentages is allowed; the extra entries are ignored.
            if (kids.length > percentages.length)
            {
                throw new RuntimeException("Number of components for a SandwichLayout should not exceed the size of the int[] of percentages passed to the constructor");
            }

            // n children need n-1 gaps; with no children this is negative, but the loops below
            // then do nothing.
            int totalGaps = (kids.length - 1) * gap;
            Insets insets = parent.getInsets();
            if (this.axis == VERTICAL)
            {
                int nextTop = insets.top;
                // Worked example: height 230, top and bottom insets 10, three children, gap 5,
                // percentages 50, 25, 25. The gaps total 10 and the free height is 200, so the
                // heights are 100, 50 and 50 at tops 10, 115 and 170, ending at 220 just above the
                // bottom inset.
                int availableHeight = parent.getSize().height - totalGaps - insets.top - insets.bottom;
                for (int i = 0; i < kids.length; i++)
                {
                    int componentHeight = percentOf(availableHeight, percentages[i]);
                    // Every child spans the full inner width.
                    kids[i].setBounds(insets.left, nextTop, parent.getSize().width - insets.left - insets.right, componentHeight);
                    // Advance past this child and one gap.
                    nextTop += (componentHeight + gap);

                }
            }
            else if (this.axis == HORIZONTAL)
            {
                int nextLeft = insets.left;
                int availableWidth = parent.getSize().width - totalGaps - insets.left - insets.right;
                for (int i = 0; i < kids.length; i++)
                {
                    int componentWidth = percentOf(availableWidth, percentages[i]);
                    // Mirror of the vertical case with the axes swapped: every child gets the full
                    // inner height.
                    kids[i].setBounds(nextLeft, insets.top, componentWidth, parent.getSize().height - insets.top - insets.bottom);
                    nextLeft += (componentWidth + gap);
                }
            }
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp)
    {
        // Unused
    }

    @Override
    public void removeLayoutComponent(Component comp)
    {
        // Unused
    }

    /**
     * Sums the children's preferred lengths along the axis plus gaps and insets, and takes the
     * largest preferred cross size plus insets.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        Component[] kids = parent.getComponents();
        Insets insets = parent.getInsets();
        int totalGaps = gap * (kids.length - 1);
        if (this.axis == HORIZONTAL)
        {
            int totalWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < kids.length; i++)
            {
                totalWidth += kids[i].getPreferredSize().width;
                // Keeps the tallest preferred height seen so far.
                maxHeight = (maxHeight > kids[i].getPreferredSize().height) ? maxHeight : kids[i].getPreferredSize().height;
            }
            totalWidth += totalGaps;
            totalWidth += insets.left + insets.right;
            maxHeight += insets.top + insets.bottom;
            return new Dimension(totalWidth, maxHeight);
        }
        else if (this.axis == VERTICAL)
        {
            int totalHeight = 0;
            int maxWidth = 0;
            for (int i = 0; i < kids.length; i++)
            {
                totalHeight += kids[i].getPreferredSize().height;
                maxWidth = (maxWidth > kids[i].getPreferredSize().width) ? maxWidth : kids[i].getPreferredSize().width;
            }
            maxWidth += insets.left + insets.right;
            totalHeight += totalGaps;
            totalHeight += insets.top + insets.bottom;
            return new Dimension(maxWidth, totalHeight);
        }
        else return parent.getSize();
    }

    /**
     * Same calculation as preferredLayoutSize but using each child's minimum size.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        Component[] kids = parent.getComponents();
        Insets insets = parent.getInsets();
        int totalGaps = gap * (kids.length - 1);
        if (this.axis == HORIZONTAL)
        {
            int totalWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < kids.length; i++)
            {
                totalWidth += kids[i].getMinimumSize().width;
                maxHeight = (maxHeight > kids[i].getMinimumSize().height) ? maxHeight : kids[i].getMinimumSize().height;
            }
            totalWidth += totalGaps;
            totalWidth += insets.left + insets.right;
            maxHeight += insets.top + insets.bottom;
            return new Dimension(totalWidth, maxHeight);
        }
        else if (this.axis == VERTICAL)
        {
            int totalHeight = 0;
            int maxWidth = 0;
            for (int i = 0; i < kids.length; i++)
            {
                totalHeight += kids[i].getMinimumSize().height;
                maxWidth = (maxWidth > kids[i].getMinimumSize().width) ? maxWidth : kids[i].getMinimumSize().width;
            }
            maxWidth += insets.left + insets.right;
            totalHeight += totalGaps;
            totalHeight += insets.top + insets.bottom;
            return new Dimension(maxWidth, totalHeight);
        }
        else return parent.getSize();
    }
}
