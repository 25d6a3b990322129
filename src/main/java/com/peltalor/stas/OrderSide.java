/*
 * Names the four order sides: buy, sell, two-sided and cross.
 */
package com.peltalor.stas;

public enum OrderSide
{
	BUY, SELL, TWO_SIDED, CROSS;
}
