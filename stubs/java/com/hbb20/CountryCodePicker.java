// Stand-in for CountryCodePicker (com.hbb20): the members this app calls. A Spinner lists the
// regions libphonenumber knows, each with its calling code; the device's region is selected
// first (FR when the device's region is unknown).
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {

    private static final String FALLBACK_REGION = "FR";

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private final List<String> regions = new ArrayList<String>();
    private Spinner spinner;

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        regions.addAll(phoneNumberUtil.getSupportedRegions());
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return displayName(a).compareTo(displayName(b));
            }
        });
        List<String> labels = new ArrayList<String>();
        for (String region : regions) {
            labels.add(displayName(region) + " +" + phoneNumberUtil.getCountryCodeForRegion(region));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        String region = Locale.getDefault().getCountry();
        spinner.setSelection(regions.contains(region) ? regions.indexOf(region) : regions.indexOf(FALLBACK_REGION));
    }

    private static String displayName(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    /** The selected region's calling code, digits only (e.g. "33"). */
    public String getSelectedCountryCode() {
        return String.valueOf(phoneNumberUtil.getCountryCodeForRegion(getSelectedCountryNameCode()));
    }

    /** The selected region's ISO code (e.g. "FR"). */
    public String getSelectedCountryNameCode() {
        return regions.get(spinner.getSelectedItemPosition());
    }

    /** Selects the main region of a calling code; an unknown code leaves the selection as it is. */
    public void setCountryForPhoneCode(int countryCode) {
        int position = regions.indexOf(phoneNumberUtil.getRegionCodeForCountryCode(countryCode));
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }
}
