/*
 * Describes a strategy as a message: exchange, commodity, name, user, pricing and display
 * settings, and legs stored as records. Three handlers bind this class to the identifiers 4658,
 * 4659 and 4660, and subclasses pass their own identifier through the second constructor. Legs are
 * appended as LegParameters and read back by wrapping each record's message in a new
 * LegParameters.
 */
package com.peltalor.stas;

import com.peltalor.util.Guid;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StrategyDefinition2 extends BaseMessage
{
	public static final MessageType<StrategyDefinition2> MESSAGE_HANDLER = new ClassMessageHandler2<>(StrategyDefinition2.class, null, "4658");
	public static final MessageType<StrategyDefinition2> MESSAGE_HANDLER_UPD = new ClassMessageHandler2<>(StrategyDefinition2.class, null, "4659");
	public static final MessageType<StrategyDefinition2> MESSAGE_HANDLER_DEL = new ClassMessageHandler2<>(StrategyDefinition2.class, null, "4660");

	public StrategyDefinition2()
	{
		// Objects built with no arguments carry 4658, the identifier of MESSAGE_HANDLER.
		super("4658");
	}

	public StrategyDefinition2(final String id)
	{
		super(id);
	}

	public Guid getGuid()
	{
		return getNamedValue("GUID");
	}

	public String getExchange()
	{
		return getField("Ex");
	}

	public void setExchange(String exchange)
	{
		setField("Ex", exchange);
	}

	/**
	 * @return the commodity of the strategy
	 */
	public String getCode()
	{
		return getField("C");
	}

	public void setCode(String commodity)
	{
		setField("C", commodity);
	}

	/**
	 * Sets the strategy's name.
	 */
	public void setCodeDesc(String name)
	{
		setField("CD", name);
	}

	public void setUser(String user)
	{
		setField("Usr", user);
	}

	@Override
	public String getName()
	{
		// The name is the CD field, the one setCodeDesc writes.
		return getField("CD");
	}

	public String getName3()
	{
		return getName();
	}

	public void setNumLegs(int numLegs)
	{
		setInt("NumLegs", numLegs);
	}

	public String getPricingValue()
	{
		return getField("PricingValue");
	}

	public void setPricingValue(String price)
	{
		setField("PricingValue", price);
	}

	public int getHotZoneSize()
	{
		return getInt("HotZoneSize", 0);
	}

	public void setHotZoneSize(int hotZoneSize)
	{
		setInt("HotZoneSize", hotZoneSize);
	}

	public Color getColour()
	{
		return getColor("Colour");
	}

	public void setColour(Color col)
	{
		setColor("Colour", col);
	}

	public int getDepthLevel()
	{
		return getInt("DepthLevel", 0);
	}

	public void setDepthLevel(int depthLevel)
	{
		setInt("DepthLevel", depthLevel);
	}

	public boolean isSettlementUsed()
	{
		return isYes("SettlementUsed");
	}

	public void setSettlementUsed(boolean used)
	{
		setBoolean("SettlementUsed", used);
	}

	public boolean isShadowOnFill()
	{
		return isYes("ShadowOnFill");
	}

	public void setShadowOnFill(boolean shadow)
	{
		setBoolean("ShadowOnFill", shadow);
	}

	public boolean isVolumeTracker()
	{
		return isYes("VolumeTracker");
	}

	public void setVolumeTracker(boolean volTracker)
	{
		setBoolean("VolumeTracker", volTracker);
	}

	public boolean isPublic()
	{
		return isYes("Public");
	}

	public void setPublic(boolean isPublic)
	{
		setBoolean("Public", isPublic);
	}
	
	public List<LegParameters> getLegs()
	{
		// A new LegParameters is built for each record on every call, in record order; no records
		// give an empty list.
		List<IndexedConnection> records = getRecords();
		List<LegParameters> legs = new ArrayList<LegParameters>();
		for (IndexedConnection indexedConnection : records)
		{
			legs.add(new LegParameters(indexedConnection.getConnection()));
		}
		return legs;
	}

	public void addLeg(LegParameters leg)
	{
		// Does not touch NumLegs, which is set separately through setNumLegs.
		appendTo(leg, 400);
	}
}
