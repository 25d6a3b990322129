/*
 * Read-only view of a basis order's ISIN code, cash price, methodology and reference.
 */
package com.peltalor.api;

	public interface LiffeBasisOrderInfo {
		public String getIsinCode();
		public String getCashPrice();
		public String getMethodology();
		public String getReferenceNo();
	}
