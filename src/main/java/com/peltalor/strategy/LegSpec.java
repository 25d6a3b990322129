/*
 * Holds one leg slot of a strategy: the leg type it requires, its side, quantity, ratio, offset
 * and description, and the contract currently assigned to it. setContract accepts a contract only
 * when its type fits the slot and clears the assignment otherwise, so callers read getContract
 * back and treat null as a failed assignment. The side and quantity setters do nothing once their
 * editable flags are turned off.
 */
package com.peltalor.strategy;

class LegSpec implements StrategyLeg {

    private LegType2 category;
    private TradeSide tenor;
    private int count;
    private double ratio;
    private LegContract assignedLeg;

    private int priority;

    private String name;

    /**
     * Both flags start true, so side and quantity stay settable until a caller turns editing off.
     */
    private boolean tenorEditable = true;
    private boolean countEditable = true;

    LegSpec() {
    }

    @Override
    public LegType2 getLegType() {
        return category;
    }

    public void setCategory(LegType2 category) {
        this.category = category;
    }

    @Override
    public TradeSide getSide() {
        return tenor;
    }

    @Override
    public void setSide(TradeSide tenor) {
        // Returns silently when side editing is off, leaving the current side unchanged and
        // raising no error.
        if (!isEitherSide()) {
            return;
        }
        this.tenor = tenor;
    }

    @Override
    public int getQuantity() {
        return count;
    }

    @Override
    public void setQuantity(int count) {
        if (!isEnabled()) {
            return;
        }
        this.count = count;
    }

    @Override
    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public LegContract getContract() {
        return assignedLeg;
    }

    @Override
    public void setContract(LegContract leg) {
        if (leg == null) {
            assignedLeg = null;
            return;
        }

        LegType2 legType = leg.getLegType();
        LegType2 thisType = getLegType();

        // A contract fits if its type is equal, the slot is ANY, a FUTURE_QUARTERLY slot gets a
        // quarterly contract, an OPTION slot gets any option, or a PUT or CALL slot gets its
        // weekly variant. For example, a CALL slot takes CALL_WEEKLY, but a CALL_WEEKLY slot
        // rejects CALL.
        if (thisType != legType && thisType != LegType2.ANY &&
                !(thisType == LegType2.FUTURE_QUARTERLY && leg.isQuarterly()) &&
                !(thisType == LegType2.OPTION && leg.isOption()) &&
                !(thisType == LegType2.PUT && leg.getLegType() == LegType2.PUT_WEEKLY) &&
                !(thisType == LegType2.CALL && leg.getLegType() == LegType2.CALL_WEEKLY))
        {
            // A mismatch also drops any contract that was assigned earlier, not just the new one.
            assignedLeg = null;
            return;
        }

        assignedLeg = leg;
    }

    @Override
    public int getOffset() {
        return priority;
    }

    @Override
    public void setOffset(int priority) {
        this.priority = priority;
    }

    @Override
    public String getDescription() {
        return name;
    }

    @Override
    public void setDescription(String name) {
        this.name = name;
    }

    @Override
    public boolean isEitherSide() {
        return tenorEditable;
    }

    public void setTenorEditable(boolean editable) {
        this.tenorEditable = editable;
    }

    @Override
    public boolean isEnabled() {
        return countEditable;
    }

    public void setCountEditable(boolean editable) {
        this.countEditable = editable;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StrategyLeg)) {
            return false;
        }
        StrategyLeg that = (StrategyLeg)obj;
        // Compares against any StrategyLeg, not only LegSpec. Leg type and both editable flags are
        // left out, so slots of different types that hold the same values compare equal.
        if (getContract() == null ? that.getContract() != null : !getContract().equals(that.getContract())) {
            return false;
        }
        if (getDescription() == null ? that.getDescription() != null : !getDescription().equals(that.getDescription())) {
            return false;
        }
        if (!(getOffset() == that.getOffset() &&
              getRatio() == that.getRatio() &&
              getSide() == that.getSide() &&
              getQuantity() == that.getQuantity()))
        {
            return false;
        }
        return true;
    }
}
