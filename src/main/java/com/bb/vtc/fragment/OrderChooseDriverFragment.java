/*
 * Reuses the base choose-driver screen and additionally shows the order summary section.
 */
package com.bb.vtc.fragment;

import android.view.View;

import com.bb.vtc.R;

public class OrderChooseDriverFragment extends BaseOrderChooseDriverFragment {
    @Override
    protected void loadControls() {
        super.loadControls();

        view.findViewById(R.id.view_order).setVisibility(View.VISIBLE);
    }
}
