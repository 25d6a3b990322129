/*
 * Keeps a process-wide store of attribute values in nested maps: user ID, then the MessageKind
 * parsed from the attribute name, then an exchange and subexchange pair. Every add, remove and get
 * first converts the attribute name with MessageKind.fromString and does nothing, or returns null,
 * when no kind matches. These three methods are synchronized on the single shared instance.
 */
package com.peltalor.stas;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserAttributes {
	
	/**
	 * A map key made of an exchange and a subexchange; either part may be null.
	 */
	private static class SubexchangeKey {
		
		private final String exchange;
		private final String subexchange;
		
		SubexchangeKey(String exchange, String subexchange){
			this.exchange = exchange;
			this.subexchange = subexchange;
		}
		
		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, so equal keys always hash alike.
			// HashCodeBuilder requires both constructor numbers to be odd and nonzero.
			HashCodeBuilder hcb = new HashCodeBuilder(11, 19);
			hcb.append(exchange);
			hcb.append(subexchange);
			return hcb.toHashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof SubexchangeKey)){
				return false;
			}
			if (obj == this){
				return true;
			}
			// Equality is decided by the exchange and subexchange values; either may be null.
			SubexchangeKey other = (SubexchangeKey) obj;
			return Objects.equals(exchange, other.exchange) && Objects.equals(subexchange, other.subexchange);
		}
		
	}

	private static final UserAttributes INSTANCE = new UserAttributes();
	
	/**
	 * user ID -> kind -> (exchange, subexchange) -> values. Inner maps are created on first add
	 * and are not removed when they become empty.
	 */
	private final Map<String, Map<MessageKind, Map<SubexchangeKey, String>>> attributes = new HashMap<String, Map<MessageKind, Map<SubexchangeKey, String>>>();
	
	public static UserAttributes getInstance(){
		return INSTANCE;
	}
	
	public synchronized void add(String userId, String attribute, String exchange, String subexchange, String values){
		// An attribute name that fromString does not map to a kind makes add do nothing, with no
		// error.
		MessageKind mk = MessageKind.fromString(attribute);
		if (mk != null){
			Map<MessageKind, Map<SubexchangeKey, String>> map = attributes.get(userId);
			if (map == null){
				map = new HashMap<MessageKind, Map<SubexchangeKey, String>>();
				attributes.put(userId, map);
			}
			Map<SubexchangeKey, String> valuesBySubexchange = map.get(mk);
			if (valuesBySubexchange == null){
				valuesBySubexchange = new HashMap<SubexchangeKey, String>();
				map.put(mk, valuesBySubexchange);
			}
			// A second add with the same user, kind, exchange and subexchange replaces the first
			// value. Keys match exactly, so values stored for (EX, S) are not found with (EX,
			// null).
			valuesBySubexchange.put(new SubexchangeKey(exchange, subexchange), values);
		}				
	}
	
	public synchronized void remove(String userId, String attribute, String exchange, String subexchange){
		MessageKind mk = MessageKind.fromString(attribute);
		if (mk != null){
			Map<MessageKind, Map<SubexchangeKey, String>> map = attributes.get(userId);
			if (map != null){
				Map<SubexchangeKey, String> valuesBySubexchange = map.get(mk);
				if (valuesBySubexchange != null){
					// Removes only the single (exchange, subexchange) entry; an unknown user, kind
					// or key leaves the store unchanged.
					valuesBySubexchange.remove(new SubexchangeKey(exchange, subexchange));
				}
			}
		}
	}
	
	/**
	 * Returns null when the attribute kind, the user or the key is unknown. Like add and remove,
	 * this is synchronized.
	 */
	public synchronized String get(String userId, String attribute, String exchange, String subexchange){
		MessageKind mk = MessageKind.fromString(attribute);
		String result;
		if (mk != null){
			Map<MessageKind, Map<SubexchangeKey, String>> map = attributes.get(userId);
			if (map != null){
				Map<SubexchangeKey, String> valuesBySubexchange = map.get(mk);
				if (valuesBySubexchange != null){
					result = valuesBySubexchange.get(new SubexchangeKey(exchange, subexchange));
					return result;
				}
			}
		}
		return null;
	}

	public void clear(){
		attributes.clear();
	}
	
}
