// HtmlTextView: a text view that shows HTML with clickable, app-styled links.
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.belrovik.oneconference.helper.OneConferenceHelper;

/**
 * <p>Shows server HTML (posts, comments, "liked this" lines) in OpenSans. Its links, such as the
 * app-scheme member, hashtag and other_like links, are tappable and drawn red without underline.</p>
 */
public class HtmlTextView extends OpenSansTextView {

  public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HtmlTextView(Context context) {
    super(context);
  }

  /**
   * Renders html and makes its links clickable. A tap opens the link's URL; the app's own scheme
   * links come back to MainActivity.onNewIntent.
   */
  public void setHtmlText(String html) {
    Spannable span = new SpannableString(Html.fromHtml(html));
    OneConferenceHelper.setHashTagSpannableStyle1(getContext(), span);
    setMovementMethod(LinkMovementMethod.getInstance());
    setText(span);
  }
}
