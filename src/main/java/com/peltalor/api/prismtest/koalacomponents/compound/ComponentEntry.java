/*
 * Pairs a display label with a Koala component and an enabled flag, which the constructor sets to
 * true.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.tf.core.KoalaComponent;

class ComponentEntry
{
    public final  String label;
    public final KoalaComponent component;
    public boolean enabled;

    public ComponentEntry(String label, KoalaComponent component)
    {
        this.label = label;
        this.component = component;
        this.enabled = true;
    }
}
