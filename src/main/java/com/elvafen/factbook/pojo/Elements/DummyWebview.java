/*
 * Stores the URL given at construction and adds no behavior to the base element.
 */
package com.elvafen.factbook.pojo.Elements;

public class DummyWebview extends DummyElement {
    public String url;

    public DummyWebview(String url) {
        this.url = url;
    }
}
