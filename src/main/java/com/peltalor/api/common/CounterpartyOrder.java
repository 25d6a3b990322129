/*
 * Mutable holder pairing a lot count and firm ID with an optional price.
 */
package com.peltalor.api.common;

import com.peltalor.api.Price;

public class CounterpartyOrder {
	private Price price;
	private String firmID;
	private int lots;

	public CounterpartyOrder(Price price, int lots, String firmID){
		this.price=price;
		this.lots=lots;
		this.firmID=firmID;
	}
	/**
	 * Leaves the price null until setPrice is called.
	 */
	public CounterpartyOrder(int lots, String firmID){
		this.lots=lots;
		this.firmID=firmID;
	}
	public Price getPrice(){
		return price;
	}
	public String getFirmID(){
		return firmID;
	}
	public int getLots(){
		return lots;
		}
	public void setPrice(Price p){
		this.price=p;
		}
	public void setFirmID(String s){
		this.firmID=s;
		}
	public void setLots(int l){
		this.lots=l;
	}
}
