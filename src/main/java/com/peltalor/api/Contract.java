package com.peltalor.api;

import javax.swing.ListModel;

import com.peltalor.util.MutableDisplayName;

/**
 * Interface to representation of a contract.
 *
 */
public interface Contract extends Expirable, MutableDisplayName, Comparable<Contract> {
public final String COPYRIGHT = "Copyright (c) Acme Markets Corp 2000-2005";
	/**
	 * Method for receiving the lot-size for the contract.
	 * @return the lot-size
	 */
	public int getLotSize();
	

	/**
	 * Method for getting the contract-symbol
	 * @return the symbol
	 */
	public String getSymbol();

	/**
	 * Returns a ListModel of ContractMonths.
	 * @return ListModel
	 */
	public ListModel getContractMonths();

	/**
	 * Returns the <code>ListModel</code> of expiries for this <code>Contract</code>. <br>
	 */
	public ListModel getExpiries();

	

	/**
	 * Returns a ListModel of Strikes, available for this contract.
	 * @return ListModel
	 */
	public ListModel getStrikes();

	/**
	 * The meaning of the int result is not shown here.
	 */
	public int flush();
	
	/**
	 * Returns the Future of this contract.
	 */
	public Future getFuture();
	
	/**
	 * The commodity is typed as Market.
	 */
	public Market getCommodity();

	/**
	 * @return the month the contract expires in, 1 to 12
	 */
	public int getExpiryMonth();

	/**
	 * @return the year the contract expires in, four digits
	 */
	public int getExpiryYear();
}
