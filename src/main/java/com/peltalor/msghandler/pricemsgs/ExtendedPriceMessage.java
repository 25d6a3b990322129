/*
 * Extends the settlement price layout with a two-byte integer appended after it. parse and write
 * first run the inherited layout and then handle the extra field, and the filter differs from the
 * parent's only in its failure code.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

public class ExtendedPriceMessage extends PriceMessage2 {
	/**
	 * The extra field is parsed at offset 99, right after the parent layout. write puts it at
	 * totalSize, 101, matching the parent's two-byte shift, and returns 101 as the length.
	 */
	final int extraPos = PriceMessage2.SETTLEMENT_SIZE ;
	final int extraSize = 2 ;
	final int totalSize = extraPos + extraSize ; 
	
	private int extra;

	/**
	 * Constructor for ExtendedPriceMessage.
	 */
	public ExtendedPriceMessage() {
		super( CLIENT_PRICE_TYPE ) ;
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		super.write( buffer ) ;
		writeInt(buffer,totalSize,extraSize,extra);
		return totalSize ;
	}


    public boolean matchesFilter( DisplayState filter ){
      return filter.isValueChanged("Exchange",getExchange()) ||
      filter.isValueChanged("Commodity",getCommodity()) ||
      filter.isValueChanged("Contract",getContract()) ||
      filter.hasFailure("86")  ; 
    }


	@Override
	public void parse(byte[] buffer) throws MessageException {
		super.parse( buffer ) ;
		extra = readInt(buffer,extraPos,extraSize);
	}


	/**
	 * Returns the extra.
	 * @return int
	 */
	public int getExtra() {
		return extra;
	}

	/**
	 * Sets the extra.
	 * @param extra The extra to set
	 */
	public void setExtra(int extra) {
		this.extra = extra;
	}

}
