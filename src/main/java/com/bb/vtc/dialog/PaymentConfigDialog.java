/*
 * Runs a payment card flow in a sized dialog. It opens on the card list, pushes a card entry
 * screen when a card is selected, and closes once a card is updated or the right button is
 * pressed. addFragment and back keep the child back stack, fragmentStack and fragmentTitleStack in
 * step and update the title and the left-button icon to match. The left button and the back key
 * both call back, which pops one level or dismisses at the root.
 */
package com.bb.vtc.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.util.LogUtil;
import com.bb.vtc.R;
import com.bb.vtc.fragment.CardFragment;
import com.bb.vtc.fragment.CardListFragment;
import com.bb.vtc.handler.ICreateOrderDialogHandler;
import com.bb.vtc.handler.IPaymentConfigHandler;
import com.bb.vtc.util.Constant;

import java.util.Stack;

public class PaymentConfigDialog extends BaseDialog implements IPaymentConfigHandler {
    Button btnLeft;
    Button btnRight;
    /**
     * Fragments in push order, mirroring the child back stack; addFragment pushes and back pops.
     */
    Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * Titles in the same order; back drops the top one and shows the one below.
     */
    Stack<String> fragmentTitleStack = new Stack<>();
    //other
    ICreateOrderDialogHandler createOrderDialogHandler;
    View view;
    CardListFragment cardListFragment;

    public static PaymentConfigDialog newInstance(ICreateOrderDialogHandler createOrderDialogHandler) {
        PaymentConfigDialog instance = new PaymentConfigDialog();
        instance.createOrderDialogHandler = createOrderDialogHandler;
        return instance;
    }

    //region Implement IPaymentConfigHandler
    @Override
    public void onSelectedCard(StoredCard storedCard) {
        // The list fragment becomes the card screen's target with request code 0, and the card
        // title is pushed so back can restore the list title.
        CardFragment cardFragment = new CardFragment();
        cardFragment.setTargetFragment(cardListFragment, 0);
        String cardTitle = getString(R.string.enter_credit_card);
        addFragment(cardFragment, cardTitle, true);
    }

    @Override
    public void onUpdatedCard(StoredCard storedCard) {
        // A card update closes the whole dialog instead of returning to the list.
        cancel();
    }
    //endregion

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // view and btnLeft must be set before addFragment, which writes into the title view and
        // changes btnLeft's icon.
        view = inflater.inflate(R.layout.dialog_payment_config, null);
        btnLeft = view.findViewById(R.id.btn_left);
        btnRight = view.findViewById(R.id.btn_right);
        cardListFragment = new CardListFragment();
        String cardListTitle = getString(R.string.payment_config);
        addFragment(cardListFragment, cardListTitle, true);


        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        hideSoftkeyBoardByTouchingOnView(view);
        setDialogPosition();
        // Default cancelling is off; the back key still reaches back through the dialog built in
        // onCreateDialog.
        setCancelable(false);
        return view;
    }

    @Override
    protected void adjustSize() {
        // Phones get 98% of screen width and 80% of height; tablets get the same fractions, capped
        // at 600 by 1024 pixels. For example, a 1080x1920 phone gives 1058x1536, and a 1200x1920
        // tablet gives 600x1024.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double cutFact_width = 0.98;
            double cutFact_height = 0.8;
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                //phone
                w = (int) (w * cutFact_width);
                h = (int) (h * cutFact_height);
            } else {
                //tablet
                if (w > 600) w = 600;
                else w = (int) (w * cutFact_width);

                if (h > 1024) h = 1024;
                else h = (int) (h * cutFact_height);
            }
            Window win = dialog.getWindow();

            win.setLayout(w, h);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void cancel() {
        dismiss();
    }

    /**
     * Adds to the container with a back stack entry named after the fragment class, records the
     * fragment and the optional title, then shows the title and the back icon. A null fragment
     * changes nothing and returns false.
     */
    private boolean addFragment(Fragment fragment, String title, boolean addTitleToStack) {
        boolean result = false;
        if (fragment != null) { //add fragment
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
            fragmentStack.add(fragment);
            if (addTitleToStack) fragmentTitleStack.add(title);

            //change title
            TextView txvTitle = view.findViewById(R.id.txv_title);
            txvTitle.setText(title);

            //change back icon
            btnLeft.setBackgroundDrawable(getContext().getResources().getDrawable(R.mipmap.back));

            result = true;
        }

        return result;
    }

    /**
     * With more than one back stack entry, it swaps to the previous title, pops the top fragment
     * synchronously and from fragmentStack, and restores the close icon once only the root is
     * left; otherwise it dismisses. For example, list plus card gives count 2, so back shows the
     * payment config title, leaves count 1 and sets close_black.
     */
    private void back() {
        LogUtil.d(getClass(), "back");
        FragmentManager fragmentManager = getChildFragmentManager();

        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) { //popup fragment
            //change fragment
            TextView txvTitle = view.findViewById(R.id.txv_title);
            if (!fragmentTitleStack.isEmpty()) { //remove current title from stack
                if (!fragmentTitleStack.isEmpty()) {
                    fragmentTitleStack.pop();
                }
                String title = fragmentTitleStack.peek();
                txvTitle.setText(title);
            }
            fragmentManager.popBackStackImmediate();
            if (!fragmentStack.isEmpty()) {
                fragmentStack.pop();
            }
            count = fragmentManager.getBackStackEntryCount();

            if (count == 1) {
                btnLeft.setBackgroundDrawable(getContext().getResources().getDrawable(R.mipmap.close_black));
            }
        } else {
            dismiss();
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back key handling walks the fragment stack instead of cancelling.
        android.app.Dialog dialog = new android.app.Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                back();
            }
        };
        return dialog;
    }
}
