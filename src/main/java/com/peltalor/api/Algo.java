package com.peltalor.api;

import java.util.List;

/**
 * An Algo is a algorithm which will automatically execute trades for itself.
 * Some algos will have additional properties. Accessible. Modifiable.
 * In order to provide a means for getting at, and altering the properties of the specific algos, this 
 * classs will provide access to these via a means which will allow for the algo to decide what sort of data set is appropriate.
 */
public interface Algo
{

    /**
     * Both calls may throw AlgoException and return the tags and fixed values for this algo.
     */
    public List<AlgoTag> getAlgoTags() throws ServiceException;

    public List<AlgoValue> getAlgoConstants() throws ServiceException;


}
