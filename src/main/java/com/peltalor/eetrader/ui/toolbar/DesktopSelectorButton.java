/*
 * Shows one radio-style toolbar button per desktop and keeps it in step with that desktop. The
 * constructor loads the normal and selected icons from bundle keys and sizes the button from the
 * icon plus fixed extensions. It also registers an adapter that activates the desktop on selection
 * and subscribes to the desktop, so name changes update the tooltip and text. getAction gives an
 * equivalent action for use elsewhere; that action toggles the button itself before using the same
 * adapter logic.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopStateEvent;
import com.peltalor.swingext.desktop.DesktopStateListener;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * DesktopSelectorButton is a convenient graphic represention for the various
 * desktops available for the current user.
 * The button is directly connected to a BaseDesktop and will reflect changes in for example
 * the name of the desktop.
 */
public class DesktopSelectorButton extends JRadioButton
        implements DesktopStateListener
{

    private static final long serialVersionUID = 6972268721932548256L;
    BaseDesktop desktop;
    private ResourceBundle bundle;
    private int index;

    public DesktopSelectorButton(BaseDesktop desktop, ResourceBundle bundle, int index, boolean displayDesktopText)
    {

        this.desktop = desktop;
        this.index = index;
        this.bundle = bundle;
        this.addActionListener(new DesktopSelectorAdapter(this));

        // Both icon keys are built from this prefix, giving "Desktop.image" and
        // "Desktop.selectedimage". A missing key makes ResourceBundle.getString throw
        // MissingResourceException, and the button is not built.
        String prefix = "Desktop";

        // Image paths are resolved relative to AppFrame's class, not this one.
        setIcon(ImageLoader.loadImage(AppFrame.class, bundle.getString(prefix + ".image")));
        setSelectedIcon(ImageLoader.loadImageFromUrl(AppFrame.class.getResource(bundle.getString(prefix + ".selectedimage"))));
        setToolTipText(desktop.getName());

        setRolloverEnabled(true);
        setFocusPainted(true);
        setBorderPainted(false);
        // On 4K displays the horizontal padding is 15 pixels on each side instead of 4; the
        // vertical padding stays at 2 in both cases.
        setBorder(DisplayScaling.is4KDisplay()?BorderFactory.createEmptyBorder(2, 15, 2, 15):BorderFactory.createEmptyBorder(2, 4, 2, 4));
        setAlignmentX(.5f);

        // From here on, stateChanged receives this desktop's events for as long as the desktop
        // keeps this listener.
        desktop.addDesktopListener(this);
        // When text display is off the text starts empty, but a later name change still sets
        // visible text in stateChanged.
        setText(displayDesktopText ? desktop.getName() : "");
        setFont(OverLayedIcon.DEFAULT_FONT.deriveFont(Font.BOLD));
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setIconTextGap(5);
        // The size is the icon size plus a fixed extension chosen by whether text is shown; for
        // example, a 32-pixel icon with extension E gives a width of 32+E. getIcon() must return
        // an icon here, or this line throws.
        int w = getIcon().getIconWidth() + (displayDesktopText?OverLayedIcon.EXTENDED_WIDTH_WITH_TXT:OverLayedIcon.EXTENDED_WIDTH_NO_TXT);
        int h = getIcon().getIconHeight() + (displayDesktopText?OverLayedIcon.EXTENDED_HEIGHT_WITH_TXT:OverLayedIcon.EXTENDED_HEIGHT_NO_TXT);
        this.setMinimumSize(new Dimension(w, h));
        // Bounds start at the origin with the computed size; a layout manager can still move the
        // button later.
        this.setBounds(0, 0, w, h);
    }

    void activate()
    {
        desktop.setActive(true);
    }

    /**
     * Falls back to an action that toggles this button and activates its desktop when none is set.
     */
    public Action getAction() {
        // The fallback is never stored with setAction, so each call returns a new action built
        // from the icons and tooltip current at that moment.
        Action action = super.getAction();
        if (action == null) {
            action = new BasicAction() {

                DesktopSelectorAdapter adapter = new DesktopSelectorAdapter(DesktopSelectorButton.this);

                public void actionPerformed(ActionEvent event) {
                    // The action flips the selection itself because it does not come from the
                    // button's own click. It then refreshes its icon to match, and the adapter
                    // activates the desktop only if the button ended up selected.
                    DesktopSelectorButton.this.setSelected(!DesktopSelectorButton.this.isSelected());
                    putValue(Action.SMALL_ICON, DesktopSelectorButton.this.isSelected() ? DesktopSelectorButton.this.getSelectedIcon() : DesktopSelectorButton.this.getIcon());
                    adapter.actionPerformed(event);
                }
            };
            String tooltip = getToolTipText();
            action.putValue(Action.SHORT_DESCRIPTION, tooltip);
            action.putValue(Action.SMALL_ICON, isSelected() ? getSelectedIcon() : getIcon());

        }
        return action;
    }

    public void stateChanged(DesktopStateEvent event)
    {

        // Only name changes are handled; the new name becomes both the tooltip and the text, and
        // the event value must be non-null for toString.
        if (event.getType() == DesktopStateEvent.DESKTOP_NAME_CHANGED)
        {
            setToolTipText(event.getValue().toString());
            setText(event.getValue().toString());
            repaint();

        }
    }
}
