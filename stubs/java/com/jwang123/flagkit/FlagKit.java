// Stand-in for FlagKit (com.jwang123.flagkit): the members this app calls. No flags are drawn:
// a known country code (a region libphonenumber knows, in either case) gets a plain flag-sized
// drawable whose colour derives from the code; an unknown one throws Resources.NotFoundException.
package com.jwang123.flagkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class FlagKit {

    private FlagKit() {
    }

    public static Drawable drawableWithFlag(Context context, String countryCode) {
        String region = countryCode == null ? null : countryCode.toUpperCase(Locale.ROOT);
        if (region == null || !PhoneNumberUtil.getInstance().getSupportedRegions().contains(region)) {
            throw new Resources.NotFoundException("No flag for country code " + countryCode);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xff000000 | ((region.hashCode() * 0x9e3779b1) & 0xffffff));
        float density = context.getResources().getDisplayMetrics().density;
        drawable.setSize(Math.round(32 * density), Math.round(24 * density));
        return drawable;
    }
}
