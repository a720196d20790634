/*
 * Presents a single-line text view that acts as a choice picker: a click opens a single-choice
 * dialog over the current content list, and picking an entry shows it as the text and records its
 * index. Until something is chosen, or after the list is replaced, the view shows the default
 * text, read from a custom layout attribute or set in code. The selected index is -1 for no
 * choice. It is passed to the dialog as the checked item and reported to the selected listener. A
 * null or empty list sends the click to the no-content listener instead.
 */
package com.belrovik.oneconference.helper.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class MTELChoiceSpinner extends OpenSansTextView implements View.OnClickListener {

  /**
   * XML namespace in which init looks up the custom attributes named by the two keys below; layout
   * attributes must use this exact namespace URI to be found.
   */
  public static final String MTEL_NAMESPACE = "http://www.mtelnet.com/";

  public static final String KEY_DEFAULT_TEXT_FORMAT = "defaultText";

  public static final String KEY_MTEL_PADDING_DP = "mtelPadding";

  /**
   * Parsed from the padding attribute as a plain integer; stays 0 when the attribute is absent or
   * not a number.
   */
  public int defaultPaddingTopBottomDP = 0;

  @Override
  public void onClick(View v) {
    // A null list and an empty list are treated alike: no dialog is shown.
    if (contentList != null && contentList.size() > 0) {
      showDialogButtonClick();
    } else {
      if (null != mMTELSpinnerNoContentListener) {
        mMTELSpinnerNoContentListener.handleNoContentEvent(this);
      }
    }

  }

  private String defaultText = "";

  /**
   * Held so init can read the custom attributes; stays null for the context-only constructor, so
   * that path skips attribute parsing.
   */
  AttributeSet mAttrs;

  MTELChoiceSpinner _self = null;

  public MTELChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mAttrs = attrs;
    init();
  }

  public MTELChoiceSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
    mAttrs = attrs;
    init();
  }

  public MTELChoiceSpinner(Context context) {
    super(context);
    init();
  }

  private void init() {
    _self = this;

    Resources res = getContext().getResources();

    if (mAttrs != null) {
      String stringValue = mAttrs.getAttributeValue(MTEL_NAMESPACE, KEY_DEFAULT_TEXT_FORMAT);

      if (stringValue != null) {
        // A value such as "@string/x" is a resource reference rather than literal text; dropping
        // the leading '@' gives "string/x", and with the package prefix this becomes
        // "pkg:string/x" for getIdentifier.
        if (stringValue.length() > 1 && stringValue.charAt(0) == '@' && stringValue.contains("@string/")) {
          int id =
                res.getIdentifier(getContext().getPackageName() + ":" + stringValue.substring(1, stringValue.length()), null, null);

          stringValue = res.getString(id);
        }

        defaultText = stringValue;
      }

      stringValue = mAttrs.getAttributeValue(MTEL_NAMESPACE, KEY_MTEL_PADDING_DP);

      if (stringValue != null) {
        try {
          defaultPaddingTopBottomDP = Integer.valueOf(stringValue);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    setGravity(Gravity.LEFT);
    this.setOnClickListener(this);
    setEllipsize(TextUtils.TruncateAt.END);
    setSingleLine(true);

  }

  //////////////////////////////////////////////////////
  // Listeners Code
  //////////////////////////////////////////////////////

  public static interface MTELSpinnerNoContentListener {
    public void handleNoContentEvent(MTELChoiceSpinner mMTELChoiceSpinner);
  }

  MTELSpinnerNoContentListener mMTELSpinnerNoContentListener = null;

  public void setMTELSpinnerNoContentListener(MTELSpinnerNoContentListener mMTELSpinnerNoContentListener) {
    this.mMTELSpinnerNoContentListener = mMTELSpinnerNoContentListener;
  }

  public static interface MTELSpinnerSelcetedListener {
    public void selceted(MTELChoiceSpinner mMTELSpinner, int position);
  }

  MTELSpinnerSelcetedListener mMTELSpinnerSelcetedListener = null;

  public void setMTELSpinnerSelectedListener(MTELSpinnerSelcetedListener MTELSpinnerSelcetedListener) {
    this.mMTELSpinnerSelcetedListener = MTELSpinnerSelcetedListener;
  }

  //////////////////////////////////////////////////////
  // Spinner Code
  //////////////////////////////////////////////////////

  public void setDefaultText(String defaultText) {
    this.defaultText = defaultText;
  }

  public int getSelectedIndex() {
    return currentSelectedIndex;
  }

  /**
   * Negative positions reset the view to the default text and index -1 without notifying the
   * listener. A valid position shows the entry, stores it and notifies the listener. An index past
   * the end, or a null list, throws inside the try, is only logged, and leaves the text and index
   * unchanged.
   */
  public void setSelected(int position) {
    if (position < 0) {
      this.setText(defaultText);
      currentSelectedIndex = -1;
      return;
    }
    try {
      String content = contentList.get(position);
      setText(content);
      currentSelectedIndex = position;
      if (mMTELSpinnerSelcetedListener != null) {
        mMTELSpinnerSelcetedListener.selceted(_self, position);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ArrayList<String> getContentList() {
    return contentList;
  }

  /**
   * Replacing the list always clears the selection, so an old index can't point into the new list.
   */
  public void setContentList(ArrayList<String> contentList) {
    this.contentList = contentList;
    setSelected(-1);
  }

  /**
   * A null or empty array becomes an empty list, so a later click goes to the no-content listener.
   */
  public void setContentList(String[] contentList) {

    ArrayList<String> l = new ArrayList<String>();
    if (contentList == null || contentList.length <= 0) {

    } else {
      l = new ArrayList<String>();
      for (String str : contentList) {
        l.add(str);
      }
    }

    setContentList(l);
  }

  ArrayList<String> contentList = null;

  int currentSelectedIndex = -1;

  /**
   * Holds the most recent dialog, so the item click handler can dismiss it.
   */
  public AlertDialog alert;

  private void showDialogButtonClick() {
    // setup the alert builder
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      // A currentSelectedIndex of -1 leaves no item pre-checked. Choosing item 2 calls
      // setSelected(2), which notifies the listener, and then the dialog is dismissed.
      builder.setSingleChoiceItems(contentList.toArray(new String[0]), currentSelectedIndex, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          setSelected(which);
          alert.dismiss();
        }

      });

      alert = builder.create();
      alert.show();
    }
  }
}
