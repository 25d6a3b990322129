package com.peltalor.api;

/**
 * Links a principal order or position to a single protection order built from a
 * ProtectionSpecification.
 */
public interface OrderProtector
{
    // Temporary values until the user can enter them.

    static final int PROFIT_LIMIT_TEMP_VALUE_UNTIL_METHOD_TO_GET_THE_USER_REQUESTED_VALUE_IS_MADE = 5;
    /**
     * Both limits are fixed at five until a user-supplied value can be obtained; callers must not
     * treat them as user choices.
     */
    static final int LOSS_LIMIT_TEMP_VALUE_UNTIL_METHOD_TO_GET_THE_USER_REQUESTED_VALUE_IS_MADE = 5;

    /**
     * Add the given order as the principal order to be protected, using the given protection
     * specification.
     * @param toBeProtected the order that is to act as the principal for protection.
     * @param protectionSpecification the protection specification to be used.
     * @return a new Order representing the protection order that will be sent.
     * @throws OrderException if there has been a problem with the specifications of the
     * protection order.
     */
    public Order protect(Order toBeProtected, ProtectionSpecification protectionSpecification) throws OrderException;

    /**
     * Get the protection order that is associated with the given principal order, if any.
     * @param order the principal order for which to get the protection order.
     * @return the protection order associated with the given order. Null if no protection order
     * exists.
     */
    public Order getProtectionOrder(Order order);

    /**
     * Add the given position as the principal position to be protected, using the given protection
     * specification.
     * @param toBeProtected the position that is to act as the principal for protection.
     * @param protectionSpecification the protection specification to be used.
     * @return a new Order representing the protection order that will be sent. Null if no protection order
     * was created.
     * @throws OrderException if there has been a problem with the specifications of the
     * protection order.
     */
    public Order protect(TraderPosition toBeProtected, ProtectionSpecification protectionSpecification) throws OrderException;

    /**
     * Get the protection order that is associated with the given principal position, if any.
     * @param position the principal position for which to get the protection order.
     * @return the protection order associated with the given position. Null if no protection order
     * exists.
     */
    public Order getProtectionOrder(TraderPosition position);

    /**
     * Return a ProtectionSpecification object that represents the protection order specification that
     * is associated with the given order. If no protection order specification exists, a default
     * one is returned.
     * @param order the order to get the protection order specification for.
     * @return the protection order specification associated with the given order. If no protection
     * order specification is held then a default one is returned.
     */
    public ProtectionSpecification getProtectionSpecification(Order order);

    /**
     * Updates the specifications of the given principal order's protection order with specs held in
     * the given <code>protectionSpecification</code>.
     * @param order the principal order for which to get the protection order.
     * @param protectionSpecification contains the new protection specification values.
     * @throws OrderException if there has been a problem with the specifications of the
     * protection order.
     */
    public void amendProtectionSpecification(Order order, ProtectionSpecification protectionSpecification) throws OrderException;

    /**
     * Add a non-null ProtectionListener.
     */
    public void addProtectionListener(ProtectionListener listener);

    /**
     * Remove the same ProtectionListener.
     */
    public void removeProtectionListener(ProtectionListener listener);
}
