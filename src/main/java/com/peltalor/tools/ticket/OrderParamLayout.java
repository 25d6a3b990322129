/*
 * Provides a LayoutManager2 that arranges a ticket's parameter controls in three groups.
 * LEFT_TO_RIGHT components fill equal-width slots along the top from the left. Flat components
 * stack vertically to their right, and their optional labels go beside them, above them, or
 * hidden, depending on the room left. A single LAST_COMPONENT is placed after the slots and
 * centred vertically. Flat and last components exclude each other. Labels are created when a flat
 * component is added and are inserted into the container on the next layout pass.
 */
package com.peltalor.tools.ticket;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class OrderParamLayout implements LayoutManager2 {

    public static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
    public static final String LAST_COMPONENT = "LAST_COMPONENT";

    private Component rightmostComponent;

    /**
     * The minimum number of slot widths used for the preferred width and for the 80% fill rule in
     * layoutContainer. It defaults to 3.
     */
    private int spinnerCount = 3;

    private static final String LABEL = "label";

    private enum LabelMode {

        NO_ROOM_FOR_LABELS,
        LABELS_TOP,
        LABELS_RIGHT
    }

    /**
     * Passing this as the constraint makes the component a flat one and gives it a JLabel holding
     * this text.
     */
    public static class FlatLabelConstraint {

        private String label;

        public FlatLabelConstraint(final String label) {
            this.label = label;
        }
    }
    private List<Component> leftToRightComponents = new ArrayList<Component>();
    private List<Component> flatComponents = new ArrayList<Component>();
    /**
     * Labels that have been created but not yet added to the container. layoutComponents adds them
     * and then clears the list.
     */
    private List<Component> pendingLabels = new ArrayList<Component>();
    private Map<Component, JLabel> labelsByComponent = new HashMap<Component, JLabel>();
    private int gap;

    public OrderParamLayout(final int gap) {
        this.gap = gap;
    }

    public OrderParamLayout(final int gap, final int spinners) {
        this.gap = gap;
        this.spinnerCount = spinners;
    }

    public void addLayoutComponent(final String constraint, final Component component) {
        // Swing's string form of add is routed to the Object form, so both paths share one set of
        // rules.
        addLayoutComponent(component, constraint);
    }

    public void removeLayoutComponent(Component comp) {
        // Drops the component's label mapping and, if the label was never added, its pending
        // entry. A label that was already added stays in the container.
        JLabel label = labelsByComponent.remove(comp);
        if (label != null) {
            pendingLabels.remove(label);
            labelsByComponent.remove(label);
        }
        flatComponents.remove(comp);
        leftToRightComponents.remove(comp);
        if (rightmostComponent == comp) {
            rightmostComponent = null;
        }
    }

    public Dimension preferredLayoutSize(final Container target) {
        // Uses the first left-to-right component as the reference size, so at least one must have
        // been added. For example, with width 100, gap 2, two slots and a last component of width
        // 150, the width is 102 × 2 + 2 + 152 = 358, which exceeds the floor of 100 × 3 + 1 = 301.
        // The height is the reference height alone.
        Component sc = leftToRightComponents.get(0);
        Dimension spinnerD = sc.getPreferredSize();
        int width = (int) ((spinnerD.getWidth() + gap) * leftToRightComponents.size()) + gap;

        if (flatComponents.size() > 0) {

            width += flatComponents.get(0).getPreferredSize().width + gap;
        }
        if (rightmostComponent != null) {
            width += rightmostComponent.getPreferredSize().width + gap;
        }
        int smallcomputed = (int) (sc.getPreferredSize().getWidth() * spinnerCount + 1);
        if (width < smallcomputed) {
            width = sc.getPreferredSize().width * spinnerCount + 1;
        }  
        return new Dimension(width, spinnerD.height);
    }

    public Dimension minimumLayoutSize(final Container target) {
        int width = 0;
        int height = 0;

        // Sums the minimum widths plus a gap before, between and after the slots. The height is
        // the tallest minimum height. Flat and last components are not counted.
        for (Component child : leftToRightComponents) {
            Dimension d = child.getMinimumSize();
            if (height < d.getHeight()) {
                height = d.height;
            }
            width += d.width;
        }
        width = width + (leftToRightComponents.size() + 1) * gap;
        return new Dimension(width, height);
    }

    public void layoutContainer(final Container target) {
        Dimension d = target.getSize();
        // This local count shadows the field. The field is still read below through
        // this.spinnerCount.
        int spinnerCount = leftToRightComponents.size();
        int height = d.height - 2 * gap;
        double width = d.getWidth() - (spinnerCount + 1) * gap;
        double preferredSpinnerWidth = 0;
        if (leftToRightComponents.size() > 0) {
            preferredSpinnerWidth = leftToRightComponents.get(0).getPreferredSize().getWidth();
        }
        boolean wideEnough = false;
        // The integer division needs at least one left-to-right component. The slot width is the
        // equal share, capped at the preferred width.
        Dimension leftToRightComponentDimension = new Dimension((int) width / leftToRightComponents.size(), height);
        if (leftToRightComponentDimension.width > preferredSpinnerWidth) {
            leftToRightComponentDimension.width = (int) preferredSpinnerWidth;
        }
        double MINIMUM_TOTAL_WIDHT_PERCENTAGE = .80;
        // If the slots would fill less than 80% of the container, they are widened. For example,
        // with width 400, gap 2 and two slots of preferred width 100, the share is 394 / 2 = 197,
        // capped to 100. Then 100 × 3 = 300 < 320, so each slot becomes 320 / 3 = 106.
        if ((leftToRightComponentDimension.width * Math.max(spinnerCount, this.spinnerCount)) < d.width * MINIMUM_TOTAL_WIDHT_PERCENTAGE) {
            leftToRightComponentDimension.width = (int) ((d.width*MINIMUM_TOTAL_WIDHT_PERCENTAGE) / Math.max(spinnerCount, this.spinnerCount));
        }
        if (flatComponents.size() > 0) {
            // If the width left after removing the widest flat component's preferred width cannot
            // fit the chosen slot width, wideEnough is set. The slots then take the full equal
            // share, and the last slot is later moved below the flat rows.
            double zwischenBreite = (width - flatComponents.get(0).getPreferredSize().getWidth()) / leftToRightComponents.size();
            if (zwischenBreite < leftToRightComponentDimension.width) {
                wideEnough = true;
                leftToRightComponentDimension = new Dimension((int) width / leftToRightComponents.size(), height);
            }
        }
        layoutComponents(target, d, leftToRightComponentDimension, wideEnough);
    }

    private int layoutStackedRows(final Container target, int startX, int startY) {
        // Hides every label and stretches each flat component from startX to the container's right
        // edge.
        setLabelsVisible(false);
        for (Component component : flatComponents) {
            Dimension d = component.getPreferredSize();
            d.width = target.getBounds().width - startX;
            component.setSize(d);
            component.setLocation(startX, startY);
            startY += d.height + gap;
        }
        return startY;
    }

    private void layoutComponents(final Container target,
            Dimension targetDim,
            final Dimension leftToRightSpinnerWidth,
            boolean wideEnough) {
        // Labels go into the container under the LABEL constraint, which addLayoutComponent
        // ignores, so they are never tracked as components.
        for (Component component : pendingLabels) {
            target.add(component, LABEL);
        }
        pendingLabels.clear();
        int startX = gap;
        int startY = gap;
        Component lastSpinner = null;
        for (Component component : leftToRightComponents) {
            component.setSize(leftToRightSpinnerWidth);
            lastSpinner = component;
            component.setLocation(startX, gap);
            startX += leftToRightSpinnerWidth.width + gap;
        }
        // The last slot's width is given back, so the flat column starts where that slot would
        // have been.
        if (wideEnough && lastSpinner != null) {
            startX -= lastSpinner.getSize().width + gap;
        }
        // The remaining height passed here is the full container height, not the space below the
        // slots.
        LabelMode labelMode = chooseLabelMode(targetDim.width - startX, targetDim.height, wideEnough);

        if (labelMode == LabelMode.NO_ROOM_FOR_LABELS) {
            // This first call both positions the rows and measures them. The space left below is
            // then compared with the last spinner's preferred height. Rows without labels are used
            // unless that spinner is absent or, under wideEnough, still fits below the labelled
            // rows.
            int labelsHeight = target.getBounds().height - layoutWithLabels(target, startX, startY);
            if (lastSpinner != null && (!wideEnough || labelsHeight < lastSpinner.getPreferredSize().height)) {
                startY = layoutStackedRows(target, startX, startY);
            } else {
                startY = layoutWithLabels(target, startX, startY);
            }
        } else if (labelMode == LabelMode.LABELS_TOP) {
            startY = layoutWithLabels(target, startX, startY);
        } else if (labelMode == LabelMode.LABELS_RIGHT) {
            startY = layoutLabelsRight(startX, startY);
        }
        if (wideEnough && lastSpinner != null) {
            // Places the displaced last slot under the flat rows and stretches it to the bottom
            // edge, less one gap.
            lastSpinner.setLocation(startX, startY);
            leftToRightSpinnerWidth.height = target.getBounds().height - startY - gap;
            lastSpinner.setSize(leftToRightSpinnerWidth);
        }


        if (rightmostComponent != null) {

            int width = rightmostComponent.getPreferredSize().width;
            int height = targetDim.height;
            // The width is clamped to the space right of startX. A component shorter than the
            // container is centred vertically, so a height of 40 in 60 starts at y 10.
            if (width + startX > targetDim.width) {
                width = targetDim.width - startX;

            }
            int startingY = 0;
            if (rightmostComponent.getPreferredSize().height < height) {
                startingY = (targetDim.height - rightmostComponent.getPreferredSize().height) / 2;
                height = rightmostComponent.getPreferredSize().height;
            }
            rightmostComponent.setBounds(startX, startingY, width, height);
            rightmostComponent.setSize(width, height);
        }
    }

    private int layoutWithLabels(final Container target, final int startX, int startY) {
        setLabelsVisible(true);
        for (Component component : flatComponents) {
            JLabel label = labelsByComponent.get(component);
            // A flat component added without FlatLabelConstraint has no label and gets no label
            // row.
            if (label != null) {
                Dimension labelD = label.getPreferredSize();
                label.setSize(labelD);
                label.setLocation(startX, startY);
                startY = startY + labelD.height + gap;
            }
            Dimension d = component.getPreferredSize();
            d.width = target.getBounds().width - startX;
            component.setSize(d);
            component.setLocation(startX, startY);
            startY = startY + d.height + gap;
        }
        return startY;
    }

    private void setLabelsVisible(boolean b) {
        for (Component component : labelsByComponent.values()) {
            component.setVisible(b);
        }
    }

    /**
     * Labels sit at x, and every flat component starts one gap after the widest label. All flat
     * components are widened to the widest preferred width.
     */
    private int layoutLabelsRight(final int x, int y) {
        setLabelsVisible(true);
        int minLabelX = x;
        int maxIconsWidth = 0;
        for (Component labels : labelsByComponent.values()) {
            if (x + labels.getMinimumSize().width + gap > minLabelX) {
                minLabelX = x + labels.getMinimumSize().width + gap;
            }
        }
        for (Component iconComponent : flatComponents) {
            Dimension d = iconComponent.getPreferredSize();
            if (d.width > maxIconsWidth) {
                maxIconsWidth = d.width;
            }
        }
        for (Component iconComponent : flatComponents) {
            JLabel label = labelsByComponent.get(iconComponent);
            if (label != null) {
                label.setLocation(x, y);
                label.setSize(label.getMinimumSize());
            }

            Dimension d = iconComponent.getPreferredSize();
            d.width = maxIconsWidth;
            iconComponent.setSize(d);
            iconComponent.setLocation(minLabelX, y);
            y += d.height + gap;
        }
        return y;
    }

    /**
     * Constraints are compared by identity, so callers must pass these constants themselves. Any
     * other non-label constraint makes the component a flat one.
     */
    public void addLayoutComponent(final Component component, final Object constraint) {
        if (constraint instanceof FlatLabelConstraint) {
            FlatLabelConstraint labelConstraints = (FlatLabelConstraint) constraint;
            JLabel label = new JLabel(labelConstraints.label);
            labelsByComponent.put(component, label);
            pendingLabels.add(label);
            flatComponents.add(component);
        } else if (constraint == LABEL) {
            // do nothing
        } else {
            if (constraint == LEFT_TO_RIGHT) {
                leftToRightComponents.add(component);
            } else if (constraint == LAST_COMPONENT) {
                if (rightmostComponent != null) {
                    // Only one last component is allowed, and only when no flat components exist.
                    // The final branch below enforces the reverse order.
                    throw new IllegalArgumentException("Only one rightmost component is allowed");
                }
                if (flatComponents.size() > 0) {
                    throw new IllegalArgumentException("Combination of flat and rightmost component not supported");
                }
                rightmostComponent = component;
            } else {
                if (rightmostComponent != null) {
                    throw new IllegalArgumentException("Combination of flat and rightmost component not supported");
                }
                flatComponents.add(component);
            }
        }
    }

    public Dimension maximumLayoutSize(final Container target) {
        int width = 0;
        // Sums the maximum widths plus the gaps. The height is the smallest maximum height among
        // the slots.
        int height = Integer.MAX_VALUE;
        for (Component child : leftToRightComponents) {
            Dimension maximumSize = child.getMaximumSize();
            if (height > maximumSize.getHeight()) {
                height = maximumSize.height;
            }
            width += maximumSize.width;
        }
        width += (leftToRightComponents.size() + 1) * gap;
        int newWidth = 0;

        for (Component flatComponent : flatComponents) {

            Dimension dim = flatComponent.getMaximumSize();

            if (newWidth > dim.getWidth()) {
                newWidth = dim.width;
            }
        }
        return new Dimension(width + newWidth, height);
    }

    public float getLayoutAlignmentX(final Container target) {
        return 0;
    }

    public float getLayoutAlignmentY(final Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to reset.
     */
    public void invalidateLayout(final Container target) {
    }

    /**
     * LABELS_RIGHT is chosen when the widest label, a gap and the widest flat component fit in the
     * width left. Otherwise LABELS_TOP is chosen, but only when the last slot stays in the row and
     * all rows fit the height. NO_ROOM_FOR_LABELS is the fallback.
     */
    private LabelMode chooseLabelMode(int widthLeft, int heightLeft, boolean wideEnough) {
        int maxIconsWidth = 0;
        int maxLabelsWidth = 0;
        int totalIconHeights = 0;
        int totalLabelHeights = 0;
        for (Component iconComponent : flatComponents) {
            Dimension d = iconComponent.getPreferredSize();
            if (d.width > maxIconsWidth) {
                maxIconsWidth = d.width;
            }
            totalIconHeights += d.height + gap;
            JLabel label = labelsByComponent.get(iconComponent);
            if (label != null) {
                Dimension labelDim = label.getMinimumSize();
                if (labelDim.getWidth() > maxLabelsWidth) {
                    maxLabelsWidth = labelDim.width;
                }
                totalLabelHeights += labelDim.height;
            }
        }
        boolean rightLabelsFitHorizontal = maxLabelsWidth + gap + maxIconsWidth < widthLeft;
        if (rightLabelsFitHorizontal) {
            return LabelMode.LABELS_RIGHT;
        }
        boolean labelsTopFitVertical = !wideEnough && totalIconHeights + totalLabelHeights + flatComponents.size() * gap < heightLeft;
        if (labelsTopFitVertical) {
            return LabelMode.LABELS_TOP;
        }
        return LabelMode.NO_ROOM_FOR_LABELS;
    }
}
