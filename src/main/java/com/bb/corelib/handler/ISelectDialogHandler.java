/*
 * Callback for a chosen item, and a separate one for no choice.
 */
package com.bb.corelib.handler;

public interface ISelectDialogHandler {
    void onSelectItem(Object data);
    void onSelectNoItem();
}
