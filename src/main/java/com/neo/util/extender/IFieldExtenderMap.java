/*
 * Gives access to the map in which extenders register themselves by control id.
 */
package com.neo.util.extender;

public interface IFieldExtenderMap {
    public FieldExtenderMap getFieldExtenderMap();
}
