// ListUtil: sizes nested, non-scrolling lists to the height of their rows.
package com.belrovik.oneconference.helper.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * <p>A list placed inside another scrolling view does not scroll itself, so its height is set to
 * the sum of its rows, measured at the given width.</p>
 */
public class ListUtil {

  /**
   * Sets the list's height to all its rows plus dividers and padding. For an ExpandableListView
   * the rows are the groups and the children of the expanded groups.
   */
  public static void setListViewHeightBasedOnChildren(ListView listView, int widthPx) {
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      return;
    }
    int widthSpec = View.MeasureSpec.makeMeasureSpec(
        Math.max(0, widthPx - listView.getPaddingLeft() - listView.getPaddingRight()), View.MeasureSpec.EXACTLY);

    int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
    int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      totalHeight += measureHeight(adapter.getView(i, null, listView), widthSpec);
    }
    if (count > 1) {
      totalHeight += listView.getDividerHeight() * (count - 1);
    }
    setHeight(listView, totalHeight);
  }

  /**
   * Adds the height of the group's children to the list's height.
   */
  public static void setExpandedListViewHeightBasedOnChildren(ExpandableListView listView, int groupPosition) {
    setHeight(listView, currentHeight(listView) + childrenHeight(listView, groupPosition));
  }

  /**
   * Takes the height of the group's children off the list's height.
   */
  public static void setCollapseListViewHeightBasedOnChildren(ExpandableListView listView, int groupPosition) {
    setHeight(listView, Math.max(0, currentHeight(listView) - childrenHeight(listView, groupPosition)));
  }

  private static int childrenHeight(ExpandableListView listView, int groupPosition) {
    ExpandableListAdapter adapter = listView.getExpandableListAdapter();
    if (adapter == null) {
      return 0;
    }
    // Before the first layout the width is unknown, and the rows are measured unconstrained.
    int widthSpec = listView.getWidth() > 0
        ? View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.EXACTLY)
        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int childCount = adapter.getChildrenCount(groupPosition);
    int height = 0;
    for (int i = 0; i < childCount; i++) {
      height += measureHeight(adapter.getChildView(groupPosition, i, i == childCount - 1, null, listView), widthSpec);
      height += listView.getDividerHeight();
    }
    return height;
  }

  private static int measureHeight(View item, int widthSpec) {
    item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return item.getMeasuredHeight();
  }

  private static int currentHeight(ListView listView) {
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    return params != null && params.height >= 0 ? params.height : listView.getHeight();
  }

  private static void setHeight(ListView listView, int height) {
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    if (params == null) {
      params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    } else {
      params.height = height;
    }
    listView.setLayoutParams(params);
    listView.requestLayout();
  }
}
