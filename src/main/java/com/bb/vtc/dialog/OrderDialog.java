/*
 * Embeds an OrderFragment that shows one order: newInstance keeps the order JSON, and getFragment
 * hands that same object, with this dialog as handler, to a new fragment.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.fragment.OrderFragment;

import org.json.JSONObject;

public class OrderDialog extends EmbeddedDialog {
    JSONObject order;

    public static OrderDialog newInstance(JSONObject order) {
        OrderDialog instance = new OrderDialog();
        instance.order = order;
        return instance;
    }

    @Override
    public BaseFragment getFragment() {
        OrderFragment fragment = new OrderFragment();
        fragment.setEmbeddedDialogHandler(this);
        fragment.setOrder(order);
        return fragment;
    }
}
