/*
 * Shows one notice's content, sender, creation time and subject, and puts a close button in the
 * toolbar. The text views are bound in onCreateView and filled in onActivityCreated from the
 * notice given through setNotice, which has to be called before the fragment is displayed.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.DataUtil;

import org.json.JSONObject;

public class NoticeFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    private TextView txvContent, txvSender, txvCreateTime, txvSubject;
    private JSONObject notice;

    public void setNotice(JSONObject notice){
        this.notice = notice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        txvContent = view.findViewById(R.id.txt_content);
        txvSender = view.findViewById(R.id.txv_sender);
        txvCreateTime = view.findViewById(R.id.txv_create_time);
        txvSubject = view.findViewById(R.id.txv_subject);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }

    private void displayData(){
        // With no notice set, the text views keep whatever the layout gives them.
        if(notice != null) {
            txvContent.setText(JSONUtil.getString(notice, "content"));
            txvSender.setText(JSONUtil.getString(notice, "sender_name"));
            // The backend timestamp is converted to the app's display format using the fragment's
            // context.
            txvCreateTime.setText(DataUtil.convertBackendDateTimeToAppDateTime(JSONUtil.getString(notice, "create_time"), context));

            txvSubject.setText(JSONUtil.getString(notice, "subject"));
       }
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();

        ImageButton btnRight = null;

        if (toolbar != null) {
            btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
        }

        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setImageResource(R.mipmap.close_black);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this notice screen when the toolbar's close button is tapped.
                    dismiss(false);
                }
            });
        }
    }
}
