/*
 * Sends GET, POST and multipart requests through the shared Volley queue, parses each string
 * response with Jackson into the caller's response type, and routes it to a VolleyCallback by its
 * result code. The public helpers build file URLs and download a file on a worker thread, posting
 * DownloadFileCallback events back through a Handler. Every request overload funnels into one of
 * the two eight-argument methods. Those methods enqueue the request first and then call
 * onRequestStart synchronously, so onRequestStart always fires before any response callback for
 * that request.
 */
package com.belrovik.oneconference.helper.network;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrovik.oneconference.Config;
import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class APIService {

	/**
	 * Exactly one of onResponse, onSessionTimeOut or onError follows a response the listener
	 * handles. When the fragment being checked is no longer added, none of them fires.
	 */
	public static interface VolleyCallback {
		public void onRequestStart();
		public void onResponse(OneConferenceResponse response, String responseString);
		public void onError(String sys_message, String message, int code);
		public void onSessionTimeOut(String sys_message, String message, int code);
	}


	/**
	 * onStart, then either onSuccess or onError, each run on the thread that called downloadFile.
	 */
	public static interface DownloadFileCallback {
		public void onStart();
		public void onSuccess(File file);
		public void onError();
	}

	/**
	 * myBean serves only for its runtime class; the parsed result is a new instance of that class.
	 * Fields of any visibility are mapped and unknown JSON keys are ignored. On a parse failure or
	 * a null jsonStr, the passed-in object itself is returned, so the result is null only when
	 * myBean is null.
	 */
	private static OneConferenceResponse JsonToJavaBean(String jsonStr, OneConferenceResponse myBean) {
		if (jsonStr != null && myBean != null) {
			try {
				ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				myBean = mapper.readValue(jsonStr, myBean.getClass());
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return myBean;
	}

	/**
	 * The Context overloads never check a fragment, so their callbacks fire for as long as the
	 * request lives.
	 */
	protected static void getRequest(Context context, String baseUrl, Map<String, String> params, VolleyCallback volleyCallback, OneConferenceResponse objectToParse) {
		postRequest(context, null, Method.GET, baseUrl, params, volleyCallback, objectToParse, null);
	}

	/**
	 * The Fragment overloads take the context from fragment.getActivity() and drop callbacks once
	 * the fragment is no longer added.
	 */
	protected static void getRequest(Fragment fragment, String baseUrl, Map<String, String> params, VolleyCallback volleyCallback, OneConferenceResponse objectToParse) {
		postRequest(fragment.getActivity(), fragment, Method.GET, baseUrl, params, volleyCallback, objectToParse, null);
	}

	protected static void postRequest(Context context, String baseUrl, Map<String, String> params, VolleyCallback volleyCallback, OneConferenceResponse objectToParse) {
		postRequest(context, null, Method.POST, baseUrl, params, volleyCallback, objectToParse, null);
	}

	protected static void postRequest(Fragment fragment, String baseUrl, Map<String, String> params, VolleyCallback volleyCallback, OneConferenceResponse objectToParse) {
		postRequest(fragment.getActivity(), fragment, Method.POST, baseUrl, params, volleyCallback, objectToParse, null);
	}

	protected static void postRequest(final Context context, final Fragment fragmentToCheck, int method, String baseUrl, Map<String, String> params, final VolleyCallback volleyCallback, final OneConferenceResponse objectToParse, final Class<?> parseListClassType) {
		// GET puts params into the query string via paramToUrl, while other methods hand params to
		// CustomRequest. The POST log calls params.toString(), so params must be non-null there.
		if (method == Method.GET) {
			baseUrl = paramToUrl(baseUrl, params);
			Log.d("APIService", "request GET ------ " + baseUrl);
		} else {
			Log.d("APIService", "request POST ------ " + baseUrl);
			Log.d("APIService", "request POST ------ " + params.toString());
		}

		// The anonymous listener below needs an effectively final copy, because baseUrl is
		// reassigned above.
		final String finalUrl = baseUrl;

		CustomRequest jsObjRequest = new CustomRequest(method, baseUrl, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.d("APIService", "response ------ " + finalUrl);
				Log.d("APIService", "response ------ " + response.toString());

				// Responses for a fragment that has been removed are dropped silently, so UI
				// callbacks never run against a detached fragment.
				if(fragmentToCheck==null||fragmentToCheck.isAdded()){
					try {	
						// Passing null as objectToParse makes responseObject null here, which
						// yields onResponse(null, "").
						OneConferenceResponse responseObject = JsonToJavaBean(response, objectToParse);
						if (responseObject == null) {
							volleyCallback.onResponse(null, "");
						} else {
							// Code 1 means success and -2 means session timeout; any other code
							// goes to onError with the server's own messages. If a failed parse
							// returned the prototype and its result is null, the exception is
							// caught below.
							if (responseObject.result.code == 1) {
								volleyCallback.onResponse(responseObject,response);
							}else if(responseObject.result.code == -2){
								volleyCallback.onSessionTimeOut(responseObject.result.sys_message, responseObject.result.message, responseObject.result.code);
							}else {
								volleyCallback.onError(responseObject.result.sys_message, responseObject.result.message, responseObject.result.code);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from parsing or from the callbacks themselves becomes a
						// generic network error with code -1.
						volleyCallback.onError("network error", context.getString(R.string.network_error), -1);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				if(fragmentToCheck==null||fragmentToCheck.isAdded()){
					if(e!=null){
						volleyCallback.onError("network error", context.getString(R.string.network_error), -1);
					}
				}
			}
		});

		VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);

		volleyCallback.onRequestStart();
	}

	protected static void postMultipartEntityRequest(Context context, String baseUrl, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback volleyCallback, final OneConferenceResponse objectToParse) {
		postMultipartEntityRequest(context, null, Method.POST, baseUrl, stringParams, fileParams, volleyCallback, objectToParse, null);
	}

	protected static void postMultipartEntityRequest(Fragment fragment, String baseUrl, Map<String, String> stringParams,  Map<String, File> fileParams, VolleyCallback volleyCallback, OneConferenceResponse objectToParse) {
		postMultipartEntityRequest(fragment.getActivity(), fragment, Method.POST, baseUrl, stringParams, fileParams, volleyCallback, objectToParse, null);
	}

	/**
	 * Mirrors the eight-argument postRequest, but always sends a multipart body built from
	 * stringParams and fileParams. Both maps must be non-null because they are logged. The method
	 * argument is not forwarded to CustomMultipartRequest.
	 */
	protected static void postMultipartEntityRequest(final Context context, final Fragment fragmentToCheck, int method, String baseUrl, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback volleyCallback, final OneConferenceResponse objectToParse, final Class<?> parseListClassType) {

		Log.d("APIService", "request POST ------ " + baseUrl);
		Log.d("APIService", "request POST STRING ------ " + stringParams.toString());
		Log.d("APIService", "request POST FILE ------ " + fileParams.toString());

		final String finalUrl = baseUrl;

		CustomMultipartRequest request =new CustomMultipartRequest(baseUrl, fileParams,stringParams,
				new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response) {
				Log.d("APIService", "response ------ " + finalUrl);
				Log.d("APIService", "response ------ " + response.toString());

				if(fragmentToCheck==null||fragmentToCheck.isAdded()){
					try {
						OneConferenceResponse responseObject = JsonToJavaBean(response, objectToParse);
						if (responseObject == null) {
							volleyCallback.onResponse(null, "");
						} else {
							if (responseObject.result.code == 1) {
								volleyCallback.onResponse(responseObject,response);
							} else if(responseObject.result.code == -2){
								volleyCallback.onSessionTimeOut(responseObject.result.sys_message, responseObject.result.message, responseObject.result.code);
							}else {
								volleyCallback.onError(responseObject.result.sys_message, responseObject.result.message, responseObject.result.code);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						volleyCallback.onError("network error", context.getString(R.string.network_error), -1);
					}
				}
			}
		}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
				if(fragmentToCheck==null||fragmentToCheck.isAdded()){
					if(e!=null){
						volleyCallback.onError("network error", context.getString(R.string.network_error), -1);
					}
				}
			}
		});


		VolleySingleton.getInstance(context).addToRequestQueue(request);

		volleyCallback.onRequestStart();
	}

	/**
	 * The context must be a MainActivity because of the casts below.
	 */
	public static String getFileUrl(Context context, String url){
		String fileUrl = url;
		// A relative name such as "doc.pdf", or any https URL, is wrapped in the getFile endpoint
		// with the member id, session key and file as query parameters. A plain http URL passes
		// through unchanged.
		if(url.contains("https:")||!url.contains("http:")){
			fileUrl = "https://files.example/eventApps/api/getFile/?"
					+"m_id="+((MainActivity)context).getMyMemberInfo().id+
					"&sessionkey="+((MainActivity)context).getSessionKey()+
					"&file="+url;
			Log.d("getFileUrl ", "url ------ " + url);
		}
		// Both branches pass the result through Config.serverUrl.
		return Config.serverUrl(fileUrl);
	}

	/**
	 * A null params map gives an empty query, and baseUrl is returned unchanged.
	 */
	private static String paramToUrl(String baseUrl, Map<String, String> params) {
		String paramStr = "";
		if (params == null) {
			params = new HashMap<String, String>();
		}
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();

			// get the entry name
			String key = entry.getKey();
			// Only values are URL-encoded, and a null value becomes an empty one. For example,
			// {a:"x y", b:null} gives "&a=x+y&b=", in map iteration order.
			paramStr += "&" + key + "=" + URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue());
		}

		if (!paramStr.equals("")) {
			// The leading "&" becomes "?", so "/api" plus the example above becomes
			// "/api?a=x+y&b=".
			paramStr = paramStr.replaceFirst("&", "?");
			baseUrl += paramStr;
		}

		Log.i("NetWork", "url and params:" + baseUrl);
		return baseUrl;
	}


	public static void downloadFile(final String fileUrl, final File destFile, final DownloadFileCallback callback) {

		// The Handler binds to the calling thread's Looper, so downloadFile must be called on a
		// thread that has one, and every callback is delivered there.
		final Handler handler	= new Handler();
		Thread thread = new Thread() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(callback!=null){
							callback.onStart();
						}
					}
				});
				try {
					URL url = new URL(fileUrl);
					URLConnection ucon = url.openConnection();
					// Connect times out after 15 s and reads after 120 s. Either timeout throws
					// and leads to onError.
					ucon.setConnectTimeout(15000);
					ucon.setReadTimeout(120000);
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					ByteArrayBuffer baf = new ByteArrayBuffer(4096);
					int current = 0;
					try {
						// The whole body is buffered in memory, growing from 4096 bytes, before
						// the file is written.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					} finally {
						bis.close();
					}

					// The destination file is created or overwritten only after the full download
					// has succeeded.
					FileOutputStream fos = new FileOutputStream(destFile);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(callback!=null){
								callback.onSuccess(destFile);
							}
						}
					});

					// Returning here ensures onError is posted only when an exception was caught.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if(callback!=null){
							callback.onError();
						}
					}
				});
			}

		};
		thread.start();
	}
}
