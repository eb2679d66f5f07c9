// Stand-in for Facebook Account Kit's AccountKit: the members this app calls. Sign-in is not
// rebuilt (AccountKitActivity signs in locally), so there is nothing to set up.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {

    private AccountKit() {
    }

    public static void initialize(Context context) {
    }
}
