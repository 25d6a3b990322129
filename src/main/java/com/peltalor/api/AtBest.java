package com.peltalor.api;

/**
 * Interface defining an abstract At Best functionality.
 * Have to work whether one at best of many at bests 
 */
public interface AtBest
{
	/**
	 * An at-best may be one of many; each one gives its own volume and firm.
	 */
	public int getVolume();
	
	public String getFirm();
}
