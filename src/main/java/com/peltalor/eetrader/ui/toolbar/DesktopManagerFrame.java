/*
 * Keeps one lazily built window that hosts a desktop view created from the shared desktop
 * controller. The private constructor sizes and titles the frame, builds the view, puts it in the
 * centre of a border layout and then reports the display change. Callers reach the frame only
 * through getInstance.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopView;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Singleton frame showing the desktop view.
 */
public class DesktopManagerFrame extends JFrame
{
    private DesktopView view = null;
    GUIGeneralSettings settings = GUISettings.getGeneralSettings();

    /**
     * Set on the first getInstance call and reused after that; closing the frame only hides it, so
     * the same instance is shown again later.
     */
    private static DesktopManagerFrame instance;

    private DesktopManagerFrame()
    {
        this(DesktopController.getInstance());
    }

    private DesktopManagerFrame(DesktopController controller)
    {
        super();
        super.setSize(new Dimension(300, 300));
        super.setName("Desktop Manager");
        super.setTitle("Desktop Manager");
        // Hiding rather than disposing keeps the single instance usable after the user closes the
        // window.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImage(Branding.getIconImage().getImage());
        // The view must exist before layoutContent runs, because layoutContent adds the view field
        // to the content pane.
        this.initView(controller);
        this.layoutContent();
        GuiUtils.notifyDisplayChanged(this);
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * frames.
     */
    public static synchronized DesktopManagerFrame getInstance()
    {
        if (instance == null)
        {
            instance = new DesktopManagerFrame();
        }
        return instance;
    }

    protected void init() {
    }

    private void initView(DesktopController controller)
    {
        view = DesktopView.create(controller);
        // Not opaque, so the frame's background shows through the view.
        view.setOpaque(false);
        // Bold is applied only when the utility setting allows it; the derived font keeps the
        // view's family and size.
        if (Utils.getAllowsBoldFonts()) {
            Font f = view.getFont();
	        Font k = f.deriveFont(Font.BOLD);       
	        view.setFont(k);
       
        }
    }

    private void layoutContent()
    {
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.view, BorderLayout.CENTER);
    }

}
