/*
 * Sends JSON or form-encoded HTTP requests with OkHttp and delivers every outcome to the inherited
 * processServiceResult on the Android main thread. Each sending method builds a Request with an
 * Accept: application/json header plus the caller's headers, gets a client from getOkHttpClient
 * based on the URL scheme, and enqueues the call asynchronously. The callback turns a network
 * failure, a non-successful status, an unparseable body or a parsed JSONObject into exactly one
 * processServiceResult call. Failures pass a message and null JSON, and success passes a null
 * message and the object. Each sending method leaves its arguments unchanged.
 */
package com.bb.corelib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bb.corelib.R;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OkNetworkService extends BaseNetworkService
{
    /**
     * Delegates to BaseNetworkService; this class adds no state of its own.
     */
    public OkNetworkService(Context context)
    {
        super(context);
    }

    /**
     * Passes the offline flag straight to the base class, which is the only place it is read.
     */
    public OkNetworkService(Context context, boolean offline)
    {
        super(context, offline);
    }

    @Override
    protected void sendJSONRequest(int method, String url, Map<String, String> headers,
                                   JSONObject body, boolean block, JsonHttpResponseHandler handler)
    {

    }

    /**
     * Always sends a POST whatever the method argument is, and body.toString() means a null body
     * throws NullPointerException before any request is made.
     */
    @Override
    protected void sendJSONRequest(int method, String url, Map<String, String> headers,
                                   JSONObject body, boolean block, final IServiceResultHandler resultHandler)
    {
        // header() replaces any earlier value of the same name, and the caller's headers are
        // applied after the default, so a caller-supplied Accept wins.
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept", "application/json")
                .url(url);

        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        // The charset in the media type makes OkHttp encode body.toString() as UTF-8.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, body.toString());
        requestBuilder.post(requestBody);

        Request request = requestBuilder.build();

        boolean isHttps = url.startsWith("https://");
        // Passing false selects the compat socket factory without a bundled keystore.
        OkHttpClient client = getOkHttpClient(isHttps, false);

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so each
        // branch hops to the main looper before touching the result handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d(getClass(), "Failure 1: " + e.getLocalizedMessage());
                // Posting to the main looper makes processServiceResult and the caller's handler
                // run on the UI thread, 10 ms after the failure.
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        processServiceResult(e.getLocalizedMessage(), null, resultHandler);
                    }
                }, 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                LogUtil.d(getClass(), "---------- Received response code: " +response.code());
                // Any status outside 200–299 is reported by its status message alone, and the body
                // is never read.
                if(!response.isSuccessful())
                {
                    LogUtil.d(getClass(), "Failure 1: " + response.message());
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            processServiceResult(response.message(), null, resultHandler);
                        }
                    }, 10);
                    response.close();
                }
                else
                {
                    // string() reads the whole body into memory and closes it, so the response
                    // needs no separate close on this path.
                    final String serviceResult = response.body().string();

                    LogUtil.d(getClass(),"---------- Received response: " + serviceResult);
                    try
                    {
                        // The JSONObject constructor throws if the text is not a single JSON
                        // object, so a top-level array such as [1,2] takes the catch branch below.
                        final JSONObject jsonObject = new JSONObject(serviceResult);
                        // Parse the returned Json
                        Handler delayHandler = new Handler(Looper.getMainLooper());

                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(null, jsonObject, resultHandler);
                            }
                        }, 10);
                    }
                    catch (final JSONException e)
                    {
                        Handler delayHandler = new Handler(Looper.getMainLooper());
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(e.getLocalizedMessage(), null, resultHandler);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * Same flow as the overload above, but the HTTP verb comes from method and serviceId is
     * forwarded unchanged to processServiceResult with every outcome.
     */
    @Override
    protected void sendJSONRequest(final int method, String url, Map<String, String> headers,
                                   JSONObject body, final int serviceId, boolean block, final IServiceResultHandler resultHandler)
    {
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept", "application/json")
                .url(url);

        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        // The body is built before the switch, so body must be non-null even for a GET, where it
        // is then ignored.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, body.toString());

        // 1 = POST, 2 = GET, 3 = DELETE, 4 = PUT
        switch (method)
        {
            // Codes follow the mapping comment above; any other value leaves the builder at its
            // default GET, so method 7 sends a GET without a body.
            case 1:
                requestBuilder.post(requestBody);
                break;
            case 2:
                requestBuilder.get();
                break;
            case 3:
                requestBuilder.delete(requestBody);
                break;
            case 4:
                requestBuilder.put(requestBody);
                break;
        }

        Request request = requestBuilder.build();

        // Same case-sensitive scheme test as the first overload.
        boolean isHttps = url.startsWith("https://");
        OkHttpClient client = getOkHttpClient(isHttps, false);

        // Callbacks run off the main thread; every branch below posts its result to the main
        // looper after 10 ms.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d(getClass(), "Failure 1: " + e.getLocalizedMessage());
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        processServiceResult(e.getLocalizedMessage(), null, serviceId, resultHandler);
                    }
                }, 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                LogUtil.d(getClass(), "---------- Received response code: " +response.code());
                // Non-successful statuses report only the status message; the body is left unread.
                if(!response.isSuccessful())
                {
                    LogUtil.d(getClass(), "Failure 1: " + response.message());
                    response.close();
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            processServiceResult(response.message(), null, serviceId, resultHandler);
                        }
                    }, 10);
                }
                else
                {
                    // Reading the body with string() consumes and closes it.
                    final String serviceResult = response.body().string();

                    LogUtil.d(getClass(),"---------- Received response: " + serviceResult);
                    try
                    {
                        // Only a top-level JSON object parses here; anything else goes to the
                        // catch branch.
                        final JSONObject jsonObject = new JSONObject(serviceResult);
                        // Parse the returned Json
                        Handler delayHandler = new Handler(Looper.getMainLooper());

                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(null, jsonObject, serviceId, resultHandler);
                            }
                        }, 10);
                    }
                    catch (final JSONException e)
                    {
                        // The parse failure message is delivered with null JSON and the same
                        // serviceId.
                        Handler delayHandler = new Handler(Looper.getMainLooper());
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(e.getLocalizedMessage(), null, serviceId, resultHandler);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    @Override
    protected void sendJSONRequest(int method, String url, Map<String, String> headers, Map<String, String> param, List<JSONObject> files,
                                   IServiceResultHandler resultHandler)
    {

    }

    @Override
    protected void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject body,
                                   List<JSONObject> files, IServiceResultHandler resultHandler)
    {

    }

    @Override
    public void downloadFile(String fileUrl, Map<String, String> headers, String saveToFile, int serviceId,
                             IServiceResultHandler resultHandler)
    {
    }

    @Override
    public void downloadFile(String url, Map<String, String> headers, JSONObject body, String saveToFile, int serviceId,
                             IServiceResultHandler resultHandler)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private utility methods

    private OkHttpClient getOkHttpClient(boolean isHttps, boolean secure)
    {
        // Builds a new client on every call, so no connection pool or configuration is shared
        // between requests. Plain HTTP gets a default client. HTTPS gets a client limited to TLS
        // 1.2, and secure chooses between a socket factory loaded from a bundled BKS keystore and
        // one that uses the default trust setup; every caller shown passes false.
        OkHttpClient okHttpClient;
        if(!isHttps)
        {
            okHttpClient = new OkHttpClient();
        }
        else
        {
            // Starts from the MODERN_TLS cipher suites but allows only TLS 1.2, so a server that
            // offers only TLS 1.3 or 1.0 fails the handshake.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // A single spec replaces OkHttp's default list, which means cleartext connections are
            // not allowed through this builder.
            builder.connectionSpecs(Collections.singletonList(cs));

            // Passed to TLSSocketFactoryCompat so the sockets it creates are set to the same
            // version as the connection spec.
            String protocol = "TLSv1.2";

            // Constructing either factory can throw the checked exceptions caught below.
            try {
                // Specify the certificate file if needed
                builder.sslSocketFactory(secure ? new TLSSocketFactoryCompat(context, protocol, "BKS", R.raw.paypal_sandbox, "KEYSTORE_PASSWORD")
                        : new TLSSocketFactoryCompat(context, protocol));
            } catch (KeyManagementException e) {
                // Each exception is only printed; the builder is still built without the custom
                // socket factory, so the request goes out with OkHttp's default TLS setup.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The connection spec set above applies whether or not the socket factory was
            // installed.
            okHttpClient =  builder.build();
        }

        // The caller enqueues one call on the returned client and keeps no reference to it.
        return okHttpClient;
    }

    @Override
    protected void sendJSONRequest(String url, Map<String, String> headers,
                                   Map<String, String> params, final int serviceId,
                                   boolean block, final IServiceResultHandler resultHandler)
    {
        // Sends a form-encoded POST instead of JSON, while the response is still expected to be a
        // JSON object.
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept", "application/json")
                .url(url);

        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        // FormBody sets the content type to application/x-www-form-urlencoded and percent-encodes
        // keys and values. A null params map gives an empty body, and {a=1, b=2} gives a=1&b=2 in
        // the map's iteration order.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if(params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }

        }

        FormBody formBody = formBuilder.build();
        requestBuilder.post(formBody);

        Request request = requestBuilder.build();

        // Same case-sensitive scheme check and non-keystore client as the JSON overloads.
        boolean isHttps = url.startsWith("https://");
        OkHttpClient client = getOkHttpClient(isHttps, false);

        // Results are routed exactly as in the JSON overloads, with serviceId forwarded on every
        // path.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d(getClass(), "Failure 1: " + e.getLocalizedMessage());
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        processServiceResult(e.getLocalizedMessage(), null, serviceId, resultHandler);
                    }
                }, 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                LogUtil.d(getClass(), "---------- Received response code: " +response.code());
                // A non-successful status skips the body and reports only the status message.
                if(!response.isSuccessful())
                {
                    LogUtil.d(getClass(), "Failure 1: " + response.message());
                    response.close();
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            processServiceResult(response.message(), null, serviceId, resultHandler);
                        }
                    }, 10);
                }
                else
                {
                    // The whole body is read into one string, which also closes the response.
                    final String serviceResult = response.body().string();

                    LogUtil.d(getClass(),"---------- Received response: " + serviceResult);
                    try
                    {
                        // The body must be a single JSON object; any other shape takes the catch
                        // branch with its parse error message.
                        final JSONObject jsonObject = new JSONObject(serviceResult);
                        // Parse the returned Json
                        Handler delayHandler = new Handler(Looper.getMainLooper());

                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(null, jsonObject, serviceId, resultHandler);
                            }
                        }, 10);
                    }
                    catch (final JSONException e)
                    {
                        Handler delayHandler = new Handler(Looper.getMainLooper());
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                processServiceResult(e.getLocalizedMessage(), null, serviceId, resultHandler);
                            }
                        }, 10);
                    }
                }
            }
        });

    }
}
