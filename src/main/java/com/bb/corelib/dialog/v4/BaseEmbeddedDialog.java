/*
 * Full-screen dialog fragment that hosts its own stack of child fragments under a toolbar, with
 * the layout and resource ids supplied by subclasses. On a fresh start, onActivityCreated shows
 * the subclass's root fragment from getFragment(). addFragment and replaceFragment then push pages
 * onto the child back stack and switch the navigation icon to back. The toolbar navigation button
 * and the back key both go through onBackPressed, which pops one page, or closes the dialog when
 * nothing is left to pop. onSaveInstanceState stores the top back-stack entry name, so
 * onActivityCreated rebuilds the toolbar from it instead of re-adding the root fragment.
 */
package com.bb.corelib.dialog.v4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bb.corelib.R;
import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.corelib.handler.IAuthHandler;
import com.bb.corelib.handler.IEmbeddedDialogHandler;
import com.bb.corelib.handler.IMenuHandler;

public abstract class BaseEmbeddedDialog extends DialogFragment implements IEmbeddedDialogHandler {
  
  protected View view;
  
  protected IAuthHandler authHandler;
  
  protected IMenuHandler menuHandler;

  protected ImageButton rightButton;
  
  protected Toolbar toolbar;

  /**
   * True from onSaveInstanceState until the next onResume.
   */
  protected boolean stateSaved;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with no parent, so the root element's layout width and height are not applied; the
    // window size is set in adjustSize instead.
    view = inflater.inflate(getLayoutResId(), null);
    return view;
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called after super.onCreate and before the dialog is built, so the dialog uses the
    // full-screen theme with no title bar.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreenTheme);
  }
  
  protected void adjustSize() {
    // Sets the width to the screen width in pixels and the height to MATCH_PARENT; it runs from
    // onResume, when the dialog window already exists.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int width = metrics.widthPixels; //full screen
    
    Dialog dialog = getDialog();
    if(dialog != null){
      dialog.getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
      
    }

  }
  
  protected abstract int getLayoutResId();

  protected abstract int getToolbarResId();
  
  protected abstract int getTitleResId();
  
  protected abstract int getNavBackResId();
  
  protected abstract int getCloseResId();
  
  protected abstract int getFragmentContentResId();
  
  public abstract BaseFragment getFragment();

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    toolbar = getView().findViewById(getToolbarResId());
    if (toolbar != null) {
      toolbar.hideOverflowMenu();
      toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.black));
      // The navigation button goes to the same onBackPressed as the back key, so both pop a page
      // or close the dialog.
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }

    // The saved key holds the tag of the top back-stack entry. It is absent on first creation or
    // when the stack was empty at save time, and then the dialog starts from the root page.
    if (savedInstanceState == null || TextUtils.isEmpty(savedInstanceState.getString("current_fragment"))) {
      if (toolbar != null) {
        int titleResId = getTitleResId();
        String text = "";
        // A resource id of 0 or less means none: the title stays empty and the theme's navigation
        // icon is kept.
        if (titleResId > 0) text = getString(titleResId);
        toolbar.setTitle(text);
        int closeResId = getCloseResId();
        if (closeResId > 0) toolbar.setNavigationIcon(getCloseResId());
      }
      
      BaseFragment fragment = getFragment();
      if (fragment != null) {
        fragment.setShouldRetainInstance(false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The root fragment is not put on the back stack, so a pop can never remove it; a pop that
        // fails leads onBackPressed to onClose.
        transaction.replace(getFragmentContentResId(), fragment, "text");
        transaction.commit();
      }
    } else {
      // On restore, the child fragment manager brings back its fragments itself, so only the
      // toolbar is rebuilt. The title becomes the saved entry's tag (the class name when a
      // one-argument add or replace was used), and the icon is the back icon because at least one
      // page was stacked.
      String title = savedInstanceState.getString("current_fragment");
      if (toolbar != null) {
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(getNavBackResId());
      }
    }
   
    if (getDialog() != null) {
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Only ACTION_UP is handled, so one back press causes a single pop; returning true stops
          // the dialog's own cancel on the back key.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
            return true;
          }
          return false;
        }
      });
    }
  }
  
  public void onResume() {
    super.onResume();
    adjustSize();
    stateSaved = false;
  }

  @Override
  public void addFragment(BaseFragment fragment, String tag, String pageTitle) {
    // add keeps the previous page's view under the new one, whereas replaceFragment removes it.
    // Both record the tag as the back-stack entry name, which onSaveInstanceState later saves.
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    fragment.setShouldRetainInstance(false);
    transaction.add(getFragmentContentResId(), fragment, tag);
    transaction.addToBackStack(tag);
    transaction.commit();
    // A null or empty pageTitle keeps the current title.
    if (!TextUtils.isEmpty(pageTitle)) toolbar.setTitle(pageTitle);
    toolbar.setNavigationIcon(getNavBackResId());
  }
  
  @Override
  public void addFragment(BaseFragment fragment) {
    // The class name serves as both the tag and the back-stack name.
    addFragment(fragment, fragment.getClass().getName(), null);
  }

  @Override
  public void replaceFragment(BaseFragment fragment, String tag, String pageTitle) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    fragment.setShouldRetainInstance(false);
    transaction.replace(getFragmentContentResId(), fragment, tag);
    transaction.addToBackStack(tag);
    transaction.commit();
    if (!TextUtils.isEmpty(pageTitle)) toolbar.setTitle(pageTitle);
    if (getNavBackResId() > 0) toolbar.setNavigationIcon(getNavBackResId());
  }
  
  @Override
  public void replaceFragment(BaseFragment fragment) {
    replaceFragment(fragment, fragment.getClass().getName(), null);
  }
  
  @Override
  public void hideSoftKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the root view's window token, so nothing happens before onCreateView has run.
    if (imm.isActive() && view != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // Only the top entry's name is kept; pages below it are restored by the fragment manager, but
    // their titles are not saved.
    stateSaved = true;
    FragmentManager fragmentManager = getChildFragmentManager();
    if ((fragmentManager.getBackStackEntryCount() >= 1)) {
      String fragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
      outState.putString("current_fragment", fragmentName);
    }
  }
  
  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * Touch listener that hides the keyboard for the given EditText on any touch and returns true,
   * consuming the event so the touched view gets no further handling.
   */
  public class ViewClickListener implements View.OnTouchListener {
    private EditText mEdittext;
    private Context mContext;

    public ViewClickListener(Context context, EditText edittext) {
      mEdittext = edittext;
      mContext = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
      return true;
    }
  }

  @Override
  public void dismiss(boolean back) {
    if (isAdded()) {
      // back=true pops a page like the back key, while false closes the whole dialog; nothing
      // happens once the fragment is detached.
      if (back) onBackPressed();
      else dismiss();
    }
  }
  
  @Override
  public void dismiss() {
    // onDismiss() runs before the DialogFragment is dismissed.
    onDismiss();
    super.dismiss();
  }

  protected void onClose() {
    // Same steps as dismiss(), but calls the DialogFragment implementation directly, so a subclass
    // override of dismiss() is not run.
    onDismiss();
    super.dismiss();
  }

  public void onBackPressed() {
    if (isAdded()) {
      // The Handler is bound to the calling thread's looper, so the pop runs in a later message,
      // outside any transaction in progress. isAdded is checked again because the fragment can be
      // detached before the message runs.
      Handler uiHandler = new Handler();
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (isAdded()) {
            // popBackStackImmediate returns false when the stack is empty, meaning only the root
            // page is showing, and then the dialog closes.
            if (getChildFragmentManager().popBackStackImmediate()) {
              int count = getChildFragmentManager().getBackStackEntryCount();
              int closeResId = getCloseResId();
              if (closeResId > 0 ) {
                // When the last stacked page is popped (count 0), the root page shows again, so
                // the icon goes back to close; with no close icon (id 0), the back icon stays.
                if (count == 0) {
                  toolbar.setNavigationIcon(closeResId);
                }
                // in case, there are 2 fragments are being displayed
                if (count == 0 && getChildFragmentManager().getFragments().size() == 2) {
                  if (toolbar != null) {
                    toolbar.setNavigationIcon(closeResId);
                  }
                }
              }
            } else {
              onClose();
            }
          }
        }
      });
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // ADJUST_RESIZE makes the dialog window shrink when the soft keyboard opens, instead of being
    // covered by it.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    super.onViewCreated(view, savedInstanceState);
  }

  protected void hideSoftKeyboard(EditText editText) {
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  public void show(FragmentManager manager) {
    // The class name is the default fragment tag.
    show(manager, getClass().getName());
  }

  public void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction ft = manager.beginTransaction();
      ft.add(this, tag);
      // commitAllowingStateLoss lets the dialog show even after the host has saved its state. Any
      // IllegalStateException from the transaction is only logged, and the dialog is then not
      // shown.
      ft.commitAllowingStateLoss();
    } catch (IllegalStateException ex) {
      Log.d("ABSDIALOGFRAG", "Exception", ex);
    }
  }
  
  @Override
  public void hideSoftKeyBoardWhenLostFocusOn(final EditText editText) {
    // Replaces any focus listener already set on the EditText.
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == false) {
          hideSoftKeyboard(editText);
        }
      }
    });

    // Hides the keyboard right away, and afterwards any touch on the root view hides it again;
    // view must already exist, so this needs onCreateView to have run.
    hideSoftKeyboard(editText);

    view.setOnTouchListener(new ViewClickListener(getContext(), editText));
  }
  
}
