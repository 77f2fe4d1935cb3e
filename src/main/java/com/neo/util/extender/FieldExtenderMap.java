/*
 * Holds the extenders registered by FieldExtender, keyed by their control id.
 */
package com.neo.util.extender;

import java.util.HashMap;

public class FieldExtenderMap extends HashMap<Integer,FieldExtender> {

    public FieldExtenderMap() {
    }

}
