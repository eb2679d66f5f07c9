/*
 * Binds a subclass-supplied adapter to listView in single-choice mode and forwards each row click
 * to selectItem(position); the subclass must assign listView before displayData runs.
 */
package com.bb.corelib.dialog.v4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseListDialog extends BaseDialog {
  
  protected ListView listView;
  
  protected void displayData() {
    BaseAdapter adapter = getAdapter();
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
      }
    });
  }

  protected abstract BaseAdapter getAdapter();
  
  protected abstract void selectItem(int position);
  
  /**
   * Returns the on-screen row for a visible position; otherwise it returns a fresh view from the
   * adapter, built with no recycled view and not attached to the list. Example: first visible 10
   * and 5 children give last 14, so pos 12 returns child 2 and pos 20 calls getView.
   */
  protected View getViewByPosition(int pos, ListView listView) {
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (pos < firstListItemPosition || pos > lastListItemPosition) {
      return listView.getAdapter().getView(pos, null, listView);
    } else {
      // List positions already count header views, so the index is relative to the first visible row.
      final int childIndex = pos - firstListItemPosition;
      return listView.getChildAt(childIndex);
    }
  }
  
}
