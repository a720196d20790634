// CustomMultipartRequest: a multipart/form-data POST of string and file parts through Volley.
package com.belrovik.oneconference.helper.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Uploads with a multipart/form-data POST: one part per string param, and one part per file,
 * named by its map key ("image", "video", "file") with the file's name as filename. Volley has
 * no multipart support, so the body is built here. The answer is the body as a UTF-8 string.
 */
public class CustomMultipartRequest extends Request<String> {

	private static final String LINE_END = "\r\n";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String boundary = "OneConferenceBoundary" + System.currentTimeMillis();
	private final Map<String, File> fileParams;
	private final Map<String, String> stringParams;
	private final Response.Listener<String> listener;

	public CustomMultipartRequest(String url, Map<String, File> fileParams, Map<String, String> stringParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.fileParams = fileParams;
		this.stringParams = stringParams;
		this.listener = listener;
		setShouldCache(false);
		// An upload can take long, and a timed-out post is not sent a second time.
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Builds the whole body in memory. A file that cannot be read fails the request, which then
	 * reaches the error listener.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (stringParams != null) {
				for (Map.Entry<String, String> entry : stringParams.entrySet()) {
					write(body, "--" + boundary + LINE_END);
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
					write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
				}
			}
			if (fileParams != null) {
				for (Map.Entry<String, File> entry : fileParams.entrySet()) {
					File file = entry.getValue();
					String contentType = URLConnection.guessContentTypeFromName(file.getName());
					write(body, "--" + boundary + LINE_END);
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
					write(body, "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_END + LINE_END);
					copyFile(file, body);
					write(body, LINE_END);
				}
			}
			write(body, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot build the upload body", e);
		}
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, UTF_8), null);
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
