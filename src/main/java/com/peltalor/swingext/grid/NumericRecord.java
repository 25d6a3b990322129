package com.peltalor.swingext.grid;

/**
 * A record with a numeric rank and weight.
 */
public interface NumericRecord extends GridTableModel
{
	/**
	 * @return the rank of this record.
	 */
	int getRank();

	/**
	 * @return the weight of this record.
	 */
	double getWeight();
}
