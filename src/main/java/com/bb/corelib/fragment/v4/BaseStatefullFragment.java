/*
 * Keeps a Bundle snapshot of subclass state that outlives the fragment's view. onDestroyView
 * captures getStateToSave, and onSaveInstanceState stores that snapshot, or a fresh one while a
 * view exists, under a fixed key. onCreate reads it back into savedState, which subclasses reach
 * through getSavedState.
 */
package com.bb.corelib.fragment.v4;

import android.os.Bundle;

import com.bb.corelib.util.LogUtil;

public abstract class BaseStatefullFragment extends BaseFragment {

    // =========================
    // Variable
    // =========================
    protected static final String _FRAGMENT_STATE = "FRAGMENT_STATE";
    /**
     * Filled from the restored bundle in onCreate or by onDestroyView; may be null if neither has
     * run.
     */
    protected Bundle savedState;
    /**
     * Set true when onDestroyView takes a snapshot.
     */
    protected boolean saved;

    // =========================
    // Lifecycle Methods
    // =========================
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without a view, the snapshot taken at onDestroyView is written; with a view, a fresh
        // state is built.
        if (this.getView() == null) {
            outState.putBundle(_FRAGMENT_STATE, savedState);
        } else {
            outState.putBundle(_FRAGMENT_STATE, getStateToSave());
        }
        // Cleared until the next onDestroyView takes a snapshot.
        saved = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        savedState = getStateToSave();
        saved = true;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldRetainInstance) {
            // Keeps the instance across configuration changes when the inherited flag is set.
            setRetainInstance(true);
        }
        LogUtil.d(getClass(), "onCreate");

        if (savedInstanceState != null) {
            // getBundle gives null if the key is absent, leaving savedState null.
            savedState = savedInstanceState.getBundle(_FRAGMENT_STATE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hasSavedState()) {
        }
    }

    // =========================
    // Protected Methods
    // =========================
    protected Bundle getSavedState() {
        return savedState;
    }

    // =========================
    // Abstract Methods
    // =========================
    protected abstract Bundle getStateToSave();

    protected abstract boolean hasSavedState();
}
