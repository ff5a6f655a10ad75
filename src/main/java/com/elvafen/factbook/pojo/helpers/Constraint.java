/*
 * Holds one positioning rule as a pair: an integer attribute code and the DummyElement it refers
 * to. Both are plain accessors with no validation.
 */
package com.elvafen.factbook.pojo.helpers;

import com.elvafen.factbook.pojo.Elements.DummyElement;

public class Constraint {
    private int relativeAttrib;
    private DummyElement relativeTo;

    /* Getters & Setters */
    public int getRelativeAttrib() { return relativeAttrib; }
    public void setRelativeAttrib(int relativeAttrib) {
        this.relativeAttrib = relativeAttrib;
    }
    public DummyElement getRelativeTo() { return relativeTo; }
    public void setRelativeTo(DummyElement relativeTo) { this.relativeTo = relativeTo; }

}
