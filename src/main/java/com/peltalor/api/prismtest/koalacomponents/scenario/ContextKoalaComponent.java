/*
 * Base for Koala components that act as scenario steps: besides editing and testing, each can
 * deploy itself into a shared ScenarioContext and supply a label for the instruction list.
 */
package com.peltalor.api.prismtest.koalacomponents.scenario;

import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.tf.core.KoalaComponent;

import org.apache.log4j.Logger;

public abstract class ContextKoalaComponent<ElementType> extends KoalaComponent<ElementType> {

    public static final String COPYRIGHT =
    "Copyright (c) Acme Example Corp 2000-2005";

    private static Logger logger = Logger.getLogger(ContextKoalaComponent.class);

    public abstract void deploy(ScenarioContext context) throws KoalaException; 
    
    public abstract String getLabel();
    
}
