/*
 * Callbacks for selecting an item and removing one by value or index.
 */
package com.bb.corelib.handler;

public interface ISelectDataHandler {
    void onSelectItem(Object data);
    void onRemoveItem(Object data);
    void onRemoveItemAtIndex(int index);
}
