/*
 * Lets the user choose between an immediate order and a reservation, on top of
 * BaseOrderTypeFragment, which holds isReserved, reservedTime, the reservation button, the picker
 * and the reservation-time label. The two buttons act as a pair of check marks kept opposite to
 * each other. Switching type updates both check marks and the flag, and toggles between the
 * immediate info text and the reservation picker.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bb.vtc.R;

public class OrderTypeFragment extends BaseOrderTypeFragment {
    Button btnImmediate;
    TextView txvInfoImmediate;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        txvInfoImmediate = view.findViewById(R.id.txv_info_immediate);

        btnImmediate = view.findViewById(R.id.btn_immediate);
        // Each button's check mark is drawn from isReserved as it stands when the view is created.
        btnImmediate.setBackgroundResource(isReserved ? R.mipmap.uncheck : R.mipmap.check);
        btnImmediate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onImmediateChosen();
            }
        });

        btnReservation = view.findViewById(R.id.btn_reservation);
        btnReservation.setBackgroundResource(isReserved ? R.mipmap.check : R.mipmap.uncheck);
        btnReservation.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onReservationChosen();
            }
        });

        // Sets the initial visibility to match the current type, since the layout alone does not.
        if (isReserved) {
            showReservation();
        } else {
            showImmediate();
        }

        return view;
    }

    protected void onImmediateChosen() {
        // Clicking the already-chosen type does nothing.
        if (isReserved) {
            btnImmediate.setBackgroundResource(R.mipmap.check);
            btnReservation.setBackgroundResource(R.mipmap.uncheck);
            isReserved = false;
            // A reservation time picked earlier is cleared so it is not kept for an immediate
            // order.
            reservedTime = null;
            showImmediate();
        }
    }

    protected void onReservationChosen() {
        if (!isReserved) {
            btnImmediate.setBackgroundResource(R.mipmap.uncheck);
            btnReservation.setBackgroundResource(R.mipmap.check);
            isReserved = true;
            // reservedTime is left as it is here; only the picker and its label are shown.
            showReservation();
        }
    }

    private void showImmediate() {
        txvInfoImmediate.setVisibility(View.VISIBLE);
        txvRequiredReservationTime.setVisibility(View.GONE);
        picker.setVisibility(View.GONE);
    }

    private void showReservation() {
        txvInfoImmediate.setVisibility(View.GONE);
        txvRequiredReservationTime.setVisibility(View.VISIBLE);
        picker.setVisibility(View.VISIBLE);
    }
}
