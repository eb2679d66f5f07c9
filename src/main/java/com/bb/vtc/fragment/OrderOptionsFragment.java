/*
 * Edits the options of the order held by BundleService: passenger and luggage counts, a note, and
 * the passenger's first name, last name and phone. displayData loads the order once the activity
 * exists and fills the pickers and text fields. saveData reloads the order, writes the edited
 * values back into it and saves it. The validate button and the Done key on the name and phone
 * fields each save and then dismiss the fragment.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;

import org.json.JSONObject;

public class OrderOptionsFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    EditText edtNote, edtFirstName, edtLastName, edtMobile;
    ScrollableNumberPicker npkLuggage, npkPassenger;
    IControlPanelHandler controlPanelHandler;
    String vehicleTypeId;

    public void setVehicleTypeId(String vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.fragment_order_options, container, false);

        Button btnValidate = view.findViewById(R.id.btn_validate);
        // Null-checked so a layout without this button still inflates.
        if (btnValidate != null) {
            btnValidate.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Saving comes before dismissing so the values are read while the views still
                    // exist.
                    saveData();
                    dismiss(false);
                }
            });
        }

        npkPassenger = view.findViewById(R.id.npk_passenger);
        npkLuggage = view.findViewById(R.id.npk_luggage);
        edtNote = view.findViewById(R.id.edt_note);
        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtMobile = view.findViewById(R.id.edt_mobile);

        // The Done key on this field, as on the last-name and phone fields, submits like the
        // validate button; the note field has no such handler.
        edtFirstName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveData();
                    dismiss(false);
                }
                // Returning false leaves the action unconsumed, so the default Done handling also
                // runs.
                return false;
            }
        });

        edtLastName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveData();
                    dismiss(false);
                }
                return false;
            }
        });

        edtMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveData();
                    dismiss(false);
                }
                return false;
            }
        });

        hideSoftKeyboard();
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every picker and text field is already bound.
        displayData();
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    private void displayData() {
        JSONObject order = new BundleService(context).loadOrder();

        String temp = JSONUtil.getString(order, "passengers");
        // Counts are stored as strings; for example "2" parses to 2 and sets the picker to 2.
        int tempint = Integer.parseInt(temp);
        npkPassenger.setValue(tempint);

        temp = JSONUtil.getString(order, "luggages");
        tempint = Integer.parseInt(temp);
        npkLuggage.setValue(tempint);

        // The note lives in a nested "extra" object and the contact fields in a nested "passenger"
        // object.
        JSONObject jsonExtra = JSONUtil.getJSONObject(order, "extra");
        edtNote.setText(JSONUtil.getString(jsonExtra, "note"));

        JSONObject passenger = JSONUtil.getJSONObject(order, "passenger");
        edtFirstName.setText(JSONUtil.getString(passenger, "first_name"));
        edtLastName.setText(JSONUtil.getString(passenger, "last_name"));
        edtMobile.setText(JSONUtil.getString(passenger, "phone"));
    }

    private void saveData() {
        BundleService bundleService = new BundleService(context);
        // The order is reloaded rather than rebuilt, so keys this form does not edit are kept.
        JSONObject order = bundleService.loadOrder();

        // Written back as strings, the same form that displayData parses.
        JSONUtil.put(order, "passengers", String.valueOf(npkPassenger.getValue()));
        JSONUtil.put(order, "luggages", String.valueOf(npkLuggage.getValue()));

        JSONObject extra = JSONUtil.getJSONObject(order, "extra");
        JSONUtil.put(extra, "note", edtNote.getText().toString());

        // Puts the nested object back under its key so the saved order carries the edited note.
        JSONUtil.put(order, "extra", extra);

        JSONObject passenger = JSONUtil.getJSONObject(order, "passenger");

        JSONUtil.put(passenger, "first_name", edtFirstName.getText().toString());
        JSONUtil.put(passenger, "last_name", edtLastName.getText().toString());
        JSONUtil.put(passenger, "phone", edtMobile.getText().toString());

        JSONUtil.put(order, "passenger", passenger);
        // The edits are stored only by this call.
        bundleService.saveOrder(order);
    }

    @Override public void updateToolbar() {
        // Looked up through the activity rather than a toolbar, and hidden when present.
        ImageButton btnRight = activity.findViewById(R.id.btn_toolbar_right);
        if (btnRight != null) {
            btnRight.setVisibility(View.INVISIBLE);
        }
    }
}
