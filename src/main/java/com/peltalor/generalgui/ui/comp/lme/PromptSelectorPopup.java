package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyNotifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Undecorated popup owned by the anchor's window, holding a primary prompt selector and a
 * secondary selector that can be expanded beside it. Listeners receive "selectedTradable" events
 * and a RESET_BUTTON event when the cancel button is pressed.
 */
public class PromptSelectorPopup extends PropertyNotifier implements Disposable {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Icon LEFT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popleft_image");
	private static final Icon RIGHT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popright_image");

	/**
	 * 
	 * The possible positions the popup {@link PromptSelector} box can appear when showed.
	 * 
	 */
	public static enum Position {
		ABOVE,
		BELOW
	}
	
	public static final String RESET_BUTTON = "RESET_BUTTON";

	/**
	 * Background colour of the title label.
	 */	
	private static final Color TITLE_COLOUR = new Color(0X49, 0X92, 0X55);
	
	BaseDialog window;
	private Market commodity;
	private Window ownerWindow;
	private Component anchor;
	private boolean expanded = false;
	private PromptSelector promptSelector;
	private PromptSelector secondarySelector;
	private SelectorListener selectorListener = new SelectorListener();
	private JPanel selectorPanel;
	private JButton arrowButton;
	private JLabel titleLabel;
	private Position position;
	private Point offset;
	private Component contextComponent;
	private final ComponentAdapter ownerWindowListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			repositionPopup();
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			repositionPopup();
		}
	};
	
	/**
	 * Creates a new popup to select a tradable from the specified LME Market.
	 * 
	 * @param comp
	 *            component used to get the owner window from.
	 * @param commodity
	 *            LME Market to display Tradeable items from.
	 */
	public PromptSelectorPopup(Component comp, Market commodity) {
		this.commodity = commodity;
		// The owner must be a Frame or Dialog, because BaseDialog is constructed from one of
		// those; any other ancestor, including none, makes the constructor throw.
		this.ownerWindow = SwingUtilities.getWindowAncestor(comp);
		this.anchor = comp;
		
		if (ownerWindow instanceof Frame) {
			this.window = new BaseDialog((Frame) ownerWindow);
		}
		else if (ownerWindow instanceof Dialog) {
			this.window = new BaseDialog((Dialog) ownerWindow);
		}
		else {
			throw new IllegalArgumentException("comp is not part of a frame or dialog");
		}

		window.setUndecorated(true);

		JButton button = new JButton(ImageLoader.getCancelIcon());
		button.setMargin(new Insets(0,0,0,0));
		
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hidePopup();

				// Fired after hiding, so listeners see the popup already closed. The event source
				// is the anonymous listener, not this popup.
				firePropertyChange(new PropertyChangeEvent(this, RESET_BUTTON, null, null));
			}
		});

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(createTitleLabel(), BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		
		window.getContentPane().add(panel, BorderLayout.NORTH);
		// createSelectorPanel runs inside the constructor, before setContextComponent can be
		// called, so the selectors start with a null parent component until that setter pushes a
		// value down.
		window.getContentPane().add(createSelectorPanel(), BorderLayout.CENTER);
	}

	private JLabel createTitleLabel() {
		titleLabel = new JLabel();
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setBackground(TITLE_COLOUR);
		titleLabel.setOpaque(true);

		if (this.commodity != null) {
			titleLabel.setText(commodity.getShortDisplayName());
		}
		
		titleLabel.setHorizontalAlignment(JLabel.CENTER);

		return titleLabel;
	}
	
	
	private Component createSelectorPanel() {
		// Only the primary selector gets selectorListener here; the secondary one gets it on its
		// first expansion.
		promptSelector = new PromptSelector(false);
		promptSelector.addClickListener(new TradableContextMenuOnRightClick());
		promptSelector.setParentComponent(contextComponent);
		promptSelector.addPropertyChangeListener(selectorListener);		
		promptSelector.addPropertyChangeListener("change", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Forces the locations of the buttons on the popup to be recalculated.
				window.pack();
			}
		});
		promptSelector.setTradableSource(commodity);

		secondarySelector = new PromptSelector(true);
		secondarySelector.addClickListener(new TradableContextMenuOnRightClick());
		secondarySelector.setParentComponent(contextComponent);
		secondarySelector.setVisible(false);
		secondarySelector.setTradableSource(commodity);
		secondarySelector.addPropertyChangeListener("change",
				new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Forces the locations of the buttons on the popup to be recalculated.
				if (evt.getPropertyName().equals("change")) {
					window.pack();
				}
			}
		});

		arrowButton = new JButton(RIGHT_ARROW);
		arrowButton.setMargin(new Insets(0,0,0,0));
		arrowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggling goes through setExpanded, which ignores a request for the current
				// state.
				setExpanded(!expanded);
			}
		});

		selectorPanel = new JPanel(new GridBagLayout());
		selectorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;

		constraints.fill = GridBagConstraints.VERTICAL;

		selectorPanel.add(promptSelector, constraints);

		constraints.gridx++;
		selectorPanel.add(arrowButton, constraints);

		constraints.gridx++;
		selectorPanel.add(secondarySelector, constraints);
		// The instance registers itself as a listener in its own constructor, so it does not need
		// to be kept in a field.
		new TitleUpdater();

		return selectorPanel;
	}

	/**
	 * A repeated call with the same state is a no-op. The selectorListener is registered on the
	 * secondary selector at most once, however often the popup is collapsed and re-expanded.
	 */
	private void setExpanded(boolean expanded) {
		if (this.expanded == expanded) 
			return;
		
		this.expanded = expanded;
		if (this.expanded) {
			secondarySelector.removePropertyChangeListener(selectorListener);
			secondarySelector.addPropertyChangeListener(selectorListener);
			secondarySelector.setVisible(true);
			arrowButton.setIcon(LEFT_ARROW);
		}
		else {
			secondarySelector.setVisible(false);
			arrowButton.setIcon(RIGHT_ARROW);
		}

		updateTitle();
		window.pack();
	}
	
	/**
	 * Returns whether the popup window is currently showing.
	 */
	public boolean isPopupShowing() {
		if (window == null)
			return false;
		
		return window.isShowing();
	}
	
	/**
	 * Positions the popup next to the anchor component if the anchor is showing.
	 */
	private void repositionPopup() {
		if (position == null)
			return;
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Reads the size set by the last pack, so callers pack before repositioning.
		Dimension size = window.getSize();

		if (anchor.isShowing()) {
			Point location = anchor.getLocationOnScreen();
			if (position == Position.ABOVE) {
				location.y = (int) (location.y - size.getHeight());
			}

			// Clamping to the bottom and then to the top keeps the popup on screen vertically; the
			// offset is added after clamping, so a large offset can still push it off screen.
			// Horizontal position is never clamped.
			if (location.y + size.height > screenSize.height) {
				location.y = screenSize.height - size.height;
			}
			
			if (location.y < 0) {
				location.y = 0;
			}

			if (offset != null) {
				location.x += offset.x;
				location.y += offset.y;
			}

			window.setLocation(location.x, location.y);
		}
	}

	/**
	 * Shows this popup above or below the anchor component.
	 * 
	 * @param position
	 *            where to position the popup, either above or below.
	 */
	public void show(final Position position) {
		show(null, position);
	}
			
	/**
	 * Shows this popup either above or below the anchor component.
	 * 
	 * @param offset
	 *            optional offset added to the popup location.
	 * @param position
	 *            where to position the popup, either above or below.
	 */
	public void show(Point offset, Position position) {
		window.pack();
		this.position = position;
		this.offset = offset;
		repositionPopup();

		// The owner window holds at most one reposition listener, removed again on dispose.
		ownerWindow.removeComponentListener(ownerWindowListener);
		ownerWindow.addComponentListener(ownerWindowListener);
				
		window.setVisible(true);
		// Every show leaves the popup expanded, whatever state it was in before.
		setExpanded(true);
	}
	
	/**
	 * Hides this popup.
	 */
	public void hidePopup() {
		window.setVisible(false);
	}

	@Override
	public void dispose() {
		ownerWindow.removeComponentListener(ownerWindowListener);
		window.dispose();
	}
	
	/**
	 * Select the given tradable if it belongs to an LME exchange,
	 * otherwise hide the popup.
	 * 
	 * @param tradable a delivery window that should be visible.
	 */
	public void setTradable(Tradable tradable) {
		// Only tradables whose exchange has LME behaviour are shown; null or any other exchange
		// hides the popup instead.
		if (tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
			setTradable(tradable, false);
		}
		else {
			hidePopup();
		}
	}
	
	/**
	 * Select the given tradable and make the popup
	 * fit the tradable's LME commodity.
	 * 
	 * @param tradable a tradable that should be visible.
	 * @param forceUpdate passed on to the prompt selectors when selecting.
	 */
	void setTradable(Tradable tradable, boolean forceUpdate) {

		if (tradable != null) {
			if (tradable.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
				// Reference comparison, so reselecting the same daily prompt leaves the secondary
				// selector untouched.
				if (tradable != promptSelector.getSelectedTradable()) {
					promptSelector.selectTradable(tradable, forceUpdate);

					secondarySelector.selectStrategy(null);
					secondarySelector.setCarryFrom(tradable);
					
					secondarySelector.setTradableSource(tradable.getCommodity2());
				}
			}
			else if (tradable.getTradableType() == Tradable.Type.STRATEGY) {

				Strategy strategy = (Strategy)tradable;
				// Type 107 uses legs 0 and 1 as the short and long prompts. Type 108 is selected
				// as a whole in the primary selector, and the secondary selector is cleared. Any
				// other strategy type changes nothing here.
				if (strategy.getTypeId() == 107) {
					StrategyLeg shortLeg  = strategy.getLeg(0);
					StrategyLeg longLeg   = strategy.getLeg(1);

					promptSelector.selectTradable(shortLeg.getTradable(), forceUpdate);
					secondarySelector.setCarryFrom(shortLeg.getTradable());
					secondarySelector.selectTradable(longLeg.getTradable(), forceUpdate);				
				}
				else if (strategy.getTypeId() == 108) {
					promptSelector.selectTradable(strategy, forceUpdate);
					secondarySelector.selectStrategy(null);
					secondarySelector.setCarryFrom((Tradable) null);
				}
			}
		}
		
		Tradable selectedTradable = promptSelector.getSelectedTradable();
		
		if (selectedTradable != null) {
			Market newCommodity = selectedTradable.getCommodity2();
			
			// When the selection belongs to another market, both selectors are rebuilt from it and
			// the popup is re-packed and moved, because its size may change.
			if (commodity != newCommodity) {
				commodity = newCommodity;
				
				promptSelector.setTradableSource(commodity);
				secondarySelector.setTradableSource(commodity);				

				window.pack();
				repositionPopup();
			}
		}
		
		updateTitle();
	}

	private void updateTitle() {
		if (commodity != null) {
			titleLabel.setText(commodity.getShortDisplayName());
		}
	}
	
	private class SelectorListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A primary-selector change reaches outside listeners only while collapsed; once
			// expanded, only secondary-selector events are passed on.
			if (evt.getPropertyName().equals("selectedTradable")) {
				if (evt.getSource() == promptSelector) {
					secondarySelector.setCarryFrom((Tradable) evt.getNewValue());
					
					if (!expanded) {
						firePropertyChange(evt);
					}
				
					window.pack();
				}
				else {
					firePropertyChange(evt);
				}
			}
		}
	}

	public void setContextComponent(Component contextComponent) {
		this.contextComponent = contextComponent;

		if (promptSelector != null) {
			promptSelector.setParentComponent(this.contextComponent);
		}
		
		if (secondarySelector != null) {
			secondarySelector.setParentComponent(this.contextComponent);
		}
	}
	
	private class TitleUpdater implements PropertyChangeListener {
		TitleUpdater() {
			promptSelector.addPropertyChangeListener("selectedTradable", this);
			secondarySelector.addPropertyChangeListener(this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateTitle();
		}
	}
}
