/*
 * Declares login and logout callbacks, with request code 1000 and step codes 1 to 4 whose names
 * match the four methods.
 */
package com.bb.corelib.handler;

public interface IAuthHandler {

    // =========================
    // Constants
    // =========================
    int AUTH_REQUEST_CODE = 1000;
    int DO_LOGIN = 1;
    int LOGIN_DID_FINISHED = 2;
    int DO_LOGOUT = 3;
    int LOGOUT_DID_FINISHED = 4;

    // =========================
    // Public Methods
    // =========================
    void doLogin();

    void loginDidFinished();

    void doLogout();

    void logoutDidFinished();
}
