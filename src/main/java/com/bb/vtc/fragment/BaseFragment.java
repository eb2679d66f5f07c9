/*
 * Maps an expired-session result to a logout or a login, depending on whether the configuration
 * requires login to access the app.
 */
package com.bb.vtc.fragment;

import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.util.Configuration;

public abstract class BaseFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    @Override
    protected boolean handleSessionExpired(ServiceResult result) {
        // It returns true for every expired-session result, even when no authHandler is set and
        // nothing is done, and false for any other result.
        boolean handle = false;
        if(result.containsExpriredError()) {
            if(authHandler!=null){
                //do login or logout
                if(Configuration.getInstance(context).requiredLoginToAccess())
                    authHandler.doLogout();
                else
                    authHandler.doLogin();
            }
            handle = true;
        }
        return handle;
    }


}
