/*
 * A month-view date picker that lays out a grid of Monday-to-Friday day cells. The grid is built
 * by populate, which clears any earlier cells, so one selector can show several months in turn.
 * Each enabled day carries a ListSelection: pressing it highlights that day and calls select on
 * it. The highlighted day is drawn in the complete or incomplete selection colour chosen by
 * setSelectionComplete.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.swingext.layoutmanagers.CenterLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateSelector extends JComponent {

	/**
	 * Keyed by the yyMMdd form of each day, so the time of day never matters; filled by the
	 * DateButton constructor.
	 */
	private HashMap<String, DateButton> buttonsByDate = new HashMap<String, DateButton>();

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	private MouseListener clickListener;

	private boolean selectionComplete = true;

    private JPanel gridPanel;


	// Shows the weekdays of the given month; actionListeners maps each day of
    // the month to its selection.
    DateSelector(int year, int month, Map<Integer, ListSelection> actionListeners, MouseListener clickListener) {
        setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
        gridPanel = new JPanel();

        // Zero rows and five columns: the grid grows by rows, one column per weekday.
        gridPanel.setLayout(new GridLayout(0, 5, 2, 2));
        add(gridPanel);

        populate(year, month, actionListeners, clickListener);
    }

	DateSelector() {
		setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		gridPanel = new JPanel();

		gridPanel.setLayout(new GridLayout(0, 5, 2, 2));
		add(gridPanel);

		// A year of -1 makes populate show only the weekday headers, so the null map is never
		// read.
		populate(-1, -1, null, null);
	}

    void populate(int year, int month, Map<Integer, ListSelection> actionListeners, MouseListener clickListener) {
        Calendar cal = Calendar.getInstance();
        gridPanel.removeAll();
		buttonsByDate.clear();

        // Starts on the first of the month, then moves forward past Saturday and Sunday so the
        // loop below begins on a weekday.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal.add(Calendar.DATE, 1);

        addWeekdayHeaders(gridPanel);

		// The calendar is only filled for a positive year; then actionListeners must not be null.
		if(year > 0) {
			addLeadingBlanks(cal, gridPanel);

	        // Runs while the calendar is still in the requested month; weekend days are skipped
	        // inside addDayButton.
	        while (!(cal.get(Calendar.MONTH) != month)) {
	            addDayButton(cal, gridPanel, actionListeners);
	            cal.add(Calendar.DATE, 1);  // increment day
	        }

			this.clickListener = clickListener;
		}
		revalidate();
		repaint();
    }

    private void addWeekdayHeaders(JPanel diaryPanel) {
        diaryPanel.add(new JLabel("Mo"));
        diaryPanel.add(new JLabel("Tu"));
        diaryPanel.add(new JLabel("We"));
        diaryPanel.add(new JLabel("Th"));
        diaryPanel.add(new JLabel("Fr"));
    }

    /**
     * Works on a clone so the caller's calendar stays on the first weekday. It adds one blank per
     * step back to Monday: a month whose first weekday is Wednesday gets two blanks, placing it in
     * the third column.
     */
    private void addLeadingBlanks(Calendar cal, JPanel diaryPanel) {
        Calendar leadingCal = (Calendar) cal.clone();
        while (leadingCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            diaryPanel.add(new JPanel());
            leadingCal.add(Calendar.DATE, -1);
        }
    }

    private void addDayButton(Calendar cal, JPanel diaryPanel, Map<Integer, ListSelection> actionListeners) {
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        if (!(dow == Calendar.SUNDAY || dow == Calendar.SATURDAY)) {
			DateButton dayButton = new DateButton(cal);
            // The map is keyed by day of month; a day without an entry has no selection and is
            // shown disabled.
            ListSelection selection = actionListeners.get(cal.get(Calendar.DAY_OF_MONTH));
            if(selection == null) {
              dayButton.setEnabled(false);
            } else {
              dayButton.setSelectionObject(selection);
            }

			diaryPanel.add(dayButton);
        }
    }

	private Date highlightedDate = null;

	private void setHighlightedDate(Date date){
		highlightedDate = date;
		repaint();
	}

	/**
	 * Returns a new list, so callers can change it freely; its order follows the map, not the
	 * calendar.
	 */
	public Collection<JComponent> getButtons(){

		Collection<JComponent> c = new LinkedList<JComponent>();
		for(JComponent b: buttonsByDate.values()){
			c.add(b);
		}
		return c;
	}

	public void highlightDate(Date date) {
		setHighlightedDate(date);
	}

	private Date selectedDate;

	public void setSelectedDate(Date date) {
		selectedDate = date;
		for (DateButton button :buttonsByDate.values()) {
			// Recomputes each cell's enabled state from its selection, which may have changed
			// since the grid was built.
			button.setEnabled(button.selection != null && button.selection.isSelectable());
		}
		repaint();

	}

	private class DateButton extends JComponent {
		/**
		 * A cell counts as enabled only while it has a selection that reports itself selectable.
		 */
		public boolean isEnabled() {
			return selection != null && selection.isSelectable();
		}

		private Date date;

		private Color unselectedBg;

		private String caption;

		private boolean isThirdWednesday;

		private ListSelection selection;

		DateButton(Calendar cal) {
			setOpaque(true);
			caption = "" + cal.get(Calendar.DAY_OF_MONTH);
			setBorder(null);
			date = cal.getTime();

			
			addMouseListener(new MouseAdapter() {
				public void mousePressed(final MouseEvent e) {
					if (isEnabled()) {
						setHighlightedDate(date);
						selection.select();
					}
										
				}

				public void mouseEntered(MouseEvent e) {
				
                                        if(isEnabled()) {
					    // An orange border marks a day whose selection object still has to be
					    // created; black marks the others.
					    if (selection.objectNeedsToBeCreated()){ 
				    		setBorder(BorderFactory.createLineBorder(Color.ORANGE, 2));
					    } else {
						setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
					    }
					}
					DateSelector.this.repaint();
				}

				public void mouseExited(MouseEvent e) {
					setBorder(null);
					DateSelector.this.repaint();
				}
			});
			isThirdWednesday = isThirdWednesday(cal);
			// Registers the cell so getButtons and setSelectedDate can reach it.
			buttonsByDate.put(dateFormat.format(date), this);
			
			unselectedBg = getBackground();

			if (isThirdWednesday){
				if(selection != null){
					setHighlightedDate(date);
				}
			}
			
			setPreferredSize(new Dimension(18,18));
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
            
			// Days are compared by their yyMMdd form, so a highlighted date with any time of day
			// still matches this cell.
			if (highlightedDate != null && dateFormat.format(date).equals(dateFormat.format(highlightedDate))) {

				Rectangle r = getBounds();
                g.setColor(selectionComplete ? PromptSelector.COMPLETE_SELECTION_COLOR : PromptSelector.INCOMPLETE_SELECTION_COLOR);
                g.fill3DRect(0, 0, r.width, r.height, true);
			}

			if (isEnabled()) {
				g.setColor(Color.BLACK);
				g.setFont(g.getFont().deriveFont(Font.BOLD));
				if (isThirdWednesday) g.setColor(Color.RED);
			} else {
				g.setFont(g.getFont().deriveFont(Font.PLAIN));
				g.setColor(Color.GRAY);
			}
			
			Rectangle b = g.getFontMetrics().getStringBounds(caption, g).getBounds();
			Rectangle myBounds = getBounds();
			// Centres the caption horizontally; the baseline is half of the height plus half the
			// text height. For an 18-pixel cell and 14-pixel text: (18 + 7) / 2 = 12.
			g.drawString(caption, (myBounds.width - b.width)/2, (myBounds.height + b.height/2)/2); 
		}

		// true if the date is the third Wednesday of its month
		private boolean isThirdWednesday(Calendar cal) {
			// The clone keeps the caller's calendar unchanged.
			cal = (Calendar) cal.clone();
			int m = cal.get(Calendar.MONTH);
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
				cal.add(Calendar.DAY_OF_MONTH, -14);
				int monthMinusTwoWeeks = cal.get(Calendar.MONTH);
				cal.add(Calendar.DAY_OF_MONTH, -7);
				int monthMinusThreeWeeks = cal.get(Calendar.MONTH);
				// The third Wednesday is the only one where two weeks back is still in the month
				// but three weeks back is not. Wednesday the 17th passes: the 3rd is in the month
				// and 21 days back is not. The 10th and 24th both fail.
				if (monthMinusTwoWeeks == m && monthMinusThreeWeeks != m) return true;
			}
			return false;
		}


		public Date getDate() {
			return date;
		}

		public void setSelectionObject(ListSelection selection) {

			this.selection = selection;
		}


	}

	/**
	 * Picks which of the two PromptSelector colours paintComponent uses for the highlighted day.
	 */
	void setSelectionComplete(boolean selectionComplete) {
        this.selectionComplete = selectionComplete;
		repaint();
	}


}
