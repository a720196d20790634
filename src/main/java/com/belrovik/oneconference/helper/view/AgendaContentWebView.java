/*
 * A WebView that shows an HTML fragment inside a fixed page using the Open Sans font from the
 * app's assets. Every link tap opens outside the view: mailto links through an email chooser,
 * everything else through IntentHelper.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.IntentHelper;

public class AgendaContentWebView extends WebView {

	private Context mContext;

	public AgendaContentWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public AgendaContentWebView(Context context) {
		super(context);
		mContext = context;
	}

	public AgendaContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * The client is installed on every call, so links behave the same for each loaded fragment.
	 */
	public void loadLocalHtml(String html){
		setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse(url));
					getContext().startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.agenda_email)));
				} else {
					IntentHelper.toExternalWeb(getContext(), url);
				}
				// Returning true stops the WebView from navigating itself, so the agenda content
				// stays on screen.
				return true;
			}
		});
		
		int textPixel = 14;
		String before = "<html><head><style type=\"text/css\">@font-face {font-family: 'Open Sans'; src: url('file:///android_asset/fonts/opensans_regular.ttf') ; } body, span {font-family: 'Open Sans'; font-size: " + textPixel + "px; color: #606060; line-height: 140% !important;}a {color:#D93639; text-decoration:none; vertical-align: middle; font-size: " + textPixel + "px; } img {vertical-align: middle;} </style></head><body>\n";
		String after = "\n</body></html>";
	    loadDataWithBaseURL(null, before + html + after, "text/html", "UTF-8", null);
	}


}
