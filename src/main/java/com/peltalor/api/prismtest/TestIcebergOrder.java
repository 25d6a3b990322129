/*
 * Splits an iceberg order into limit-order clips and works them one at a time. The constructor
 * builds every clip and then activates the first inactive one through the session's order manager.
 * The iceberg listens only to the active clip. When that clip is filled, the iceberg moves on to
 * the next inactive clip. Clip filledLots changes are added into the iceberg's own order info, and
 * the iceberg's state is derived from those totals.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class TestIcebergOrder extends TestOrder implements PropertyChangeListener {

	/**
	 * Holds one TestOrder per clip, in creation order, named "<name>-<index>".
	 */
	ArrayList clips = new ArrayList();
	TestOrder activeClip;
	/**
	 * Cached by createClips, so the split is computed only once.
	 */
	private List<OrderSpecification> clipOrders;

	TestIcebergOrder(String name, TestSession session, IcebergOrderSpecification order) {
		super(name, session, order);

		List clipOrders = createClips(order);
		for (int i = 0; i < clipOrders.size(); i++) {
			TestOrder tOrd = new TestOrder(name + "-" + i, session,
					(OrderSpecification) clipOrders.get(i));
			tOrd.setReversed(true);
			clips.add(tOrd);
		}
		// An OrderException on the first activation is only printed, and construction still
		// completes.
		try {
			submitNextClip();
		} catch (OrderException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits the order into limit orders of at most the clip size.
	 *
	 * @param order the order to split
	 * @return the clip order specifications
	 */
	private List<OrderSpecification> createClips(IcebergOrderSpecification order) {
		if (clipOrders == null) {
			clipOrders = new LinkedList<OrderSpecification>();
			int clipSize = order.getClipSize();
			int tentativeClipsSize = 0;
			// Each pass adds a full clip, and the last clip is trimmed to the remainder. For
			// example, 25 lots with clip size 10 yields clips of 10, 10 and 5. The clip size must
			// be positive or the loop never ends.
			while (tentativeClipsSize < order.getLots()) {
				tentativeClipsSize += clipSize;
				if (tentativeClipsSize > order.getLots()) {
					clipSize = clipSize - (tentativeClipsSize - order.getLots());
				}
				
				// order type 2 is the limit order type
				clipOrders.add(new OrderSpecification(order.getSide(),
						order.getTradable(), order.getTraderAccount(), order
								.getTradable().getExchange().getOrderType(
										2), order.getPrice(),
						null, clipSize, false, order.getOpenClose(), null, order
								.getReference()));
			}
		}

		return clipOrders;
	}

	/**
	 * Scans from the first clip and activates the first one still locally inactive, moving the
	 * listener to it. If none is left, nothing is activated and the old active clip stays
	 * referenced but is no longer listened to.
	 */
	private void submitNextClip() throws OrderException {
		boolean placed = false;
		Iterator itdr = clips.iterator();
		while (itdr.hasNext() && !placed) {
			TestOrder tOrd = (TestOrder) itdr.next();
			if(activeClip != null) {
				activeClip.removePropertyChangeListener(this);
			}
			if (tOrd.getOrderInfo().isLocalInactive()) {
				activeClip = tOrd;
				tOrd.addPropertyChangeListener(this);
				session.getOrderManager().activateOrder(tOrd, new MiFID2Data());
				placed = true;
			}
		}
	}

	@Override
	public ArrayList buildSubObjects() {
		// Returns the live clip list, not a copy.
		return clips;
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	// State 8 is filled, 7 partially filled and 3 submitted.
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (activeClip != null) {

			// The fill check runs first, but the same event still goes on to the lot accounting
			// below.
			if (activeClip.getOrderInfo().getOrderState() == OrderInfo.ORDER_STATE_FILLED) {
				activeClip.removePropertyChangeListener(this);
				try {
					submitNextClip();
				} catch (OrderException e) {
					e.printStackTrace();
				}
			}

			// Adds only the change from the event. For example, if the iceberg has 10 filled and a
			// clip goes from 2 to 5, the iceberg becomes 13. The old value must be a non-null
			// Integer.
			if (evt.getPropertyName().equals("filledLots")) {
				TestOrderInfo icebergOrder = (TestOrderInfo) getOrderInfo();
				int filledLots = icebergOrder.getFilledLots();
				Integer i = (Integer) evt.getOldValue();
				filledLots += (((Integer) evt.getNewValue()).intValue() - i.intValue());
				icebergOrder.setFilledLots(filledLots);
			}
			// The state is recomputed from the totals on every event from the active clip,
			// whatever property changed.
			if (getOrderInfo().getFilledLots() == getOrderInfo().getLots()) {
				changeState(OrderInfo.ORDER_STATE_FILLED);
			} else if (getOrderInfo().getFilledLots() > 0) {
				changeState(OrderInfo.ORDER_STATE_PART_FILLED);
			} else {
				changeState(OrderInfo.ORDER_STATE_WORKING);
			}
		}
	}

	/**
	 * Fill the order partially or completely for a given quantity and price.
	 * 
	 * @param quantityRemaining
	 * @param executionPrice
	 */
	@Override
	public void fill(int quantityRemaining, TestPrice executionPrice) {
		super.fill(quantityRemaining, executionPrice);
	}

	public boolean isClipped() {
		return true;
	}

	@Override
	public Date getTimeEntered() {
		// Test icebergs report no entry time.
		return null;
	}

	@Override
	public AbstractList getSubObjects() {
		return buildSubObjects();
	}

}
