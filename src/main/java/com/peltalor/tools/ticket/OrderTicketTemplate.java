/*
 * Keeps named sets of ticket values in one static list model that all templates share, so list
 * views see every addition and removal. create replaces any template of the same name, find
 * searches by exact name, and remove also drops the toolbar tool of that name and its hotkey.
 * apply writes the set values into a TradeTicketModel and then fills in the algo values. saveState
 * and loadState round-trip the values through Preferences, storing the tradable and account by
 * code and dates as millisecond strings. The value -1 marks an unset order type or lot count, and
 * null marks the other fields as unset.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.FixAlgoUtil.FixTagID;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * The ticket values a user saved under a name (see TemplatePanel); a TemplateTicketTool opens a
 * ticket with them applied. A value never set is left as the ticket has it.
 */
public class OrderTicketTemplate
{
	/**
	 * Used only to report failures while applying algo values.
	 */
	private static Logger logger = Logger.getLogger(OrderTicketTemplate.class);

	/** every template made in this session, in the order they were created */
	private static final DefaultListModel templates = new DefaultListModel();

	private final String name;
	/**
	 * Defaults to BUY_OR_SELL, so apply sets a ticket mode unless the mode was explicitly set to
	 * null.
	 */
	private TicketMode mode = TicketMode.BUY_OR_SELL;
	private Tradable tradable;
	/**
	 * Exchange order type id, or -1 when unset; resolved against the tradable's exchange in apply.
	 */
	private int orderType = -1;
	private AbstractTradable2 account;
	/**
	 * -1 means unset, and it is stored and restored as -1.
	 */
	private int lots = -1;
	private Price price;
	private String reference;
	private Date startDate;
	private Date startTime;
	private Date endDate;
	private Date endTime;
	private String thresholdType;
	/**
	 * Null when unset, like the other boxed algo fields below; apply skips null values.
	 */
	private Integer thresholdValue;
	private Integer sliceTimeToMarket;
	private String sliceToMarketOption;
	private Integer pegOffsetOverride;

	private OrderTicketTemplate(String name)
	{
		this.name = name;
	}

	/**
	 * Makes a new empty template under the name; one of the same name is replaced.
	 */
	public static OrderTicketTemplate create(String name)
	{
		// Replacing keeps names unique in the list, but the new template goes to the end rather
		// than into the old one's place.
		OrderTicketTemplate old = find(name);
		if (old != null)
		{
			templates.removeElement(old);
		}
		OrderTicketTemplate template = new OrderTicketTemplate(name);
		templates.addElement(template);
		return template;
	}

	public static OrderTicketTemplate find(String name)
	{
		for (int i = 0; i < templates.getSize(); i++)
		{
			OrderTicketTemplate template = (OrderTicketTemplate) templates.getElementAt(i);
			// Case-sensitive match; the first template with that name is returned.
			if (template.getName().equals(name))
			{
				return template;
			}
		}
		return null;
	}

	public static ListModel getTemplates()
	{
		// The live shared model is returned, so callers see later changes; its elements are
		// OrderTicketTemplate instances.
		return templates;
	}

	/**
	 * Drops the template together with its tool and the tool's shortcut.
	 */
	public static void remove(OrderTicketTemplate template)
	{
		templates.removeElement(template);
		// The tool is found by the template's name, so a tool is tied to its template only through
		// an identical name.
		ToolDescriptor tool = ToolBarModel.getInstance().findTool(template.getName());
		if (tool != null)
		{
			ToolBarModel.getInstance().removeElement(tool);
			// A hotkey is released only for trading tools that have a shortcut.
			if (tool instanceof TradingToolDescriptor && ((TradingToolDescriptor) tool).getShortcut() != null)
			{
				GlobalHotkeyManager.getInstance().removeHotkey(((TradingToolDescriptor) tool).getShortcut());
			}
		}
	}

	/**
	 * Puts the saved values into a ticket model: tradable first, since the order type is looked up
	 * on its exchange.
	 */
	public void apply(TradeTicketModel model)
	{
		if (tradable != null)
		{
			model.setSelectedTradable(tradable);
		}
		// Read back from the model, so a template without a tradable resolves its order type on
		// the ticket's current tradable.
		Tradable selected = model.getSelectedTradable();
		if (orderType != -1 && selected != null)
		{
			// An id that this exchange does not know leaves the ticket's order type as it was.
			OrderType type = selected.getExchange().getOrderType(orderType);
			if (type != null)
			{
				model.setOrderType(type);
			}
		}
		if (account != null)
		{
			model.setSelectedAccount(account);
		}
		if (lots != -1)
		{
			model.setLots(lots);
		}
		if (price != null)
		{
			// Only the first price slot is filled.
			model.setPrice(0, price);
		}
		if (reference != null)
		{
			model.setReference(reference);
		}
		if (mode != null)
		{
			model.setTicketMode(mode);
		}
		// Runs last because it reads the order type that was just set.
		applyAlgoValues(model);
	}

	private void applyAlgoValues(TradeTicketModel model)
	{
		OrderType type = model.getOrderType();
		// Only FIX algo order types carry the tags handled below.
		if (type == null || !OrderType.isFixAlgo(type.getOrderTypeId()))
		{
			return;
		}
		// Any exception stops the remaining tags and is logged; the values already set on the
		// model stay in place.
		try
		{
			List<AlgoTag> tags = type.getAlgoTags();
			if (tags == null)
			{
				return;
			}
			for (AlgoTag tag : tags)
			{
				Object value = null;
				// Each tag is matched by id; tags not listed here get null and are left as the
				// ticket has them.
				if (tag.getTag().equals(FixTagID.START_TIME.tagID()))
				{
					value = combine(startDate, startTime);
				}
				else if (tag.getTag().equals(FixTagID.END_TIME.tagID()))
				{
					value = combine(endDate, endTime);
				}
				else if (tag.getTag().equals(FixTagID.THRESHOLD_TYPE.tagID()))
				{
					value = thresholdType;
				}
				else if (tag.getTag().equals(FixTagID.THRESHOLD_VALUE.tagID()))
				{
					value = thresholdValue;
				}
				else if (tag.getTag().equals(FixTagID.SLICE_TIME_TO_MARKET.tagID()))
				{
					value = sliceTimeToMarket;
				}
				else if (tag.getTag().equals(FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID()))
				{
					value = sliceToMarketOption;
				}
				else if (tag.getTag().equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID()))
				{
					value = pegOffsetOverride;
				}
				if (value != null)
				{
					model.setAlgoValue(new AlgoValue<Object>(tag, value));
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Could not apply the algo values of template " + name, e);
		}
	}

	/**
	 * The day from the date part (today when unset) at the time of day of the time part (now when
	 * unset); null when neither is set.
	 */
	private static Date combine(Date datePart, Date timePart)
	{
		if (datePart == null && timePart == null)
		{
			return null;
		}
		// Calendar.getInstance starts at the current time, so a missing part defaults to the
		// present moment.
		Calendar result = Calendar.getInstance();
		if (datePart != null)
		{
			Calendar day = Calendar.getInstance();
			day.setTime(datePart);
			// Only the day changes here; a time part of 09:30:00 with no date gives today at
			// 09:30:00, and the milliseconds stay at their current value.
			result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		}
		if (timePart != null)
		{
			Calendar time = Calendar.getInstance();
			time.setTime(timePart);
			result.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			result.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			result.set(Calendar.SECOND, time.get(Calendar.SECOND));
		}
		return result.getTime();
	}

	/**
	 * Tradable and account are kept by code and looked up in the session again on load; the price
	 * by its value.
	 */
	public void saveState(Preferences pref)
	{
		// Stored under the enum name and read back with valueOf in loadState.
		pref.put("mode", mode.name());
		putOrRemove(pref, "tradable", tradable == null ? null : tradable.getCode());
		// Written even when -1, so loading restores the unset marker.
		pref.putInt("orderType", orderType);
		putOrRemove(pref, "account", account == null ? null : account.getCode());
		pref.putInt("lots", lots);
		if (price != null)
		{
			// Only the numeric value is kept; loadState rebuilds the Price with the tradable's
			// price format.
			pref.putDouble("price", price.getValue());
		}
		else
		{
			// Removing absent values keeps a key from an earlier save from reappearing on load.
			pref.remove("price");
		}
		putOrRemove(pref, "reference", reference);
		putDate(pref, "startDate", startDate);
		putDate(pref, "startTime", startTime);
		putDate(pref, "endDate", endDate);
		putDate(pref, "endTime", endTime);
		putOrRemove(pref, "thresholdType", thresholdType);
		putOrRemove(pref, "thresholdValue", thresholdValue == null ? null : thresholdValue.toString());
		putOrRemove(pref, "sliceTimeToMarket", sliceTimeToMarket == null ? null : sliceTimeToMarket.toString());
		putOrRemove(pref, "sliceToMarketOption", sliceToMarketOption);
		putOrRemove(pref, "pegOffsetOverride", pegOffsetOverride == null ? null : pegOffsetOverride.toString());
	}

	public void loadState(Preferences pref)
	{
		mode = TicketMode.valueOf(pref.get("mode", TicketMode.BUY_OR_SELL.name()));
		orderType = pref.getInt("orderType", -1);
		lots = pref.getInt("lots", -1);
		reference = pref.get("reference", null);
		// Codes are resolved against the session's data source; when it is null, the tradable and
		// account keep their previous values.
		ExchangeList source = SessionContext.getSessionContext().getSession().getDataSource();
		String tradableCode = pref.get("tradable", null);
		if (tradableCode != null && source != null)
		{
			tradable = source.getTradable(tradableCode);
		}
		String accountCode = pref.get("account", null);
		if (accountCode != null && source != null)
		{
			account = source.getAccount(accountCode);
		}
		String priceValue = pref.get("price", null);
		// Depends on the tradable loaded above, so these steps cannot be reordered; without a
		// tradable the price is not restored.
		if (priceValue != null && tradable != null)
		{
			price = tradable.getPriceFormat().getPriceFor(Double.parseDouble(priceValue));
		}
		startDate = getDate(pref, "startDate");
		startTime = getDate(pref, "startTime");
		endDate = getDate(pref, "endDate");
		endTime = getDate(pref, "endTime");
		thresholdType = pref.get("thresholdType", null);
		thresholdValue = getInteger(pref, "thresholdValue");
		sliceTimeToMarket = getInteger(pref, "sliceTimeToMarket");
		sliceToMarketOption = pref.get("sliceToMarketOption", null);
		pegOffsetOverride = getInteger(pref, "pegOffsetOverride");
	}

	private static void putOrRemove(Preferences pref, String key, String value)
	{
		if (value == null)
		{
			pref.remove(key);
		}
		else
		{
			pref.put(key, value);
		}
	}

	private static void putDate(Preferences pref, String key, Date date)
	{
		// Stored as milliseconds since the epoch, so a value saved and loaded again is unchanged.
		putOrRemove(pref, key, date == null ? null : Long.toString(date.getTime()));
	}

	private static Date getDate(Preferences pref, String key)
	{
		String value = pref.get(key, null);
		return value == null ? null : new Date(Long.parseLong(value));
	}

	private static Integer getInteger(Preferences pref, String key)
	{
		String value = pref.get(key, null);
		// Null for an absent key, matching the unset meaning of the boxed fields.
		return value == null ? null : Integer.valueOf(value);
	}

	public String getName()
	{
		return name;
	}

	public TicketMode getMode()
	{
		return mode;
	}

	public void setMode(TicketMode mode)
	{
		this.mode = mode;
	}

	public Tradable getTradable()
	{
		return tradable;
	}

	public void setTradable(Tradable tradable)
	{
		this.tradable = tradable;
	}

	public void setOrderType(int orderType)
	{
		this.orderType = orderType;
	}

	public void setAccount(AbstractTradable2 account)
	{
		this.account = account;
	}

	public void setLots(int lots)
	{
		this.lots = lots;
	}

	public void setPrice(Price price)
	{
		this.price = price;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public void setThresholdType(String thresholdType)
	{
		this.thresholdType = thresholdType;
	}

	public void setThresholdValue(Integer thresholdValue)
	{
		this.thresholdValue = thresholdValue;
	}

	public void setSliceTimeToMarket(Integer sliceTimeToMarket)
	{
		this.sliceTimeToMarket = sliceTimeToMarket;
	}

	public void setSliceToMarketOption(String sliceToMarketOption)
	{
		this.sliceToMarketOption = sliceToMarketOption;
	}

	public void setPegOffsetOverride(Integer pegOffsetOverride)
	{
		this.pegOffsetOverride = pegOffsetOverride;
	}

	@Override
	public String toString()
	{
		// List views show templates by their name.
		return name;
	}
}
