/*
 * Web view that wraps an HTML fragment in a page with an Open Sans font face and fixed text and
 * link styles. Every link the user follows goes to an external browser through IntentHelper
 * instead of loading inside the view.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.oneconference.helper.IntentHelper;

public class OneConferenceWebView extends WebView {
  public OneConferenceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public OneConferenceWebView(Context context) {
    super(context);
  }

  public OneConferenceWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadLocalHtml(String html) {
    // open links in an external browser
    this.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the load is handled, so the shown page itself never
        // changes.
        IntentHelper.toExternalWeb(getContext(), url);
        return true;
      }
    });

    // Body text and link text both use this size, in CSS pixels.
    final int textPixel = 14;

    /* Build the complete HTML with CSS */
    String head =
      "<html><head><style type=\"text/css\">"
        + "@font-face {"
        + "font-family: 'Open Sans'; "
        + "src: url('file:///android_asset/fonts/opensans_regular.ttf') ; } "
        + "body, span {"
        + "font-family: 'Open Sans'; "
        + "font-size: "
        + textPixel
        + "px;"
        + " color: #606060;"
        + " line-height: 140% !important;"
        + "}"
        + "a {color:#D93639;"
        + " text-decoration:none;"
        + " vertical-align: middle;"
        + " font-size: "
        + textPixel + "px; }"
        + " img {vertical-align: middle;} "
        + "</style></head><body>\n";
    String footer = "\n</body></html>";

    // The fragment is inserted unescaped between head and footer, so it can carry its own markup.
    String finalHtml = head + html + footer;
    Log.d("devlog", finalHtml);
    /* Finally load the html into the webview */
    loadDataWithBaseURL(null, finalHtml, "text/html", "UTF-8", null);
  }
}
