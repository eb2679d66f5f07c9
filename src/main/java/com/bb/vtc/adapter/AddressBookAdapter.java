/*
 * Address-book variant of AddressAdapter with its own row layout. Each row shows the address, the
 * "name" text, an icon picked from "sub_type", and an edit button. The edit button passes the
 * row's JSON object to IAddressBookHandler. The base getView is fully replaced, so row_address is
 * never inflated by this class.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IAddressBookHandler;
import com.bb.vtc.util.Constant;

import java.util.List;

import org.json.JSONObject;

public class AddressBookAdapter extends AddressAdapter {
    IAddressBookHandler addressBookHandler;

    public AddressBookAdapter(Context context, List<JSONObject> dataList, IAddressBookHandler addressBookHandler) {
        super(context, dataList);
        this.context = context;
        this.addressBookHandler = addressBookHandler;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // row_address_book is inflated here instead of the base class's row_address.
            rowView = inflater.inflate(R.layout.row_address_book, parent, false);
        }

        final JSONObject data = getItem(position);

        TextView txvAddress = rowView.findViewById(R.id.txv_address);
        String address = JSONUtil.getString(data, "address");
        txvAddress.setText(address);

        TextView txvType = rowView.findViewById(R.id.txv_type);
        txvType.setText(JSONUtil.getString(data, "name"));

        // 0 means no known sub_type matched and selects the fallback below.
        int resId = 0;
        String subType = JSONUtil.getString(data, "sub_type");
        // For example, a sub_type equal to Constant.LOCATION_ADDRESS_BOOK_WORK gives
        // R.mipmap.work.
        if (subType.equals(Constant.LOCATION_ADDRESS_BOOK_HOME)) {
            resId = R.mipmap.home;
        } else if (subType.equals(Constant.LOCATION_ADDRESS_BOOK_WORK)) {
            resId = R.mipmap.work;
        } else if (subType.equals(Constant.LOCATION_ADDRESS_BOOK_OTHER)) {
            resId = R.mipmap.other_place;
        }

        // With no matching sub_type the icon is reset to the layout's other_place, so a recycled row
        // keeps no old icon.
        ImageView imvIcon = rowView.findViewById(R.id.imv_icon);
        if (resId > 0) {
            imvIcon.setImageResource(resId);
        } else {
            imvIcon.setImageResource(R.mipmap.other_place);
        }

        ImageButton btnEdit = rowView.findViewById(R.id.btn_edit);
        // The listener is set again on every bind and captures the final data, so a recycled row's
        // button edits the item now shown, not the one it held before.
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addressBookHandler.onEditAddress(data);
            }
        });

        return rowView;
    }
}
