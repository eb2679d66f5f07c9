/*
 * Callback with the chosen SelectionListData and a variable string.
 */
package com.bb.corelib.handler;

import com.bb.corelib.util.SelectionListData;

public interface ISelectionListHandler {
    void onSelectItem(SelectionListData selectionList, String variable);
}
