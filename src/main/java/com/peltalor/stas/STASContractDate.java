/*
 * Models a contract date record whose scalar values live in named message fields and whose
 * Externals sit in an array rebuilt from the message's sub-messages. Handlers for ids 3658, 3659
 * and 3660 all produce this type. handle first lets the base class process the message, then
 * creates one Externals per sub-message, passing each its index, its connection and the exchange
 * just read. getContractType and getFirstExternals read only the first entry. setExternals swaps
 * the array and rebuilds the message body through initExternals.
 */
package com.peltalor.stas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.peltalor.util.Guid;
import com.peltalor.util.dingo.DingoAnnotation;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * This class represents $MsgId3658 - the detail of a contract date.
 */
public class STASContractDate extends AbstractStasObject {

	/**
	 * Null until handle or setExternals runs; order matches the sub-messages, and index 0 drives
	 * the contract type.
	 */
	private Externals[] externals;
	
	private static Logger logger =  Logger.getLogger(STASContractDate.class);

	public static MessageType<STASContractDate> MESSAGE_HANDLER = new IdMessageHandler<STASContractDate>(
			"3658", STASContractDate.class);
	public static MessageType<STASContractDate> MESSAGE_HANDLER_UPD = new IdMessageHandler<STASContractDate>(
			"3659", STASContractDate.class);
	public static MessageType<STASContractDate> MESSAGE_HANDLER_DEL = new IdMessageHandler<STASContractDate>(
			"3660", STASContractDate.class);
	
	/**
	 * External type code that is also treated as a future.
	 */
	public static String CASH_SETTLED_FUTURE = "Fa";

	public enum ContractType {FUTURE, OPTION, STRATEGY, CASH, SETTLEMENT, MINUTE_MARKET, PROMPT, CFD}
	
	public STASContractDate() {
		super("3658");
	}

	public STASContractDate(String messageId) {
		super(messageId);
	}

	public Guid getGuid() {
        return getNamedValue("GUID");
    }

    public void setGuid(Guid guid) {
        setNamedValue("GUID", guid);
    }

	/**
	 * Returns the date of expiry of this contract.
	 * 
	 * @return date of expiry if named part is present.
	 */
	public Date getExpiryDate() {
		return getDateOfLength("XD", false);
	}

	public void setExpiryDate(Date expiryDate) {
		setDateOnly("XD", expiryDate);
	}
	
	public Date getLastTradeDate() {
		return getDateOfLength("LT", false);
	}

	public void setLastTradeDate(Date lastTradeDate) {
		setDateOnly("LT", lastTradeDate);
	}

	/**
	 * Returns the exchange for this contract, which is specified as the
	 * exchange in the $MsgId$3658$Ex() message.
	 * 
	 * @return exchange code
	 */
	public String getExchange3() {
		return getField("Ex");
	}

	/**
	 * Returns null without externals. Exact codes are checked first, so CFD and CASH are not
	 * caught by the C prefix rule. After that, codes not starting with C or P are strategies, a
	 * lone C or P is an option, and a second character of C, P or F marks a strategy. Examples: X
	 * gives STRATEGY, C gives OPTION, CX gives OPTION, PF gives STRATEGY.
	 */
	public ContractType getContractType() {
		if (externals == null || externals.length < 1) {
			return null;
		}
		String externalType = externals[0].getMainCode();
		if (externalType.equals("CFD")) return ContractType.CFD;
		if (externalType.equals("CASH")) return ContractType.CASH;
		if (externalType.equals("Fm")) return ContractType.MINUTE_MARKET;
		if (externalType.equals("Ft")) return ContractType.SETTLEMENT;
		if (externalType.equals("Fr")) return ContractType.PROMPT;
		if (externalType.equals("R")) return ContractType.PROMPT;
		if (externalType.equals("Fd")) return ContractType.PROMPT;
		// Fa, named by CASH_SETTLED_FUTURE, counts as a plain future.
		if (externalType.equals("F") || externalType.equals(CASH_SETTLED_FUTURE)) {
			return ContractType.FUTURE;
		}
		if (!externalType.startsWith("C") && !externalType.startsWith("P")) {
			return ContractType.STRATEGY;
		}
		if (externalType.length() == 1) {
			return ContractType.OPTION;
		}
		switch (externalType.charAt(1)) {
		case 'C':
		case 'P':
		case 'F':
			return ContractType.STRATEGY;
		default:
			return ContractType.OPTION;
		}
	}

	@Override
	public void handle(StasMessage message, MessageType messageType) {
		super.handle(message, messageType);
		String exchange = getExchange3();
		// The previous array is replaced, not merged, and sized to the sub-message count, so zero
		// sub-messages leave an empty array.
		externals = new Externals[message.getSubMessages().size()];
		int item = 0;
		for (IndexedConnection<ExternalsMessage> two : message
				.getSubMessages()) {
			externals[item] = new Externals(item, two.getConnection(),
					exchange);
			item++;
		}
	}

	@DingoAnnotation(hidden=true)
	public Externals getFirstExternals() {
	    if (externals == null || externals.length == 0) {
	        String msg = "Contract without externals ";
	        if (getName3() != null) msg += getName3();

	        logger.warn(msg);
	        return null;
        }
		return externals[0];
	}

	@DingoAnnotation(editorClass=ContractTablePanel2.class)
	public Externals[] getExternals() {
		return externals;
	}

	public String getContract2() {
		// Returns the first externals' contract type string, which is separate from the
		// ContractType enum above.
		return getFirstExternals().getContractType();
	}
	
	public void setExchange5(String newExchange) {
		setField("Ex", newExchange);
	}
	
	public void setContract(String newName) {
		setField("C", newName);
	}
	
	public void setPricePrecision(int prec) {
		setInt("TPP", prec);
	}

	public int getPricePrecision() {
		return getInt("TPP", 0);
	}
	
	public void setTradeSize(double tsize) {
		setDouble("TSz", tsize);
	}
	
	public double getTradeSize() {
		return getDouble("TSz", 0.0);
	}
	
	public String getContractDate() {
		return getField("CD");
	}

	public void setContractDate(String val) {
		setField("CD", val);
	}
	
	/**
	 * Joins lnEx, lnC and lnCD with slashes, for example A, B and C give A/B/C; if any of the
	 * three is missing the result is null rather than a partial name.
	 */
	public String getLongName() {
		StringBuilder longName = new StringBuilder();
		String longExchange = getField("lnEx");
		if (longExchange == null) {
			return null;
		}
		longName.append(longExchange);
		longName.append("/");
		String longContract = getField("lnC");
		if (longContract == null) {
			return null;
		}
		longName.append(longContract);
		longName.append("/");
		String longDate = getField("lnCD");
		if (longDate == null) {
			return null;
		}
		longName.append(longDate);
		return longName.toString();
	}
	/**
	 * Sets externals of this contract date
	 * 
	 * @param externalsList
	 *            to be set in this contract date. The previous values will be
	 * lost!
	 */
	public void setExternals(List<Externals> externalsList) {
		// The array is sized exactly, so toArray fills it in list order; initExternals then writes
		// the new entries into the message.
		this.externals = new Externals[externalsList.size()];
		externals = externalsList.toArray(externals);
		initExternals();
	}

    /**
     * Clears the message and appends each current externals through appendTo, so the message body
     * ends up holding only the present array.
     */
    protected void initExternals() {
        var externalsList = new ArrayList<ExternalsMessage>();
        clearMessage();
        if (this.externals != null) {
            for (var external : externals) {
               appendTo(external, 1);
            }
        }
    }

	public String getLongExchange() {
		return getField("lnEx");
	}
	
	public String getLongContract2() {
		return getField("lnC");
	}
	
	public String getLongContractDate() {
		return getField("lnCD");
	}
	
	public String getContract() {
		return getField("C");
	}

	public double getMargin() {
		return getDouble("Mar", 0.0);
	}
	
	public boolean isElectronic() {
    	return isYes("ETe");
    }
	
	@Override
	public String getName3() {
		return super.getName3();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("exchange", getExchange3())
		.append("contract", getContract())
		.append("contractdate", getContractDate())
		.toString();
	}
	

	/**
	 * Value key of exchange, commodity and date; the third constructor argument is stored as the
	 * date. Equality and hash both treat two null fields as equal, so keys with missing parts
	 * still match in hash maps.
	 */
	public static class ContractDateId implements Serializable {
		private String exchange;
		private String commodity;
		private String date;
		
		public ContractDateId() { }
		
		public ContractDateId(String ex, String comm, String contr) {
			this.exchange = ex;
			this.commodity = comm;
			this.date = contr;
		}
		
		public String getDate() {
			return date;
		}
		
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getExchange() {
			return exchange;
		}
		
		public void setExchange(String exchange) {
			this.exchange = exchange;
		}
		
		public String getCommodity() {
			return commodity;
		}

		public void setCommodity(String commodity) {
			this.commodity = commodity;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			ContractDateId that = (ContractDateId) o;

			if (commodity != null ? !commodity.equals(that.commodity) : that.commodity != null) {
				return false;
			}
			if (date != null ? !date.equals(that.date) : that.date != null) {
				return false;
			}
			if (exchange != null ? !exchange.equals(that.exchange) : that.exchange != null) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Uses the same three fields as equals, combined with the multiplier 31 and 0 for
			// null, keeping hashCode consistent with equals.
			int result = exchange != null ? exchange.hashCode() : 0;
			result = 31 * result + (commodity != null ? commodity.hashCode() : 0);
			result = 31 * result + (date != null ? date.hashCode() : 0);
			return result;
		}
	}

	public String getSettlementGroup() {
		return getField("NGH");
	}
}
