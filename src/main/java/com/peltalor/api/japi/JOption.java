/*
 * Models a single call or put option that is built either from one contract record or from an
 * option group message that expands into call and put pairs over a range of strikes. Both
 * constructors set the side, strike text, exercise type and version, and then register the option
 * with its commodity and delivery month. The strike price is parsed on demand through the divisor
 * configuration and a price format, and the parsed value is cached. Activation finds the
 * underlying future by scanning the underlying commodities from the delivery month's expiry month
 * onward. OptionGroupUpdater listens for contract date messages and creates or updates one
 * tradable per strike and side.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.common.prices.DecimalPriceFormat;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.stas.IndexedConnection;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasContractDateMessage;
import com.peltalor.stas.StasMessage;
import com.peltalor.stas.STASContractDate;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Preconditions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

final class JOption extends JTradable implements Option {

	private static final Logger LOGGER = Logger.getLogger(JOption.class);

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("com.peltalor.api.common.api_common_resources");

	/**
	 * Holds 0 for a call and 1 for a put; getSubtype returns it, and it drives the labels and the
	 * counterpart navigation.
	 */
	private final byte sideCode;

	private TradableMarker underlying;

	/**
	 * Refers to the option of the opposite side, linked in both directions by linkCounterpart, and
	 * stays null until that call.
	 */
	private Option counterpart;

	/**
	 * Raw strike text, which may contain a '.' between the integer and fraction parts; it also
	 * serves as the description and the code.
	 */
	private final String strike;

	/**
	 * A value of -1 means the strike has not been parsed yet; every getStrikePrice call overwrites
	 * it, including the zero fallback.
	 */
	private double cachedStrike = -1;

	private Option.OptionType optionType = Option.OptionType.STANDARD_OPTION;

	private static final Character EXTERNALS_AMERICAN_CODE = 'A';

	private static final Character EXTERNALS_EUROPEAN_CODE = 'E';

	private final Character exerciseType;

	/**
	 * Not final because the group constructor sets it only when the message version is non-empty;
	 * when it is null, the display name leaves it out.
	 */
	private Character version;

	private JOption(JExchange exchange, JCommodity commodity, STASContractDate contractInfo) {
		super(exchange, commodity, contractInfo);
		buildPriceBook(contractInfo);
		strike = contractInfo.getFirstExternals().getInstrumentCode();
		String code = contractInfo.getFirstExternals().getMainCode();
		// Any main code that starts with "C" gives a call; every other code, including an empty
		// one, gives a put.
		if (code.startsWith("C"))
			sideCode = 0;
		else
			sideCode = 1;
		// Only these four exact codes change the type; for example "Cd" gives a daily call, while
		// "C" stays a standard option.
		switch (code) {
		case "Cd":
		case "Pd":
			optionType = Option.OptionType.DAILY_OPTION;
			break;
		case "Co":
		case "Po":
			optionType = Option.OptionType.OVERNIGHT_OPTION;
			break;
		default:
			break;
		} // switch
		exerciseType = contractInfo.getFirstExternals().getExerciseType();
		version = contractInfo.getFirstExternals().getVersionNumber();
		// Runs last, so the option joins the commodity and delivery month lists only after its
		// fields are set.
		registerWithFeed();
	}

	private JOption(JExchange exchange, JCommodity commodity, StasContractDateMessage contractInfo,
			OptionGroupMessage messageInfo) {
		super(exchange, commodity, contractInfo, messageInfo);
		strike = messageInfo.strike;
		// The side comes from the sub-type's option value instead of a code prefix.
		sideCode = (byte) messageInfo.subType.getOptionValue();
		if (messageInfo.version.length() > 0)
			version = messageInfo.version.charAt(0);
		exerciseType = messageInfo.exerciseType;
		registerWithFeed();
	}

	/**
	 * Only checks that the strike code is present; a null strike makes construction fail with the
	 * given message.
	 */
	private void buildPriceBook(STASContractDate ci) {
		Preconditions.requireNonNull(ci.getFirstExternals().getInstrumentCode(), "Strike missing");
	}

	/**
	 * Looks up an existing tradable by the option name; if none exists, it creates, registers and
	 * maps a new one, and otherwise applies the message to the existing one. On any exception it
	 * logs and counts a discarded tradable, returning null or whatever was assigned before the
	 * failure.
	 */
	private static com.peltalor.api.Tradable createTradable(StasContractDateMessage m, JSession session,
			OptionGroupMessage update) {
		JTradable r = null;
		try {
			JExchange exchange = (JExchange) session.getDataSource().getExchange(m.getExchange3());
			JCommodity commodity = exchange.getCommodityByName(m.getContract());
			r = (JTradable) session.getDataSource().getTradable(update.getOptionName(m.getName3()));
			if (r == null) {
				r = createFromGroup(exchange, commodity, m, update);
				// Activation, and with it the underlying lookup, happens here only while the
				// session is connected.
				if (session.isConnected())
					r.onActivated();
				session.getDataSource().addTradable(r);
				getContractMap().put(update.getKey(m.getLookupKey()), r);

				// Lets the session react when this option's expiry status changes.
				r.addPropertyChangeListener("ExpiryStatus", JTradable.getExpiryListener(session));
			} else
				r.applyContract(m, update);
		} catch (Exception e) {
			LOGGER.warn("Error creating " + m.getName3() + " : " + e.getLocalizedMessage());
			session.onDiscardedTradable();
		}
		return r;
	} // createTradable

	@Override
	protected void registerWithFeed() {
		super.registerWithFeed();
		// Adds the option to both lists; unregisterFromFeed removes it from the same two lists.
		commodity.addOption(this);
		deliveryMonth.addOption(this);
	} // registerWithFeed

	@Override
	protected void unregisterFromFeed() {
		super.unregisterFromFeed();
		commodity.removeOption(this);
		deliveryMonth.removeOption(this);
	} // unregisterFromFeed

	@Override
	public com.peltalor.api.Tradable.Type getTradableType() {
		return com.peltalor.api.Tradable.Type.OPTION;
	}

	@Override
	public int getSubtype() {
		return sideCode;
	}

	/**
	 * Returns the localized "Call" or "Put" label according to the side.
	 */
	@Override
	public String getLotSize() {
		if (getSubtype() == 0)
			return BUNDLE.getString("Call");
		else
			return BUNDLE.getString("Put");
	}

	@Override
	public boolean isCompound() {
		return false;
	}

	@Override
	public int getSubObjectCount() {
		return 0;
	}

	public ArrayList<com.peltalor.api.Tradable> getBuyBook() {
		return null;
	}

	@Override
	public TradableMarker getUnderlying() {
		return underlying;
	}

	@Override
	public Option getNextSeries() throws IOException {
		return counterpart;
	}

	/**
	 * Gives the call of a linked pair: a call returns itself and a put returns its counterpart;
	 * getNextStrikeOption below is the mirror image and gives the put.
	 */
	@Override
	public Option getPreviousSeries() throws IOException {
		if (getSubtype() == 0)
			return this;
		else
			return counterpart;
	}

	@Override
	public Option getNextStrikeOption() throws IOException {
		if (getSubtype() == 1)
			return this;
		else
			return counterpart;
	}

	/**
	 * Example: quantity 10, theoretical value 2.5, contract price 100 and price value 1000 give
	 * 10*2.5*100/1000 = 2.5. It returns 0 for the sell side, a zero contract price or a zero price
	 * value.
	 */
	@Override
	public double calculateValue(double contractPrice, int quantity, Side side) {
		double value = 0;
		double decimals = getJCommodity().getPriceValue();
		// qty * theoretical value * contract prc / decimals, buy side only
		if (decimals != 0.0) {
			if (side == Side.BUY && contractPrice != 0.0)
				value = quantity * getTheoreticalValue() * contractPrice / decimals;
		}
		return value;
	} // calculateValue

	@Override
	public Price getSettlementPrice() {
		return getStrikePrice(false);
	}

	@Override
	public Price getStrikePrice() {
		return getStrikePrice(true);
	}

	/**
	 * Returns the cached parsed strike and parses it without conversion first if nothing is
	 * cached; a negative parsed value is parsed again on each call.
	 */
	@Override
	public double getVolatility() {
		if (cachedStrike < 0)
			getStrikePrice(false);
		return cachedStrike;
	}

	@Override
	public String getCode() {
		return getDescription();
	}

	String getDescription() {
		return strike;
	} // getDescription

	@Override
	public OptionType getOptionType2() {
		return optionType;
	}

	void linkCounterpart(JOption c) {
		counterpart = c;
		c.counterpart = this;
	}

	void setDeliveryMonth(JDeliveryMonth deliveryMonth) {
		this.deliveryMonth = deliveryMonth;
	}

	/**
	 * Returns early if already running; the finally block restores the started state even when
	 * loadUnderlying throws.
	 */
	@Override
	protected void onActivated() {
		if (isRunning())
			return;
		markStopped();
		try {
			loadUnderlying();
		} finally {
			markStarted();
		}
	} // onActivated

	/**
	 * A null list of underlying commodities leaves the current underlying unchanged.
	 */
	private void loadUnderlying() {
		int year = deliveryMonth.getExpiryYear();
		int month = deliveryMonth.getExpiryMonth();
		List<Market> expiries = getJCommodity().getUnderlyingCommodities();
		if (expiries != null) {
			underlying = findUnderlying(expiries, year, month);
			if (underlying == null)
				LOGGER.info("Could not find underlying for " + getFullDisplayName());
		}
	} // loadUnderlying

	/**
	 * Tries each month from firstMonth up to 11 and, for each month, every market in list order,
	 * returning the first future found; for example, firstMonth 9 checks months 9, 10 and 11.
	 */
	private TradableMarker findUnderlying(List<Market> expiries, int year, int firstMonth) {
		for (int m = firstMonth; m < 12; m++) {
			for (Market expiry : expiries) {
				Contract mapping = JDeliveryMonth.findMonthWithoutCode((JCommodity) expiry, year, m);
				if (mapping != null) {
					Future u = mapping.getFuture();
					if (u != null)
						return u;
				}
			}
		}
		return null;
	} // findUnderlying

	@Override
	public void dispose() {
		super.dispose();
		underlying = null;
	}

	/**
	 * Applies the divisor to the integer part only and appends the fraction digits without the
	 * dot; for example, "12.5" becomes the divisor result for "12" followed by "5".
	 */
	private Price getStrikePrice(boolean convert) {
		if (strike == null)
			return null;
		int k = strike.indexOf('.');
		String divStrike;
		if (k >= 0) {
			divStrike = DivisorConfig.getInstance().applyDivisor(strike.substring(0, k), exchange.getName(),
					exchange.getISOCode(), commodity.getLabel()) + strike.substring(k + 1);
		} else
			divStrike = DivisorConfig.getInstance().applyDivisor(strike, exchange.getName(),
					exchange.getISOCode(), commodity.getLabel());
		AbstractPriceFormat pricer = getPriceBook();
		// For display, a non-decimal price book is replaced by a decimal format whose scale is 10
		// raised to the decimals of its ticks per point, keeping the tick size; the settlement
		// path uses the book unchanged.
		if (convert && !(pricer instanceof DecimalPriceFormat)) {
			pricer = DecimalPriceFormat.getInstance((int) Math.pow(10, AbstractPriceFormat.getNumberOfDecimals(pricer.getTicksPerPoint())),
					pricer.getTickSize());
		}
		Price r;
		try {
			r = pricer.parse(divStrike);
			cachedStrike = r.getValue();
		} catch (NumberFormatException e) {
			LOGGER.error("Error reading strike price " + divStrike + " for tradable " + getFullDisplayName());
			// instead supply zero
			r = pricer.parse("0");
			cachedStrike = r.getValue();
		}
		return r;
	} // getStrikePrice

	static JOption createFromContract(JExchange exchange, JCommodity commodity, STASContractDate contractInfo) {
		return new JOption(exchange, commodity, contractInfo);
	}

	static JOption createFromGroup(JExchange exchange, JCommodity commodity, StasContractDateMessage contractInfo,
			OptionGroupMessage messageInfo) {
		return new JOption(exchange, commodity, contractInfo, messageInfo);
	}

	public static void registerGroupUpdater(JSession session) {
		session.addEventHandler(new OptionGroupUpdater(session));
	} // registerGroupUpdater

	/**
	 * Builds the exchange short name, strike, put or call code, type code (daily, overnight, or
	 * weekly plus the strike count for extended contract months), exercise code and version;
	 * without an exchange it falls back to the FIX symbol.
	 */
	@Override
	protected String getDefaultDisplayName() {
		StringBuilder r = new StringBuilder();
		if (getExchange() != null) {
			r.append(getExchange().getShortDisplayName());
			r.append(" ");
			r.append(getDescription());
			r.append(" ");
			r.append(BUNDLE.getString(getSubtype() == 1 ? "PUT_SHORT_CODE" : "CALL_SHORT_CODE"));
			if (getOptionType2() == OptionType.DAILY_OPTION)
				r.append(BUNDLE.getString("DAILY_OPTION_CODE"));
			else if (getOptionType2() == OptionType.OVERNIGHT_OPTION)
				r.append(BUNDLE.getString("OVERNIGHT_OPTION_CODE"));
			else {
				// work out what kind of option this is
				if (deliveryMonth instanceof ExtendedContract) {
					ExtendedContract extend = (ExtendedContract) deliveryMonth;
					r.append(BUNDLE.getString("WEEKLY_OPTION_CODE"));
					r.append(" ");
					r.append(extend.getStrikeCount());
				}
			}
			if (EXTERNALS_AMERICAN_CODE.equals(exerciseType))
				r.append(' ').append(BUNDLE.getString("AMERICAN_OPTION_CODE"));
			else if (EXTERNALS_EUROPEAN_CODE.equals(exerciseType))
				r.append(' ').append(BUNDLE.getString("EUROPEAN_OPTION_CODE"));
			if (version != null)
				r.append(' ').append(version);
			return r.toString();
		} else
			return getFixSymbol();
	} // getDefaultDisplayName

	@Override
	public void removeExpired() {
		super.removeExpired();
		// Unregistration is deferred to the Swing event thread, so it runs after
		// super.removeExpired has returned.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				unregisterFromFeed();
			}
		});
	}

	@Override
	public AbstractList getSubObjects() {
		return getBuyBook();
	}

	/**
	 * While started, it is registered on the shared contract date message handler; stop removes it
	 * again.
	 */
	private static class OptionGroupUpdater implements Lifecycle, ObjectListener<StasContractDateMessage> {
		private final JSession session;

		private OptionGroupUpdater(JSession session) {
			this.session = session;
		}

		@Override
		public void newObject(StasContractDateMessage m, StasConnection connection) {
			// Messages from any other connection are dropped unless the property is set to any
			// value.
			if (connection != getConnection()
					&& JnlpAwareProperties.getProperty("ACCEPT_CONTRACTS_FROM_ANY_CONNECTION") == null) {
				// ignore any others for now
				return;
			}
			Character fracCode = m.getFirstExternals().getGroupExerciseType();
			List<IndexedConnection> l = m.getStasMessage().getSubMessages();
			Exchange exchange = session.getDataSource().getExchange(m.getExchange3());
			String commodityCode = m.getContract2();
			// Sub-message 0 is skipped; each later one carries the LOW, HIGH, INC and X5 fields.
			for (int i = 1; i < l.size(); i++) {
				try {
					StasMessage xx = l.get(i).getConnection();
					BigDecimal lowStrike = new BigDecimal(xx.getField("LOW"));
					BigDecimal highStrike = new BigDecimal(xx.getField("HIGH"));
					// a zero or negative step would loop forever, so it is replaced by one
					BigDecimal step = new BigDecimal(xx.getField("INC"));

					if (step.signum() <= 0)
						step = new BigDecimal(1);
					String example = xx.getField("X5");

					BigDecimal incStrike = lowStrike;
					// The range includes both ends; for example, LOW 100, HIGH 110 and INC 5 give
					// 100, 105 and 110, which makes six createTradable calls.
					while (incStrike.compareTo(highStrike) <= 0) {

						String incStrikeStr = getStrike(exchange, commodityCode, incStrike);
						createTradable(m, session, new OptionGroupMessage(OptionSubType.CALL, incStrikeStr, example, fracCode));
						createTradable(m, session, new OptionGroupMessage(OptionSubType.PUT, incStrikeStr, example, fracCode));

						incStrike = incStrike.add(step);
					}
				} catch (Exception e) {
					// A failure stops only the current sub-message; the loop goes on with the next
					// one.
					LOGGER.error("Error Processing Option Group Message ", e);
				}
			}
		} // newObject

		/**
		 * Left-pads the strike with zeros to the divisor plus one characters; for example, with
		 * divisor 2 the strike 5 becomes "005".
		 */
		protected String getStrike(Exchange exchange, String commodityCode, BigDecimal incStrike) {
			int fracDigits = 0;
			// add one character to the effective length
			fracDigits = DivisorConfig.getInstance().lookupDivisor(exchange.getName(), exchange.getISOCode(),
					commodityCode) + 1;
			String ret = incStrike.toString();
			if (ret.length() < fracDigits) {
				StringBuilder sb = new StringBuilder();
				for (int i = ret.length(); i < fracDigits; i++)
					sb.append("0");
				ret = sb.toString() + ret;
			}

			return ret;
		}

		public StasConnection getConnection() {
			return session.getConnection2();
		}

		@Override
		public void start() {
			StasContractDateMessage.MESSAGE_HANDLER.addListener(this);
		}

		@Override
		public void stop() {
			StasContractDateMessage.MESSAGE_HANDLER.removeListener(this);
		}
	} // class OptionGroupUpdater

} // JOption
