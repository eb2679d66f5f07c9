/*
 * Handles back presses for a parent fragment with nested children. When the parent's child back
 * stack has entries, the first child fragment gets the press, and the stack is popped if that
 * child does not consume it. Either way the press counts as handled. With no parent, or an empty
 * stack, it returns false.
 */
package com.bb.corelib.handler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class OnBackPressListener implements IOnBackPressListener {

    // =========================
    // Variable
    // =========================
    private Fragment parentFragment;

    // =========================
    // Constructor
    // =========================
    public OnBackPressListener() {}

    public OnBackPressListener(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    // =========================
    // Interface Methods
    // =========================
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (parentFragment != null) {
            // For example, with a count of 2 and a child that returns false, the stack pops to 1
            // and the method returns true.
            int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
            if (childCount != 0) {
                FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
                // Let the first child fragment handle the press; pop the back stack if it doesn't.
                IOnBackPressListener activeFragment = (IOnBackPressListener) fragmentManager.getFragments().get(0);
                // The first child must implement IOnBackPressListener, or the cast above throws.
                if (!activeFragment.onBackPressed()) {
                    // Pops immediately, so the stack has already changed when true is returned.
                    fragmentManager.popBackStackImmediate();
                }
                handled = true;
            }
        }
        return handled;
    }
}
