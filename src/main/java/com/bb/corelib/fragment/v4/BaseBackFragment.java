/*
 * Support-library fragment that hands back presses to OnBackPressListener. On each toolbar update
 * it asks its host BaseActivity to show the back button.
 */
package com.bb.corelib.fragment.v4;

import com.bb.corelib.activity.appcompat.BaseActivity;
import com.bb.corelib.handler.IOnBackPressListener;
import com.bb.corelib.handler.OnBackPressListener;

public abstract class BaseBackFragment extends BaseFragment implements IOnBackPressListener
{
    @Override
    public boolean onBackPressed()
    {
        return new OnBackPressListener(this).onBackPressed();
    }

    @Override
    public void updateToolbar(){
        ((BaseActivity) activity).showBackButton(true);
    }
}
