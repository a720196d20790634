/*
 * Text view that swaps its typeface for Open Sans regular or bold, loaded from assets once per
 * class into static fields. These are separate from those of OpenSansEditText, so each class loads
 * its own copies.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p>Use OpenSans fonts</p>
 */
public class OpenSansTextView extends TextView {

  public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setTypeface();
  }

  public OpenSansTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface();
  }

  public OpenSansTextView(Context context) {
    super(context);
    setTypeface();

  }

  /**
   * Shared by all instances, including subclasses; filled on the first construction that has
   * assets.
   */
  public static Typeface tf = null;
  public static Typeface tf_bold = null;

  private void setTypeface() {
    if (tf == null || tf_bold == null) {
      // Without assets the view keeps its default typeface, and the next instance tries loading
      // again.
      if (getContext().getAssets() == null) {
        return;
      }

      tf_bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_bold.ttf");

      tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_regular.ttf");
    }

    if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
      setTypeface(tf_bold);
    } else {
      setTypeface(tf);
    }

  }

}
