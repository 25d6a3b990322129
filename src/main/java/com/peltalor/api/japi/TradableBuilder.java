package com.peltalor.api.japi;

import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.stas.STASContractDate;

import java.io.IOException;
import java.util.Map;

/**
 * Makes the tradable of a contract date STAS sends, of the kind its first externals give (future,
 * option, cash, settlement, daily prompt, CFD, strategy), on the exchange and commodity of the
 * reference data.
 */
class TradableBuilder {

	private JSession session;
	/** The tradables made so far by their externals key, where strategy legs are looked up. */
	private final Map<String, JTradable> contracts;

	TradableBuilder(JSession session, Map<String, JTradable> contracts) {
		this.session = session;
		// The map is kept by reference, so strategies see tradables added to it after this builder
		// was made.
		this.contracts = contracts;
	}

	void setSession(JSession session) {
		this.session = session;
	}

	/**
	 * @throws IllegalArgumentException when the exchange, the commodity or the kind of the contract
	 *             is unknown
	 * @throws IOException when the externals table a strategy's type is read from cannot be read
	 */
	JTradable build(STASContractDate contract) throws IOException {
		// The data source must hold JExchange objects, or this cast throws.
		JExchange exchange = (JExchange) session.getDataSource().getExchange(contract.getExchange3());
		if (exchange == null) {
			throw new IllegalArgumentException("Unknown exchange " + contract.getExchange3());
		}
		JCommodity commodity = exchange.getCommodityByName(contract.getContract());
		if (commodity == null) {
			throw new IllegalArgumentException("Unknown commodity " + contract.getContract());
		}
		STASContractDate.ContractType type = contract.getContractType();
		if (type == null) {
			throw new IllegalArgumentException("Contract without externals");
		}
		switch (type) {
		case FUTURE:
			// On an FX exchange, a future contract date becomes an FX spot tradable.
			if (exchange.getExchangeBehaviour() == ExchangeBehaviour.FX) {
				return FxSpotContract.validateArgs(exchange, commodity, contract);
			}
			return FutureContract.validateArgs(exchange, commodity, contract);
		case OPTION:
			return JOption.createFromContract(exchange, commodity, contract);
		case CASH:
			return JCashTradable.validateArgs(exchange, commodity, contract);
		case SETTLEMENT:
		// Both types share one class, which sets its subtype from this type.
		case MINUTE_MARKET:
			return SettlementContract.validateArgs(exchange, commodity, contract);
		case PROMPT:
			return DailyPromptContract.validateArgs(exchange, commodity, contract);
		case CFD:
			return JCfdTradable.validateArgs(exchange, commodity, contract);
		case STRATEGY:
			// Legs resolve only against tradables already in the map. Activation links them again.
			return StrategyContract.validateArgs(exchange, commodity, contract, contracts);
		default:
			throw new IllegalArgumentException("Unsupported contract type " + type + " of " + contract.getName3());
		}
	}
}
