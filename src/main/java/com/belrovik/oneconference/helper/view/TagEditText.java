/*
 * Edit text that tracks hashtags and member mentions as the user types. Each text change looks for
 * a '#' or '@' word ending at the cursor and reports it to the tag listener. The host answers with
 * selectHashTag or selectMemberTag, which replace that word with a styled URLSpan, and typing a
 * space or newline also turns a plain hashtag into a span. Spans act as whole tokens: the cursor
 * is pushed out of them, and deleting at or inside one removes the whole tag. A flag shared by the
 * input filter and onSelectionChanged stops typing from resetting the tag mode on every cursor
 * move.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.object.MemberInfo;

public class TagEditText extends OpenSansEditText {

  public interface TagListener {
    public void triggerTagSelection(TagMode mode, String tag);
  }

  public TagEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public TagEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TagEditText(Context context) {
    super(context);
    init();
  }

  private TagListener mTagListener;

  public void setTagListener(TagListener l) {
    mTagListener = l;
  }

  public enum TagMode {
    HASH_TAG, MEMBER_TAG, NORMAL_INPUT;
  }

  // When frontend requires to select(append) a hashtag
  public void selectHashTag(String newTagWithoutHash) {
    // Replaces the '#' word ending at the cursor; if no word qualifies, nothing is replaced and
    // only the space is inserted.
    detectAndReplaceHashTag(getSelectionStart(), newTagWithoutHash);
    // append a space
    getText().insert(getSelectionStart(), " ");
    int temp = getSelectionStart();
    // Reassigning the text can move the cursor, so the position just after the space is saved and
    // restored.
    setText(getText());
    setSelection(temp);
  }

  // When frontend requires to select(append) a membertag
  public void selectMemberTag(MemberInfo memberInfo) {
    // The span carries "id&staff_id" as its URL, while the text shows '@' plus the member's name.
    detectAndReplaceMemberTag(getSelectionStart(), memberInfo);
    // append a space
    getText().insert(getSelectionStart(), " ");
    int temp = getSelectionStart();
    setText(getText());
    setSelection(temp);

  }

  /**
   * Set by the input filter just before an edit, so the cursor move caused by typing doesn't reset
   * the tag mode; cleared on the next selection change.
   */
  private boolean shouldIgnoreSelectionChange = false;

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    Log.d("devlog", "hashtag onSelectionChanged selStart: " + selStart + " selEnd: " + selEnd);

    // Cursor moves not caused by typing, such as taps, send NORMAL_INPUT so the host leaves tag
    // mode.
    if (mTagListener != null && !shouldIgnoreSelectionChange) {
      mTagListener.triggerTagSelection(TagMode.NORMAL_INPUT, null); // reset tag mode
    }

    shouldIgnoreSelectionChange = false;

    URLSpan selectedSpan = isSelectionInsideSpan(selStart, selEnd);

    if (selectedSpan != null) {
      // move the cursor out of the tag span, to its end
      int spanStart = getText().getSpanStart(selectedSpan);
      int spanEnd = getText().getSpanEnd(selectedSpan);

      // Moving to spanEnd runs this method again, but the end is not strictly inside the span, so
      // the second pass leaves the cursor there.
      setSelection(spanEnd);
    }

  }

  private URLSpan[] getSpanList() {
    return getText().getSpans(0, getText().length(), URLSpan.class);
  }

  /**
   * Matches a cursor at a span's end or strictly inside it, but not at its start; this decides
   * whether a deletion takes the whole tag.
   */
  private URLSpan isSelectionAtSpanEnd(int selectionIndex) {
    for (URLSpan span : getSpanList()) {
      int spanStart = getText().getSpanStart(span);
      int spanEnd = getText().getSpanEnd(span);
      if (selectionIndex == spanEnd || isInsideRange(selectionIndex, spanStart, spanEnd)) {
        return span;
      }

    }

    return null;
  }

  /**
   * A span matches when the selection lies strictly inside it, or when the selection crosses one
   * of its edges from inside. Example: for a span 5..10, a cursor at 7 matches, while a cursor at
   * 5 or 10 does not.
   */
  private URLSpan isSelectionInsideSpan(int selStart, int selEnd) {
    for (URLSpan span : getSpanList()) {
      int spanStart = getText().getSpanStart(span);
      int spanEnd = getText().getSpanEnd(span);

      boolean isSelectionTotallyInsideSpan = false;

      if (selStart == selEnd) {
        isSelectionTotallyInsideSpan = isInsideRange(selStart, spanStart, spanEnd);
      } else {
        isSelectionTotallyInsideSpan = isInsideRange(selStart, spanStart, spanEnd) && isInsideRange(selEnd, spanStart, spanEnd);
      }

      if (isSelectionTotallyInsideSpan || (isInsideRange(selStart, spanStart, spanEnd) && selEnd >= spanEnd)
        || (selStart <= spanStart && isInsideRange(selEnd, spanStart, spanEnd))) {
        return span;
      }

    }

    return null;
  }

  private boolean isAnySpanInsideRange(int rangeStart, int rangeEnd) {
    for (URLSpan span : getSpanList()) {
      int spanStart = getText().getSpanStart(span);
      int spanEnd = getText().getSpanEnd(span);
      // True when a span's start or end falls in [rangeStart, rangeEnd); this keeps tag detection
      // from reaching back over an existing tag.
      if (rangeStart <= spanStart && spanStart < rangeEnd || rangeStart <= spanEnd && spanEnd < rangeEnd) {
        return true;
      }

    }

    return false;
  }

  private void removeSpanAndText(URLSpan span) {
    int spanStart = getText().getSpanStart(span);
    int spanEnd = getText().getSpanEnd(span);
    getText().removeSpan(span);
    getText().replace(spanStart, spanEnd, "");
  }

  // point must not stand on start or end
  private boolean isInsideRange(int point, int start, int end) {
    if (point > start && point < end) {
      return true;
    }

    return false;
  }

  /**
   * Takes the nearer of the last '#' and the last '@' before the cursor. Example: "hi #ab" with
   * the cursor at 6 gives "#ab"; "hi #a b" gives null because of the space, and a lone "#" gives
   * null because the word needs more than one character.
   */
  private String detectForTag(int cursorIndex) {
    String wholeString = getText().toString();
    int hashTagStart = wholeString.lastIndexOf("#", cursorIndex - 1);
    int memberTagStart = wholeString.lastIndexOf("@", cursorIndex - 1);
    if (hashTagStart != -1 || memberTagStart != -1) {
      int tagStart = Math.max(hashTagStart, memberTagStart);

      String tag = wholeString.substring(tagStart, cursorIndex);

      if (!tag.contains(" ") && !tag.contains("\n") && tag.length() > 1 && !isAnySpanInsideRange(tagStart, cursorIndex)) {
        Log.d("devlog", "detectForTag tag: " + tag);
        return tag;
      } else {
        return null;
      }

    }

    return null;
  }

  private boolean detectAndReplaceMemberTag(int cursorIndex, MemberInfo memberInfo) {
    boolean hasMatchingTag = false;
    String wholeString = getText().toString();
    int tagStart = wholeString.lastIndexOf("@", cursorIndex - 1);
    if (tagStart != -1) {
      String tag = wholeString.substring(tagStart, cursorIndex);

      if (!tag.contains(" ") && !tag.contains("\n") && tag.length() > 1 && !isAnySpanInsideRange(tagStart, cursorIndex)) {
        Log.d("devlog", "findAndReplaceCurrentTag tagStart:" + tagStart + " cursorIndex: " + cursorIndex + " tag: (" + tag + ")");

        // Kept as the span's URL so the member can be read back from the text.
        final String content = memberInfo.id + "&" + memberInfo.staff_id;

        URLSpan span = new URLSpan(content) {
          @Override
          public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
            tp.setColor(getContext().getResources().getColor(R.color.red));
          }

        };

        Editable editable = getText();
        editable.replace(tagStart, cursorIndex, '@' + memberInfo.name);
        // The span covers the '@' plus the name, e.g. 1 + 4 = 5 characters for "Anna";
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of it.
        editable.setSpan(span, tagStart, tagStart + memberInfo.name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hasMatchingTag = true;
      }

    }

    return hasMatchingTag;
  }

  private boolean detectAndReplaceHashTag(int cursorIndex, String newTagWithoutHash) {
    boolean hasMatchingTag = false;
    String wholeString = getText().toString();
    int tagStart = wholeString.lastIndexOf("#", cursorIndex - 1);
    if (tagStart != -1) {
      String tag = wholeString.substring(tagStart, cursorIndex);

      if (!tag.contains(" ") && !tag.contains("\n") && tag.length() > 1 && !isAnySpanInsideRange(tagStart, cursorIndex)) {
        Log.d("devlog", "findAndReplaceCurrentTag tagStart:" + tagStart + " cursorIndex: " + cursorIndex + " tag: (" + tag + ")");

        // With a null new tag the typed word is kept: "#abc" gives content "abc", which is written
        // back unchanged and only wrapped in a span.
        final String content = newTagWithoutHash != null ? newTagWithoutHash : tag.substring(1);

        URLSpan span = new URLSpan(content) {
          @Override
          public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
            tp.setColor(getContext().getResources().getColor(R.color.red));
          }

        };

        Editable editable = getText();
        editable.replace(tagStart, cursorIndex, '#' + content);
        editable.setSpan(span, tagStart, tagStart + content.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hasMatchingTag = true;
      }

    }

    return hasMatchingTag;
  }

  private boolean detectAndReplaceHashTag(int cursorIndex) {
    return detectAndReplaceHashTag(cursorIndex, null);
  }

  private void init() {

    /* Turns the hashtag before the cursor into a span when a space or a newline is typed. */

    InputFilter mentionFilter = new InputFilter() {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The filter runs before every edit, so the selection change that follows is marked as
        // caused by typing.
        shouldIgnoreSelectionChange = true;
        Log.d("devlog", "mentionFilter source: " + source + " start: " + start + " end: " + end + " dest: " + dest + " dstart: " + dstart
          + " dend: " + dend);
        Log.d("devlog", "mentionFilter selectionStart: " + getSelectionStart());

        if (mTagListener != null) {

          // Only a typed space or newline converts a hashtag, and only while a listener is set;
          // returning null keeps the input unchanged.
          if (!source.toString().equals("@") && !source.toString().equals("#")) {
            if (source.toString().equals(" ")) {
              // The new character is not yet inserted, so the word ending at the cursor is the one
              // just typed.
              detectAndReplaceHashTag(getSelectionStart());
            } else if (source.toString().equals("\n")) {
              detectAndReplaceHashTag(getSelectionStart());
            }

          }

        }

        return null;
      }
    };

    addTextChangedListener(new TextWatcher() {
      URLSpan spanPendingToBeRemoved = null;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Pure deletion: the end of the removed range is the old cursor position. Example: a
        // backspace at 10 gives start 9 and count 1, so index 10 is checked.
        if (count > 0 && after == 0) {
          spanPendingToBeRemoved = isSelectionAtSpanEnd(start + count);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only removes the span if it is still attached; its start and end are -1 once it has been
        // removed.
        if (spanPendingToBeRemoved != null && getText().getSpanStart(spanPendingToBeRemoved) >= 0 && getText().getSpanEnd(spanPendingToBeRemoved) >= 0) {
          removeSpanAndText(spanPendingToBeRemoved);
        }

        // drop empty spans and spans that no longer start with a tag sign
        URLSpan spans[] = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
          int start = s.getSpanStart(span);
          int end = s.getSpanEnd(span);
          if (start == end) {
            s.removeSpan(span);
          }
          // A span whose first character is no longer a tag sign, e.g. after its '@' was deleted,
          // is dropped but its text stays.
          if (start >= 0 && start < s.length() && (s.charAt(start) != '@' && s.charAt(start) != '#')) {
            s.removeSpan(span);
          }
        }

        // report the tag being typed at the cursor
        if (mTagListener == null) {
          return;
        }
        // Runs after every change, including the removals above, so the listener sees the current
        // text.
        String tag = detectForTag(getSelectionStart());
        if (tag != null && tag.startsWith("#")) {
          mTagListener.triggerTagSelection(TagMode.HASH_TAG, tag.substring(1)); // without #
        } else if (tag != null && tag.startsWith("@")) {
          mTagListener.triggerTagSelection(TagMode.MEMBER_TAG, tag.substring(1)); // without @
        } else {
          mTagListener.triggerTagSelection(TagMode.NORMAL_INPUT, null); // reset tag mode
        }

      }
    });
    setFilters(new InputFilter[] { mentionFilter });
  }

}
