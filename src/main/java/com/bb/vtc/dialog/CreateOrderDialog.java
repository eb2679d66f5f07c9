/*
 * Hosts a multi-page order-creation flow inside one dialog, with each page a child fragment
 * stacked in a single container. When the view is created, it loads the saved draft order from
 * DataService, shows a toast if either address or the distance is empty, and pushes a
 * DriverListFragment as the first page. The left button and the hardware back key both call
 * back(), which pops one page or dismisses the dialog at the first page. The right button asks for
 * confirmation before dismissing. fragmentStack and fragmentTitleStack are pushed and popped
 * together with the child FragmentManager back stack, so the three must stay in step.
 */
package com.bb.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.corelib.dialog.v4.BaseDialog;
import com.bb.corelib.dialog.v4.ConfirmDialog;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.fragment.DriverListFragment;
import com.bb.vtc.handler.ICreateOrderDialogHandler;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.model.Order;
import com.bb.vtc.service.DataService;
import com.bb.vtc.util.Constant;

import java.util.Stack;

public class CreateOrderDialog extends BaseDialog implements ICreateOrderDialogHandler {
    /**
     * Holds every page added through addFragment, in the same order as the child back stack;
     * back() pops it after each back-stack pop.
     */
    Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * Top entry is the title of the current page; back() pops it and then peeks, so the title
     * underneath becomes the one shown.
     */
    Stack<String> fragmentTitleStack = new Stack<>();
    View view;
    Button btnRight, btnLeft;
    IUserMapHandler handler;
    Order order;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides onBackPressed, so the back key runs back() even though
        // setCancelable(false) is applied later.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                back();
            }
        };
    }

    /**
     * handler and context are set as plain fields, not arguments; onCreateView falls back to
     * getContext() when context is null.
     */
    public static CreateOrderDialog newInstance(Context context, IUserMapHandler handler) {
        CreateOrderDialog dialog = new CreateOrderDialog();
        dialog.handler = handler;
        dialog.context = context;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_create_order, null);
        if (context == null)
            context = getContext();
        // load saved order
        order = DataService.loadCreateOrder(context);
        // A missing address or distance only produces a warning; the flow still continues and the
        // first page is added.
        if (StringUtil.isNullOrEmpty(order.getFromAddress()) ||
                StringUtil.isNullOrEmpty(order.getToAddress()) ||
                StringUtil.isNullOrEmpty(order.getDistance())) {
            Toast.makeText(context, "Les adresses ou la distance are vide", Toast.LENGTH_LONG).show();
        }

        DriverListFragment nextFragment = new DriverListFragment();
        String fragmentTitle = context.getString(R.string.package_to_carry);
        // First page, added with its title on the title stack; afterwards the child back stack
        // holds one entry, so back() will dismiss.
        addFragment(nextFragment, fragmentTitle, true);

        btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnRight = view.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        Button btnAction = view.findViewById(R.id.btn_action);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager m = getChildFragmentManager();
                // next() runs only while fewer than three child back-stack entries exist; with
                // only the first page the count is 1, so it runs.
                if (m.getBackStackEntryCount() < 3) {
                    next();
                }
            }
        });

        hideSoftkeyBoardByTouchingOnView(view);
        setDialogPosition();
        // Stops the dialog from being cancelled by a touch outside it; back handling still goes
        // through back().
        setCancelable(false);
        return view;
    }

    /**
     * Phones get 98% of screen width and 80% of height, so 1080x1920 becomes 1058x1536. Other
     * devices cap width at 600 and height at 1024 and use the same percentages below those caps;
     * for example, 1200x1920 becomes 600x1024 and a width of 500 becomes 490.
     */
    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            double percentageWidth = 0.98;
            double percentageHeight = 0.8;
            int deviceType = context.getResources().getInteger(R.integer.device_type);
            if (deviceType == Constant.DEVICE_TYPE_PHONE) {
                width = (int) (width * percentageWidth);// adjust dialog width
                height = (int) (height * percentageHeight);// adjust dialog height
            } else {
                // adjust dialog width
                if (width > 600)
                    width = 600;
                else
                    width = (int) (width * percentageWidth);

                // adjust dialog height
                if (height > 1024)
                    height = 1024;
                else
                    height = (int) (height * percentageHeight);
            }

            Window window = dialog.getWindow();
            window.setLayout(width, height);
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Uses add rather than replace, so earlier pages remain in the container beneath the new one;
     * each entry is tagged with the fragment's class name. Returns false only for a null fragment.
     * The title is always displayed, but it is pushed only when inTitleStack is true, so a page
     * added with false cannot have its title restored by back().
     */
    private boolean addFragment(Fragment nextFragment, String fragmentTitle, boolean inTitleStack) {
        boolean result = false;
        if (nextFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, nextFragment).addToBackStack(nextFragment.getClass().getName()).commit();
            fragmentStack.add(nextFragment);
            if (inTitleStack)
                fragmentTitleStack.add(fragmentTitle);
            TextView txvTitle = view.findViewById(R.id.txv_title);
            txvTitle.setText(fragmentTitle);
            result = true;
        }
        return result;
    }

    /**
     * With more than one back-stack entry, removes the top page and restores the previous title;
     * otherwise, at the first page, it dismisses the whole dialog.
     */
    private void back() {
        LogUtil.d(getClass(), "back");
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 1) {
            String previousFragmentTitle;
            TextView txvTitle = view.findViewById(R.id.txv_title);
            if (!fragmentTitleStack.isEmpty()) {
                if (!fragmentTitleStack.isEmpty())
                    fragmentTitleStack.pop();
                previousFragmentTitle = fragmentTitleStack.peek();
                txvTitle.setText(previousFragmentTitle);
            }

            // The immediate pop makes the count read on the next line already reflect the removal;
            // back at one entry, the left button switches to the close icon.
            fm.popBackStackImmediate();
            if (!fragmentStack.isEmpty())
                fragmentStack.pop();
            if (fm.getBackStackEntryCount() == 1)
                btnLeft.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.close_black));

            // Resets the action button, the price row and the bottom bar to their plain state
            // after any pop.
            Button btnAction = view.findViewById(R.id.btn_action);
            btnAction.setText(context.getString(R.string.next));
            btnAction.setBackgroundColor(context.getResources().getColor(R.color.button_color));

            LinearLayout layPrice = view.findViewById(R.id.lay_price);
            layPrice.setVisibility(View.GONE);
            LinearLayout layBottom = view.findViewById(R.id.lay_bottom);
            layBottom.setBackgroundColor(getResources().getColor(R.color.white));

        } else {
            dismiss();
        }
    }

    /**
     * Only onConfirm dismisses this dialog; choosing cancel in the confirmation leaves the order
     * flow open where it was.
     */
    private void cancel() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null, context.getString(R.string.confirm_cancel_order), new IConfirmHandler() {
            @Override
            public void onConfirm() {
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getChildFragmentManager(), dialog.getTag());
    }

    private void next() {
    }

    private void create() {
    }

    /**
     * Runs create() once a default stored card is reported; the card itself is not passed on.
     */
    @Override
    public void onHavingDefaultCard(StoredCard defaultCard) {
        create();
    }
}
