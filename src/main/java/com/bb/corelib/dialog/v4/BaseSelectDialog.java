/*
 * Picks the JSONObject at selectedIndex from dataList. select dismisses and reports it to handler,
 * or calls the onSelectNoItem hook and leaves the dialog open when nothing is chosen; cancel
 * dismisses and reports that nothing was selected.
 */
package com.bb.corelib.dialog.v4;

import com.bb.corelib.handler.ISelectDialogHandler;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseSelectDialog extends BaseCheckedListDialog {
  protected List<JSONObject> dataList;
  protected ISelectDialogHandler handler;
  
  protected void select() {
    Object selectedItem = null;
    if (dataList != null && dataList.size() > 0 && selectedIndex >= 0) {
      selectedItem = dataList.get(selectedIndex);
    }
    
    if (selectedItem != null) {
      dismiss();
      handler.onSelectItem(selectedItem);
    } else {
      onSelectNoItem();
    }
  }
  
  protected void cancel() {
    dismiss();
    handler.onSelectNoItem();
  }
  
  protected abstract void onSelectNoItem();
}
