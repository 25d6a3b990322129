package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * ButtonUI painting gradient filled, optionally rounded buttons
 */
class TradeButtonUI extends BasicButtonUI {
	private Paint							normalPaint;
	private Paint							disabledPaint;
	private Paint							pressedPaint;
	private Paint							armedPaint;

	// To use the UIDefaults
	public static final String				UI_KEY		= "TradeButtonUI";

	// shared instance of UI
	private static final ComponentUI	BUTTONUI		= new TradeButtonUI(null);

	private AbstractButton				button;
	private Rectangle						bounds;
	private boolean						useRoundStyle;
	private FontMetrics					fontMetrics;
	private Insets							insets		= new Insets(7, 15, 7, 15);
	// by how many pixels the Icon and the text of the button are spaced by
	private int								iconGap		= 5;

	private static final int			TEXT_ICON_GAP	= 5;

	private PropertyChangeListener		settingsListener;
	private PropertyChangeListener		ancestorListener;

	public TradeButtonUI(AbstractButton button) {
		this.button = button;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		button.setBorder(BorderFactory.createEmptyBorder(7, 15, 7, 15));
		button.setBackground(Color.GRAY);
		button.setForeground(Color.BLACK);
		SwingUtilities.replaceUIInputMap(c, JComponent.WHEN_FOCUSED, null);
	}

	/**
	 * paints the button
	 */
	public void paint(Graphics g, JComponent c) {
		// The parent is painted first because the shape is inset 2 pixels and does not cover the
		// corners; this throws if the button has no parent.
		Dimension size = c.getSize();
		// Since the button isn't completely filled out we need to set the
		// background
		// to match the parent background
		g.setColor(c.getParent().getBackground());
		g.fillRect(0, 0, size.width, size.height);

		AbstractButton b = (AbstractButton) c;
		fontMetrics = g.getFontMetrics();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(b.getForeground());
		g2d.setFont(b.getFont());
		// to have the same bound between each step in this method
		bounds = b.getBounds(bounds);
		// declare shape, default look
		if (normalPaint == null) {
			// Paints are built lazily on the first paint; after that only resizes, settings
			// changes and a style switch seen in choosePaint rebuild them.
			updatePaints(bounds, b.getBackground());
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The shape sits in local coordinates starting at (2, 2), so only width and height of the
		// bounds matter, not their position in the parent.
		Shape shape = createShape(bounds);

		g2d.setColor(Color.BLACK);
		g2d.setStroke(new BasicStroke(b.getModel().isPressed() ? 2f : 2f));
		g2d.transform(new AffineTransform());
		// The outline is drawn before the fill, so the fill covers its inner half and only the
		// outer pixel stays visible; the armed highlight later redraws it in full.
		g2d.draw(shape);
		// select paint
		g2d.setPaint(choosePaint((AbstractButton) c));

		g2d.fill(shape);

		// draw text
		g2d.setPaint(b.getForeground());
		String text = b.getText();
		if (text != null) {
			if(b.isEnabled()){
				g.setColor(b.getForeground());
			} else {
				g.setColor(Color.GRAY);
			}

			if(b.getIcon() != null) {
				// With an icon the layout is left to paintLabel, which reads the button passed to
				// the constructor, not c; the shared instance built with null would fail here.
				paintLabel(g);
			} else {
				FontMetrics fm = g2d.getFontMetrics();
				Rectangle2D stringBounds = fm.getStringBounds(text, g2d);
				// Centres the text: a 100 pixel wide button with 40 pixel text starts it at x =
				// 30, and the baseline is the vertical centre of the text box less the descent.
				g2d.drawString(text, (int)((bounds.width - stringBounds.getWidth()) / 2.0), (int) ((bounds.getHeight() + stringBounds.getHeight()) / 2.0 - g2d.getFontMetrics().getDescent()));
			}
		}
		// draw highlight while armed
		if (b.isEnabled() && b.getModel().isArmed()) {
			g2d.setColor(Color.BLACK);
			g2d.setStroke(new BasicStroke(b.getModel().isPressed() ? 2f : 2f));
			g2d.draw(shape);
		}
	}

	/**
	 * Paint the icon and text.
	 * 
	 * @param g
	 *            Graphics context
	 */
	protected void paintLabel(Graphics g) {
		Rectangle iconR	= new Rectangle();
		Rectangle textR	= new Rectangle();

		Rectangle r		= button.getBounds();
		r.y = 0;
		r.x = 0;
		FontMetrics fm	= g.getFontMetrics(button.getFont());
		String clippedText = button.getText();
		Icon icon = button.getIcon();

		// The gap is dropped when there is no text so the icon alone is laid out without extra
		// space.
		SwingUtilities.layoutCompoundLabel(
				button,
				fm,
				clippedText,
				icon,
				button.getVerticalAlignment(),
				button.getHorizontalAlignment(),
				button.getVerticalTextPosition(), button.getHorizontalTextPosition(),
				r,
				iconR,
				textR,
				clippedText == null ? 0 : iconGap);

		if (clippedText != null) {
				// Only x comes from the layout; y is centred on the whole button height the same
				// way paint centres text without an icon.
				g.drawString(clippedText, textR.x, (int) (r.height + fm.getStringBounds(clippedText, g).getHeight()) / 2 - fm.getDescent()); // Draw the caption
		}

		if (icon != null) {
			paintIcon(g, button, iconR);
		}
	}

	/**
	 * chooses a paint depending on the button state
	 */
	private Paint choosePaint(AbstractButton c) {
		ButtonModel model = c.getModel();
		if(model instanceof TradeButtonModel) {
			// Rollover on a TradeButtonModel wins over every other state, including disabled.
			if(((TradeButtonModel)model).isRolloverActive()){
				return  armedPaint;
			}
		}
		// Rebuilds the paints when the round style setting changed since they were last built, so
		// a switch shows up on the next paint.
		if(useRoundStyle != GUISettings.getTradingSettings().isRoundStyle()){
			updatePaints(bounds, c.getBackground());
		}
		if (!c.isEnabled()) {
			return disabledPaint;
		} else if (c.getModel().isPressed()) {
			return pressedPaint;
		} else {
			return normalPaint;
		}
	}

	/**
	 * creates the shape.
	 */
	private Shape createShape(Rectangle buttonBounds) {
		if(GUISettings.getTradingSettings().isRoundStyle()){
			// Arc width and height are half the button height, so a 30 pixel high button gets 15
			// pixel corner arcs.
			return new RoundRectangle2D.Double(2, 2,
				buttonBounds.width - 4, buttonBounds.height - 4, buttonBounds.height / 2, buttonBounds.height / 2);
		} else {
			return new Rectangle2D.Double(2, 2,
					buttonBounds.width - 4, buttonBounds.height - 4);
		}
	}

	public static ComponentUI createUI(JComponent c) {
		return new TradeButtonUI((AbstractButton) c);
	}

	/**
	 * builds the paints for the given bounds
	 * 
	 * @param buttonBounds		bounds of button
	 * @param base				base color
	 */
	public void updatePaints(Rectangle buttonBounds, Color base) {
		// pressed and normal
		useRoundStyle = GUISettings.getTradingSettings().isRoundStyle();
		// The centre is relative to the button's own origin because painting uses local
		// coordinates; a 100 x 30 button at (50, 10) gives (50, 15).
		Point2D.Double center = new Point2D.Double(buttonBounds.getCenterX() - buttonBounds.getX(), buttonBounds.getCenterY() - buttonBounds.getY());
		// 0.7 of the longer side reaches past the corners; the floor below keeps the radius
		// positive for an empty button, which RadialGradientPaint requires.
		float radius = Math.max(buttonBounds.height, buttonBounds.width) * 0.7f;
		
		if (radius < 0.1) {
			radius = 0.1f;
		}
		if(useRoundStyle) {
			normalPaint = new RadialGradientPaint(center, radius, new float[]{0.1f, 1f}, new Color[]{Color.WHITE, base});
			pressedPaint = normalPaint;
			armedPaint = new RadialGradientPaint(center, radius * 0.8f, new float[]{0.25f, 0.8f, 1f}, new Color[]{Color.WHITE, base, Color.BLACK});
		} else {
			Color pressedColor = brighten(base);
			// Cyclic gradients repeat every half height, so the colour bands twice over the
			// button; pressed runs light to base, normal runs base to light.
			pressedPaint = new GradientPaint(0, 0, pressedColor, 0, buttonBounds.height / 2,  base, true);
			normalPaint = new GradientPaint(0, 0, base, 0, buttonBounds.height / 2, pressedColor, true);
			armedPaint = new GradientPaint(0, 0, pressedColor, 4, buttonBounds.height / 2, base, true);
		}
		// disabled
		disabledPaint = Color.LIGHT_GRAY;

	}

	/**
	 * returns a lighter variant of the given color
	 */
	private Color brighten(Color base) {
		int r = base.getRed();
		int g = base.getGreen();
		int b = base.getBlue();
		int brighterValue = 200;
		r += brighterValue;
		g += brighterValue;
		b += brighterValue;
		// Adds 200 to each channel and clamps at 255, so (80, 80, 80) becomes (255, 255, 255) and
		// any channel of 55 or more ends at 255.
		return new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	/**
	 * rule for refreshing, just repaints
	 */
	public void update(Graphics g, JComponent c) {
		paint(g, c);
	}

	/**
	 * installs a button listener that requests focus on mouse entry, plus
	 * resize and settings listeners; uninstallListeners removes the settings listener.
	 */
	protected void installListeners(final AbstractButton b) {
		BasicButtonListener bl = new BasicButtonListener(b){
			public void mouseEntered(MouseEvent e) {
				// Focus follows the mouse, so hovering a button moves keyboard focus to it.
				b.requestFocusInWindow();
				super.mouseEntered(e);
			}

			public void mousePressed(MouseEvent e) {
				// The press is consumed before the default handling so listeners registered later
				// see it as already handled.
				e.consume();
				super.mousePressed(e);
			}
		};
		b.addMouseListener(bl);
		b.addMouseMotionListener(bl);
		b.addFocusListener(bl);
		b.addPropertyChangeListener(bl);
		b.addChangeListener(bl);

		b.addComponentListener(new ComponentAdapter() {
			/**
			 * Invoked when the component has been resized.
			 */
			public void componentResized(ComponentEvent e) {
				// The paints depend on the size, so each resize rebuilds them before the repaint.
				updatePaints(b.getBounds(), b.getBackground());
				b.repaint();
			}
		});
		// update when layout switch happens
		settingsListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// It acts only on attached buttons with a TradeButtonModel.
				Container parent = b.getParent();
				ButtonModel model = b.getModel();
				if(parent != null && model instanceof TradeButtonModel) {
					TradeButtonModel buttonModel = (TradeButtonModel) model;
					if(GUISettings.getTradingSettings().isRoundStyle() != useRoundStyle){
						updatePaints(b.getBounds(), b.getBackground());
						parent.invalidate();
						parent.repaint();
					}
				}
			}
		};
		// The global settings hold the listener only while the button is displayable, so the
		// buttons of a closed window are not kept alive; paint catches a style switch made
		// meanwhile.
		ancestorListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				GUISettings.getSettings().removeSettingsListener(settingsListener);
				if (evt.getNewValue() != null) {
					GUISettings.getSettings().addSettingsListener(settingsListener);
				}
			}
		};
		b.addPropertyChangeListener("ancestor", ancestorListener);
		if (b.isDisplayable()) {
			GUISettings.getSettings().addSettingsListener(settingsListener);
		}
	}

	protected void uninstallListeners(AbstractButton b) {
		super.uninstallListeners(b);
		b.removePropertyChangeListener("ancestor", ancestorListener);
		GUISettings.getSettings().removeSettingsListener(settingsListener);
	}

}
