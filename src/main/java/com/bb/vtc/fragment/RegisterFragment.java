/*
 * Runs the general registration form. Once the activity is created it asks for a user type in a
 * dialog. Dismissing that dialog without a choice finishes the whole activity; a choice stores the
 * type id both in userTypeId and in the User model. register first requires the terms switch, then
 * reads the fields in a fixed order. It trims each value, copies it into the same User and stops
 * with an alert at the first failing check. Company name, function and phone are optional. Name,
 * address, city, post code and mobile must be non-empty, the email must also be well formed, and
 * both password fields must be non-empty and equal. A waiting dialog appears only when every check
 * passes.
 */
package com.bb.vtc.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.bb.corelib.handler.ISelectDialogHandler;
import com.bb.corelib.handler.ISelectionListHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.SelectionListData;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.SelectUserTypeDialog;
import com.bb.vtc.model.User;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterFragment extends com.bb.corelib.fragment.v4.BaseFragment implements ISelectionListHandler {
    /**
     * Holds the id of the chosen user type, kept alongside the copy set on user.
     */
    private String userTypeId;

    /**
     * Creates the User up front so register and the dialog handler can call setters even before
     * any type is chosen.
     */
    public RegisterFragment() {
        user = new User();
    }

    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register, container, false);

        ScrollView scrollView = view.findViewById(R.id.scrollview);
        hideSoftKeyboardByTouchingOnView(view);
        hideSoftKeyboardByTouchingOnView(scrollView);

        EditText edtPassword = view.findViewById(R.id.edt_password);
        // The password variation masks the input; resetting the typeface keeps the masked field in
        // the same font as the other fields rather than a monospace one.
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPassword.setTypeface(Typeface.DEFAULT);

        EditText edtPasswordAgain = view.findViewById(R.id.edt_password_again);
        edtPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPasswordAgain.setTypeface(Typeface.DEFAULT);

        // Add action for register button
        Button btnRegiser = view.findViewById(R.id.btn_register);
        btnRegiser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // Add action for cancel button
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Add action for change button
        Button btnChange = view.findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }
        });

        // Terms of use link currently does nothing
        TextView txvViewCondition = view.findViewById(R.id.txv_view_condition);
        txvViewCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    /**
     * Left empty, so the toolbar keeps whatever state the previous screen gave it.
     */
    @Override
    public void updateToolbar() {

    }

    /**
     * The dialog opens after onCreateView, so the inflated view exists by the time a selection
     * handler runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showUserTypeDialog();
    }

    /**
     * Builds the three entries shown by the selection dialog; in this code each entry is a new
     * JSONObject with no keys added.
     */
    private List<JSONObject> getUserTypes() {
        List<JSONObject> userTypes = new ArrayList<>();
        JSONObject d1 = new JSONObject();
        JSONObject d2 = new JSONObject();
        JSONObject d3 = new JSONObject();

        userTypes.add(d1);
        userTypes.add(d2);
        userTypes.add(d3);
        return userTypes;
    }

    /**
     * Both change and the initial open use the same handler. Dismissing the dialog without a
     * choice therefore always finishes the activity, even when a type was chosen earlier.
     */
    private void showUserTypeDialog() {
        List<JSONObject> dataList = getUserTypes();

        SelectUserTypeDialog dialog = SelectUserTypeDialog.newInstance(
                context.getString(R.string.choose_user_type),
                dataList,
                new ISelectDialogHandler() {
                    @Override
                    public void onSelectNoItem() {
                        cancel();
                    }

                    @Override
                    public void onSelectItem(Object data) {
                        JSONObject userType = (JSONObject) data;
                        // The constructor already creates user, so this branch only matters if the
                        // field has been cleared.
                        if (user == null) {
                            user = new User();
                        }
                        // The id is read twice from the same entry; changing the key means
                        // updating both reads.
                        userTypeId = JSONUtil.getString(userType, "id");
                        user.setUserType(JSONUtil.getString(userType, "id"));

                        EditText edtCompanyName = view.findViewById(R.id.edt_company_name);
                        EditText edtFunction = view.findViewById(R.id.edt_function);
                        EditText edtPhone = view.findViewById(R.id.edt_phone);
                        ImageView imvAvatar = view.findViewById(R.id.imv_avatar);
                    }

                }
        );

        dialog.show(getFragmentManager());
    }

    /**
     * Reopens the type dialog; a new selection overwrites the earlier type id in both places.
     */
    public void change() {
        showUserTypeDialog();
    }

    /**
     * Finishes the host activity rather than only removing this fragment.
     */
    public void cancel() {
        activity.finish();
    }

    /**
     * Each early return leaves the fields already read set on user. A later attempt overwrites
     * them, because every value is read again from the views.
     */
    public void register() {
        hideSoftKeyboard();
        Switch swtAccept = view.findViewById(R.id.swt_accept);

        // The terms check comes before any field is read, so nothing is copied into user until the
        // switch is on.
        if (!swtAccept.isChecked()) {
            showAlert(context.getString(R.string.app_name), context.getString(R.string.error_accept_condition));
        } else {
            EditText edtCompanyName = view.findViewById(R.id.edt_company_name);
            // Company name is optional; an empty trimmed value is still stored on user.
            String companyName = StringUtil.trim(edtCompanyName.getText().toString());
            user.setCompanyName(companyName);

            EditText edtName = view.findViewById(R.id.edt_name);
            String name = StringUtil.trim(edtName.getText().toString());
            if (StringUtil.isNullOrEmpty(name)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_name));
                return;
            }
            user.setName(name);

            // Function is optional and stored as typed after trimming.
            EditText edtFunction = view.findViewById(R.id.edt_function);
            String function = StringUtil.trim(edtFunction.getText().toString());
            user.setFunction(function);

            EditText edtAddress = view.findViewById(R.id.edt_address);
            String address = StringUtil.trim(edtAddress.getText().toString());
            if (StringUtil.isNullOrEmpty(address)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_address));
                return;
            }
            user.setAddress(address);

            EditText edtCity = view.findViewById(R.id.edt_city);
            String city = StringUtil.trim(edtCity.getText().toString());
            if (StringUtil.isNullOrEmpty(city)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_city));
                return;
            }
            user.setCity(city);

            EditText edtPostCode = view.findViewById(R.id.edt_post_code);
            String postCode = StringUtil.trim(edtPostCode.getText().toString());
            if (StringUtil.isNullOrEmpty(postCode)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_post_code));
                return;
            }
            user.setPostCode(postCode);

            EditText edtMobile = view.findViewById(R.id.edt_mobile);
            String mobile = StringUtil.trim(edtMobile.getText().toString());
            if (StringUtil.isNullOrEmpty(mobile)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_mobile));
                return;
            }
            user.setMobile(mobile);

            // Phone is optional here, while mobile above is required.
            EditText edtPhone = view.findViewById(R.id.edt_phone);
            String phone = StringUtil.trim(edtPhone.getText().toString());

            user.setPhone(phone);

            EditText edtEmail = view.findViewById(R.id.edt_email);
            String email = StringUtil.trim(edtEmail.getText().toString());
            // The empty check comes before the format check so each case gets its own message. For
            // example, "" gives error_email while "abc" gives invalid_email.
            if (StringUtil.isNullOrEmpty(email)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_email));
                return;
            }

            if (!StringUtil.isValidEmail(email)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.invalid_email));
                return;
            }
            user.setEmail(email);

            EditText edtPassword = view.findViewById(R.id.edt_password);
            // Both password fields are trimmed before they are compared, so " secret" and "secret"
            // count as equal.
            String password = StringUtil.trim(edtPassword.getText().toString());

            EditText edtPasswordAgain = view.findViewById(R.id.edt_password_again);
            String passwordAgain = StringUtil.trim(edtPasswordAgain.getText().toString());

            // One message covers both cases. An empty password and "abc" against "abd" both show
            // error_password.
            if (StringUtil.isNullOrEmpty(password) || !StringUtil.equal(password, passwordAgain)) {
                showAlert(context.getString(R.string.app_name), context.getString(R.string.error_password));
                return;
            }

            // Reached only after every check above has passed.
            showWaitingDialog(context.getString(R.string.app_name), context.getString(R.string.wait_processing_request));
            final NetworkService networkService = new NetworkService(getContext());
        }
    }

    /**
     * Callback required by ISelectionListHandler; selections arriving here are ignored.
     */
    @Override
    public void onSelectItem(SelectionListData selectItem, String tag) {

    }
}
