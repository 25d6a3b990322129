/*
 * Turns strategy requests into STAS externals messages and reports the replies back to the
 * session. There are two request paths. sendStrategyOrder maps live JTradable legs through
 * tradableToExternals. createFromTemplate maps a Strategy2 template through buildLegs and
 * legToExternals, builds a deferred contract code and resolves each leg to a tradable identifier.
 * Both paths end in an ExternalsMessage passed to session.sendRequest, and the listeners added by
 * registerListeners turn replies on the session's connection into success or failure messages and
 * OrderQuery events.
 */
package com.peltalor.api.japi;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PricingException;
import com.peltalor.api.PromptContract;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.common.AbstractStrategyPricer;
import com.peltalor.api.common.OrderQuery;
import com.peltalor.api.common.prices.AbstractPrice;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.stas.Externals;
import com.peltalor.stas.ExternalsMessage;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ReplyMessage;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasMessage;
import com.peltalor.stas.TextReplyMessage;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.LegType2;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyLeg;
import com.peltalor.strategy.StrategyType;
import com.peltalor.strategy.TradeSide;
import com.peltalor.util.Message;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class JStrategyCreator extends AbstractStrategyPricer {

	/**
	 * Session used to resolve exchanges and tradables, send requests, and filter and report
	 * replies; it is fixed at construction.
	 */
	private final JSession session;

	/**
	 * create a strategy creator
	 * 
	 * @param session
	 */
	protected JStrategyCreator(final JSession session) {
		this.session = session;
	}

	/**
	 * Returns null when there are no legs. Otherwise it asks the first leg's format for a price at
	 * the given volume and weight, rounded to nearest, then stores the precision as the price type
	 * and marks the price implied.
	 */
	@Override
	protected Price buildPrice(final List<Tradable> legs,
			final int precision, final double volume, final int weight) {
		if (legs == null || legs.isEmpty()) {
			return null;
		}

		// The first leg's status supplies the format; if it is not a AbstractPriceFormat the result is
		// null, not an unformatted price.
		final PriceFormat format = legs.get(0).getStatus();
		if (format instanceof AbstractPriceFormat) {
			final AbstractPriceFormat priceFormat = (AbstractPriceFormat) format;
			final AbstractPrice result = 
				(AbstractPrice) priceFormat.getPriceFor(volume, weight, RoundingMode.ROUND_NEAREST);
			result.setPriceType(precision);
			result.setImpliedFlag(true);

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Builds one externals entry from a template leg, where counter is the leg's position. Only
	 * position 0 gets the strategy code prefixed to the leg type's short code, so the first leg
	 * alone carries the strategy identity.
	 */
	private Externals legToExternals(final StrategyLeg leg, final int counter, final String underlyingCode, final StrategyType templateStrategyType) {
		final LegContract legContract = leg.getContract();
		final Externals result = new Externals(counter, legContract.getSymbol());
		result.setContractCode(legContract.getDateCode());

		result.setContractType(legContract.getContractCode());
		final LegType2 legType = legContract.getLegType();
		String strategyCode = legType.getShortCode();
		if (counter == 0){
			strategyCode = underlyingCode + strategyCode;
		} 
		result.setMainCode(strategyCode);
		
		// Only the four option leg types carry the price text as instrument; futures and other
		// types leave it unset.
		if (legType == LegType2.CALL || legType == LegType2.PUT || legType == LegType2.CALL_WEEKLY || legType == LegType2.PUT_WEEKLY) {
			result.setInstrument(legContract.getPriceText());
		}

		final Externals.LegSide sideFlag = leg.getSide() == TradeSide.BUY ?
			Externals.LegSide.BUY_SIDE :
			Externals.LegSide.SELL_SIDE;
		
		//special case for Volatility swap. We need to send Delta and Instrument not quantity
		if(templateStrategyType == StrategyType.VOLATILITY && legContract.getLegType() == LegType2.FUTURE){
			// The offset is scaled by ten and sent as quantity, e.g. offset 5 gives 50, and a
			// negative offset sends no quantity at all. The description goes out as the raw
			// instrument only when it is non-empty.
			if(leg.getOffset() >= 0){
				result.setQuantityForSide(leg.getOffset() * 10, sideFlag);
			}
			if(leg.getDescription() != null && !leg.getDescription().isEmpty()){
				result.setInstrumentRaw(leg.getDescription());
			}
		} else {			
			result.setQuantity(leg.getQuantity(), sideFlag);
		}

		return result;
	}

	/**
	 * Sends with the type's default leg ratios and no deltas or instruments; the ratios, not
	 * quantity, become each leg's signed size.
	 */
	public void createStrategy(final int typeId, final int quantity,
			final Tradable[] legs) throws PricingException {
		sendStrategyOrder(typeId, quantity, legs, null, getLegRatios(typeId), null);
	}
	
	
	
	
	/**
	 * Maps one live tradable to an externals entry at position index. The signed quantity sets the
	 * side: -2 becomes sell side with quantity 2, while 3 stays buy side with 3.
	 */
	private Externals tradableToExternals(final JTradable tradable, final int delta, final int quantity, final String instrument, final int index, final int typeId) throws PricingException {

		final Externals result = new Externals(index, tradable.getExchange().getName());

		Externals.LegSide side = Externals.LegSide.BUY_SIDE;

		int leftOver = quantity;
		if (leftOver < 0) {
			side = Externals.LegSide.SELL_SIDE;
			leftOver = -leftOver; // Stas messages always have a positive quantity
		}

		result.setQuantity(leftOver, side);

		result.setContractCode(tradable.getTickSizeText());
		result.setContractType(tradable.commodity.getLabel());

		// The first leg's main code is the exchange's strategy code for typeId followed by its own
		// leg code. If the lookup throws IOException, the error is logged and that leg gets no
		// main code. The cast requires the exchange to be a JExchange.
		if (index == 0) {
			
			try {
				final String code2 = ExternalIDMgr.getInstance().getExchangeStrategyCode((JExchange) tradable.getExchange(), typeId);
				result.setMainCode(code2 + legCode(tradable));
			} catch (IOException e) {
				LOGGER.error("Could not get external id mgr", e);
			}
		} else {
			result.setMainCode(legCode(tradable));
		}

		if (tradable.getTradableType() == Tradable.Type.OPTION) {
			result.setInstrument(((JOption) tradable).getDescription());
		} else if (tradable.getTradableType() == Tradable.Type.FUTURE) {
			// Delta and raw instrument are set together only when both are given. The -1 delta
			// that sendStrategyOrder passes when none are supplied always comes with a null
			// instrument, so nothing is set in that case.
			if (delta != 0 && instrument != null) {
				result.setDelta(delta);
				result.setInstrumentRaw(instrument);
			}
		}

		return result;
	}

	/**
	 * Short leg code by tradable type: futures get F. Options get C for subtype 0 and P otherwise,
	 * with a trailing w when the contract months are an ExtendedContract. Daily prompts get Fr for
	 * subtype 1 and Fd otherwise, and strategies get M only with subtype 39. Anything else raises
	 * PricingException, which aborts the whole order.
	 */
	private String legCode(final Tradable tradable) throws PricingException {
		if (tradable.getTradableType() == Tradable.Type.FUTURE) {
			return "F";
		} else if (tradable.getTradableType() == Tradable.Type.OPTION) {
			if (((CommodityTradable) tradable).getContractMonths() instanceof ExtendedContract) {
				/*
				 *  check if it is a Weekly Option
				 */
				return tradable.getSubtype() == 0 ? "Cw" : "Pw";
			} else {
				return tradable.getSubtype() == 0 ? "C" : "P";
			}
		} else if (tradable.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
			return tradable.getSubtype() == 1 ? "Fr" : "Fd";
		} else if (tradable.getTradableType() == Tradable.Type.STRATEGY 
				&& tradable.getSubtype() == 39) {
			return "M";
		} 

		throw new PricingException("Unsupported type of leg");
	}
	
	/**
	 * Builds the externals that carry the return parameters.
	 * The fields copied from the given externals are "X1"-"X4".
	 * 
	 * @param templateExternals
	 * @return a one-element array
	 */
	private Externals[] toExternalsArray(final Externals templateExternals) {
		// The new entry sits at position 0 with a fresh message and the template's exchange. Only
		// the four listed fields are copied, so the tradable lookup in createFromTemplate sees the
		// leg through those fields alone.
		final Externals[] sol = new Externals[1];
		
		final String[] returnParams = {"X1","X2","X3","X4"};
		
		final List<String> returnEternals = Collections.unmodifiableList(Arrays.asList(returnParams));
		
		
		final Externals firstLeg = new Externals(0, new StasMessage(), templateExternals.getExchange());
		
		
		for (final String key : returnEternals) {
			firstLeg.getStasMessage().setField(key, templateExternals.getStasMessage().getField(key));
		}
		
		sol[0] = firstLeg;
		
		return sol;
		
	}

	
	/**
	 * Rejects incomplete templates before building anything. Identifiers are joined by "|" in leg
	 * order, with NOT FOUND for a leg that has no tradable and an empty slot for a tradable
	 * without an identifier, so positions still line up with the legs.
	 */
	public void createFromTemplate(final Strategy2 strategy) throws PricingException {
		if (!strategy.isComplete()) {
			throw new PricingException("Invalid strategy template");
		}
		
		final StringBuilder deferredContractCode = new StringBuilder();
		
		
		
		final List<Externals> legs = buildLegs(strategy, deferredContractCode);
		// Fetch tradable identifiers
		final LegContract firstLegDescriptor = strategy.getLegs().get(0).getContract();
		final ExchangeList ds = session.getDataSource();
		final StringBuilder tradableIdentifiers = new StringBuilder();
		// Every lookup uses the exchange named by the first leg's symbol as its default.
		Exchange defaultExchange = ds.getExchange(firstLegDescriptor.getSymbol());
		for (final Externals ext : legs) {
			final Tradable t = ds.getTradable(JTradable.buildExternalsString(defaultExchange, toExternalsArray(ext)));
			if (tradableIdentifiers.length() >0) {
				tradableIdentifiers.append("|");
			}
			if (t != null) {
				if(t.getIdentifier() != null)
					tradableIdentifiers.append(t.getIdentifier());
			} else {
				tradableIdentifiers.append("NOT FOUND");
			}
		}
		
		// The message carries the first leg's symbol and contract code, the concatenated deferred
		// contract code, the identifier list and the legs.
		final ExternalsMessage message = new ExternalsMessage(firstLegDescriptor.getSymbol(), firstLegDescriptor.getContractCode(), deferredContractCode.toString(), tradableIdentifiers.toString(), legs);
		session.sendRequest(message);
	}

	/**
	 * Legs are numbered from 0 in template order. When a builder is given, each leg appends its
	 * date part with no separator: LME legs add a settlement date or tenor, and all others add
	 * their raw date code.
	 */
	private List<Externals> buildLegs(final Strategy2 strategy, final StringBuilder deferredContractCode) {
		final List<Externals> result = new ArrayList<Externals>();
		int counter = 0;
		for (final StrategyLeg leg : strategy.getLegs()) {
			final Externals legEx = legToExternals(leg, counter++, strategy.getCode(), strategy.getType());
			result.add(legEx);

			if (deferredContractCode != null) {
				if (isLme(leg.getContract())) { // LME use settlement date
					appendSettlementDate(leg, deferredContractCode);
					applyCashPrefix(leg, legEx);
				} else {
					deferredContractCode.append(leg.getContract().getDateCode());
				}
			}
		}
		return result;
	}
	
	/**
	 * A CASH date code, in any letter case, is shortened to its first character as the contract
	 * code, so "CASH" gives "C" and "cash" gives "c". Other codes keep what legToExternals set.
	 */
	private void applyCashPrefix(final StrategyLeg leg, final Externals legEx) {
		final String dateCode = leg.getContract().getDateCode();
		if ("CASH".equalsIgnoreCase(dateCode)) {
			legEx.setContractCode(String.valueOf(dateCode.charAt(0)));
		}
	}

	/**
	 * TOM, CASH and 3M are appended unchanged. Any other code is read as year-month-day digits and
	 * rewritten as day, abbreviated month and two-digit year in upper case. A code that fails to
	 * parse appends nothing, so that leg is absent from the combined code.
	 */
	private void appendSettlementDate(final StrategyLeg leg, final StringBuilder deferredContractCode) {
		try {
			String dateCode = leg.getContract().getDateCode();
			if (isSpecialTenor(dateCode)) { // Don't allow to convert tenor into date
				deferredContractCode.append(dateCode);
			} else { // Assume is date code
				Date date = compactDateFormat.parse(dateCode);
				deferredContractCode.append(shortDateFormat.format(date).toUpperCase());
			}
		} catch (ParseException e) {
			// Could not parse date, ignore
		}
	}

	/**
	 * Case-insensitive match on the three tenors that must not be parsed as dates.
	 */
	private boolean isSpecialTenor(String tenor) {
		return tenor.equalsIgnoreCase("TOM") || tenor.equalsIgnoreCase("CASH") || tenor.equalsIgnoreCase("3M");
	}

	private boolean isLme(final LegContract legDescriptor) {
		return "LME".equalsIgnoreCase(legDescriptor.getSymbol());
	}

	/**
	 * Legs must be JTradable instances, there must be at least one, and there must be no more legs
	 * than ratios. The ratio at each position becomes that leg's signed quantity, and legs[0]
	 * names the exchange and commodity of the message. A null legRatios falls back to the type's
	 * defaults.
	 */
	public void sendStrategyOrder(final int typeId, final int quantity,
			final Tradable[] legs, final int[] deltas, final int[] legRatios, final String[] instruments) throws PricingException {
		
		int[] legRatio = legRatios;
		if (legRatio == null){
			legRatio = getLegRatios(typeId);
		}
		if (legs.length > legRatio.length) {
			throw new PricingException("Too many legs for this strategy type");
		}

		int counter = 0;
		final List<Externals> requestLegs = new ArrayList<Externals>();
		final StringBuilder tradableSymbols = new StringBuilder();
		final StringBuilder tradableIdentifiers = new StringBuilder();

		for (Tradable tradable : legs) {
			if (!(tradable instanceof JTradable)) {
				throw new PricingException("Wrong type of tradable ");
			}

			final JTradable t = (JTradable) tradable;
			
			//if the delta and instrument fields are specified, extract them and send them in the Externals
			int delta = -1;
			String instrument = null;
			// Deltas and instruments are used only when both arrays are non-null and non-empty.
			// They are then indexed by leg position, so each needs an entry per leg.
			if (deltas != null && instruments != null && deltas.length > 0 && instruments.length > 0) {
				delta = deltas[counter];
				instrument = instruments[counter];
			}
			
			requestLegs.add(tradableToExternals(t, delta, legRatio[counter], instrument, counter++, typeId));
			// Symbols are concatenated with no separator, while identifiers are joined by "|" with
			// an empty slot for a null identifier.
			tradableSymbols.append(t.getSymbol2());
			if (tradableIdentifiers.length() >0) {
				tradableIdentifiers.append("|");
			}
			if(t.getIdentifier() != null)
				tradableIdentifiers.append(t.getIdentifier());
		}
		

		final ExternalsMessage message = new ExternalsMessage(legs[0]
				.getExchange().getName(), ((JTradable) legs[0]).commodity
				.getName(), tradableSymbols.toString(), tradableIdentifiers.toString(), requestLegs);
		session.sendRequest(message);
	}

	/**
	 * Describes a tradable as a LegContract holding the exchange name and ISO code, the commodity
	 * label and name, a date code and a leg type. Input that is not a JTradable returns null, and
	 * an unsupported type or option subtype throws IllegalArgumentException.
	 */
	public LegContract toStrategyDescriptor(final Tradable tradable) {
		if (!(tradable instanceof JTradable)) {
			return null;
		}

		final JTradable t = (JTradable) tradable;
		
			final LegContract result = new LegContract();
			result.setSymbol(t.getExchange().getName());
			result.setIsoCode(t.getExchange().getISOCode());
			result.setContractCode(t.getJCommodity().getLabel());
			result.setVenue(t.getJCommodity().getName());

			if (tradable instanceof Option) {
				TradableMarker tradableMarker = ((JOption) tradable).getUnderlying();
				if( tradableMarker != null && tradableMarker.getCommodity2() != null){
					result.setExpiryCode(tradableMarker.getCommodity2().getLabel());
				}
			}

			// Rolling prompts get a computed value date here, but the DAILY_PROMPTS branch below
			// then replaces the date code with the tradable name.
			if (t.getTradableType() == Tradable.Type.DAILY_PROMPTS && t.getSubtype() == 1) {
				result.setDateCode(valueDateString((PromptContract) t));
			} else {
				result.setDateCode(t.getTickSizeText());
			}

			if (t.getTradableType() == Tradable.Type.FUTURE) {
				result.setLegType(LegType2.FUTURE);
			} else if (t.getTradableType() == Tradable.Type.OPTION) {
				JOption option = (JOption) tradable;
				result.setPriceText(option.getDescription());

				//check if it is a Weekly Option
				if (option.getContractMonths() instanceof ExtendedContract) {
					if (t.getSubtype() == 0) {
						result.setLegType(LegType2.CALL_WEEKLY); 
					} else if (t.getSubtype() == 1) {
						result.setLegType(LegType2.PUT_WEEKLY);
					} else {
						throw new IllegalArgumentException("Unsupported tradable type");
					}
				} else {
					if (t.getSubtype() == 0) {
						result.setLegType(LegType2.CALL); 
					} else if (t.getSubtype() == 1) {
						result.setLegType(LegType2.PUT);
					} else {
						throw new IllegalArgumentException("Unsupported tradable type");
					}
				}
			} else if (t.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
				if (t.getSubtype() == 1) {
					result.setLegType(LegType2.ROLLING_PROMPT);
					result.setDateCode(t.tradableName);
				} else {
					result.setLegType(LegType2.DAILY_PROMPT);
				}
			} else if (t.getTradableType() == Tradable.Type.STRATEGY) {
				result.setLegType(LegType2.STRATEGY);
			} else if (t.getTradableType() == Tradable.Type.SETTLEMENT) {
				if (t.getSubtype() == 1) {
					result.setLegType(LegType2.SETTLEMENT_MARKET);
				} else {
					result.setLegType(LegType2.MINUTE_MARKET);
				}
			} else {
				throw new IllegalArgumentException("Unsupported tradable type");
			}

			return result;
	}

	/**
	 * Builds a year-month-day digit string from the current date. The date moves one day for TOM,
	 * two days for CASH and three months for 3m, compared case-insensitively; any other symbol
	 * uses today.
	 */
	private String valueDateString(final PromptContract t) {
		final Calendar now = Calendar.getInstance();

		if (t.getSymbol2().equalsIgnoreCase("TOM")) {
			now.add(Calendar.DAY_OF_MONTH, 1);
		} else if (t.getSymbol2().equalsIgnoreCase("CASH")) {
			now.add(Calendar.DAY_OF_MONTH, 2);
		} else if (t.getSymbol2().equalsIgnoreCase("3m")) {
			now.add(Calendar.MONTH, 3);
		}

		final String currentYear = String.valueOf(now.get(Calendar.YEAR));
		String currentMonth = String
				.valueOf(now.get(Calendar.MONTH) + 1);
		String currentDay = String.valueOf(now
				.get(Calendar.DAY_OF_MONTH));

		if (currentMonth.length() < 2) {
			currentMonth = "0" + currentMonth;
		}

		if (currentDay.length() < 2) {
			currentDay = "0" + currentDay;
		}

		return currentYear + currentMonth + currentDay;
	}

	/**
	 * Reports successful creations. A reply is ignored unless it arrived on the session's current
	 * connection; otherwise a success message naming the strategy is added and an OrderQuery
	 * flagged true is fired. start and stop add it to and remove it from the shared ReplyMessage
	 * handler.
	 */
	private class StrategyCreationOkListener implements Lifecycle,
			ObjectListener<ReplyMessage> {

		@Override
		public void newObject(final ReplyMessage object,
				final StasConnection connection) {

			if (connection != session.getConnection2()) {
				return;
			}

			final StringBuilder infoMsg = new StringBuilder(object
					.getName3());
			infoMsg.append(" created");

			session.addMessage(JapiMessage.create(
					Message.MessageSeverity.SUCCESS, infoMsg.toString()));

			session.fireStasStrategyMessage(new OrderQuery(true, object
					.getExchange(), object.getCode(), object
					.getCodeDesc(), ""));
		}

		@Override
		public void start() {
			ReplyMessage.MESSAGE_HANDLER.addListener(this);
		}

		@Override
		public void stop() {
			ReplyMessage.MESSAGE_HANDLER.removeListener(this);
		}

		public StasConnection getConnection() {
			return session.getConnection2();
		}
	}

	/**
	 * Failure counterpart with the same connection filter; here both the message and the
	 * OrderQuery, flagged false, carry the reply text.
	 */
	private class StrategyCreationFailedListener implements Lifecycle,
			ObjectListener<TextReplyMessage> { 

		@Override
		public void newObject(final TextReplyMessage object,
				final StasConnection connection) {
			if (connection != session.getConnection2()) {
				return;
			}

			final StringBuilder errorMsg = new StringBuilder(object
					.getName3());
			errorMsg.append(" creation failed. ");
			errorMsg.append(object.getText());

			session.addMessage(JapiMessage.create(
					Message.MessageSeverity.FAILURE, errorMsg.toString()));

			session.fireStasStrategyMessage(new OrderQuery(false, object
					.getExchange(), object.getCode(), object
					.getCodeDesc(), object.getText()));
		}

		@Override
		public void start() {
			TextReplyMessage.MESSAGE_HANDLER.addListener(this);
		}

		@Override
		public void stop() {
			TextReplyMessage.MESSAGE_HANDLER.removeListener(this);
		}

		public StasConnection getConnection() {
			return session.getConnection2();
		}
	}

	/**
	 * Each call creates a new pair of listeners and hands them to the given session. The listeners
	 * check replies against this creator's own session connection, not against the argument.
	 */
	public void registerListeners(final JSession _session) {
		_session.addEventHandler(new StrategyCreationFailedListener());
		_session.addEventHandler(new StrategyCreationOkListener());		
	}
	
	/**
	 * Asks STAS to create the strategy of the type over the legs (e.g. a carry, type 8).
	 */
	@Override
	public void updatePrices(final int typeId, final int quantity, final Tradable[] legs) throws PricingException {
		// quantity is passed on, but the leg sizes come from the type's default ratios.
		createStrategy(typeId, quantity, legs);
	}

	/**
	 * A strategy template is checked by asking STAS to create the strategy from it.
	 */
	@Override
	public void validate(final Strategy2 strategy) throws PricingException {
		createFromTemplate(strategy);
	}

	@Override
	public String getStrategyKey(Strategy strategy) {
		return lookupStrategyCode(strategy);
	}

	@Override
	public LegContract getLegContract(Tradable tradable) {
		return toStrategyDescriptor(tradable);
	}

	/**
	 * Returns only the first character of the exchange's strategy code for the strategy's type. It
	 * returns null when that code is null or empty or when the lookup throws IOException.
	 */
	public String lookupStrategyCode(Strategy strategy) {
		try {
			String code2 = ExternalIDMgr.getInstance().getExchangeStrategyCode((JExchange) strategy.getExchange(), strategy.getTypeId());
			if (code2 != null && code2.length() > 0) {
				return code2.substring(0, 1);
			}
		} catch (IOException ex) {
			LOGGER.error("Unable to look up strategy code", ex);
		}
		return null;
	}

	/**
	 * Used only for LME settlement dates; MMM gives the default locale's month abbreviation, which
	 * appendSettlementDate upper-cases.
	 */
	private final DateFormat shortDateFormat = new SimpleDateFormat("ddMMMyy");
	private final DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	private static final Logger LOGGER = Logger.getLogger(JStrategyCreator.class);
}
