/*
 * Mutable pair of a name and a count held in public fields.
 */
package com.peltalor.util.dingo;

public class NamedCount {
    public String name;
    public int count;
    public NamedCount(String name, int count) {
        super();
        this.name = name;
        this.count = count;
    }
}
