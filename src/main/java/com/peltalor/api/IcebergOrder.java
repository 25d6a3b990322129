package com.peltalor.api;

/**
 * Special type of Order.
 *
 */
@Deprecated
public interface IcebergOrder extends Order {
    
    /**
     * Property key for change events that changing the iceberg type
     */
    static public String icebergType = "icebergType";
    
    /**
     * Order phase after it is complete and automatically replaced.
     */
    final static public int AUTOMATIC_ORDER 	= 0;
    
    /**
     * Pending order type.
     */
    final static public int CARED_PENDING  		= 1;
    
    /**
     * Order phase after it is complete and requires placing when a new leg is required.
     */
    final static public int CARE_ORDER 			= 2;
    
    /**
     * Pending order with the next leg already provided.
     */
    final static public int AUTOMATIC_PENDING 	= 3; 

    /**
     * Activates the next leg of the iceberg order.
     */
    void activateNextLeg() throws OrderException;

    /**
     * Set the iceberg type
     * @param type
     * @return true on success, false on failure
     */
    boolean setIcebergType(int type) throws OrderException;

    /**
	 * Type of Iceberg.
	 */
    int getIcebergType();
    
}
