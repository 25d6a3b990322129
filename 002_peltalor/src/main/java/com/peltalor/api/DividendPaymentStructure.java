package com.peltalor.api;

/**
 * This structure holds information on dividend payments.
 */
public class DividendPaymentStructure
{
	/**
	 * This structure describes a dividend payment.
	 */
	public static class DividendPayment
	{
		/**
		 * Stored as a double rather than a Date.
		 */
		protected double date;
		protected double dividend;
		
		public double getDate()
		{
			return date;
		}
		
		public double getDividend()
		{
			return dividend;
		}
	}
}
