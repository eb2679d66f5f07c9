package com.bb.vtc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bb.vtc.R;
import com.stripe.android.view.CardInputWidget;

/**
 * Binds CardFragment's card widget and save button, and routes a tap on the button to
 * onSaveClicked. It is created by ButterKnife.bind in onCreateView.
 */
public class CardFragment_ViewBinding implements Unbinder {
  private CardFragment target;

  private View viewBtnSave;

  @UiThread
  public CardFragment_ViewBinding(final CardFragment target, View source) {
    this.target = target;

    View view;
    target.ciwCard = Utils.findRequiredViewAsType(source, R.id.ciw_card, "field 'ciwCard'", CardInputWidget.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    // The debouncing listener drops a second tap posted before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardFragment target = this.target;
    // unbind is allowed once only. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ciwCard = null;
    target.btnSave = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
