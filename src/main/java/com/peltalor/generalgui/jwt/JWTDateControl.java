/*
 * A Swing date entry control built from three text fields for day, month and year, separated by
 * slash labels, with an arrow button that opens a month calendar popup. Pressing Enter in a field,
 * or a field gaining or losing focus, runs validateFields. It checks month, then year, then day,
 * paints the first bad field red and stops; otherwise it commits the date to selectedCal and
 * passes it to the popup. The popup keeps its own displayed month in cal, which the arrows and
 * Goto Today move. Releasing the mouse on a day label writes that date back through setDate and
 * hides the popup.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.swingext.GradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class JWTDateControl extends JPanel
{
	/**
	 * Supplies the month names and day-number texts; getString throws if a key is missing, which
	 * would fail field initialisation of every instance.
	 */
	private static final ResourceBundle 	bundle = ResourceBundle.getBundle("com.peltalor.generalgui.jwt.jwt");
	private static final Color 				INVALID_BACKGROUND = Color.red;
	private static final Color 				INVALID_FOREGROUND = Color.white;
	
	/**
	 * Read from the look and feel once, at class load; a field marked valid takes these colours,
	 * not the white and black set in the constructor.
	 */
	private static final Color 				VALID_BACKGROUND = 
		(Color)UIManager.get("TextField.background");
		
	private static final Color 				VALID_FOREGROUND = 
		(Color)UIManager.get("TextField.foreground");

	private static Color 					SELECTED_COLOUR = new Color(50,200,100);
	private static Color 					DAYOFWEEK_COLOUR = new Color(200,100,100);
	/**
	 * Six rows of seven columns, enough for any month: one starting on Saturday with 31 days ends
	 * at index 6 + 30 = 36. The labels are created by the popup's createDayPanel, and index = row
	 * * 7 + column.
	 */
	private JLabel[]						dayLabels = new JLabel[42];
	
	/**
	 * The committed date; setDate replaces it with a fresh clone each time, so no caller's
	 * Calendar is held here.
	 */
	private Calendar selectedCal;
	/**
	 * Captured once when the control is built; the popup marks this day in red text.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Used only for its isLeapYear check.
	 */
	private GregorianCalendar gregorianCal = new GregorianCalendar();
	
	private String[] 						monthNames = 
	{
		bundle.getString("cal.jan"), bundle.getString("cal.feb"),
		bundle.getString("cal.mar"), bundle.getString("cal.apr"),
		bundle.getString("cal.may"), bundle.getString("cal.jun"),
		bundle.getString("cal.jul"), bundle.getString("cal.aug"),
		bundle.getString("cal.sep"), bundle.getString("cal.oct"),
		bundle.getString("cal.nov"), bundle.getString("cal.dec")
	};

	/**
	 * February is stored as 28; validateFields and populateDayPanel each add one for leap years.
	 */
	private int[]							daysInMonth = 
		{
			31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
		};

	/**
	 * Sunday first, matching the column computed as DAY_OF_WEEK - 1 in populateDayPanel.
	 */
	private String[]						dayOfWeekNames =
		{
			"S", "M", "T", "W", "T", "F", "S"
		};
		
	/**
	 * Entry i is the text for day i + 1. DaySelectionMouseListener parses a label's text back with
	 * new Integer, so each bundle value must be a plain integer string.
	 */
	private String[] 						dayNumbers =
		{
			bundle.getString("cal.1"), bundle.getString("cal.2"), bundle.getString("cal.3"),
			bundle.getString("cal.4"), bundle.getString("cal.5"), bundle.getString("cal.6"),
			bundle.getString("cal.7"), bundle.getString("cal.8"), bundle.getString("cal.9"),
			bundle.getString("cal.10"), bundle.getString("cal.11"), bundle.getString("cal.12"),
			bundle.getString("cal.13"), bundle.getString("cal.14"), bundle.getString("cal.15"),
			bundle.getString("cal.16"), bundle.getString("cal.17"), bundle.getString("cal.18"),
			bundle.getString("cal.19"), bundle.getString("cal.20"), bundle.getString("cal.21"),
			bundle.getString("cal.22"), bundle.getString("cal.23"), bundle.getString("cal.24"),
			bundle.getString("cal.25"), bundle.getString("cal.26"), bundle.getString("cal.27"),
			bundle.getString("cal.28"), bundle.getString("cal.29"), bundle.getString("cal.30"),
			bundle.getString("cal.31"),
		};
	
	private TimePopup						popup;

	private JTextField 						dayField, monthField, yearField;
	private static final Font  				dayFont   = new Font("SansSerif", Font.PLAIN, 10);
	private BasicArrowButton arrowButton;
	
	private JLabel firstSeparator, secondSeparator;
	
	/**
	 * One listener instance is shared by all three fields, so every field triggers the same full
	 * validation.
	 */
	private FieldActionListener actionListener = new FieldActionListener();
	private FieldFocusListener focusListener = new FieldFocusListener();
	
	public JWTDateControl()
	{
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel topPanel = new JPanel(gridBag);
		
		// The one constraints object is reused for every component, because
		// GridBagLayout.setConstraints stores a copy; only gridx changes between fields.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.00;
		constraints.weighty = 0.00;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		
		// The "88" text is a placeholder that setDate overwrites at the end of the constructor;
		// the column count of 2 sets the field's preferred width.
		dayField = new JTextField(new DigitDocument(2),"88",2);
		dayField.setHorizontalAlignment(SwingConstants.CENTER);
		dayField.setBorder(null);
		dayField.setBackground(Color.white);
		dayField.setForeground(Color.black);
		dayField.addActionListener(actionListener);
		dayField.addFocusListener(focusListener);
		gridBag.setConstraints(dayField, constraints);
		topPanel.add(dayField);
		
		constraints.gridx = 1;
		firstSeparator = new JLabel("/");
		firstSeparator.setOpaque(true);
		firstSeparator.setBackground(Color.white);
		firstSeparator.setForeground(Color.black);
		gridBag.setConstraints(firstSeparator, constraints);
		topPanel.add(firstSeparator);
		
		constraints.gridx = 2;
		monthField = new JTextField(new DigitDocument(2), "88", 2);			
		monthField.setHorizontalAlignment(SwingConstants.CENTER);
		monthField.setBorder(null);
		monthField.setBackground(Color.white);
		monthField.setForeground(Color.black);
		monthField.addActionListener(actionListener);
		monthField.addFocusListener(focusListener);
		monthField.setToolTipText("1 - 12");
		gridBag.setConstraints(monthField, constraints);
		topPanel.add(monthField);

		constraints.gridx = 3;
		secondSeparator = new JLabel("/");
		secondSeparator.setOpaque(true);
		secondSeparator.setBackground(Color.white);
		secondSeparator.setForeground(Color.black);
		gridBag.setConstraints(secondSeparator, constraints);
		topPanel.add(secondSeparator);
		
		constraints.gridx = 4;
		yearField = new JTextField(new DigitDocument(4), "88", 4);
		yearField.setHorizontalAlignment(SwingConstants.CENTER);
		yearField.setBorder(null);
		yearField.setBackground(Color.white);
		yearField.setForeground(Color.black);
		yearField.addActionListener(actionListener);
		yearField.addFocusListener(focusListener);
		gridBag.setConstraints(yearField, constraints);
		topPanel.add(yearField);
		
		topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.CENTER);

		arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
		arrowButton.addActionListener(new ArrowButtonActionListener());
		add(arrowButton, BorderLayout.EAST);
		
		// Must run before TimePopup is built, because the popup constructor clones selectedCal,
		// which is null until setDate assigns it.
		setDate(Calendar.getInstance());
		// Clones of selectedCal keep this setting; the popup grid does not depend on it, since it
		// reads DAY_OF_WEEK directly with Sunday in column 0.
		selectedCal.setFirstDayOfWeek(Calendar.SUNDAY);
		popup = new TimePopup(selectedCal);
		
	}
	
	/**
	 * Day and month get a leading zero when below 10. For example, 5 March gives "05" and "03",
	 * because MONTH is zero-based (2 + 1 = 3). The year is written unpadded.
	 */
	public void setDate(Calendar cal)
	{
		selectedCal = (Calendar)cal.clone();
		dayField.setText((cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + new Integer(cal.get(Calendar.DAY_OF_MONTH)).toString());
		monthField.setText((cal.get(Calendar.MONTH)+1 < 10 ? "0" : "") + new Integer(cal.get(Calendar.MONTH)+1).toString());
		yearField.setText(new Integer(cal.get(Calendar.YEAR)).toString());
	}

	/**
	 * Passes the flag to the arrow, the three fields and both separators.
	 */
	public void setEnabled(boolean value)
	{
		arrowButton.setEnabled(value);
		dayField.setEnabled(value);
		monthField.setEnabled(value);
		yearField.setEnabled(value);
		firstSeparator.setEnabled(value);
		secondSeparator.setEnabled(value);
	}

	public class FieldActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e){validateFields();}
	}
	
	public class FieldFocusListener implements FocusListener
	{
		/**
		 * Validating on both focus gain and loss means leaving or entering any field rechecks all
		 * three.
		 */
		public void focusGained(FocusEvent e) { validateFields();}
		public void focusLost(FocusEvent e) { validateFields(); }
	}
	
	/**
	 * Empty or non-numeric text gives -1, which lies outside every range checked in
	 * validateFields, so such a field is always marked invalid.
	 */
	private int parseField(JTextField field)
	{
		try
		{
			return Integer.parseInt(field.getText());
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Each failed check returns at once, so later fields keep whatever colours they had before. A
	 * bad month therefore leaves the year and day unchecked, and the month must be valid before
	 * daysInMonth is indexed.
	 */
	private void validateFields()
	{
		int month_val = parseField(monthField);
	
		if(month_val < 1 || month_val > 12)
		{
			monthField.setBackground(INVALID_BACKGROUND);
			monthField.setForeground(INVALID_FOREGROUND);
			return;
		}
	
		monthField.setBackground(VALID_BACKGROUND);
		monthField.setForeground(VALID_FOREGROUND);
		int year_val = parseField(yearField);
	
		// The year is accepted only from 1970 to 9999.
		if(year_val < 1970 || year_val > 9999)
		{
			yearField.setBackground(INVALID_BACKGROUND);
			yearField.setForeground(INVALID_FOREGROUND);
			return;
		}
	
		yearField.setBackground(VALID_BACKGROUND);
		yearField.setForeground(VALID_FOREGROUND);
	
		int day_val = parseField(dayField);
		// For example, month 2 and year 2024 give 28 + 1 = 29, so day 29 is accepted. Year 2023
		// stays at 28, so day 29 turns red.
		int maxDays = daysInMonth[month_val-1];
	
		if ( gregorianCal.isLeapYear( year_val ) && ( month_val - 1 == 1)  )
		{
			maxDays++;
		}

		if(day_val < 1 || day_val > maxDays)
		{
			dayField.setBackground(INVALID_BACKGROUND);
			dayField.setForeground(INVALID_FOREGROUND);
			return;
		}
		
		dayField.setBackground(VALID_BACKGROUND);
		dayField.setForeground(VALID_FOREGROUND);
		
		// Only reached when all three fields are valid; the committed values then overwrite the
		// day, month and year of selectedCal.
		selectedCal.set(Calendar.DAY_OF_MONTH, day_val);
		selectedCal.set(Calendar.MONTH, month_val - 1);
		selectedCal.set(Calendar.YEAR, year_val);
	
		// Rewrites the fields in padded form, so a typed "7" becomes "07". Passing selectedCal to
		// setDate also replaces it with its own clone.
		setDate(selectedCal);
		// The popup then shows the month of the newly typed date the next time it opens.
		popup.setCal(selectedCal);
	
	}
	
	private class ArrowButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Repopulated before each showing, so the highlight matches the current selectedCal
			// even if the fields changed since the last showing.
			popup.populateDayPanel();
			popup.show(JWTDateControl.this, 0, 20);
		}
	}

	/**
	 * The popup's cal is the month being browsed. It is only copied from selectedCal at
	 * construction and through setCal, so paging months never changes the committed date until a
	 * day is picked.
	 */
	public class TimePopup extends JPopupMenu
	{
		private String blankString = " ";
		private Calendar cal = Calendar.getInstance();
		private JLabel monthLabel;
		private DaySelectionMouseListener daySelectionListener = new DaySelectionMouseListener();
		
		
		public TimePopup(Calendar selectedCal)
		{
			cal = (Calendar)selectedCal.clone();
			// Asks Swing for a heavyweight window rather than a lightweight component.
			setLightWeightPopupEnabled(false);
			// Must come before populateDayPanel, which uses the monthLabel and dayLabels that
			// createDayPanel creates.
			JPanel dayPanel = createDayPanel();
			populateDayPanel();
			// Kept transparent so the gradient panel behind it shows through.
			dayPanel.setOpaque( false );
			GradientPanel gradientPanel = new GradientPanel( new BorderLayout() );
			gradientPanel.setCycles( 1 );
			gradientPanel.setEndColor( Color.white );
			gradientPanel.setStartColor( getBackground() );
			gradientPanel.add(dayPanel, BorderLayout.CENTER);
			add(gradientPanel);
		}
		
		public void setCal(Calendar calendar)
		{
			cal = (Calendar)calendar.clone();
		}
		
		public void populateDayPanel()
		{
			monthLabel.setText(monthNames[cal.get(Calendar.MONTH)] + ", " + cal.get(Calendar.YEAR));
			
			// Every cell is reset to blank and transparent first, so days from a previously shown
			// month do not linger.
			for(int i=0;i<dayLabels.length;i++)
			{
				dayLabels[i].setText(blankString);
				dayLabels[i].setForeground(Color.black);
				dayLabels[i].setBackground(null);
				dayLabels[i].setBorder(null);
				dayLabels[i].setOpaque(false);
			}

			Calendar thisMonthCal = (Calendar)(cal.clone());
			thisMonthCal.set(Calendar.DAY_OF_MONTH, 1);
			// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting one gives the column. A
			// month whose first day is a Wednesday (4) puts day 1 in label 3.
			int iDay = thisMonthCal.get(Calendar.DAY_OF_WEEK) - 1;
			int thisMonth = cal.get(Calendar.MONTH);
			int thisMonthDayCount = daysInMonth[thisMonth];
			
			// Month index 1 is February.
			if ( thisMonth == 1 && gregorianCal.isLeapYear( cal.get(Calendar.YEAR)) )
			{
				thisMonthDayCount++;
			}
			
			for(int i = 0; i < thisMonthDayCount; i++)
			{
				dayLabels[iDay].setText(dayNumbers[i]);
				
				// The selected day is highlighted only if it falls in the displayed month and
				// year.
				if( (i+1 == selectedCal.get(Calendar.DAY_OF_MONTH)) &&
					selectedCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
					selectedCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
				{
					dayLabels[iDay].setBackground(SELECTED_COLOUR);
					dayLabels[iDay].setOpaque(true);
				}
				if( ( i+1 == today.get(Calendar.DAY_OF_MONTH)) &&
					( today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) &&
					( today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)))
				{
					dayLabels[iDay].setForeground(Color.red);
				}
				iDay++;
			}
		}
		
		/**
		 * Created transparent; populateDayPanel makes only the selected day opaque to show its
		 * green background.
		 */
		private JLabel createDayLabel( String text )
		{
			JLabel l = new JLabel( text, SwingConstants.CENTER);
			l.setOpaque( false );
			l.setFont(dayFont);
			l.setForeground(Color.black);
			l.setBackground(Color.white);
			l.setPreferredSize(new Dimension( 18, 16 ));
			l.setMinimumSize(new Dimension( 18, 16 ));
			l.addMouseListener(daySelectionListener);
			return l;
		}
		
		private JLabel createDayOfWeekLabel( String text )
		{
			JLabel l = new JLabel( text, SwingConstants.CENTER);
			l.setOpaque( true );
			l.setFont(dayFont);
			l.setBackground(DAYOFWEEK_COLOUR);
			l.setPreferredSize(new Dimension( 15, 13 ));
			l.setMinimumSize(new Dimension( 15, 13 ));
			return l;
		}
		
		/**
		 * Row 0 holds "<" in column 0, the month label across columns 1 to 5 and ">" in column 6.
		 * Row 1 holds the weekday headers, rows 2 to 7 the 42 day cells, and row 8 the Goto Today
		 * label.
		 */
		private JPanel createDayPanel()
		{
			JPanel dayPanel = new JPanel();
			dayPanel.setOpaque( false );
			GridBagLayout gridBag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			dayPanel.setLayout(gridBag);

			constraints.gridwidth  = 1;
			constraints.gridheight = 1;
			constraints.weightx    = 0;
			constraints.weighty    = 0;
			constraints.insets     = new Insets(0,0,0,0);

			constraints.fill    = GridBagConstraints.NONE;
			constraints.anchor  = GridBagConstraints.CENTER;
			
			JLabel decMonth = new JLabel("<", SwingConstants.CENTER);
			decMonth.setBorder(BorderFactory.createRaisedBevelBorder());
			decMonth.setFont(dayFont);
			decMonth.setPreferredSize(new Dimension( 15, 15 ));
			decMonth.setMinimumSize(new Dimension( 15, 15 ));
			decMonth.addMouseListener(new MonthDecMouseListener());
			constraints.gridx = 0;
			constraints.gridy = 0;
			gridBag.setConstraints(decMonth, constraints);
			dayPanel.add(decMonth);

			JLabel incMonth = new JLabel(">", SwingConstants.CENTER);
			incMonth.setBorder(BorderFactory.createRaisedBevelBorder());
			incMonth.setFont(dayFont);
			incMonth.setPreferredSize(new Dimension( 15, 15 ));
			incMonth.setMinimumSize(new Dimension( 15, 15 ));
			incMonth.addMouseListener(new MonthIncMouseListener());
			constraints.gridx = 6;
			constraints.gridy = 0;
			gridBag.setConstraints(incMonth, constraints);
			dayPanel.add(incMonth);

			monthLabel = new JLabel(blankString, SwingConstants.CENTER);
			monthLabel.setFont(dayFont);
			constraints.gridx = 1;
			constraints.gridwidth = 5;
			gridBag.setConstraints(monthLabel, constraints);
			dayPanel.add(monthLabel);

   			constraints.gridwidth = 1;
			constraints.gridy = 1;

			for( int i=0; i < dayOfWeekNames.length; i++ )
			{
				constraints.gridx = i;
				JLabel label = createDayOfWeekLabel(dayOfWeekNames[i]);
				gridBag.setConstraints(label, constraints );
				dayPanel.add( label );
			}

			int dayLabelIndex = 0;
			int dayStartRow = 2;
			for(int yi=0;yi<6;yi++)
			{
				constraints.gridy = dayStartRow + yi;
				for(int xi = 0;xi<7;xi++)
				{
 					dayLabels[dayLabelIndex] = createDayLabel(blankString);
					constraints.gridx = xi;
					gridBag.setConstraints( dayLabels[dayLabelIndex], constraints );
					dayPanel.add( dayLabels[dayLabelIndex] );
					dayLabelIndex++;
				}
			}
			
			// Moves the browsed month to its first day; the selection check compares against
			// selectedCal, so this does not affect which cell is highlighted.
			cal.set(Calendar.DAY_OF_MONTH, 1);

 			JLabel gotoTodayLabel = new JLabel("Goto Today");
 			gotoTodayLabel.setFont(dayFont);
 			gotoTodayLabel.setBorder(BorderFactory.createEtchedBorder());
 			gotoTodayLabel.addMouseListener(new TodayLabelMouseAdapter());
   			// After the day loop gridy is 7, so this puts the label on row 8.
   			constraints.gridy++;
   			constraints.gridx = 1;
			constraints.gridwidth = 5;
			gridBag.setConstraints(gotoTodayLabel, constraints);
			dayPanel.add(gotoTodayLabel);

			return dayPanel;
			
		}
		
		private class TodayLabelMouseAdapter extends MouseAdapter
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only the displayed month jumps to today; the committed date is unchanged until a
				// day is picked.
				cal = (Calendar)today.clone();
				populateDayPanel();
			}
		}
		
		public class MonthDecMouseListener implements MouseListener
		{
			public void mousePressed(MouseEvent e){((JLabel)e.getSource()).setBorder(BorderFactory.createLoweredBevelBorder());}
			public void mouseReleased(MouseEvent e){((JLabel)e.getSource()).setBorder(BorderFactory.createRaisedBevelBorder());}
			public void mouseClicked(MouseEvent e )
			{
				// Calendar.add rolls over the year, so January 2024 minus one month shows December
				// 2023.
				cal.add( Calendar.MONTH, -1 );
				populateDayPanel();
			}
			public void mouseExited(MouseEvent e){}
			public void mouseEntered(MouseEvent e){}
		}
		
		public class MonthIncMouseListener implements MouseListener
		{
			public void mousePressed(MouseEvent e){((JLabel)e.getSource()).setBorder(BorderFactory.createLoweredBevelBorder());}
			public void mouseReleased(MouseEvent e){((JLabel)e.getSource()).setBorder(BorderFactory.createRaisedBevelBorder());}
			public void mouseClicked(MouseEvent e)
			{
				cal.add(Calendar.MONTH, +1);
				populateDayPanel();
			}
			public void mouseExited(MouseEvent e){}
			public void mouseEntered(MouseEvent e){}
		}
		
		public class DaySelectionMouseListener implements MouseListener
		{
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e)
			{
				// Blank cells carry blankString and are ignored, so clicking padding before or
				// after the month does nothing.
				if( (((JLabel)e.getSource()).getText()).equals(blankString) )
				{
					return;
				}
				
				// The day is set on the browsed month, so the date picked is that month and year
				// with the clicked day number.
				cal.set(Calendar.DAY_OF_MONTH, new Integer(((JLabel)e.getSource()).getText()).intValue());
				
				// The date now comes from the calendar, so any red marks left by earlier typing
				// are cleared on all three fields.
				dayField.setBackground(VALID_BACKGROUND);
				dayField.setForeground(VALID_FOREGROUND);
	
				monthField.setBackground(VALID_BACKGROUND);
				monthField.setForeground(VALID_FOREGROUND);
	
				yearField.setBackground(VALID_BACKGROUND);
				yearField.setForeground(VALID_FOREGROUND);
	
				
				// setDate clones cal into selectedCal and rewrites the fields.
				setDate(cal);
				JWTDateControl.this.popup.setVisible(false);
			}
			public void mouseClicked(MouseEvent e){}
			public void mouseExited(MouseEvent e)
			{
				((JLabel)e.getSource()).setBorder(null);
			}
			public void mouseEntered(MouseEvent e)
			{
				// Only cells that show a day number get the hover border.
				if( !(((JLabel)e.getSource()).getText()).equals(blankString) )
				{
					((JLabel)e.getSource()).setBorder(BorderFactory.createLineBorder(Color.black));
				}
			}
			
		}

	}
	/**
	 * Stand-alone demo that shows one control in a frame.
	 */
	public static void main (String args[])
	{
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		frame.setSize(300,300);
		frame.getContentPane().add(new JWTDateControl());
		frame.setVisible(true);
	}
	
}
