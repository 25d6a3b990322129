package com.peltalor.tf.core;

/**
 * A store of saved test cases, each the state of one component under a full name such as
 * "PrismScenarioMaker.1PL+Amend.koala".
 */
public interface KoalaDataSource {

	String[] availableKoalaFullNames();

	KoalaComponent<?> load(String fullName) throws Exception;
}
