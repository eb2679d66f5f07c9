/*
 * Sends HTTP requests through the loopj AsyncHttpClient and turns their asynchronous callbacks
 * into results for the base service. Every request method first builds a fresh client through
 * initHttpClient, which installs a TLS socket factory, a persistent cookie store that may be wiped
 * first, a 120 second timeout and the caller's headers. initJSONHttpClient then adds JSON Accept
 * and Content-Type headers on top. Bodies come from the buildParams overloads or a multipart
 * builder, and the numeric method code picks post, put, get or delete. Responses and thrown
 * exceptions end in processServiceResult, in the caller's JsonHttpResponseHandler, or in a Toast
 * for plain downloads; cookies are the only state shared between calls.
 */
package com.bb.corelib.service;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on context, getRequestContentType and processServiceResult from its base class; every
 * request path below reads at least one of them.
 */
public abstract class LoopJNetworkService extends BaseNetworkService {

	public LoopJNetworkService(Context context) {
		super(context);
	}

	/**
	 * enableCache is passed unchanged to the base constructor; nothing in this class reads it.
	 */
	public LoopJNetworkService(Context context, boolean enableCache) {
		super(context, enableCache);
	}

	/**
	 * Serialises the object to UTF-8 bytes and tags the entity with getRequestContentType. A null
	 * or empty object, such as {}, returns null, so the request goes out with no body; {"a":1}
	 * becomes a 7 byte entity.
	 */
	protected ByteArrayEntity buildParams(JSONObject jsonObject) {
		ByteArrayEntity entity = null;
		if (jsonObject != null && jsonObject.length() > 0) {
			try {
				LogUtil.d(getClass(), "====>>> Request params: " + jsonObject.toString());
				entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entity.setContentType(new BasicHeader("Content-Type", getRequestContentType()));
		}
		return entity;
	}
	
	/**
	 * Wraps the map as loopj RequestParams, which the library sends as form fields; the files list
	 * is not read here, so no file parts are added.
	 */
	protected RequestParams buildParams(Map<String,String> data, List<JSONObject> files) {
		RequestParams params = new RequestParams(data);
		return params;
	}
	
	/**
	 * Builds a TLS context with no key managers, so no client certificate is offered, seeded by a
	 * fresh SecureRandom; initHttpClient calls it once for each client it builds.
	 */
	private SSLContext getSslContext() {
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			// Default trust managers verify the server certificate chain
			sc.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return sc;
	}

	
	private SSLSocketFactory initSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(MySSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same client as initHttpClient plus JSON Accept and Content-Type headers. These are
	 * client-wide, so every request made with this client carries them unless removed, as the
	 * multipart overload does.
	 */
	protected AsyncHttpClient initJSONHttpClient(Map<String, String> headers, boolean clearCookie) {
		AsyncHttpClient client = initHttpClient(headers, clearCookie);
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-Type", getRequestContentType());
		return client;
	}

	protected AsyncHttpClient initHttpClient(Map<String, String> headers, boolean clearCookie) {
		// A new client on every call means headers added here never carry over to another request;
		// only the cookie store persists between calls.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(new SSLSocketFactory(getSslContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER));

		// PersistentCookieStore keeps cookies in the app's shared preferences, so a session cookie
		// set by one request is sent by later clients unless clearCookie wipes the store first.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		if (clearCookie) {
			myCookieStore.clear();
		}
		client.setCookieStore(myCookieStore);
		// 120000 ms is two minutes, applied to the client's connection and response timeouts.
		client.setTimeout(120000);

		// Logs only cookie names, read after any clear, so with clearCookie true the loop prints
		// nothing.
		List<Cookie> cookies = myCookieStore.getCookies();
		for (Cookie c : cookies) {
			Log.d("TAG", "cookie name--" + c.getName());
		}

		// Caller headers go in here, before initJSONHttpClient adds its JSON headers; a null map
		// adds none.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				client.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return client;
	}

	@Override
	public void downloadFile(String downloadUrl, Map<String, String> headers, JSONObject params, final String saveToFile, final int serviceId, final IServiceResultHandler handler) {
		// Posts params as a JSON body and streams the reply into a temporary file owned by
		// FileAsyncHttpResponseHandler. On success the file is moved to saveToFile and the handler
		// receives a result carrying serviceId and a fixed message.
		AsyncHttpClient client = initHttpClient(headers, true);
		ByteArrayEntity entity = buildParams(params);
		client.post(context, downloadUrl, entity, "application/json", new FileAsyncHttpResponseHandler(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				// renameTo returns false rather than throwing, for example when the target is on
				// another file system, so a false result is rerouted through onFailure with an
				// IOException and the handler sees an error instead of a success.
				if (!response.renameTo(new File(saveToFile))) {
					onFailure(statusCode, headers, new IOException("Could not move downloaded file"), response);
					return;
				}
				if (handler != null) {
					ServiceResult serviceResult = new ServiceResult();
					serviceResult.setServiceId(serviceId);
					serviceResult.setData("File downloaded successfully");
					handler.onReceiveResult(serviceResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
				// Failure becomes a ServiceError with status 3 and the throwable's localized
				// message, wrapped in a result with the same serviceId. With a null handler the
				// failure is dropped without any report.
				if (handler != null) {
					ServiceError serviceError = new ServiceError();
					serviceError.setMessage(throwable.getLocalizedMessage());
					serviceError.setStatus(3);

					ServiceResult serviceResult = new ServiceResult();
					serviceResult.setServiceId(serviceId);
					serviceResult.addServiceError(serviceError);
					handler.onReceiveResult(serviceResult);
				}
			}
		});
	}

	@Override
	public void downloadFile(String url, Map<String, String> headers, final String saveToFile, int serviceId, IServiceResultHandler handler) {
		// GET variant: serviceId and handler are not used; the outcome is shown only as a short
		// Toast on the service's context.
		AsyncHttpClient client = initHttpClient(headers, true);
		client.get(url, new FileAsyncHttpResponseHandler(context) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File t) {
				// Same move-and-reroute as the POST download, so a failed rename shows the error
				// Toast instead of the success one.
				if (!t.renameTo(new File(saveToFile))) {
					onFailure(statusCode, headers, new IOException("Could not move downloaded file"), t);
					return;
				}
				Toast.makeText(LoopJNetworkService.this.context, "Downloaded file", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
				Toast.makeText(LoopJNetworkService.this.context, "Downloaded file error " + throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Method codes: 1 = POST, 2 = GET, 3 = DELETE, 4 = PUT
	@Override
	protected void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject params, List<JSONObject> files, IServiceResultHandler resultHandler) {
		// Multipart upload built from only the email value of params and the first entry of files,
		// if any; every other key and file is ignored. Only codes 1 and 4 are dispatched, so any
		// other code sends nothing and calls no handler.
		LogUtil.d(getClass(), "Send request to " + url + " with IServiceResultHandler");
		AsyncHttpClient client = initJSONHttpClient(headers, true);
		// The client-wide Content-Type from initJSONHttpClient would replace the multipart header
		// that carries the boundary, so it is removed here and null is passed as the content type
		// below, leaving the entity's own header in charge.
		client.removeHeader("Content-Type");

		MimeTypeMap map = MimeTypeMap.getSingleton();
		// Every photo part is labelled with the MIME type looked up for jpg, whatever the real
		// file type is.
		String ext = "jpg";
		String mimeType = map.getMimeTypeFromExtension(ext);
		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		
		multipartEntity.addTextBody("email", JSONUtil.getString(params, "email"));
		if (files != null && files.size() >= 1) {
			JSONObject file = files.get(0);
			// Each file descriptor is a JSON object whose file_path key names the local file; only
			// index 0 is read.
			File f = new File(JSONUtil.getString(file, "file_path"));
			multipartEntity.addPart("photo", new FileBody(f, mimeType, "UTF-8"));
		}
		
		
		// Three onFailure overloads exist because JsonHttpResponseHandler picks one by how the
		// error body parses: raw text, a JSON object or a JSON array. All report the throwable's
		// message with null data. getClass() inside this anonymous handler is the handler's own
		// class, so log tags name it.
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.d(getClass(), "- Response string on failure 1:" + responseString);
				LogUtil.d(getClass(), "*Request on failure 1: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 1", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.d(getClass(), "- Error response json object on failure 2:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 2: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 2", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);

			}

			

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.d(getClass(), "- Error response json array on failure 3:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 3: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 3", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			// Only JSON object successes are forwarded here; the response goes to
			// processServiceResult with a null error message.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.d(getClass(), "Receive response: " + response.toString());
				processServiceResult(null, response, resultHandler);
			}
		};

		// Exceptions thrown while building or submitting, such as an IllegalArgumentException from
		// the library, are reported through processServiceResult just like network failures, but
		// synchronously on the calling thread.
		try {
			switch (method) {
			case 1:
				client.post(context, url, multipartEntity.build(), null, handler);
				break;

			case 4:
				client.put(context, url, multipartEntity.build(), null, handler);
				break;

			}
		} catch (IllegalArgumentException e) {
			LogUtil.d(getClass(), "*Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		} catch (Exception e) {
			LogUtil.d(getClass(), "Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		}
	}

	@Override
	protected void sendJSONRequest(int method, String url, Map<String, String> headers, Map<String,String> params, List<JSONObject> files, IServiceResultHandler resultHandler) {
		// Form-field variant: params go through buildParams(Map, List), where the files argument
		// has no effect. As with the multipart overload, only codes 1 and 4 are dispatched.
		LogUtil.d(getClass(), "Send request to " + url + " with IServiceResultHandler");
		AsyncHttpClient client = initJSONHttpClient(headers, true);
		
		RequestParams entity = buildParams(params, files);
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.d(getClass(), "- Response string on failure 1:" + responseString);
				LogUtil.d(getClass(), "*Request on failure 1: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 1", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.d(getClass(), "- Error response json object on failure 2:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 2: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 2", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);

			}

			

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.d(getClass(), "- Error response json array on failure 3:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 3: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 3", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.d(getClass(), "Receive response: " + response.toString());
				processServiceResult(null, response, resultHandler);
			}
		};
		
		try {
			switch (method) {
			case 1:
				client.post(context, url, entity, handler);
				break;

			case 4:
				// put here uses the overload that takes no context, unlike the post call above.
				client.put(url, entity, handler);
				break;

			}
		} catch (IllegalArgumentException e) {
			LogUtil.d(getClass(), "*Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		} catch (Exception e) {
			LogUtil.d(getClass(), "Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		}
	}
	
	@Override
	protected void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject params, boolean clearCookies, IServiceResultHandler resultHandler) {
		// Raw JSON body variant; the entity is null when params is null or empty, and clearCookies
		// decides whether the stored session survives.
		LogUtil.d(getClass(), "Send request to " + url + " with IServiceResultHandler");
		AsyncHttpClient client = initJSONHttpClient(headers, clearCookies);

		ByteArrayEntity entity = buildParams(params);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.d(getClass(), "- Response string on failure 1:" + responseString);
				LogUtil.d(getClass(), "*Request on failure 1: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 1", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.d(getClass(), "- Error response json object on failure 2:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 2: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 2", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);

			}

			

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.d(getClass(), "- Error response json array on failure 3:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 3: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 3", throwable);

				processServiceResult(throwable.getMessage(), null, resultHandler);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.d(getClass(), "Receive response: " + response.toString());
				processServiceResult(null, response, resultHandler);
			}
		};

		try {
			switch (method) {
			case 1:
				client.post(context, url, entity, getRequestContentType(), handler);
				break;

			case 4:
				client.put(context, url, entity, getRequestContentType(), handler);
				break;

			// GET and DELETE carry no body, so the entity built above is unused for codes 2 and 3.
			case 2:
				client.get(url, handler);
				break;

			case 3:
				client.delete(url, handler);
				break;
			}
		} catch (IllegalArgumentException e) {
			LogUtil.d(getClass(), "*Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		} catch (Exception e) {
			LogUtil.d(getClass(), "Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, resultHandler);
		}
	}

	@Override
	protected void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject params, int serviceId, boolean clearCookies, IServiceResultHandler resultHandler) {
		// Same flow as the previous overload except serviceId is passed to every
		// processServiceResult call, so each success or failure result is tagged with it.
		LogUtil.d(getClass(), "Send request to " + url + " with IServiceResultHandler");
		AsyncHttpClient client = initJSONHttpClient(headers, clearCookies);

		ByteArrayEntity entity = buildParams(params);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.d(getClass(), "- Response string on failure 1:" + responseString);
				LogUtil.d(getClass(), "*Request on failure 1: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 1", throwable);

				processServiceResult(throwable.getMessage(), null, serviceId, resultHandler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.d(getClass(), "- Error response json object on failure 2:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 2: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 2", throwable);

				processServiceResult(throwable.getMessage(), null, serviceId, resultHandler);

			}

			

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.d(getClass(), "- Error response json array on failure 3:" + (errorResponse != null ? errorResponse.toString() : ""));
				LogUtil.d(getClass(), "*Request on failure 3: " + throwable.getMessage());
				Log.d(this.getClass().getName(), "Error failure 3", throwable);

				processServiceResult(throwable.getMessage(), null, serviceId, resultHandler);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.d(getClass(), "Receive response: " + response.toString());
				processServiceResult(null, response, serviceId, resultHandler);
			}
		};

		try {
			switch (method) {
			case 1:
				client.post(context, url, entity, getRequestContentType(), handler);
				break;

			case 4:
				client.put(context, url, entity, getRequestContentType(), handler);
				break;

			case 2:
				client.get(url, handler);
				break;

			case 3:
				client.delete(url, handler);
				break;
			}
		} catch (IllegalArgumentException e) {
			LogUtil.d(getClass(), "*Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, serviceId, resultHandler);
		} catch (Exception e) {
			LogUtil.d(getClass(), "Request error: " + e.getMessage());
			processServiceResult(e.getMessage(), null, serviceId, resultHandler);
		}
	}

	@Override
	protected void sendJSONRequest(String url, Map<String, String> headers, Map<String, String> data, int reqId, boolean clearCookies, IServiceResultHandler resultHandler) {

	}

	@Override
	protected void sendJSONRequest(int method, String url, Map<String, String> headers, JSONObject params, boolean clearCookies, final JsonHttpResponseHandler responseHandler) {
		// Hands the caller's JsonHttpResponseHandler straight to the client, so all response
		// parsing and reporting belong to the caller.
		LogUtil.d(getClass(), "Send request to " + url + " with JsonHttpResponseHandler");
		AsyncHttpClient client = initJSONHttpClient(headers, clearCookies);
		ByteArrayEntity entity = buildParams(params);
		try {
			switch (method) {
			case 1:
				client.post(context, url, entity, getRequestContentType(), responseHandler);
				break;

			case 4:
				client.put(context, url, entity, getRequestContentType(), responseHandler);
				break;

			case 2:
				client.get(url, responseHandler);
				break;

			case 3:
				client.delete(url, responseHandler);
				break;
			}
		} catch (IllegalArgumentException e) {
			LogUtil.d(getClass(), "*Request error: " + e.getMessage());
			// A synchronous exception is turned into the string onFailure with status 1 and no
			// headers, giving the caller one callback path for both cases; the 1 is not an HTTP
			// status.
			responseHandler.onFailure(1, new Header[] {}, e.getLocalizedMessage(), e);
		} catch (Exception e) {
			LogUtil.d(getClass(), "Request error: " + e.getMessage());
			responseHandler.onFailure(1, new Header[] {}, e.getLocalizedMessage(), e);
		}
	}

}
