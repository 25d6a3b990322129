/*
 * Lays out the algo fields of a ticket as cards, each one row of up to four columns, with arrow
 * buttons to page between cards when there is more than one. createPanel walks the model's fields.
 * Each highlighted field takes a column of its own, while the rest are stacked with labels into
 * columns that hold three rows each. createComponent picks a widget for each algo tag type, and a
 * field carrying a ServiceException replaces the whole layout with an error panel. Each rebuild
 * disposes the previous widgets so they stop listening to the model.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.OrderType;
import com.peltalor.api.ServiceException;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.tools.ticket.OrderParamsPanel;
import com.peltalor.tools.ticket.TicketParameter;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * OrderParamsPanel for algo fields - it's got fancy field layout !
 */
public class AlgoParamPanel extends OrderParamsPanel
{
	private static ResourceBundle bundle = ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(AlgoParamPanel.class);


	/**
	 * Separates the first initLayout call, which builds the card and navigation panels, from later
	 * calls, which tear down the previous content.
	 */
	private boolean initialized;

	private static final int FLAT_PANEL_COUNT = 3;
	/**
	 * Row budget of a stacked column, and also the number of columns a short last row is padded
	 * to.
	 */
	private static final int HORIZONTAL_MIN_COUNT = 3;
	/**
	 * Columns per card; reaching it closes the current card and starts a new one.
	 */
	private static final int HORIZONTAL_MAX_COUNT = 4;
	private JPanel cardPanel;
	private CardLayout cardLayout = new CardLayout();
	private JPanel navPanel;


	@Override
	protected void initLayout()
	{
		if (!initialized) {
			this.setLayout(new BorderLayout());
			cardPanel = new JPanel(cardLayout);
			add(cardPanel, BorderLayout.CENTER);
			navPanel = new JPanel(new GridLayout(2, 1));
			JButton btn = new JButton(new NextPanelAction());
			btn.setMargin(new Insets(0, 0, 0, 0));
			navPanel.add(btn);
			btn = new JButton(new PrevPanelAction());
			btn.setMargin(new Insets(0, 0, 0, 0));
			navPanel.add(btn);
			initialized = true;
		} else {
			// createPanel re-adds the navigation buttons only when there is more than one card.
			remove(navPanel);
			// Widgets are disposed before removal so their model listeners are dropped.
			disposeComponents(this);
			cardPanel.removeAll();
		}
	}

	private void disposeComponents(Container panel)
	{
		// Recurses into plain containers but stops at a Disposable, which is left to clean up its
		// own children.
		for (Component comp : panel.getComponents())
			if (comp instanceof Disposable)
				((Disposable) comp).dispose();
			else if (comp instanceof Container)
				disposeComponents((Container) comp);
			else {
				System.out.println("non disposable");
			}
	}


	@Override
	protected Component createComponent(TicketParameter parameter,
										TradeTicketModel model)
	{
		if (parameter instanceof AlgoTicketItem) {
			AlgoTicketItem tag = (AlgoTicketItem) parameter;
			JComponent comp = null;
			// Tag types without a case here produce null, which createPanel logs and skips.
			switch (tag.getTag().getType()) {
				case PRICE:
					comp = new AlgoPriceSpinner(tag.getTag(), -1, model);
					break;
				case STRING:
					comp = new AlgoStringField(tag.getTag(), model);
					break;
				case ENUM:
					comp = new AlgoEnumWidget(tag.getTag(),
											  tag.getTag().getDisplayName(),
											  model);
					break;
				case VOLUME:
					comp = new AlgoVolumeSpinner(tag.getTag(), model);
					break;
				case NUMBER:
					comp = new AlgoNumberSpinner(tag.getTag(), model);
					break;
				case DATE_AND_TIME:
					comp = new AlgoDateAndTime(tag.getTag(), model);
					break;
				default:
					break;
			}
			if (comp != null) {
				if (tag.getTag().getTooltip() != null)
					comp.setToolTipText(tag.getTag().getTooltip());
			}
			return comp;
		} else {
			return super.createComponent(parameter, model);
		}
	}

	/**
	 * Shows the exception's message as a bold title over its detail, an optional help URL and its
	 * code in a wrapping scrollable area, with an alert icon to the left, all centred in the
	 * panel.
	 */
	private JComponent createErrorPanel(ServiceException e)
	{
		JPanel p = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		JPanel details = new JPanel(new LabelEditLayout());
		JPanel cards = new JPanel(new BorderLayout());
		JPanel outercard = new JPanel(new BorderLayout());
		outercard.add(details, BorderLayout.CENTER);
		cards.add(outercard, BorderLayout.CENTER);
		p.add(cards);
		outercard.setOpaque(true);

		details.add(new JLabel(e.getErrorDetail()), TicketUtil.FILENAME);
		if (e.getHelpUrl() != null) {
			details.add(new JLabel(e.getHelpUrl().toString()),
						TicketUtil.LOCATION);
		}

		JTextArea ta = new JTextArea(e.getErrorCode());
		ta.setOpaque(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		JScrollPane sp = new JScrollPane();
		sp.setPreferredSize(new Dimension(100, 50));
		sp.setOpaque(false);
		sp.setViewportView(ta);
		details.add(sp, TicketUtil.ERROR_DETAIL);

		ResourceIcon icon = ImageLoader.loadImageFromBundle(bundle,
															"ALERT");
		JLabel image = new JLabel(icon);
		JLabel title = new JLabel(e.getLocalizedMessage(), SwingConstants.CENTER);
		title.setFont(FontFactory.getDefaultFont().deriveFont(Font.BOLD));
		outercard.add(title, BorderLayout.NORTH);
		cards.add(image, BorderLayout.WEST);
		return p;
	}

	protected boolean needsLabel(Component comp)
	{
		// Date-and-time widgets go into columns without a label above them.
		return !(comp instanceof AlgoDateAndTime);
	}

	private int rowSpan(Component comp)
	{
		// Widgets taller than 15 pixels use two rows of a column's three-row budget.
		if (comp.getPreferredSize().height > 15) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public JComponent createPanel(OrderType o, TradeTicketModel model)
	{
		// Clears any earlier layout so the panel can be rebuilt for a new order type.
		initLayout();

		JPanel flat = new JPanel(new GridLayout(1, 0));
		List<TicketParameter> parameters = model.getFields();
		List<TicketParameter> l = new ArrayList<TicketParameter>();
		int columnCount = 0;
		int cardIdx = 0;
		for (TicketParameter p : parameters) {
			if (p instanceof AlgoTicketItem) {
				AlgoTicketItem ati = (AlgoTicketItem) p;
				// The first error item ends the layout, and the error panel is returned in place
				// of this panel.
				if (ati.getError() != null) {
					return createErrorPanel(ati.getError());
				}
			}
			if (p.getType().isHighlighted() == true) {
				Component comp = createComponent(p, model);
				if (comp == null) {
					logger.error("no control for tag " + p);
					continue;
				}
				flat.add(comp);
				columnCount++;
				// E.g. five highlighted fields fill one card of four columns and leave one column
				// on the next.
				if (columnCount >= HORIZONTAL_MAX_COUNT) {
					cardPanel.add(flat, "" + (cardIdx++));
					flat = new JPanel(new GridLayout(1, 0));
					columnCount = 0;
				}
			} else {
				l.add(p);
			}
		}

		JPanel c = null;
		int columnHeight = 0;

		// Set up the other panel.
		if (l.size() > 0) {
			c = new JPanel();
			c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
			// The first stacked column joins the current row of highlighted fields.
			flat.add(c);
			columnCount++;

			for (Iterator i2 = l.iterator(); i2.hasNext(); ) {
				TicketParameter p = (TicketParameter) i2.next();
				Component comp = createComponent(p, model);
				if (comp == null) {
					logger.error("no control for tag " + p);
					continue;
				}
				// A column is full once its rows reach three, e.g. three one-row fields or a
				// two-row and a one-row field. The next field then opens a new column, and a
				// fourth column closes the card.
				if (columnHeight >= HORIZONTAL_MIN_COUNT) {
					columnCount++;
					columnHeight = 0;

					c = new JPanel();
					c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
					flat.add(c);
					if (columnCount >= HORIZONTAL_MAX_COUNT) {
						cardPanel.add(flat, "" + (cardIdx++));
						flat = new JPanel(new GridLayout(1, 0));
						columnCount = 0;
					}
				}
				if (needsLabel(comp)) {
					JLabel lab = new JLabel(p.getName());
					lab.setHorizontalAlignment(SwingConstants.LEFT);
					lab.setAlignmentX(LEFT_ALIGNMENT);
					lab.setLabelFor(comp);
					c.add(lab);
				}
				c.add(comp);
				Dimension dim = new Dimension(comp.getPreferredSize());
				// A wide maximum lets the widget stretch to the column width while the BoxLayout
				// keeps its preferred height.
				dim.width = 1000;
				comp.setMaximumSize(dim);
				((JComponent) comp).setAlignmentX(LEFT_ALIGNMENT);
				columnHeight += rowSpan(comp);
			}
			c.add(Box.createVerticalGlue());
		}

		// The last, partly filled row becomes the final card.
		if (columnCount > 0) {
			cardPanel.add(flat, "" + cardIdx);
		}
		// Pads the last row out to three columns with empty panels so the widgets keep the same
		// width.
		while (columnCount++ < HORIZONTAL_MIN_COUNT) {
			flat.add(new JPanel());
		}

		// Paging buttons appear only when the fields spill over more than one card.
		if (cardPanel.getComponents().length > 1) {
			add(navPanel, BorderLayout.EAST);
		}

		return this;
	}

	private class NextPanelAction extends BasicAction
	{

		NextPanelAction()
		{
			super(null, null, ImageLoader.loadImageFromBundle(bundle,
															  "Popright_image"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// CardLayout wraps from the last card back to the first.
			cardLayout.next(cardPanel);
		}
	}

	private class PrevPanelAction extends BasicAction
	{

		PrevPanelAction()
		{
			super(null, null, ImageLoader.loadImageFromBundle(bundle,
															  "Popleft_image"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Wraps from the first card to the last.
			cardLayout.previous(cardPanel);
		}
	}
}
