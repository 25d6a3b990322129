package com.peltalor.api;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import com.peltalor.util.DisplayNamed;

/**
 * Base class for priceable objects.
*/
public abstract class AbstractTradable2 extends TraderAccount implements DisplayNamed {
	/**
	 * Vector is synchronized. addAccountListener and removeAccountListener still do separate
	 * contains and modify steps.
	 */
	private Vector<AccountTotalListener> accountListeners;

    // list of change listeners
    private List changeListeners;

	/**
	 * unique identifier
	 */
	private String name;

	/**
	 * pretty name
	 */
	private String shortName;

	/**
	 * associated code
	 */
	private String code;

	/** flag to indicate that this tradable is hidden */
	private boolean hidden;

	/**
	 * tradable description
	 */
	private String description;

	/**
	 * Null unless the aliases constructor is used, and the list is stored by reference.
	 */
	private List<String> aliases;

    /** Free form text note associated with a pricable object. */
    private String note;

	protected AbstractTradable2(String name, String shortName, String code, boolean hidden) {
		super(name, shortName, code, hidden);
		accountListeners = new Vector();
		changeListeners = new LinkedList();
        // Listener lists are created before initialize, which a subclass may override.
        initialize(name, shortName, code, hidden);
    }

	protected AbstractTradable2(String name, String shortName, String code, boolean hidden, List<String> aliases) {
		super(name, shortName, code, hidden, aliases);
		accountListeners = new Vector();
		changeListeners = new LinkedList();
		initialize(name, shortName, code, hidden);
		this.aliases = aliases;
	}

    protected void initialize(String name, String shortName, String code, boolean hidden) {
        this.name = name;
		this.shortName = shortName;
        this.code = code;
		this.hidden = hidden;
	}

	/**
	 * return a unique name for this object
	 */
	public String getName() {
		return name;
	}

	public abstract double getValue();

	/**
	 * return the associated code for this tradable
	 */
	public String getCode() {
		return code;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public boolean hasAliases() {
		// Returns true only with more than one alias, so a single alias counts as none.
		if(aliases != null && aliases.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the description string if defined
	 * @return Description of the tradable
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description string
	 * @param description An optional description of the tradable
	 */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Sets the free-form text note associated with this Pricable object.
     *
     * @param note The note.
     */
    public void setNote(String note) {
        this.note = note;
    }

	public boolean isHidden() {
		return hidden;
	}

	/** override for hashing. */
	public boolean equals(Object other) {
		// name and code must be non-null. Equality uses both, while hashCode uses only name, which
		// stays consistent.
		return (other == this
			|| (other instanceof AbstractTradable2
			&& ((AbstractTradable2)other).name.equals(name)
			&& code.equals(((AbstractTradable2)other).code)));
	}

	public int hashCode() {
		return name.hashCode();
	}

	/** return a pretty name for displays */
	public String toString() {
		return getFullDisplayName();
	}

	/** return the exchange associated with this object */
	public abstract BuyingPower getExchange();

	public int compareByName(TraderAccount o) {
		return name.compareTo(o.getName());
	}

	public String getShortDisplayName() {
		// Falls back to the unique name when no short name is set.
		return shortName != null ? shortName : getName();
	}

	public String getFullDisplayName() {
		return getShortDisplayName();
	}

	/**
	 * Zero by default; subclasses may override.
	 */
	public double getCost(Tradable order) {
        return 0.0;
	}

	public double getCommission() {
        return 0.0;
	}

	public abstract int getScale();

	/** set state */
	public void setState(int state) {};

	/** Add an listener who is interested in account total position values.
	 */
	public void addAccountListener(AccountTotalListener l) {
		if (!accountListeners.contains(l)) {
			// A duplicate is not added again, but it still receives the initial total below.
			accountListeners.addElement(l);
		}

		// report an initial total to the listener
		l.accountTotalPositionChanged(new AccountTotal(65535.0));
	}

	/**
	 * Method removeAccountListener.
	 */
	public void removeAccountListener(AccountTotalListener l) {
		if (accountListeners.contains(l)) {
			accountListeners.removeElement(l);
		}
	}

	/**
	 * Add an <code>OrderSourceListener</code>.
	 */
	public void addChangeListener(OrderSourceListener l) {
		// Duplicate listeners are ignored.
		if (!changeListeners.contains(l)) {
			changeListeners.add(l);
		}
	}

	/**
	 * removes a change listener
	 */
	public void removeChangeListener(OrderSourceListener l) {
		changeListeners.remove(l);
	}

	/** fire change events */
	public void fireChangeEvents() {

		// notify others that the priceable has been changed
		for (int i = 0; i < changeListeners.size(); i++) {
			((OrderSourceListener)changeListeners.get(i))
							.onSourceChanged(new PriceableEvent(this));
		}
	}

	/**
	 * return the tradable position
	 */
	public Position getPositionFor(Tradable tradable) {
		// A null tradable gives a null position.
		if (tradable == null) {
			return null;
		}

		return  tradable.getBookView(this);
	}

	public int compareTo(TraderAccount o) {
		// Orders by name only, so ordering may disagree with equals when codes differ.
		return getName().compareTo(o.getName());
	}

	/*
	 * The members of a trader account, under the names this class gives them.
	 */

	public double getPnL() {
		return getValue();
	}

	public int getLossLimit() {
		return getScale();
	}

	public BuyingPower getBuyingPower() {
		return getExchange();
	}
}
