package com.peltalor.core.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Algo;
import com.peltalor.api.ServiceException;

import java.util.List;

/**
 * Placeholder class used for storing data required to create an Algo such as
 * AlgoTags and AlgoConstants
 */

/* package visible */
class AlgoImpl implements Algo {

	/**
	 * Holds whatever list the setter was given; stays null until setAlgoTags is called.
	 */
	private List<AlgoTag> tags;
	private List<AlgoValue> constants;

	/**
	 * setAlgoTags
	 */
	public void setAlgoTags(List<AlgoTag> tags) {
		this.tags = tags;
	}

	/**
	 * getAlgoTags
	 */
	public List<AlgoTag> getAlgoTags() throws ServiceException {
		return this.tags;
	}

	/**
	 * getAlgoConstants
	 */
	public List<AlgoValue> getAlgoConstants() {
		// Returns null until setAlgoConstants has been called.
		return constants;
	}

	/**
	 * setAlgoConstants
	 */
	public void setAlgoConstants(List<AlgoValue> constants) {
		this.constants = constants;
	}

}
