/*
 * A panel for editing a DateRangeFilter's from and until bounds, each through a TimeAndDate row
 * made of a date field, a time field and Now and Clear buttons. Any property change in a row's
 * fields writes that row's combined date into the filter, or null when the row is incomplete, and
 * then calls the subclass's updateFilter. Rows are prefilled from the filter's current bounds.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

public abstract class TimeRangePanel extends JPanel {

	private DateRangeFilter filter;

	/**
	 * Holds one bound; getDate gives a value only when both fields have one.
	 */
	private class TimeAndDate extends JPanel {
		final JFormattedTextField date;
		final JFormattedTextField time;

		public TimeAndDate() {
			date = new JFormattedTextField(DateFormat.getDateInstance());
			time = new JFormattedTextField(new SimpleDateFormat("HH:mm:ss"));
			time.setColumns(7);
			JPanel d = new JPanel(new GridLayout(1, 0));
			d.add(date);
			// The day defaults to today while the time stays empty, so the row means no bound
			// until a time is entered.
			date.setValue(new Date());
			d.add(time);

			JPanel d2 = new JPanel(new GridLayout(1, 0, 2, 2));
			{
				JButton b = new JButton("Now");
				b.setMargin(new Insets(0, 0, 0, 0));
				b.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						setDate(new Date());
						updateFilter();

					}
				});
				JButton b2 = new JButton("Clear");
				b2.setMargin(new Insets(0, 0, 0, 0));
				b2.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						setDate(null);
						updateFilter();
					}
				});
				d2.add(b);
				d2.add(b2);
				d2.add(new JPanel());

			}

			setLayout(new BorderLayout());
			add(d, BorderLayout.CENTER);
			add(d2, BorderLayout.EAST);

		}

		public void setDate(Date d) {
			// Clearing keeps today's date but empties the time, which makes getDate return null.
			if (d == null) {
				date.setValue(new Date());
				time.setText("");
				time.setValue(null);
			} else {
				date.setValue(d);
				time.setValue(d);
			}
		}

		public Date getDate() {
			Date day = (Date) date.getValue();
			Date timeStamp = (Date) time.getValue();

			if (day == null || timeStamp == null)
				return null;

			Calendar result = Calendar.getInstance();
			Calendar timeResult = Calendar.getInstance();

			result.setTime(day);
			timeResult.setTime(timeStamp);

			// Takes the day from the date field and the hours, minutes and seconds from the time
			// field, so a day plus 14:30:05 yields that day at 14:30:05.
			result.set(Calendar.HOUR_OF_DAY, timeResult.get(Calendar.HOUR_OF_DAY));
			result.set(Calendar.MINUTE, timeResult.get(Calendar.MINUTE));
			result.set(Calendar.SECOND, timeResult.get(Calendar.SECOND));

			return result.getTime();
		}

		/**
		 * Forwards to both fields so one listener hears changes in either; it hears every
		 * property, not only the value.
		 */
		@Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
			date.addPropertyChangeListener(listener);
			time.addPropertyChangeListener(listener);
		}

		@Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
			date.removePropertyChangeListener(listener);
			time.removePropertyChangeListener(listener);
		}
	}

	public TimeRangePanel(DateRangeFilter<?> filter) {
		this.filter = filter;
		buildGUI();
	}

	private void buildGUI() {

		add(createIntervalPanel(), BorderLayout.CENTER);
	}

	private JPanel createIntervalPanel() {
		JPanel result = new JPanel(new LabelEditLayout());

		final TimeAndDate min = new TimeAndDate();
		// Prefilling happens before the listener is added, so it does not write back into the
		// filter.
		if (filter.getFrom() != null) {
			min.setDate(filter.getFrom());
		}
		min.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				try {
					filter.setFrom(min.getDate());
				} catch (Exception e) {
					filter.setFrom(null);
				}
				updateFilter();
			}
		});
		result.add(min, "From:");

		final TimeAndDate max = new TimeAndDate();
		if (filter.getUntil() != null) {
			max.setDate(filter.getUntil());
		}
		max.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {

				try {
					filter.setUntil(max.getDate());
				} catch (Exception e) {
					filter.setUntil(null);
				}

				updateFilter();
			}
		});
		result.add(max, "Until:");

		return result;
	}

	public abstract void updateFilter();
}
