/*
 * Lets the user pick a tradable from a market, either a prompt by year, month and day or a
 * strategy by half-year, quarter or whole year, and publishes the pick as the SELECTED_TRADABLE
 * bound property. The west panel holds a one-row prompt strip above the year and month lists. The
 * centre is a card panel that switches between a day grid (dateSelector) and a period component
 * (quarterComponent). Setting the market fills the years and prompts. Picking a year rebuilds the
 * per-month day maps and the period map, and the month rows and the period component call back
 * into selectTradable from those maps. In carry mode the offered choices are bounded by carryFrom,
 * and the reported selection is the two-leg strategy pairing carryFrom with the picked prompt.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Contract;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.Market;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.comp.lme.QuarterComponent.Period;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.Message;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * A component which allows selection of a prompt date, either by year, month and day or by period.<br>
 * It can be configured for use by a carry selector.
 * In that case, only dates beyond the date of the carry-from selection may be selected.
 */
public class PromptSelector extends JComponent implements PropertyChangeSource, Disposable {
    private static final Logger logger = Logger.getLogger(PromptSelector.class);

    static final Color COMPLETE_SELECTION_COLOR = Color.YELLOW;
    static final Color INCOMPLETE_SELECTION_COLOR = Color.ORANGE;
	
	/**
	 * Property name fired when the reported selection changes; old and new values come from
	 * getSelectedTradable, so in carry mode they are carry strategies, not prompts.
	 */
	public static final String SELECTED_TRADABLE = "selectedTradable";
	
	private SelectionList yearList;
	private SelectionList monthList;
	private SelectionList promptList;
	private Market tradableSource;
	private Tradable selectedTradable;
	private JPanel cardPanel;
	/**
	 * Compared against each contract's getLotSize value; stays 0 until a year is picked, which
	 * MonthSelection rejects because it requires 2000 or later.
	 */
	private int selectedYear;
	private MouseClickListener clickListener = new MouseClickListener();
	/**
	 * Only set on carry selectors; bounds which years, months, prompts and periods are offered.
	 */
	private Tradable carryFrom;
	/**
	 * In carry mode this, not selectedTradable, is what getSelectedTradable returns; null until a
	 * strategy whose two sub-objects are carryFrom and the selected tradable is found.
	 */
	private Tradable carryStrategy;
	private DragSource dragSource;
	private Dragger dragger = new Dragger();
	private DateSelector dateSelector = new DateSelector();
	private QuarterComponent quarterComponent = new QuarterComponent();
	private PeriodSelectionListener periodListener = new PeriodSelectionListener();
	private CardLayout cardLayout;
	/**
	 * Starts null, so the first setMode call always shows a card.
	 */
	private Mode mode;
	/**
	 * Fixed at construction; in carry mode the quarters card is never shown and choices must lie
	 * after carryFrom.
	 */
	private boolean carries;
	
	private enum Mode {
		QUARTERS,
		DATES
	}
	
	/**
	 * Order matters: configureComponents sets a border on cardPanel, so initCards must run first.
	 * populateMonths writes into monthSelections, which is already allocated because field
	 * initializers, even those declared further down, run before the constructor body.
	 */
	PromptSelector(boolean carries) {
		yearList = new SelectionList(true);
		monthList = new SelectionList();
		// Reporting one visible row keeps the strip thin above the year and month lists in the
		// GroupLayout.
		promptList = new SelectionList(true) {
							public int getVisibleRowCount() {return 1;}
						};
		this.carries = carries;
		initLayout();
		initCards();
		configureComponents();
		populateMonths();
		initDragAndDrop();
	}

	private void populateMonths() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");
		DefaultListModel model = new DefaultListModel();
		Calendar cal = Calendar.getInstance();
		// Day is pinned to 1 before each month change so a lenient Calendar created on, say, the
		// 31st does not roll February into March and produce a duplicate label.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		for (int i=0; i<=11; i++) {
			cal.set(Calendar.MONTH, i);
			Date date = cal.getTime();
			// Stored at its 0-based month index, which populateMonthSelections uses to file
			// prompts into the right row.
			MonthSelection sel = new MonthSelection(i, sdf.format(date));
			monthSelections[i] = sel;
			model.addElement(sel);
		}
		
		monthList.setModel(model);
	}

	private void initCards() {
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		add(cardPanel, BorderLayout.CENTER);
		
		cardPanel.add(dateSelector, Mode.DATES.toString());
		quarterComponent.addMouseListener(clickListener);
		quarterComponent.addPropertyChangeListener(periodListener);
		// CenterLayout keeps quarterComponent at its preferred size, centred in the card.
		JPanel quarterCard = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		quarterCard.add(quarterComponent);
		cardPanel.add(quarterCard, Mode.QUARTERS.toString());
	}

	private void initLayout() {
		setLayout(new BorderLayout());
		
		JPanel listPanel = new JPanel();
		GroupLayout layout = new GroupLayout(listPanel);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER, true)
					.addComponent(promptList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
							.addComponent(yearList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(monthList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createSequentialGroup()
					.addComponent(promptList, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createParallelGroup().addComponent(yearList).addComponent(monthList)));
		
		listPanel.setLayout(layout);
		add(listPanel, BorderLayout.WEST);
	}

	private void configureComponents() {
		MouseModeListener mouseModeListener = new MouseModeListener();
		yearList.addMouseListener(mouseModeListener);
		monthList.addMouseListener(mouseModeListener);
		promptList.addMouseListener(clickListener);
		promptList.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
		promptList.setAlignmentX(0.5f);
		promptList.setOpaque(false);
		yearList.setOpaque(false);
		monthList.setOpaque(false);
		yearList.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
		cardPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		monthList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		yearList.clearSelection();
		monthList.clearSelection();
	}

	private void initDragAndDrop() {
		dragSource = DragSource.getDefaultDragSource();
		
		// Gestures on the component, the year list and the period component all drag the current
		// selection through the shared dragger; date buttons get their own recognizers in
		// MonthSelection.select.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
		dragSource.createDefaultDragGestureRecognizer(yearList, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
		dragSource.createDefaultDragGestureRecognizer(quarterComponent, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
	}

	public void setMode(Mode mode) {
		// A carry selector drops requests for the quarters card silently and keeps the current
		// card.
		if (mode == Mode.QUARTERS && carries) return;
		if (this.mode != mode) {
			this.mode = mode;
			cardLayout.show(cardPanel, mode.toString());
		}
	}
	
	void selectStrategy(Strategy selection) {
		selectTradable(selection, false);
	}
	
	void selectTradable(Tradable sel, boolean firePropertyChange) {
		// Captured before anything changes so the event compares like with like, which is the
		// carry strategy in carry mode.
		Tradable oldSelection = getSelectedTradable();
		
		// Re-selecting the same object, including null when nothing is selected, returns at once
		// with no clearing and no event.
		if (sel == selectedTradable) return;
			
		// A tradable from another market switches the source first, which rewires listeners and
		// repopulates years and prompts before the selection is shown.
		if (sel != null && tradableSource != sel.getCommodity2())
			setTradableSource(sel.getCommodity2());
		selectedTradable = sel;
				
		if (selectedTradable == null) {
			monthList.clearSelection();
			yearList.clearSelection();
			promptList.clearSelection();
			carryStrategy = null;
			dateSelector.highlightDate(null);
		} else if (selectedTradable.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
			setMode(Mode.DATES);
			selectPrompt((PromptContract) selectedTradable);
		} else if (selectedTradable.getTradableType() == Tradable.Type.STRATEGY &&
					selectedTradable.getSubtype() == 108) {
			// Strategies of subtype 108 select their year, then the matching period; the event for
			// this case fires here rather than in the dates branch below.
			selectYearFromStrategy((Strategy) selectedTradable);
			if (oldSelection != null && getSelectedTradable() != null) {
				System.out.println("selected " + getSelectedTradable().getShortDisplayName() + " " + oldSelection.getShortDisplayName() + " " + selectedYear);
			}
			quarterComponent.select(getPeriod((Strategy) selectedTradable), firePropertyChange);
			
			if (firePropertyChange)
				firePropertyChange(SELECTED_TRADABLE, oldSelection, getSelectedTradable());
			
			// In a carry selector this call is ignored, so if the dates card is showing, the dates
			// branch below also runs for the strategy.
			setMode(Mode.QUARTERS);
		}

		// With no carryFrom the event fires directly. Otherwise updateCarryStrategy looks up the
		// pair and fires. If no pair exists, both legs go to the strategy manager through
		// createCarryStrategy.
		if (mode == Mode.DATES) {
			dateSelector.highlightDate((sel == null) ? null :sel.getExpiryDate());
			
			if (carryFrom == null) {
				if (firePropertyChange)
					firePropertyChange(SELECTED_TRADABLE, oldSelection, getSelectedTradable());
			} else {
				updateCarryStrategy(firePropertyChange);
				if (carryStrategy == null) createCarryStrategy();
			}
		}
	}

	private void selectYearFromStrategy(Strategy selectedStrategy) {
		// A strategy with no legs or of another type only clears the period component and leaves
		// the lists untouched.
		if (selectedStrategy.getLegCount() < 1 || selectedStrategy.getTypeId() != 108) {
			quarterComponent.select(QuarterComponent.Period.NONE, false);
			return;
		}
		
		// The year comes from the first leg's expiry; a leg expiring in March 2025 selects the
		// 2025 row. If no row matches, selectedYear keeps its previous value.
		Tradable trad = selectedStrategy.getLeg(0).getTradable();
		Date date = trad.getExpiryDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		
		ListModel model = yearList.getModel();
		for (int i=0; i<model.getSize(); i++) {
			YearSelection sel = (YearSelection) model.getElementAt(i);
			
			if (sel.year == year) {
				if (yearList.getSelectedIndex() != i)
					yearList.setSelectedIndex(i);
				selectedYear = sel.year;
				break;
			}
		}
		
		// Month and prompt selections are cleared because a period stands for the choice, then the
		// periods offered for the year are rebuilt.
		monthList.clearSelection();
		promptList.clearSelection();
		refreshPeriods();
	}

	private void selectPrompt(PromptContract prompt) {
		Date date = prompt.getExpiryDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		
		// Year and month rows are matched by value; prompts are matched by identity further down.
		ListModel model = yearList.getModel();
		for (int i=0; i<model.getSize(); i++) {
			YearSelection sel = (YearSelection) model.getElementAt(i);
			
			if (sel.year == year) {
				if (yearList.getSelectedIndex() != i)
					yearList.setSelectedIndex(i);
				break;
			}
		}
		
		model = monthList.getModel();
		
		for (int i=0; i<model.getSize(); i++) {
			MonthSelection sel = (MonthSelection) model.getElementAt(i);
			
			if (sel.month == month) {
				if (monthList.getSelectedIndex() != i)
					monthList.setSelectedIndex(i);
				break;
			}
		}
		
		// Only subtype 1 prompts are listed in the strip (see populatePrompts), and any other
		// prompt clears it. A subtype 1 prompt not found in the strip leaves the current strip
		// selection as it was.
		if (prompt.getSubtype() == 1) {
			model = promptList.getModel();
			for (int i=0; i<model.getSize(); i++) {
				PromptSelection sel = (PromptSelection) model.getElementAt(i);
			
				if (sel.prompt == prompt) {
					if (promptList.getSelectedIndex() != i)
						promptList.setSelectedIndex(i);
					return;
				}
			}
		} else {
			promptList.clearSelection();
		}
	}
	
	private void populatePrompts(Market commodity) {
		DefaultListModel model = new DefaultListModel();

		if (commodity != null) {			
			// Only PromptContract entries of subtype 1 from the daily prompts model make it into
			// the strip.
			ListModel dailyPromptModel = commodity.getModelByType(Tradable.Type.DAILY_PROMPTS);
			
			for (int i = 0; i < dailyPromptModel.getSize(); i++) {
				if (dailyPromptModel.getElementAt(i) instanceof PromptContract) {
					PromptContract prompt = (PromptContract) dailyPromptModel.getElementAt(i);
					
					if (prompt.getSubtype() == 1) {
						// The new prompt is placed after every existing one that does not expire
						// later, so equal dates keep arrival order. With existing 1 Mar and 3 Mar
						// and a new 3 Mar, neither is after it, index ends at 2 and the new one is
						// appended.
						int index = 0;
						
						// keep the prompts ordered by expiry date
						while (index < model.getSize() && !((PromptSelection) model.getElementAt(index)).prompt.getExpiryDate().after(prompt.getExpiryDate())) {
							index++;
						}
						model.add(index, new PromptSelection(prompt));
					}
				}
			}
		}
		
		promptList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		promptList.setModel(model);
	}
	
	private void populateYears(Market commodity) {
		DefaultListModel model = new DefaultListModel();
		int lowestYear = -1;
		int lowestYearIndex = -1;
		
		if (commodity != null) {
			// Years are the distinct getLotSize values of the market's options model.
			ListModel sourceOptions = commodity.getOptionsModel();
			List<Integer> years = new LinkedList<Integer>();
			
			for (int i = 0; i < sourceOptions.getSize(); i++) {
				Contract option = (Contract) sourceOptions.getElementAt(i);
				
				if (!years.contains(Integer.valueOf(option.getLotSize())))
					years.add(Integer.valueOf(option.getLotSize()));
			}
			
			// A null comparator sorts by natural Integer order, so years ascend.
			Collections.sort(years, null);
			
			for (Integer y : years) {
				model.addElement(new YearSelection(y));
				
				if (lowestYear == -1 || y < lowestYear) {
					lowestYear = y.intValue();
					lowestYearIndex = model.getSize() - 1;
				}
			}
		}
		
		yearList.setModel(model);
		// No year is preselected after a market change.
		yearList.clearSelection();
		revalidate();
	}

	public void setTradableSource(Market tradableSource) {
		if (tradableSource != this.tradableSource) {
			if (this.tradableSource != null) {
				// Listeners leave the old market's strategy model and secondary listener list
				// before joining the new one, so the dropped market no longer triggers
				// updateCarryStrategy.
				this.tradableSource.getModelByType(Tradable.Type.STRATEGY).removeListDataListener(commodityListener);
				this.tradableSource.removeListDataListener2(commodityListener);
			}
			
			this.tradableSource = tradableSource;
			
			if (tradableSource != null) {
				this.tradableSource.getModelByType(Tradable.Type.STRATEGY).addListDataListener(commodityListener);
				this.tradableSource.addListDataListener2(commodityListener);
				// When the new source is null, only the listeners change; the year and prompt
				// lists keep the previous market's entries.
				populateYears(tradableSource);
				populatePrompts(tradableSource);
			}
		}
	}
	
	public Tradable getSelectedTradable() {
		if (carries) return carryStrategy;
		return selectedTradable;
	}
	
	public void addClickListener(ClickListener listener) {
		// The list is its own lock; fireClick holds it while calling listeners in registration
		// order.
		synchronized (clickListeners) {
			clickListeners.add(listener);
		}
	}
	
	/**
	 * x and y are relative to source, as reported by the MouseEvent.
	 */
	private void fireClick(Component source, int x, int y) {
		synchronized (clickListeners) {
			for (ClickListener l : clickListeners) {
				l.onClick(this, source, x, y);
			}
		}
	}
	
	private class YearSelection implements ListSelection {
		private int year;
		
		YearSelection(int year) {
			this.year = year;
		}
		
		public void select() {
			if (!isSelectable()) return;
			
			// Must be set before populateMonthSelections and refreshPeriods, which both filter by
			// it.
			selectedYear = year;
			populateMonthSelections();
			refreshPeriods();
			monthList.repaint();
			
			// The month already selected is reopened for the new year if it still has prompts;
			// otherwise the month selection is dropped.
			MonthSelection sel = (MonthSelection) monthList.getSelectedValue();
			if (sel != null && sel.isSelectable()) {
				sel.select();
			} else {
				monthList.clearSelection();
			}
		}

		@Override
		public boolean isSelectable() {
			// In carry mode a year needs a carryFrom that is not subtype 108 and expires in or
			// before that year. With carryFrom expiring in 2025, 2024 is refused while 2025 and
			// 2026 are allowed.
			if (carries) {
				if (carryFrom == null) return false;
				if (carryFrom.getSubtype() == 108) {
					return false;
				}

				Calendar cal = Calendar.getInstance();
				cal.setTime(carryFrom.getExpiryDate());
				
				if (cal.get(Calendar.YEAR) > year) return false;
			}
			return true;
		}
		
		public boolean isComplete() {
			return false;
		}
		
		public boolean objectNeedsToBeCreated() {
			return false;
		}
		
		public String toString() {
			return "" + year;
		}
	}
	
	private void populateMonthSelections() {
		// Needs a non-null tradableSource; empties and refills all twelve shared month rows on
		// every call.
		ListModel contracts = tradableSource.getOptionsModel();
		
		for (MonthSelection mon : monthSelections) {
			mon.clear();
		}
		
		for (int i=0; i<contracts.getSize(); i++) {
			Contract contract = (Contract) contracts.getElementAt(i);
			
			// Contracts whose getLotSize equals selectedYear supply the prompts. Each contract's
			// flush value picks the month row, so it must lie in 0 to 11.
			if (contract.getLotSize() == selectedYear) {
				ListModel prompts = contract.getStrikes();
				
				for (int j=0; j<prompts.getSize(); j++) {
					PromptContract prompt = (PromptContract) prompts.getElementAt(j);
					
					// In carry mode a prompt is kept only if it expires strictly after carryFrom;
					// with no carryFrom every month ends up empty.
					if (!carries || (carryFrom != null &&
							carryFrom.getExpiryDate().compareTo(prompt.getExpiryDate()) < 0)) {
						monthSelections[contract.flush()].addPrompt(prompt);
					}
				}
			}
		}
	}
	
	
	private class PromptSelection implements ListSelection {
		private PromptContract prompt;
		
		PromptSelection(PromptContract prompt) {
			this.prompt = prompt;
		}
		
		/**
		 * Selecting goes through selectTradable with events on, so picking from the strip or a
		 * date button notifies listeners.
		 */
		public void select() {
			if (!isSelectable()) return;
			
			selectTradable(prompt, true);
		}

		@Override
		public boolean isSelectable() {
			if (prompt == null) return false;
			// Prompts other than subtype 1 come from date buttons and also need a month chosen.
			if (prompt.getSubtype() != 1) {
				if (monthList.getSelectedIndex() < 0) return false;
			}
			
			if (carries) {
				// A prompt on the same day as carryFrom is refused; it must be strictly later.
				if (carryFrom == null ||
					carryFrom.getSubtype() == 108 ||
					!carryFrom.getExpiryDate().before(prompt.getExpiryDate())) {
					return false;
				}
			}

			return true;
		}
		
		public boolean isComplete() {
			// Outside carry mode always complete; in carry mode only once findStrategy finds the
			// carryFrom and prompt pair.
			return (!objectNeedsToBeCreated() || !carries);
		}
		
		public boolean objectNeedsToBeCreated() {
			// findStrategy returns null while nothing is selected, so in carry mode this reports
			// true before any selection.
			return (prompt != null && carries && findStrategy(carryFrom, prompt) == null);
		}
		
		public String toString() {
			return prompt.getShortDisplayName();
		}
	}
	
	/**
	 * Shared between the month list model and populateMonthSelections; indexed by 0-based month.
	 */
	private MonthSelection[] monthSelections = new MonthSelection[12];
	
	private class MonthSelection implements ListSelection {
		private int month;
		private String name;
		/**
		 * Keyed by day of month; put replaces, so of two prompts expiring on the same day only the
		 * last one added remains.
		 */
		private Map<Integer, ListSelection> tradables = new HashMap<Integer, ListSelection>();
		
		public MonthSelection(int month, String name) {
			this.month = month;
			this.name = name;
		}
		
		public void select() {
			if (!isSelectable()) return;
			
			// Fills the day grid from the year, the month and this map, then gives each button a
			// drag recognizer and the right-click listener.
			dateSelector.populate(selectedYear, month, tradables, clickListener);
			for (JComponent c : dateSelector.getButtons()) {
				dragSource.createDefaultDragGestureRecognizer(c, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
				c.addMouseListener(clickListener);
			}
		}
		
		public String toString() {
			return name;
		}
		
		public void clear() {
			tradables.clear();
		}

		public void addPrompt(PromptContract prompt) {
			Date date = prompt.getExpiryDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			tradables.put(day, new PromptSelection(prompt));
		}

		@Override
		public boolean isSelectable() {
			if (carries &&
					(carryFrom == null ||
					carryFrom.getTradableType() != Tradable.Type.DAILY_PROMPTS)) return false;
			
			// A month is offered only once a year of 2000 or later is set and at least one prompt
			// landed in it; in carry mode carryFrom must also be a daily prompt.
			return selectedYear >= 2000 && tradables.size() > 0;
		}
		
		public boolean isComplete() {
			return false;
		}
		
		public boolean objectNeedsToBeCreated() {
			return false;
		}
	}
	
	private class MouseModeListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// Clicking the year list shows the periods card and clicking the month list shows the
			// day grid.
			if (e.getSource() == yearList) {
				setMode(Mode.QUARTERS);
			}
			if (e.getSource() == monthList) setMode(Mode.DATES);
		}
	}
	
	private class MouseClickListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			Object src = e.getSource();
			
			if (src instanceof Component) {
				// Only right clicks are forwarded to the registered click listeners.
				if (SwingUtilities.isRightMouseButton(e)) {
					fireClick((Component) src, e.getX(), e.getY());
				}
			}
		}
	}
	
	class Dragger extends DragSourceAdapter implements DragGestureListener {
				
		public void dragGestureRecognized(DragGestureEvent dge) {
			// Nothing is dragged without a selection; in carry mode the carry strategy is what
			// gets dragged.
			if (getSelectedTradable() == null) return;
			
			TradableListTransferable drop = new TradableListTransferable();
			drop.addTradable(getSelectedTradable());
			
			boolean dragOk = true;
			try {
		        if (dragOk ) {
		            dge.startDrag(null, drop, this);
		        }
			} catch (InvalidDnDOperationException e) {
				// A drag that cannot start is only logged, and the selection is left as it was.
				logger.info("invalid drop");
			}
		}
	}
	
	private final List<ClickListener> clickListeners = new LinkedList<ClickListener>();	
	/**
	 * Maps each period to a strategy for selectedYear; rebuilt by refreshPeriods and read when the
	 * period component changes.
	 */
	private HashMap<Period, Tradable> periodTradables = new HashMap<Period, Tradable>();
	/**
	 * Attached to the current market's strategy model and secondary listener list by
	 * setTradableSource.
	 */
	private CommodityCarryListener commodityListener = new CommodityCarryListener();
	
	public void setCarryFrom(Tradable from) {
		// Only a carry selector accepts this; any other throws IllegalArgumentException.
		if (!carries) throw new IllegalArgumentException("Carry from can only be set on a carry selector");
		
		if (from == carryFrom) return;
		
		carryFrom = from;
		// Month contents are rebuilt first so the isSelectable check below sees the new bound.
		populateMonthSelections();
		if (dateSelector != null) {
			dateSelector.highlightDate(null);
			// Marks the carry-from date in the day grid and clears any highlight of a previous
			// pick.
			dateSelector.setSelectedDate(carryFrom == null ? null : carryFrom.getExpiryDate());
		}
		promptList.clearSelection();
		
		ListSelection sel = (ListSelection) monthList.getSelectedValue();
		if (sel != null && !sel.isSelectable()) {
			monthList.clearSelection();
		}
		
		// Clears the selection; if nothing was selected, selectTradable returns at once and no
		// event fires.
		selectStrategy(null);
		repaint();
	}

	public void dispose() {
		if (tradableSource != null)
			tradableSource.getModelByType(Tradable.Type.STRATEGY).removeListDataListener(commodityListener);
		// setTradableSource(null) detaches both listeners and drops the market reference.
		setTradableSource(null);
	}
	
	private void refreshPeriods() {
		// Needs a non-null tradableSource.
		periodTradables.clear();
		ListModel model = tradableSource.getModelByType(Tradable.Type.STRATEGY);
		
		for (int i=0; i<model.getSize(); i++) {
			Strategy strategy = (Strategy) model.getElementAt(i);
			
			// Keeps strategies of the selected year that do not expire before carryFrom and are
			// not carryFrom itself. When two strategies share a period, the later one in model
			// order wins.
			if (strategy.getContract().getLotSize() == selectedYear &&
				(carryFrom == null || carryFrom.getExpiryDate().compareTo(strategy.getExpiryDate()) <= 0) &&
				(carryFrom == null || carryFrom.getExpiryDate().compareTo(strategy.getExpiryDate()) != 0 || strategy != carryFrom)) {
				Period period = getPeriod(strategy);
				if (period != Period.NONE) {
					periodTradables.put(period, strategy);
				}
			}
		}
		
		// Only periods backed by a strategy are handed to the period component, together with the
		// year.
		quarterComponent.setPeriods(periodTradables.keySet(), selectedYear);
	}
	
	/**
	 * Leg count and the first leg's getContractMonths().flush() value decide the period. Six legs
	 * starting at 0 or 6 give the halves, three legs starting at 0, 3, 6 or 9 give the quarters,
	 * and twelve legs give the whole year. Three legs starting at 6 map to THIRD_QUARTER. Anything
	 * else, including a first leg that is not a daily prompt, is NONE.
	 */
	private Period getPeriod(Strategy strategy) {
		if (strategy.getLegCount() == 6) {
		 	Tradable leg = strategy.getLeg(0).getTradable();
			
			if (leg != null && leg.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
				CommodityTradable prompt = (CommodityTradable) leg;
				if (prompt.getContractMonths().flush() == 0) return Period.FIRST_HALF;
				if (prompt.getContractMonths().flush() == 6) return Period.SECOND_HALF;
			}
		} else if (strategy.getLegCount() == 3) {
			Tradable leg = strategy.getLeg(0).getTradable();
			if (leg != null && leg.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
				CommodityTradable prompt = (CommodityTradable) leg;
				if (prompt.getContractMonths().flush() == 0) return Period.FIRST_QUARTER;
				if (prompt.getContractMonths().flush() == 3) return Period.SECOND_QUARTER;
				if (prompt.getContractMonths().flush() == 6) return Period.THIRD_QUARTER;
				if (prompt.getContractMonths().flush() == 9) return Period.FORTH_QUARTER;
			}
		} else if (strategy.getLegCount() == 12) {
			Tradable leg = strategy.getLeg(0).getTradable();
			if (leg != null && leg.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
				return Period.WHOLE;
			}
		}
										
		return Period.NONE;
	}

	private class PeriodSelectionListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Any property change from the period component counts as a pick. A period with no
			// strategy looks up null, which clears the selection and fires.
			Period sel = quarterComponent.getSelected();
			Tradable selected = periodTradables.get(sel);
			selectTradable(selected, true);
		}
		
	}
	
	private class CommodityCarryListener implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {}

		/**
		 * Only additions matter: a strategy appearing after a carry was requested can become
		 * carryStrategy, and the event fires then.
		 */
		public void intervalAdded(ListDataEvent e) {
			if (carryFrom != null) {
				updateCarryStrategy(true);
			}
		}

		public void intervalRemoved(ListDataEvent e) {}	
	}
	
	private Strategy findStrategy(Tradable trad1, Tradable trad2) {
		// Matches a strategy whose exactly two sub-objects are trad1 then trad2 by identity.
		// Returns null when there is no source, no selection or no trad1.
		if (tradableSource == null || selectedTradable == null || trad1 == null)
			return null;
		
		Strategy value = null;
		ListModel model = tradableSource.getModelByType(Tradable.Type.STRATEGY);
		
		for (int i=0; i<model.getSize(); i++) {
			Strategy strategy = (Strategy) model.getElementAt(i);
			AbstractList subs = strategy.getSubObjects();
			if (subs.size() == 2 && subs.get(0) == trad1 &&
				subs.get(1) == trad2) {
				value = strategy;
				break;
			}
		}
			
		return value;
	}
	
	private void updateCarryStrategy(boolean fireEvents) {
		Tradable old = getSelectedTradable();
		// Missing inputs reset carryStrategy without firing.
		if (tradableSource == null || selectedTradable == null ||
			carryFrom == null) {
			carryStrategy = null;
			return;
		}
		
		// The first strategy in the strategies model whose two sub-objects are carryFrom then
		// selectedTradable wins.
		ListModel model = tradableSource.getStrategiesModel();
		carryStrategy = null;
		
		for (int i=0; i<model.getSize(); i++) {
			Strategy strategy = (Strategy) model.getElementAt(i);
			AbstractList subs = strategy.getSubObjects();
			if (subs.size() == 2 && subs.get(0) == carryFrom &&
				subs.get(1) == selectedTradable) {
				carryStrategy = strategy;
				break;
			}
		}
		
		updateChildren(carryStrategy != null);
		if (fireEvents) {
			try {
				// Sleeps 100 ms on the calling thread before firing; an interrupt is logged and
				// the event still fires.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.error(e);
			}
			// Component.firePropertyChange drops events whose old and new values are equal and
			// non-null, so finding the same strategy again notifies no one.
			firePropertyChange(SELECTED_TRADABLE, old, getSelectedTradable());
		}
	}
	
	private void updateChildren(boolean complete) {
		if (quarterComponent != null)
			quarterComponent.setComplete(carryStrategy != null);
		if (dateSelector != null)
			dateSelector.setSelectionComplete(complete);
	}
	
	private void createCarryStrategy() {
		// The session's strategy manager is used through its PriceCalculator interface.
		PriceCalculator calc = SessionContext.getSessionContext().getSession().getStrategyManager();
		
		try {
			if (selectedTradable != null && carryFrom != null)
				calc.updatePrices(8, 0, new Tradable[]{carryFrom, selectedTradable});
		} catch (PricingException e) {
			// Pricing failures surface as a warning message rather than propagating.
			showError(e);
		}
	}

	private void showError(PricingException e) {
		// The message is anchored on parentComponent, which only setParentComponent sets.
		MessagePoster.postComponentMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, parentComponent);
		logger.error(e);
	}
	
	private Component parentComponent;
	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}
}
