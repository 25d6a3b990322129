package com.peltalor.api;

public class EmptyObject extends AbstractTradable {
	public String toString() {
		return getFullDisplayName(); 
	}

    public int getSubObjectCount() {
      // The count -999 marks this object as a placeholder; callers may test for that value.
      return -999;  //this is just a hack!
    }
}
