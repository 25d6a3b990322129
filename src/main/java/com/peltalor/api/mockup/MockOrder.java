/*
 * Models an order whose history is a DefaultListModel with the newest OrderInfo at index 0.
 * onStateChanged prepends each new state and fires property changes. The constructor builds the
 * first state from an OrderSpecification, and an OrderValidator may mark it rejected. Matching
 * runs from matchOrder to matchLimit or matchAgainstMarket, which call recordFill on both orders
 * with the same lot count. recordFill creates a MockFill, updates positions and the order manager,
 * and records a new state. Accounts named "Market" skip the validator and position updates.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.FillType;
import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

class MockOrder  extends FinancialObject implements Order{

	private EEInstrument contract;
	
	private Order parentOrder=null;
	
	
	
	private  OrderType orderType;
	private  Side buySell;//buy or sell 
	 /**
	  * Index 0 holds the current state; getCurrentState returns null only while the model is
	  * empty, which ends when the constructor records the initial state.
	  */
	 private DefaultListModel states=new DefaultListModel();
	 private DefaultListModel fills=new DefaultListModel();
	 
	 
	 private String reference;
	 
	 private boolean checked;
	 
	 private boolean expanded=false;
	
	
	
	private OrderValidator validator;
	
	
	
		/**
		 * Code 15 is set for inactive specs, and a validator rejection then overrides it with code
		 * 4 and the validator's reason. The first state is recorded without change events, because
		 * there is no earlier state.
		 */
		MockOrder(String name, EESession s,OrderSpecification spec,OrderValidator validator) {
			super(name,s, ExpiryStatus.VALID);
			this.validator=validator;
		
			EEOrderInfo initialState=new EEOrderInfo(spec);
			this.buySell=spec.getSide();
			this.contract=(EEInstrument)spec.getTradable();
			this.orderType=spec.getOrderType();
			this.reference =spec.getReference();
			if(spec.isInactive()){
				initialState.setState(15);
				}
			
			// Orders for the account named "Market" are never validated.
			if(validator!=null && !spec.getTraderAccount().getName().equals("Market")){
				String trig=validator.validateNewOrderRequest(spec);
				if(trig!=null){
					initialState.setState(4);
					initialState.setReason(trig);
					}
				
				}
			onStateChanged(initialState);
			
		}

		
		public OrderType getOrderType3(){ return orderType;}

		public OrderType getOrderType(){ return getOrderType3();}

		public Tradable getContract(){ return contract;}

		public Tradable getTradable(){ return getContract();}

		public OrderInfo getOrderInfo(){ return getCurrentState();}
		
		public OrderInfo getCurrentState(){
			
			if (states==null)return null;
			if (states.getSize()==0)return null;
			return (OrderInfo)states.getElementAt(0);
			}
		
		public Side getBuySell(){ return buySell;}
		
		public ListModel getOrderHistory(){
			return states;
			}
		
		
		/**
		 * Returns the live fills model that recordFill appends to, not a copy.
		 */
		public ListModel getFills(){
		
			DefaultListModel list=new DefaultListModel();
			
			return fills;
			}



		public boolean isCompound() {
			
			return false;
		}



		public int getSubObjectCount() {
		
			return 0;
		}
		public ArrayList<Order> getChildOrders(){
			
			return null;
			}
		
		public Order getParentOrder(){
			return parentOrder;
			}
		
		/**
		 * Clones the current state so that every other field carries over, changes only the state
		 * code, records it, and then asks the order manager to refile the order.
		 */
		void addState(int state){
				getCurrentState().getOrderState();
				getCurrentState();
				EEOrderInfo newInfo=(EEOrderInfo)getCurrentState().clone();
				newInfo.setState(state);		
				onStateChanged(newInfo);
				 ((EEOrderManager)session.getOrderManager()).assignToList( MockOrder.this);
				
				}

		/**
		 * Takes the order off its contract, then records code 6 if any lots were filled and code 5
		 * otherwise.
		 */
		void refresh(){
			contract.removeOrder(this);
			OrderInfo oldInfo=getCurrentState();
			if(oldInfo!=null && oldInfo.getFilledLots()>0){
					addState(6);
					}else{
					addState(5);
						}
			}

		/**
		 * A rejected amendment records a copy of the current state carrying the validator's reason
		 * and returns before the order leaves its contract. An accepted one removes the order,
		 * applies only the supplied fields (null prices and lots of -1 mean unchanged), records
		 * the new state and adds the order back.
		 */
		public void amend(OrderAmendment amendment) throws OrderException{
			EEOrderInfo updatedOrder=(EEOrderInfo)((EEOrderInfo)getCurrentState()).clone();
			updatedOrder.setReason("");
			if(validator!=null){
				String trig=validator.validateAmendRequest( MockOrder.this, getCurrentState(), amendment);
				if(trig!=null){//intercept the request
					
					updatedOrder.setReason(trig);
					onStateChanged(updatedOrder);
					return;
						}
				}
			contract.removeOrder( MockOrder.this);
			if(amendment.getPrice()!=null){
				updatedOrder.setPrice(amendment.getPrice());
			}

			if(amendment.getPrice2()!=null){
				updatedOrder.setPrice2(amendment.getPrice2());
			}
			
			if(amendment.getLots()!=-1){
				updatedOrder.setLots(amendment.getLots());
			}		
			if(amendment.getReference()!=null){
				updatedOrder.setReference( amendment.getReference());
				}
			onStateChanged(updatedOrder);
			contract.addOrder( MockOrder.this);
			}
		
		
		/**
		 * Fills the smaller of the two remaining quantities at this order's own current price; for
		 * example, 6 lots left against 3 left fills 3, and nothing left on either side returns 0.
		 */
		int matchAgainstMarket(MockOrder theirState){
			int totalLotFilled=0;
			int size=Math.min((getCurrentState().getLots()-getCurrentState().getFilledLots()), (theirState.getCurrentState().getLots()-theirState.getCurrentState().getFilledLots()));
			if(size==0) return 0;
				EEPrice effectivePrice=(EEPrice)getCurrentState().getPrice();
				if(getBuySell()==Side.BUY && effectivePrice.getValue()>getCurrentState().getPrice().getValue()){
				
					effectivePrice=(EEPrice)getCurrentState().getPrice();
									
				}else if(effectivePrice.getValue() <getCurrentState().getPrice().getValue()){
					effectivePrice=(EEPrice)getCurrentState().getPrice();
				}
			theirState.recordFill(size, effectivePrice);
			
			 recordFill(size, effectivePrice);
			 totalLotFilled=totalLotFilled+size;
				
			 return totalLotFilled;
		}
		/**
		 * Fills only when the prices cross, at this order's price. A buy at 100 matches a counter
		 * price of up to about 100.000001, and a sell at 100 matches a counter price of at least
		 * 99.99999; the tolerances differ by side.
		 */
		int matchLimit(MockOrder theirState){
			int totalLotFilled=0;
			int size=Math.min((getCurrentState().getLots()-getCurrentState().getFilledLots()), (theirState.getCurrentState().getLots()-theirState.getCurrentState().getFilledLots()));
			if(size==0) return 0;
			if((getBuySell()==Side.BUY && theirState.getCurrentState().getPrice().getValue()-0.000001<=getCurrentState().getPrice().getValue()) || (getBuySell()==Side.SELL && theirState.getCurrentState().getPrice().getValue()+0.00001>=getCurrentState().getPrice().getValue())){ //floating point
				
				EEPrice effectivePrice=(EEPrice)getCurrentState().getPrice();
			 	theirState.recordFill(size, effectivePrice);
			 	recordFill(size, effectivePrice);	
			 	totalLotFilled=totalLotFilled+size;
					
				}
		
			 return totalLotFilled;

				}

		/**
		 * The new code is 7 when the fill leaves lots open and 8 when it covers the remainder. For
		 * example, with 10 lots and 4 filled, a fill of 3 gives 7 and a fill of 6 gives 8.
		 */
		void recordFill(int lots,EEPrice point){
			// Create a fill
			EEOrderInfo currentInfo=(EEOrderInfo)getCurrentState().clone();
			
			EEOrderInfo updatedOrder=(EEOrderInfo)currentInfo.clone();
			int newState;
			if(lots<getCurrentState().getLots()-getCurrentState().getFilledLots()){
				newState=7;
			}else{
				newState=8;
			}
			currentInfo.setState(newState);			
			currentInfo.setFilledLots(updatedOrder.getFilledLots()+lots);
			MockFill fill=new MockFill(MockOrder.this,getBuySell(),FillType.NORMAL,lots, (EEInstrument)getContract(),(EETraderAccount)getCurrentState().getTraderAccount(),point);
			EEOrderManager manager=(EEOrderManager)session.getOrderManager();
			// The position is looked up for every account, but a fill is added to it only for
			// accounts not named "Market".
			MockupTraderPosition position=manager.getTraderPosition((EETraderAccount)getCurrentState().getTraderAccount(),(EEInstrument)getContract());
		
			if(!getCurrentState().getTraderAccount().getName().equals("Market")){
				position.addFill(fill);
				}
			// This compares identity with the data source's market account, unlike the name
			// comparisons used elsewhere.
			if(getCurrentState().getTraderAccount()!=((EERefDataManager)session.getDataSource()).getMarketAccount()){
				manager.notifyOrderFill(fill);
				}
			fills.addElement(fill);
			if(validator!=null && !fill.getTraderAccount().getName().equals("Market")){
				validator.fillReceived(fill);
				}
			
			
			// Once recorded, the new state is what getCurrentState returns, so the following
			// position and stats calls see the updated fill count.
			onStateChanged(currentInfo);
				manager.addPosition(getCurrentState().getTraderAccount(), getContract());
			
			// Only buy fills feed contract statistics, as a copy of the fill price whose volume is
			// the filled lots.
			if(getBuySell()==Side.BUY){
				EEPrice bid=(EEPrice)point.copy();
				bid.setVolume(lots);
				((EEInstrument)getContract()).addOrderStats(bid);
				}
			
			}

		/**
		 * Returns 0 if either order is completed or both are on the same side. Two limit orders go
		 * to matchLimit, and a market target goes to matchAgainstMarket. When this order is a
		 * market order and the target is a limit order, 0 is returned.
		 */
		int matchOrder(MockOrder target){
			if(getCurrentState().isCompleted() || target.getCurrentState().isCompleted() ){
				return 0;
				}
			if(getBuySell()==target.getBuySell()){
				return 0;
			}
			else if(getOrderType3().getOrderTypeId()==OrderType.ORDER_TYPE_LIMIT && target.getOrderType3().getOrderTypeId()==OrderType.ORDER_TYPE_LIMIT ){
				return matchLimit(target);
			}
			else if(target.getOrderType3().getOrderTypeId()==OrderType.ORDER_TYPE_MARKET ){
				return matchAgainstMarket(target);
			}
			
			return 0;
			}
		

	
				public String getReference(){
				
					return reference;}
				
				 public boolean isChecked(){
											return checked;}
					  /**
					   * Fires "checked" only when the value actually changes.
					   */
					  public void setChecked(boolean check){
							if(checked!=check){
																boolean oldValue=checked;
																checked=check;
																firePropertyChange("checked", oldValue,check);
															}						
							}
					  public boolean isManaged(){
						// Nothing in this class changes expanded from false.
						return expanded;
					}

					public boolean shouldBeAddedToPosition(){
						return true;}
					public Date getTimeEntered(){
						return null;
					}

					@Override
					public char getApim() {
						
						return 0;
					}



					@Override
					public ListModel getLogicalFills() {
						
						return getFills();
					}



					@Override
					public boolean isGotoMarketAllowed() {
						if(getOrderType3()==null)return false;
						// For type ids 2, 0x33 and 0x36, the move is allowed when there is no
						// parent or the parent is a LegSpec; every other type is refused.
						switch(getOrderType3().getOrderTypeId()){
						
						case 2:
						case 0x33:
						case 0x36:
						
									Order parent=getParentOrder();
									return parent ==null || parent instanceof LegSpec;
						default:
							return false;
											
						}
						}

					@Override
					public boolean isExternallyPlaced() {
						
						return false;
					}

					public boolean isHidden() {
						return false;
					}

					public boolean isPrincipalLegOrder() {
						return false;
					}
		
					
					/**
					 * Relies on a current state existing to find the trader position the order is
					 * removed from.
					 */
					public void dispose(){
						super.dispose();
						((MockupTraderPosition)contract.getTraderPosition(getCurrentState().getTraderAccount())).removeOrder( MockOrder.this);
						fills.clear();
					
						}

					@Override
					protected boolean doPurge() {
						
						return true;
					}

					@Override
					protected ArrayList<ExpiryDelegate> getExpiredObjects() {
						
						return null;
					}
					public ExpiryDelegate.Zombie zombie;
					public void setZombie(ExpiryDelegate.Zombie z) {
						zombie=z;
					}
					
					  /**
					   * The old state is read before prepending. Per-field events fire only when
					   * an earlier state existed, and "prices" fires only for a new non-null price
					   * that differs from the old one. "orderInfo" fires on every call.
					   */
					  protected void onStateChanged(OrderInfo info){
						
						  
						  OrderInfo oldInfo=getCurrentState();
						
						  states.add(0,info);
						  if(oldInfo!=null ){
							  firePropertyChange("state", oldInfo.getOrderState(), info.getOrderState());
							  firePropertyChange("lots", oldInfo.getLots(), info.getLots());
							  firePropertyChange("filledLots", oldInfo.getFilledLots(), info.getFilledLots());
							  firePropertyChange("traderAccount", oldInfo.getTraderAccount(), info.getTraderAccount());
							  firePropertyChange("times", oldInfo.getTime(), info.getTime());
							  if(info.getPrice()!=null){
								  if(oldInfo.getPrice()==null || !oldInfo.getPrice().equals(info.getPrice())){
								  firePropertyChange("prices", oldInfo.getPrice(), info.getPrice());
								  	}
								 
								
								  
							  }
						  }
						  firePropertyChange("orderInfo", oldInfo, info);
						  if(validator!=null && !info.getTraderAccount().getName().equals("Market")){
						  	}
					  }

					  @Override
					public AbstractList getSubObjects() {
						  return getChildOrders();
					  }
		}
