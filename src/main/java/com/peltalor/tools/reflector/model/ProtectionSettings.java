/*
 * Holds protection order settings as bound properties: three int arrays, two elements each by
 * default, plus a profit target count, a loss limit, a stop type and a frequency, each named by a
 * property constant. Every setter stores the new value and calls firePropertyChange with the old
 * and new values, but only when the new value differs from the current one.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.ProtectionOrderSpecification.StopType;
import com.peltalor.util.PropertyNotifier;

import java.util.Arrays;

public class ProtectionSettings extends PropertyNotifier{

	
	
	public static final String PROTECTION1_PROPERTY = "protection1";
	/**
	 * Arrays are stored and returned by reference, so changing a returned array in place and
	 * passing it back fires no event, because the same reference counts as unchanged.
	 */
	private int[] protection1= new int[]{1,1};

	public static final String PROTECTION2_PROPERTY = "protection2";
	private int[] protection2= new int[]{1,1};
	
	public static final String PROTECTION3_PROPERTY = "protection3";
	private int[] protection3= new int[]{1,1};
	
	public static final String NUMB_OF_PROFIT_TARGETS_PROPERTY = "numbOfProfitTargets";;
	private int numbOfProfitTargets = 0;
	
	public static final String LOSS_LIMIT_PROPERTY = "lossLimit";
	private int lossLimit = 1;
	
	public static final String STOP_TYPE_PROPERTY = "stopType";
	private StopType stopType = StopType.STOP;

	public static final String FREQ_PROPERTY = "frequency";
	private int frequency = 1;
	
	public int[] getProtection1() {
		return protection1;
	}
	
	public void setProtection1(int[] value) {
		// The flag is true for the same reference or for equal contents, and then the event is
		// skipped; null against a non-null array fires, while two nulls do not. For example, {1,2}
		// replacing {1,2} fires nothing.
		boolean changed = value == protection1 || protection1 != null && value != null && Arrays.equals(value, protection1);
		if(! changed){
			int[] oldValue = protection1;
			protection1 = value;
			firePropertyChange(PROTECTION1_PROPERTY, oldValue, protection1);
		}
	}
	
	public int[] getProtection2() {
		return protection2;
	}
	
	public void setProtection2(int[] value){
		boolean changed = value == protection2 || protection2 != null && value != null && Arrays.equals(value, protection2);
		if(! changed){
			int[] oldValue = protection2;
			protection2 = value;
			firePropertyChange(PROTECTION2_PROPERTY, oldValue, protection2);
		}
	}

	public int[] getProtection3() {
		return protection3;
	}
	
	public void setProtection3(int[] value){
		boolean changed = value == protection3 || protection3 != null && value != null && Arrays.equals(value, protection3);
		if(! changed){
			int[] oldValue = protection3;
			protection3 = value;
			firePropertyChange(PROTECTION3_PROPERTY, oldValue, protection3);
		}
	}
	
	public int getLossLimit() {
		return lossLimit;
	}
	
	public void setLossLimit(int value){
		// Primitive and enum values compare with !=, so setting the current value again is silent.
		if(lossLimit!=value){
			int oldValue = lossLimit;
			lossLimit = value;
			firePropertyChange(LOSS_LIMIT_PROPERTY, oldValue, value);
		}
	}
	
	public StopType getStopType() {
		return stopType;
	}
	
	public void setStopType(StopType value){
		if(stopType!=value){
			StopType oldValue = stopType;
			stopType = value;
			firePropertyChange(STOP_TYPE_PROPERTY, oldValue, stopType);
		}
	}
	
	public int getFrequency() {
		return frequency; 
	}
	
	public void setFrequency(int value){
		if(frequency!=value){
			int oldValue = frequency;
			frequency = value;
			firePropertyChange(FREQ_PROPERTY, oldValue, value);
		}
	}
	
	public int getNumbOfProfitTargets(){
		return numbOfProfitTargets;
	}

	public void setNumbOfProfitTargets(int value) {
		if(numbOfProfitTargets != value){
			int oldValue = numbOfProfitTargets;
			numbOfProfitTargets = value; 
			firePropertyChange(NUMB_OF_PROFIT_TARGETS_PROPERTY, oldValue, numbOfProfitTargets);
		}
	}

}
