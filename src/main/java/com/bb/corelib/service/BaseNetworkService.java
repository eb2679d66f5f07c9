/*
 * Abstract base for an Android JSON-over-HTTP client. Each public sendPost, sendPut, sendGet and
 * sendDelete overload logs the URL and forwards to one of the abstract sendJSONRequest variants,
 * passing a METHOD_ code and filling omitted arguments with null headers, a null body or
 * clearCookies false. Subclasses do the actual transport and can hand the reply to
 * processServiceResult. That method turns a JSON object or error text into a ServiceResult through
 * parseServiceResult and handleServiceResult, then gives it to the caller's handler. isOnline and
 * the random-parameter helpers are standalone utilities that use none of the instance state.
 */
package com.bb.corelib.service;

import android.content.Context;

import com.bb.corelib.R;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseNetworkService {

    /**
     * Integer codes for the HTTP verb, given as the first argument of the method-taking
     * sendJSONRequest overloads. The helpers below pick a code by their name: sendPost uses
     * METHOD_POST, sendGet uses METHOD_GET, and so on; subclasses map the code to a real request.
     */
    protected static final int METHOD_POST = 1;
    protected static final int METHOD_GET = 2;
    protected static final int METHOD_DELETE = 3;
    protected static final int METHOD_PUT = 4;
    protected static final int CONNECTION_TIMEOUT = 120000;

    /**
     * Blocking check: true means only that a TCP connection to this address and port (system
     * properties corelib.online.host and corelib.online.port, default 8.8.8.8:53) opened within
     * 1500 ms. On Android the main thread rejects network calls with a runtime exception that the
     * IOException catch does not take, so call this from a background thread.
     */
    public static boolean isOnline() {
        try {
            Socket sock = new Socket();
            // Integer.getInteger returns the default 53 when the property is missing or not a
            // valid integer. A port outside 0 to 65535 makes this constructor throw
            // IllegalArgumentException, which goes to the caller instead of turning into false.
            SocketAddress sockaddr = new InetSocketAddress(System.getProperty("corelib.online.host", "8.8.8.8"), Integer.getInteger("corelib.online.port", 53));

            // A connect that takes longer than 1500 ms throws SocketTimeoutException. That is an
            // IOException, so a slow network gives false rather than blocking longer.
            sock.connect(sockaddr, 1500);
            sock.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected String errorNull;
    /**
     * Used by processServiceResult to look up R.string.error_network when a request fails with
     * neither a JSON reply nor an error message.
     */
    protected Context context;
    /**
     * Stays false unless the two-argument constructor is used. Nothing in this class reads it; the
     * useCache-taking sendJSONRequest overloads receive their flag as a parameter instead.
     */
    protected boolean useCache = false;

    public BaseNetworkService(Context context) {
        this.context = context;
    }

    public BaseNetworkService(Context context, boolean useCache) {
        // Chains to the one-argument constructor so context is assigned before the cache flag.
        this(context);
        this.useCache = useCache;
    }

    /**
     * Form-parameter variant with a service id and a cache flag. None of the public helpers in
     * this class route to this overload or the next one, so it is reached only by direct calls.
     */
    protected abstract void sendJSONRequest(String url, Map<String, String> map, Map<String, String> headers,
                                            int serviceId, boolean useCache, final IServiceResultHandler serviceResultHandler);

    protected abstract void sendJSONRequest(String url, Map<String, String> map, Map<String, String> headers,
                                            boolean useCache, final IServiceResultHandler serviceResultHandler);

    /**
     * Send JSON request
     */
    protected abstract void sendJSONRequest(int method, String url, Map<String, String> headers,
                                            JSONObject jsonObject, boolean clearCookies, final JsonHttpResponseHandler jsonHttpResponseHandler);

    /**
     * Target of every helper that has neither a serviceId nor a file list. GET and DELETE helpers
     * pass a null jsonObject here, except the sendGet and sendDelete overloads that take a body.
     */
    protected abstract void sendJSONRequest(int method, String url, Map<String, String> headers,
                                            JSONObject jsonObject, boolean clearCookies, final IServiceResultHandler serviceResultHandler);

    /**
     * Reached only through the sendPost and sendPut overloads that take a params map and a file
     * list. Those overloads pass no clearCookies or serviceId.
     */
    protected abstract void sendJSONRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                                            List<JSONObject> fileDatas, IServiceResultHandler serviceResultHandler);

    /**
     * Target of every helper that carries a serviceId. The serviceId is meant to come back on the
     * ServiceResult, as the three-argument processServiceResult does.
     */
    protected abstract void sendJSONRequest(int method, String url,Map<String, String> headers, JSONObject jsonObject,
                                            int serviceId, boolean clearCookies, final IServiceResultHandler serviceResultHandler);

	/**
	 * Reached only through the sendPost and sendPut overloads that take a JSONObject body together
	 * with a file list.
	 */
	protected abstract void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject jsonObject,
											List<JSONObject> fileDatas, IServiceResultHandler serviceResultHandler);
    /**
     * Parse service result from JSON object
     */
    protected abstract ServiceResult parseServiceResult(JSONObject jsonObject);

    /**
     * Used by the serviceId overload of processServiceResult. That overload also writes the id
     * onto the returned result afterwards, so an implementation need not set it itself.
     */
    protected abstract ServiceResult parseServiceResult(JSONObject jsonObject, int serviceId);

    /**
     * Handle service result
     */
    protected abstract ServiceResult handleServiceResult(final ServiceResult result);

    /**
     * Neither downloadFile overload nor getRequestContentType is called from this class; they are
     * part of the contract a subclass must supply.
     */
    public abstract void downloadFile(String url, Map<String, String> headers, JSONObject jsonObject, String fileName, int serviceId,
                                      IServiceResultHandler serviceResultHandler);

    public abstract void downloadFile(String url, Map<String, String> headers, String fileName, int serviceId,
                                      IServiceResultHandler serviceResultHandler);
    protected abstract String getRequestContentType();

    //POST
    //=========================================================================================================

    public static String generateRandomParam(String param) {
        Date date = new Date();
        // Millisecond clock value, so two calls within the same millisecond produce identical
        // parameters.
        long time = date.getTime();
        // Returns name=value with no URL encoding. For example, a param of ts gives "ts=" followed
        // by the current epoch milliseconds.
        return param + "=" + time;
    }

    protected String addRandomParam(String url, String param) {
        // Picks the separator by whether a query string already exists. For example, "/items"
        // becomes "/items?ts=…" and "/items?page=2" becomes "/items?page=2&ts=…". A null url
        // throws NullPointerException here.
        if (url.contains("?")) {
            url += "&" + generateRandomParam(param);
        } else {
            url += "?" + generateRandomParam(param);
        }
        return url;
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url, Map<String, String> headers, Map<String, String> params, List<JSONObject> files,
                         final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Sends the params map and files to the abstract multi-part overload. The METHOD_POST code
        // is the only difference from the matching sendPut below.
        this.sendJSONRequest(METHOD_POST, url, headers, params, files, serviceResultHandler);
    }

    public void sendPut(String url, Map<String, String> headers, Map<String, String> params, List<JSONObject> files,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_PUT, url, headers, params, files, serviceResultHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url, Map<String, String> headers, JSONObject jsonObject, List<JSONObject> files,
                         IServiceResultHandler serviceResultHandler) {

        LogUtil.d(getClass(), "Send request to url: " + url);
        // Unlike the map-based overload above, the body here is a JSONObject, but the file list
        // travels the same way.
        sendJSONRequest(METHOD_POST, url, headers, jsonObject, files, serviceResultHandler);
    }

    /**
     * Send put request to url
     */
    public void sendPut(String url, Map<String, String> headers, JSONObject jsonObject, List<JSONObject> files,
                        IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        sendJSONRequest(METHOD_PUT, url, headers, jsonObject, files, serviceResultHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url, Map<String, String> headers,
                         JSONObject jsonObject, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Omitting clearCookies defaults it to false, meaning existing cookies are left in place
        // for this request.
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, false, serviceResultHandler);
    }

    public void sendPut(String url, Map<String, String> headers,
                        JSONObject jsonObject, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_PUT, url, headers, jsonObject, false, serviceResultHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url, Map<String, String> headers, JSONObject jsonObject,
                         boolean clearCookies, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Same as the previous overload, but the caller decides whether cookies are cleared before
        // sending.
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, clearCookies, serviceResultHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url, Map<String, String> headers, JSONObject jsonObject,
                         boolean clearCookies, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Takes the library's raw JsonHttpResponseHandler instead of IServiceResultHandler.
        // Replies on this path are not shaped by this class's processServiceResult.
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, clearCookies, jsonHttpResponseHandler);
    }

    public void sendPut(String url, Map<String, String> headers, JSONObject jsonObject,
                        boolean clearCookies, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_PUT, url, headers, jsonObject, clearCookies, jsonHttpResponseHandler);
    }

    public void sendPost(String url, Map<String, String> headers, JSONObject jsonObject,
                         final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, false, jsonHttpResponseHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url,
                         Map<String, String> headers,
                         JSONObject jsonObject,
                         int serviceId,
                         boolean clearCookies,
                         final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // The serviceId rides along so the subclass can tag the reply; the three-argument
        // processServiceResult stamps it onto the parsed ServiceResult.
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, serviceId, clearCookies, serviceResultHandler);
    }

    public void sendPost(String url,
                         Map<String, String> headers,
                         JSONObject jsonObject,
                         int serviceId,
                         final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Convenience form of the previous overload with clearCookies fixed to false.
        this.sendJSONRequest(METHOD_POST, url, headers, jsonObject, serviceId, false, serviceResultHandler);
    }

    public void sendPut(String url,
                        Map<String, String> headers,
                        JSONObject jsonObject,
                        int serviceId,
                        boolean clearCookies,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_PUT, url, headers, jsonObject, serviceId, clearCookies, serviceResultHandler);
    }

    public void sendPost(String url, JSONObject jsonObject, IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Passes null headers, so any default headers are whatever the subclass adds.
        this.sendJSONRequest(METHOD_POST, url, null, jsonObject, false, serviceResultHandler);
    }

    public void sendPost(String url, JSONObject jsonObject, JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_POST, url, null, jsonObject, false, jsonHttpResponseHandler);
    }

    /**
     * Send post request to url
     */
    public void sendPost(String url,
                         JSONObject jsonObject,
                         int serviceId,
                         final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_POST, url, null, jsonObject, serviceId, false, serviceResultHandler);
    }

    //GET
    //=========================================================================================================

    /**
     * Send get request to url
     */
    public void sendGet(String url, Map<String, String> headers,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // GET carries no body, so jsonObject is passed as null and any query data must already be
        // in the url.
        this.sendJSONRequest(METHOD_GET, url, headers, null, false, serviceResultHandler);
    }

    /**
     * Send get request to url
     */
    public void sendGet(String url, Map<String, String> headers, int serviceId,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, headers, null, serviceId, false, serviceResultHandler);
    }

    public void sendGet(String url, Map<String, String> headers, int serviceId, boolean clearCookies,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, headers, null, serviceId, clearCookies, serviceResultHandler);
    }

    public void sendDelete(String url, Map<String, String> headers, int serviceId,
                           final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // DELETE with a serviceId. Like the GET helpers it sends a null body; use the
        // jsonObject-taking sendDelete overload for a body.
        this.sendJSONRequest(METHOD_DELETE, url, headers, null, serviceId, false, serviceResultHandler);
    }

    /**
     * Send get request to url
     */
    public void sendGet(String url, Map<String, String> headers, boolean clearCookies,
                        final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, headers, null, clearCookies, jsonHttpResponseHandler);
    }

    public void sendGet(String url, Map<String, String> headers,
                        final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, headers, null, false, jsonHttpResponseHandler);
    }

    public void sendGet(String url, Map<String, String> headers, JSONObject jsonObject,
                        final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // The only sendGet overload that forwards a JSON object. What becomes of it on a GET is up
        // to the subclass.
        this.sendJSONRequest(METHOD_GET, url, headers, jsonObject, false, serviceResultHandler);
    }

    /**
     * Send get request to url
     */
    public void sendGet(String url, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, null, null, false, serviceResultHandler);
    }

    public void sendDelete(String url, Map<String, String> headers, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Body-less DELETE with caller headers and clearCookies false, mirroring sendGet(url,
        // headers, handler).
        this.sendJSONRequest(METHOD_DELETE, url, headers, null, false, serviceResultHandler);
    }

    public void sendDelete(String url, Map<String, String> headers, JSONObject jsonObject, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Forwards a JSON body with DELETE, unlike the other sendDelete overloads, which send
        // null.
        this.sendJSONRequest(METHOD_DELETE, url, headers, jsonObject, false, serviceResultHandler);
    }

    public void sendDelete(String url, Map<String, String> headers, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_DELETE, url, headers, null, false, jsonHttpResponseHandler);
    }

    public void sendDelete(String url, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_DELETE, url, null, null, false, serviceResultHandler);
    }

    public void sendGet(String url, int serviceId, final IServiceResultHandler serviceResultHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Shorthand for sendGet with null headers, no cookie clearing and the given serviceId.
        this.sendJSONRequest(METHOD_GET, url, null, null, serviceId, false, serviceResultHandler);
    }

    public void sendGet(String url, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        this.sendJSONRequest(METHOD_GET, url, null, null, false, jsonHttpResponseHandler);
    }

    public void sendDelete(String url, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtil.d(getClass(), "Send request to url: " + url);
        // Raw-callback DELETE with no headers; no ServiceResult is built on this path here.
        this.sendJSONRequest(METHOD_DELETE, url, null, null, false, jsonHttpResponseHandler);
    }

    /**
     * Process service result
     */
    protected void processServiceResult(String errorMessage, JSONObject jsonObject, IServiceResultHandler serviceResultHandler) {
        ServiceResult serviceResult = null;
        // A non-null jsonObject takes precedence: any errorMessage passed alongside it is ignored.
        if (jsonObject != null) {
            serviceResult = this.parseServiceResult(jsonObject);
            // If parseServiceResult returns null, that null is what the handler receives below.
            if (serviceResult != null) {
                if (!serviceResult.containsError()) {
                    // handleServiceResult runs only on error-free results, and its return value
                    // replaces the parsed one, so a subclass may substitute a different result.
                    serviceResult = this.handleServiceResult(serviceResult);
                }
            }
        } else if (!StringUtil.isNullOrEmpty(errorMessage)) {
            serviceResult = new ServiceResult().addServiceError(new ServiceError(ServiceError.FAILED,
                    errorMessage));
        } else {
            // Fallback when there is neither JSON nor a message, for example a dropped connection:
            // a single FAILED error whose text comes from R.string.error_network via context.
            serviceResult = new ServiceResult()
                    .addServiceError(new ServiceError(ServiceError.FAILED, context
                            .getString(R.string.error_network)));
        }
        // A null handler is allowed: parsing and handleServiceResult still run, but the result is
        // discarded.
        if (serviceResultHandler != null) {
            serviceResultHandler.onReceiveResult(serviceResult);
        }
    }

    /**
     * Same decision order as the two-argument version, but parses with
     * parseServiceResult(jsonObject, serviceId) and tags the result with the id.
     */
    protected void processServiceResult(String errorMessage, JSONObject jsonObject, int serviceId,
                                        IServiceResultHandler serviceResultHandler) {
        ServiceResult serviceResult = null;
        if (jsonObject != null) {
            serviceResult = this.parseServiceResult(jsonObject, serviceId);
            if (serviceResult != null) {
                // Set before handleServiceResult so the handler logic can branch on which service
                // answered. Only this parsed branch stamps the id; the two error results built
                // below are created without calling setServiceId.
                serviceResult.setServiceId(serviceId);
                if (!serviceResult.containsError()) {
                    serviceResult = this.handleServiceResult(serviceResult);
                }
            }
        } else if (!StringUtil.isNullOrEmpty(errorMessage)) {
            // Same FAILED error as the two-argument version when the caller supplies non-empty
            // error text.
            serviceResult = new ServiceResult()
                    .addServiceError(new ServiceError(ServiceError.FAILED,
                            errorMessage));
        } else {
            // Generic network error from resources, used when there is neither JSON nor a message.
            serviceResult = new ServiceResult()
                    .addServiceError(new ServiceError(ServiceError.FAILED, this.context
                            .getString(R.string.error_network)));
        }

        // As in the two-argument version, a null handler means the result is built and then
        // dropped.
        if (serviceResultHandler != null) {
            serviceResultHandler.onReceiveResult(serviceResult);
        }
    }
}
