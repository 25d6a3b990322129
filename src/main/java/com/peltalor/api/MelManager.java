/*
 * Exchange that owns MEL specifications: it lists them, fills their legs on demand, names clones,
 * and creates or removes the live MEL.
 */
package com.peltalor.api;

import javax.swing.ListModel;

public interface MelManager extends Exchange
{
	public void addMelSpecification( MelSpecification spec );

	public ListModel getMelSpecifications();

	public void createMel( MelSpecification mel);

	void removeMel( MelSpecification mel );

	void removeMelSpecification( MelSpecification mel );

	public boolean isActive( MelSpecification melSpecification );

	public String generateName();

	/**
	 * MelSpecification calls this on first leg access after marking itself populated, so adding
	 * legs here does not re-enter it.
	 */
	public void populateMelSpecification( MelSpecification specification);
}
