/*
 * Models one delivery month of a commodity: its year, its zero-based month, an optional weekly
 * variant, and the sorted lists of options, strategy quotes and daily prompt contracts that belong
 * to it. Instances are meant to be shared through a static cache keyed by year, month, variant,
 * exchange name and commodity name, which getOrCreateMonth fills and findMonth reads.
 * parseDeliveryMonth turns a contract code, or an expiry date when the code is absent or
 * unreadable, into that key's month. Display names are built lazily and cached per instance, and
 * dispose empties every list the month owns.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.TradableComparator;
import com.peltalor.stas.Externals;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class JDeliveryMonth extends PropertyNotifier implements Contract, Disposable {

	/**
	 * Maps each of the twelve futures month letters to a zero-based Calendar month, F being 0 and
	 * Z being 11; the constructor reads it in reverse to build the symbol.
	 */
	private static final Map<Character, Integer> codeToMonthMap;
	private static final Map<String, JDeliveryMonth> monthMap;
	private static final DateFormat MM_MYY_FORMAT;

	private JCommodity commodity;
	protected int month;
	protected int year;
	protected int variant = -1;
	private FutureContract future;
	private final SortedListModel options;
	private final SortedListModel quotes;
	private final SortedListModel instruments;
	private String cachedFullName;
	String cachedShortName;
	private String contractCode;

	/**
	 * Keyed by each option's volatility value, so options with equal values share one call/put
	 * slot pair.
	 */
	private HashMap<Double, StrikePair> strikes = new HashMap<Double, StrikePair>();
	private DefaultListModel tradesModel = new DefaultListModel();
	private DefaultListModel quotesModel = new DefaultListModel();

	static {
		codeToMonthMap = new HashMap<>();
		codeToMonthMap.put('F', Integer.valueOf(0));
		codeToMonthMap.put('G', Integer.valueOf(1));
		codeToMonthMap.put('H', Integer.valueOf(2));
		codeToMonthMap.put('J', Integer.valueOf(3));
		codeToMonthMap.put('K', Integer.valueOf(4));
		codeToMonthMap.put('M', Integer.valueOf(5));
		codeToMonthMap.put('N', Integer.valueOf(6));
		codeToMonthMap.put('Q', Integer.valueOf(7));
		codeToMonthMap.put('U', Integer.valueOf(8));
		codeToMonthMap.put('V', Integer.valueOf(9));
		codeToMonthMap.put('X', Integer.valueOf(10));
		codeToMonthMap.put('Z', Integer.valueOf(11));
		monthMap = new HashMap<>();
		MM_MYY_FORMAT = new SimpleDateFormat("MMMyy");
	}

	/**
	 * The constructor links itself to the commodity but does not enter the static cache, so
	 * callers needing a shared instance go through getOrCreateMonth.
	 */
	protected JDeliveryMonth(JCommodity comm, int year, int month) {
		commodity = comm;
		this.year = year;
		this.month = month;
		// Finds the letter whose value equals month and appends the year's last digit, so month 2
		// of a year ending in 7 gives "H7"; a month outside 0 to 11 leaves contractCode null.
		for (Character c : codeToMonthMap.keySet()) {
			if (codeToMonthMap.get(c).intValue() == month) {
				contractCode = "" + c + year % 10;
				break;
			}
		}
		TradableComparator comp = new TradableComparator();
		options = new SortedListModel(comp);
		quotes = new SortedListModel(comp);
		instruments = new SortedListModel(comp);
		comm.addMonth(this);
	}

	@Override
	public ExpiryStatus getExpiryStatus()
	{
		return ExpiryStatus.VALID;
	}

	public void addInstrument(DailyPromptContract inst) {
		instruments.insertSorted(inst);
	}

	public void removeInstrument(DailyPromptContract inst) {
		instruments.removeIfPresent(inst);
	}

	@Override
	public int flush() {
		return month;
	}

	@Override
	public int getLotSize() {
		return year;
	}

	@Override
	public String getSymbol() {
		return contractCode;
	}

	@Override
	public String toString() {
		return getShortDisplayName();
	}

	@Override
	public ListModel getContractMonths() {
		return options;
	}

	/**
	 * Besides listing the option, pairs it with its opposite type under the same volatility key,
	 * so each new option is linked to a counterpart already present.
	 */
	public void addOption(JOption option) {
		options.insertSorted(option);
		Double vola = option.getVolatility();
		StrikePair sp = strikes.get(vola);
		if (sp == null) {
			sp = new StrikePair();
			strikes.put(vola, sp);
		}

		// subtype 1 marks a put
		if (option.getSubtype() == 1) {
			sp.put = option;
			if (sp.call != null)
				option.linkCounterpart(sp.call);
		}
		else {
			sp.call = option;
			if (sp.put != null)
				option.linkCounterpart(sp.put);
		}
	}

	public void removeOption(JOption option) {
		options.removeIfPresent(option);
	}

	@Override
	public ListModel getExpiries() {
		return quotes;
	}

	public void addQuote(JStrategy strat) {
		quotes.insertSorted(strat);
	}

	public void removeQuote(JStrategy strat) {
		quotes.removeIfPresent(strat);
	}

	@Override
	public Future getFuture() {
		return future;
	}

	/**
	 * Only the first future sticks; a second call is ignored until clearFuture is passed that same
	 * instance, since it compares by reference.
	 */
	public void setFuture(FutureContract fut) {
		if (future == null) {
			future = fut;
		}
	}

	public void clearFuture(FutureContract future) {
		if (this.future == future) {
			this.future = null;
		}
	}

	@Override
	public Market getCommodity() {
		return commodity;
	}

	@Override
	public void setShortDisplayName(String name) {
		// not used
	}

	@Override
	public void setFullDisplayName(String name) {
		// not used
	}

	@Override
	public String getShortDisplayName() {
		JExchange exchange = commodity.getExchange();
		// When the data source asks for short names, the symbol is returned on every call and the
		// cache is neither read nor filled.
		if (exchange != null && exchange.getSession().getDataSource().isShortFutureNames()) {
			return getSymbol();
		}

		if (cachedShortName == null) {
			// Clearing first zeroes the time fields, so the formatted date is midnight on the
			// first of the month.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, 1);
			Date d = cal.getTime();

			ResourceBundle resources = ResourceBundle.getBundle("com.peltalor.api.api_resources");

			if (resources.containsKey("DeliveryMonthDisplayFormat")) {
				String format = resources.getString("DeliveryMonthDisplayFormat");

				try {
					// A bad pattern in the resource throws IllegalArgumentException, which is
					// swallowed so the fixed month-and-two-digit-year format below is used
					// instead.
					SimpleDateFormat fmt = new SimpleDateFormat(format);
					cachedShortName = fmt.format(d).toUpperCase();
				}
				catch (IllegalArgumentException ex)
				{
					// nada - use the default.
				}
			}

			if (cachedShortName == null)
				cachedShortName = MM_MYY_FORMAT.format(d).toUpperCase();
		}

		return cachedShortName;
	}

	@Override
	public String getFullDisplayName() {
		if (cachedFullName == null) {
			// Cached on first use, so it keeps whatever short name was produced at that moment.
			cachedFullName = commodity.getFullDisplayName() + "/" + getShortDisplayName();
		}
		return cachedFullName;
	}

	public int compareMonth(Contract hcm) {
		// Orders by year first, then month; for equal years, month 5 against month 2 gives 3.
		int c = year - hcm.getLotSize();
		if (c == 0) {
			c = month - hcm.flush();
		}
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof JDeliveryMonth) {
			JDeliveryMonth hcm = (JDeliveryMonth)obj;
			// Exchanges are matched by identity and commodities by label; hashCode uses only year
			// and month, which equal objects always share.
			return variant == hcm.variant && year == hcm.year && month == hcm.month && commodity.getExchange() == hcm.commodity.getExchange() && commodity.getLabel().equals(hcm.commodity.getLabel());
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int MAX_MONTHS = 12;
		return year * MAX_MONTHS + month;
	}

	/**
	 * Builds the same key as getOrCreateMonth; a variant of -1 finds months created without a
	 * weekly variant.
	 */
	public static JDeliveryMonth findMonth(JCommodity comm, int year, int month, int variant) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(year);
		keyBuilder.append("/");
		keyBuilder.append(month);
		keyBuilder.append("/");
		keyBuilder.append(variant);
		keyBuilder.append("/");
		keyBuilder.append(comm.getExchange().getName()).append("/").append(comm.getName());
		String key = keyBuilder.toString();
		return monthMap.get(key);
	}

	public static JDeliveryMonth findMonthWithoutCode(JCommodity comm, int year, int month) {
		return findMonth(comm, year, month, -1);
	}

	/**
	 * Only the month cache is cleared; codeToMonthMap stays, so letter codes in parseDeliveryMonth
	 * and contract codes for later-built months keep working.
	 */
	public static void clearCache() {
		monthMap.clear();
	}

	public static JDeliveryMonth getOrCreateMonth(JCommodity comm, int year, int month, int variant) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(year);
		keyBuilder.append("/");
		keyBuilder.append(month);
		keyBuilder.append("/");
		keyBuilder.append(variant);
		keyBuilder.append("/");
		keyBuilder.append(comm.getExchange().getName()).append("/").append(comm.getName());
		String key = keyBuilder.toString();
		JDeliveryMonth del = monthMap.get(key);
		if (del == null) {
			// Variants above zero get the weekly subclass; 0 and -1 both build a plain month,
			// which keeps its default variant of -1.
			if (variant > 0)
				del = new JWeeklyDeliveryMonth(comm, year, month, variant);
			else
				del = new JDeliveryMonth(comm, year, month);
			monthMap.put(key, del);
		}
		return del;
	}

	public static JDeliveryMonth parseDeliveryMonth(JCommodity commodity, Externals session,
	                                                Date expiry) {
		// Without a session code, the expiry is rendered as six digits of year then month so the
		// numeric branch below can read it.
		String code = session.getContractCode();
		if (code == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			code = sdf.format(expiry);
		}
		int len = code.length();
		int month = -1;
		int year = -1;
		int variant = -1;
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// Rounds the current year down to its decade, so a one-digit year code is read as a year
		// in that decade.
		int century = now.get(Calendar.YEAR) / 10 * 10;
		// A letter then a digit, such as "H3", gives month 2 and the base decade plus 3; an
		// unknown letter leaves month at -1 for the expiry fallback.
		if (len > 1 && Character.isDigit(code.charAt(1)) && Character.isLetter(code.charAt(0))) {
			Integer mon = codeToMonthMap.get(code.charAt(0));
			if (mon != null) {
				month = mon.intValue();
				year = century + code.charAt(1) - '0';
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				// Moving one month ahead means a code counts as past only once its month is over;
				// then it is pushed into the next decade, so B+3 becomes B+13.
				cal.add(Calendar.MONTH, 1); // We are only concerned if month is
											// past by more than one
											// month.

				if (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) < now.get(Calendar.YEAR) * 12
						+ now.get(Calendar.MONTH))
					year += 10;
			}
		}
		else if (len >= 6) {
			try {
				year = Integer.parseInt(code.substring(0, 4));
				// Characters four and five give the month, made zero-based, so "03" becomes 2;
				// non-digits fall through to the expiry date.
				month = Integer.parseInt(code.substring(4, 6)) - 1;
			}
			catch (NumberFormatException e) {
				month = -1;
			}
		}
		variant = parseVariant(session, code, session.getMainCode());
		// Any code that yields no month is replaced by the expiry's year and month, so month is
		// never -1 past this point.
		if (month == -1) {
			Calendar c = Calendar.getInstance();
			c.setTime(expiry);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
		}
		if (month != -1 && year != -1) {
			return JDeliveryMonth.getOrCreateMonth(commodity, year, month, variant);
		}
		return null;
	}

	@Override
	public int getExpiryMonth() {
		return month;
	}

	@Override
	public int getExpiryYear() {
		return year;
	}

	@Override
	public ListModel getStrikes() {
		return instruments;
	}

	@Override
	public void dispose() {
		tradesModel.clear();
		quotesModel.clear();
		instruments.removeAll();
		future = null;
		options.removeAll();
		quotes.removeAll();
		strikes.clear();
		commodity = null;
		removeAllPropertyChangeListeners();
	}

	public static int parseVariant(Externals instr, String thisCode, String mainCode) {
		int len = thisCode.length();
		int variant = -1;
		try {
			// A code ending in W and a digit, such as "H3W2", gives variant 2.
			if (len > 3 && Character.toUpperCase(thisCode.charAt(len - 2)) == 'W' && Character.isDigit(thisCode.charAt(len - 1))) {
				variant = thisCode.charAt(len - 1) - '0';
			}
			else if (mainCode.length() > 1 && (mainCode.equals("Cw") || mainCode.equals("Pw")) && len >= 7) {
				String vcode = thisCode.substring(6);
				variant = Integer.parseInt(vcode);
			}
		}
		catch (Exception e) {
			// ignore
		}
		return variant;
	}

	@Override
	public int compareTo(Contract m) {
		return compareMonth(m);
	}

	private static class StrikePair {
		JOption call;
		JOption put;
	}
}
