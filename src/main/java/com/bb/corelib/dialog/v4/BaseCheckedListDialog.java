/*
 * Single-choice list dialog that marks the chosen row by showing a check image, whose id
 * subclasses supply, and hides that image on the previously chosen row.
 */
package com.bb.corelib.dialog.v4;

import android.view.View;
import android.widget.ImageView;

public abstract class BaseCheckedListDialog extends BaseListDialog {
	protected int selectedIndex = -1;
	protected int previousSelectedIndex = -1;
	
	@Override
	protected void selectItem(int position) {
		// If the row view is not found, both indices stay as they were. Example: with previous 2,
		// selecting 5 shows row 5's check, hides row 2's, and sets previous to 5.
		View selectedView = getViewByPosition(position, listView);
		if (selectedView != null) {
			selectedIndex = position;
			int imvCheckResId = getCheckImageViewResourceId();
			ImageView imvCheck = selectedView.findViewById(imvCheckResId);
			if (imvCheck != null) {
				imvCheck.setVisibility(View.VISIBLE);
			}
			
			if (previousSelectedIndex >= 0 && previousSelectedIndex != selectedIndex) {
				View previousSelectedView = getViewByPosition(previousSelectedIndex, listView);
				if (previousSelectedView != null) {
					imvCheck = previousSelectedView.findViewById(imvCheckResId);
					if (imvCheck != null) {
						imvCheck.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			previousSelectedIndex = selectedIndex;
		}
	}
	
	protected abstract int getCheckImageViewResourceId();
}
