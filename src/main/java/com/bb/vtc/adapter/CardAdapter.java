/*
 * Lists payment cards from JSON items. An item with no keys stands for an "add card" row with a
 * placeholder image and no edit icon. Every other item shows an image picked by PaymentUtil from
 * "card_type" and a masked number ending in the last four digits. The edit icon passes the row's
 * item to ICardHandler.onOpenCard.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.payment.util.PaymentUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.ICardHandler;

import java.util.List;

import org.json.JSONObject;

public class CardAdapter extends ArrayAdapter<JSONObject> {
    Context context;
    ICardHandler cardHandler;

    public CardAdapter(Context context, List<JSONObject> objects, ICardHandler cardHandler) {
        super(context, R.layout.row_card, objects);
        this.context = context;
        this.cardHandler = cardHandler;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_card, parent, false);
        }

        ImageView imvCard = rowView.findViewById(R.id.imv_card);
        ImageView imvEdit = rowView.findViewById(R.id.imv_edit);
        TextView txvCardNumber = rowView.findViewById(R.id.txv_card_number);

        final JSONObject card = getItem(position);

        // length() counts keys, so an empty {} item takes the add-card branch.
        if (card.length() > 0) {
            JSONObject data = JSONUtil.getJSONObject(card, "data");
            String cardType = JSONUtil.getString(data, "card_type");
            int resId = PaymentUtil.getCardImage(cardType);
            imvCard.setImageResource(resId);
            imvCard.setVisibility(View.VISIBLE);
            String lastFour = JSONUtil.getString(data, "last_four");
            // The last four digits are read from "last_four" and, when that is empty, from
            // "last4". For example, {"last4":"4242"} shows "•••• •••• •••• 4242".
            if (StringUtil.isNullOrEmpty(lastFour)) {
                lastFour = JSONUtil.getString(data, "last4");
            }
            String cardNumber = "•••• •••• •••• " + lastFour;
            txvCardNumber.setText(cardNumber);
            imvEdit.setVisibility(View.VISIBLE);
        } else {
            txvCardNumber.setText(getContext().getString(R.string.add_card));
            imvCard.setImageResource(R.mipmap.stp_card_placeholder);
            // The edit icon's visibility is set in both branches so a recycled row matches its
            // current item.
            imvEdit.setVisibility(View.GONE);
        }

        // On the add-card row the icon is GONE and receives no clicks, so this listener is only
        // reachable for real cards.
        imvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardHandler.onOpenCard(card);
            }
        });

        return rowView;
    }
}
