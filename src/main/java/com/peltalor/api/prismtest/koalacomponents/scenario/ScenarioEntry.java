/*
 * Pairs a list label with a context component and an enabled flag, which the constructor sets to
 * true.
 */
package com.peltalor.api.prismtest.koalacomponents.scenario;

class ScenarioEntry
{
    public final  String label;
    public final ContextKoalaComponent component;
    public boolean enabled;

    public ScenarioEntry(String label, ContextKoalaComponent component)
    {
        this.label = label;
        this.component = component;
        this.enabled = true;
    }
}
