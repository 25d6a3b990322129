/*
 * Holds an algo's tag list and constant list in plain fields. Each getter returns exactly what its
 * setter stored, or null if the setter has not run yet.
 */
package com.peltalor.core.algo;

import com.peltalor.api.Algo;
import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;

import java.util.List;

class AlgoImpl implements Algo {
    private List<AlgoTag> tags;
    private List<AlgoValue> constants;

    /**
     * Package-private, so only code in this package can create instances directly.
     */
    AlgoImpl( ) {
    }

    public void setAlgoTags( List<AlgoTag> tags ) {
        this.tags = tags;
    }

    public List<AlgoTag> getAlgoTags( ) throws AlgoException {
        return tags;
    }
    
    public List<AlgoValue> getAlgoConstants( ) {
    	return constants;
    }
    
    public void setAlgoConstants( List<AlgoValue> constants ) {
    	this.constants = constants;
    }

}
