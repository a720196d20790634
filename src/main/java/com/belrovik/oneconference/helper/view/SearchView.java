/*
 * Search box built by inflating the search_view layout into this frame and wiring its edit text
 * and clear icon. Each text change toggles the clear icon and forwards the text to the callback,
 * while a search action or Enter key forwards it as a submitted query. Tapping the clear icon
 * empties the field, which runs the text-change path again. setup must find the views before init
 * wires them.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;

public class SearchView extends FrameLayout {

  public SearchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup();
  }

  public SearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public SearchView(Context context) {
    super(context);
    setup();
  }

  EditText searchBar;
  ImageView searchClear;

  private void setup() {
    // Inflated without a parent and added afterwards, so the layout root's own layout parameters
    // are not applied against this frame.
    View root = LayoutInflater.from(getContext()).inflate(R.layout.search_view, null);

    searchBar = (EditText) root.findViewById(R.id.searchview_edittext);
    searchClear = (ImageView) root.findViewById(R.id.searchview_clear);

    this.addView(root);
    init();
  }

  public void setHint(String hint) {
    searchBar.setHint(hint);
  }

  public void setText(String text) {
    searchBar.setText(text);
  }

  public String getText() {
    return searchBar.getText().toString();
  }

  public static interface SearchViewCallback {
    public void onTextChanged(String text);

    public void onSearchEditorActionPressed(String text);
  }

  SearchViewCallback mSearchViewCallback;

  public void setSearchViewCallback(SearchViewCallback cb) {
    mSearchViewCallback = cb;
  }

  public void init() {

    searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // A null event comes from an IME action such as the search button. A hardware Enter key
        // arrives as a down and then an up event, and only the down is acted on, so the query is
        // sent once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
          // With a non-null event, any key other than Enter is ignored unless the action id is
          // search.
          if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (mSearchViewCallback != null) {
              mSearchViewCallback.onSearchEditorActionPressed(searchBar.getText().toString());
            }
            handled = true;
          }
        }
        return handled;
      }
    });

    searchBar.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Hidden rather than gone, so the layout keeps the icon's space.
        if (searchBar.getText().toString().isEmpty()) {
          searchClear.setVisibility(INVISIBLE);
        } else {
          searchClear.setVisibility(VISIBLE);
        }

        if (mSearchViewCallback != null) {
          mSearchViewCallback.onTextChanged(searchBar.getText().toString());
        }

      }
    });

    // Starts hidden because the field starts empty; later setText calls update it through the
    // watcher.
    searchClear.setVisibility(INVISIBLE);
    searchClear.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clearing goes through the watcher, which hides the icon and reports the empty text to
        // the callback.
        searchBar.setText("");

      }
    });
  }

}
