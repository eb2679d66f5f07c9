/*
 * Support-library list fragment that hands back presses to OnBackPressListener. On each toolbar
 * update it shows the back button and re-centers the R.id.toolbar_title view. The host must be
 * both a BaseToolbarActivity and a BaseActivity with a support action bar.
 */
package com.bb.corelib.fragment.v4;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.corelib.R;
import com.bb.corelib.activity.appcompat.BaseActivity;
import com.bb.corelib.activity.appcompat.BaseToolbarActivity;
import com.bb.corelib.handler.IOnBackPressListener;
import com.bb.corelib.handler.OnBackPressListener;

public abstract class BaseBackListFragment extends BaseListFragment implements IOnBackPressListener
{
    @Override
    public boolean onBackPressed()
    {
        return new OnBackPressListener(this).onBackPressed();
    }

    @Override
    public void updateToolbar(){
        ((BaseToolbarActivity) getActivity()).showBackButton(true);

        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The right margin is half the action bar height: a 56 px bar gives a 28 px margin on the
        // right of the centered title.
        p.rightMargin = actionBar.getHeight() / 2;
        p.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(p);
    }
}
