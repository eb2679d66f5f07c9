/*
 * Empty abstract fragment type that vehicle edit screens extend.
 */
package com.bb.vtc.fragment;

public abstract class BaseVehicleEditFragment extends BaseFragment {

}
