/*
 * Empty fragment whose updateToolbar does nothing, leaving the toolbar as it is.
 */
package com.bb.vtc.fragment;

public class CompanyFragment extends com.bb.corelib.fragment.v4.BaseFragment {

  @Override
  public void updateToolbar() {

  }
}
