/*
 * Order detail screen with no behavior beyond BaseOrderDetailFragment.
 */
package com.bb.vtc.fragment;

public class OrderFragment extends BaseOrderDetailFragment {
}
