/*
 * Pairs an instruction string with a KoalaComponent, plus an enable flag that the constructor
 * always starts as true.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.tf.core.KoalaComponent;

class CellValue
{
    public final String instruction;

    public final KoalaComponent koalaComponent;
    public boolean isEnabled;
    
    public CellValue(String instruction, KoalaComponent kc)
    {
        this.instruction = instruction;
        this.koalaComponent = kc;
        isEnabled = true;
    }
}
