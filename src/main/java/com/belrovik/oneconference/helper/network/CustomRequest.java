// CustomRequest: a Volley request for the app's JSON API, answered as a UTF-8 string.
package com.belrovik.oneconference.helper.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose answer is the raw body as a string. GET callers have put the params in the URL
 * already; for POST they are sent as form fields.
 */
public class CustomRequest extends Request<String> {

	private final Map<String, String> params;
	private final Response.Listener<String> listener;

	public CustomRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
		// Answers depend on the session and change with every write, so none is kept in the cache.
		setShouldCache(false);
	}

	/**
	 * The form fields of a POST. A null value is sent empty, as the GET URLs send it (Volley
	 * refuses null values).
	 */
	@Override
	protected Map<String, String> getParams() {
		if (params == null) {
			return null;
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return fields;
	}

	/**
	 * The server sends charset=UTF-8, so the body is decoded as UTF-8.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
