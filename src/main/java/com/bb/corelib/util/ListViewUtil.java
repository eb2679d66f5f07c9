package com.bb.corelib.util;

import android.view.View;
import android.widget.ListView;

public class ListViewUtil {

	public static View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			// Off-screen positions get a fresh view from the adapter, not attached to the list.
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			// List positions already count the header views, so the child index is the offset
			// from the first visible position.
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
