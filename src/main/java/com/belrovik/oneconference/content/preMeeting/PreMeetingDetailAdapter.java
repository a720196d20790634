/*
 * Builds a two-level list of pre-meeting material: the outer expandable list has one header for
 * each non-empty category. The categories are photos, videos, PDF, PPT, DOC and XLS, always in
 * that order. Each header has a single child, which inflates a nested ExpandableListView driven by
 * its own category adapter. getGroupCount rebuilds groupTypeList, and every other position-based
 * method reads that list, so the widget must ask for the count before it asks for group or child
 * views. Clicks inside nested lists are passed on to the one PreMeetingAdapterListener given at
 * construction. childCollapseHashMap keeps, per category, which nested groups the user has
 * collapsed, so that state survives the child view being inflated again.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.view.ListUtil;
import com.belrovik.oneconference.object.Documents;
import com.belrovik.oneconference.object.Photo;
import com.belrovik.oneconference.object.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreMeetingDetailAdapter extends BaseExpandableListAdapter {

    /**
     * Distinct tags for the six categories. They serve as switch labels, as entries in
     * groupTypeList and as keys in childCollapseHashMap, and TYPE_PDF to TYPE_XLS are also handed
     * to PreMeetingDocumentsAdapter.
     */
    public static final int TYPE_PHOTO = 123, TYPE_VIDEO = 124, TYPE_PDF = 125,
            TYPE_PPT = 126, TYPE_DOC = 127, TYPE_XLS = 128;

    Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The category lists are stored by reference as passed in. A null or empty list gives no outer
     * group for that category.
     */
    ArrayList<Photo> photoList;
    ArrayList<Video> videoList;
    ArrayList<Documents> pdfList, pptList, docList, xlsList;
    PreMeetingAdapterListener mPreMeetingAdapterListener;
    /**
     * Per category tag, the nested group positions the user has collapsed. Every position not
     * listed is expanded whenever the nested list is built again.
     */
    HashMap<Integer, List<Integer>> childCollapseHashMap;

    /**
     * Receives clicks raised by the nested adapters, with the position and item they report passed
     * through unchanged.
     */
    public static interface PreMeetingAdapterListener {
        void onPhotoClick(int position);

        void onVideoClick(int position, Video video);

        void onDocumentsClick(int position, Documents documents);
    }

    public PreMeetingDetailAdapter(Context context, ArrayList<Photo> photoArrayList,
                                   ArrayList<Video> videoArrayList, ArrayList<Documents> pdfArrayList,
                                   ArrayList<Documents> pptArrayList, ArrayList<Documents> docArrayList,
                                   ArrayList<Documents> xlsArrayList,
                                   PreMeetingAdapterListener adapterListener) {
        mContext = context;
        photoList = photoArrayList;
        videoList = videoArrayList;
        pdfList = pdfArrayList;
        pptList = pptArrayList;
        docList = docArrayList;
        xlsList = xlsArrayList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreMeetingAdapterListener = adapterListener;
        // One empty list is created for each of the six tags up front, so a lookup by any tag
        // finds a list from the first call.
        childCollapseHashMap = new HashMap<Integer, List<Integer>>();
        childCollapseHashMap.put(TYPE_PHOTO, new ArrayList<Integer>());
        childCollapseHashMap.put(TYPE_VIDEO, new ArrayList<Integer>());
        childCollapseHashMap.put(TYPE_PDF, new ArrayList<Integer>());
        childCollapseHashMap.put(TYPE_PPT, new ArrayList<Integer>());
        childCollapseHashMap.put(TYPE_DOC, new ArrayList<Integer>());
        childCollapseHashMap.put(TYPE_XLS, new ArrayList<Integer>());
    }

    /**
     * Filled only by getGroupCount. It maps an outer group position to its category tag.
     */
    List<Integer> groupTypeList;

    @Override
    public int getGroupCount() {
        // Rebuilt on every call, so a category appears or disappears on the next recount after its
        // list gains or loses items. Example: with only videos and XLS files present, the list is
        // [TYPE_VIDEO, TYPE_XLS], so outer group 1 shows XLS.
        groupTypeList = new ArrayList<>();
        if (photoList != null && photoList.size() > 0)
            groupTypeList.add(TYPE_PHOTO);
        if (videoList != null && videoList.size() > 0)
            groupTypeList.add(TYPE_VIDEO);
        if (pdfList != null && pdfList.size() > 0)
            groupTypeList.add(TYPE_PDF);
        if (pptList != null && pptList.size() > 0)
            groupTypeList.add(TYPE_PPT);
        if (docList != null && docList.size() > 0)
            groupTypeList.add(TYPE_DOC);
        if (xlsList != null && xlsList.size() > 0)
            groupTypeList.add(TYPE_XLS);
        return groupTypeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group shows a single child holding its own nested list
        int count = 0;
        // Every tag that getGroupCount can add matches one of these cases, so each group reports
        // exactly one child. The zero fallback would apply only to a tag outside the six.
        switch (groupTypeList.get(groupPosition)) {
            case TYPE_PHOTO:
            case TYPE_VIDEO:
            case TYPE_PDF:
            case TYPE_PPT:
            case TYPE_DOC:
            case TYPE_XLS:
                count = 1;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No backing object is exposed; group and child views are built from the category tag in
        // groupTypeList instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the widget does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has a single child, so the widget only asks for child position 0 here.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Toggles one nested group. A position already in the category's collapsed list is removed and
     * the group is expanded; otherwise the position is added and the group is collapsed. Making
     * the widget change here, next to the bookkeeping, keeps the stored state and the nested list
     * in step.
     */
    public void updateCollapseHashMap(int itemType, int groupPosition, ExpandableListView expandableListView) {
        List<Integer> temp_childCollapseList = childCollapseHashMap.get(itemType);
        if (temp_childCollapseList.contains(groupPosition)) {
            // indexOf supplies the index because List<Integer>.remove(int) treats its argument as
            // an index, not a value. For the list [3] and position 3, indexOf gives 0 and
            // remove(0) drops the 3.
            temp_childCollapseList.remove(temp_childCollapseList.indexOf(groupPosition));
            expandableListView.expandGroup(groupPosition);
        } else {
            temp_childCollapseList.add(groupPosition);
            expandableListView.collapseGroup(groupPosition);
        }
        childCollapseHashMap.put(itemType, temp_childCollapseList);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header rows are recycled. An existing view is reused and only its text, icon visibility
        // and arrow state are set again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.general_header, parent,false);
        }

        TextView headerText = (TextView) convertView.findViewById(R.id.general_header_text);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.general_header_arrow);
        LinearLayout iconLayout = (LinearLayout) convertView.findViewById(R.id.general_header_icon_layout);

        // The icon area is hidden on every header, recycled ones included, because no category
        // shows an icon.
        iconLayout.setVisibility(View.GONE);
        switch (groupTypeList.get(groupPosition)) {
            case TYPE_PHOTO:
                headerText.setText(mContext.getString(R.string.preMeeting_photo));
                break;
            case TYPE_VIDEO:
                headerText.setText(mContext.getString(R.string.preMeeting_video));
                break;
            case TYPE_PDF:
                headerText.setText(mContext.getString(R.string.preMeeting_pdf));
                break;
            case TYPE_PPT:
                headerText.setText(mContext.getString(R.string.preMeeting_ppt));
                break;
            case TYPE_DOC:
                headerText.setText(mContext.getString(R.string.preMeeting_doc));
                break;
            case TYPE_XLS:
                headerText.setText(mContext.getString(R.string.preMeeting_xls));
                break;
        }
        // The arrow's selected state follows whether the outer group is open, so its look can
        // track expansion.
        arrow.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused here. A fresh layout, nested list and adapter are built on
        // each call, and the collapse state is restored from childCollapseHashMap rather than
        // carried in the old view.
        switch (groupTypeList.get(groupPosition)) {
            case TYPE_PHOTO:
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_photo_fragment, parent, false);
                final ExpandableListView photo_listView = (ExpandableListView) convertView.findViewById(R.id.preMeeting_photo_listview);
                PreMeetingPhotoAdapter photo_adapter = new PreMeetingPhotoAdapter(mContext, photoList, new PreMeetingPhotoAdapter.PreMeetingPhotoListener() {
                    @Override
                    public void onPhotoClick(int position) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onPhotoClick(position);
                        }
                    }
                });
                // Returning true consumes the click, so the nested list does not toggle the group
                // by itself. updateCollapseHashMap toggles it once and records the change, and a
                // default toggle on top of that would reverse it.
                photo_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_PHOTO, groupPosition, photo_listView);
                        return true;
                    }
                });
                // The adapter must be set before initGroupListener runs, because that method
                // counts the adapter's groups and expands them in this list.
                photo_listView.setAdapter(photo_adapter);
                initGroupListener(photo_listView, photo_adapter, TYPE_PHOTO);
                break;
            case TYPE_VIDEO:
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_video_fragment, parent, false);
                final ExpandableListView video_listView = (ExpandableListView) convertView.findViewById(R.id.pre_meeting_video_listview);
                PreMeetingVideoAdapter video_adapter = new PreMeetingVideoAdapter(mContext, videoList, new PreMeetingVideoAdapter.PreMeetingVideoListener() {
                    @Override
                    public void onVideoClick(int position, Video video) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onVideoClick(position, video);
                        }
                    }
                });
                video_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_VIDEO, groupPosition, video_listView);
                        return true;
                    }
                });
                video_listView.setAdapter(video_adapter);
                initGroupListener(video_listView, video_adapter, TYPE_VIDEO);
                break;
            case TYPE_PDF:
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_pdf_fragment, parent, false);
                final ExpandableListView pdf_listView = (ExpandableListView) convertView.findViewById(R.id.pre_meeting_pdf_listview);
                PreMeetingDocumentsAdapter pdf_adapter = new PreMeetingDocumentsAdapter(mContext, pdfList, TYPE_PDF, new PreMeetingDocumentsAdapter.PreMeetingDocumentsListener() {
                    @Override
                    public void onDocumentsClick(int position, Documents documents) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onDocumentsClick(position, documents);
                        }
                    }
                });
                pdf_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_PDF, groupPosition, pdf_listView);
                        return true;
                    }
                });
                pdf_listView.setAdapter(pdf_adapter);
                initGroupListener(pdf_listView, pdf_adapter, TYPE_PDF);
                break;
            case TYPE_PPT:
                // PPT, DOC and XLS reuse the PDF layout and its list id. Only the data list and
                // the tag passed to PreMeetingDocumentsAdapter differ.
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_pdf_fragment, parent, false);
                final ExpandableListView ppt_listView = (ExpandableListView) convertView.findViewById(R.id.pre_meeting_pdf_listview);
                PreMeetingDocumentsAdapter ppt_adapter = new PreMeetingDocumentsAdapter(mContext, pptList, TYPE_PPT, new PreMeetingDocumentsAdapter.PreMeetingDocumentsListener() {
                    @Override
                    public void onDocumentsClick(int position, Documents documents) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onDocumentsClick(position, documents);
                        }
                    }
                });
                ppt_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_PPT, groupPosition, ppt_listView);
                        return true;
                    }
                });
                ppt_listView.setAdapter(ppt_adapter);
                initGroupListener(ppt_listView, ppt_adapter, TYPE_PPT);

                break;
            case TYPE_DOC:
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_pdf_fragment, parent, false);
                final ExpandableListView doc_listView = (ExpandableListView) convertView.findViewById(R.id.pre_meeting_pdf_listview);
                PreMeetingDocumentsAdapter doc_adapter = new PreMeetingDocumentsAdapter(mContext, docList, TYPE_DOC, new PreMeetingDocumentsAdapter.PreMeetingDocumentsListener() {
                    @Override
                    public void onDocumentsClick(int position, Documents documents) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onDocumentsClick(position, documents);
                        }
                    }
                });
                doc_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_DOC, groupPosition, doc_listView);
                        return true;
                    }
                });
                doc_listView.setAdapter(doc_adapter);
                initGroupListener(doc_listView, doc_adapter, TYPE_DOC);
                break;
            case TYPE_XLS:
                convertView = mLayoutInflater.inflate(R.layout.pre_meeting_pdf_fragment, parent, false);
                final ExpandableListView xls_listView = (ExpandableListView) convertView.findViewById(R.id.pre_meeting_pdf_listview);
                PreMeetingDocumentsAdapter xls_adapter = new PreMeetingDocumentsAdapter(mContext, xlsList, TYPE_XLS, new PreMeetingDocumentsAdapter.PreMeetingDocumentsListener() {
                    @Override
                    public void onDocumentsClick(int position, Documents documents) {
                        if (mPreMeetingAdapterListener != null) {
                            mPreMeetingAdapterListener.onDocumentsClick(position, documents);
                        }
                    }
                });
                xls_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        updateCollapseHashMap(TYPE_XLS, groupPosition, xls_listView);
                        return true;
                    }
                });
                xls_listView.setAdapter(xls_adapter);
                initGroupListener(xls_listView, xls_adapter, TYPE_XLS);
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows as a whole are not selectable. Item clicks are handled inside the nested
        // lists and reach the outer listener through the forwarding callbacks.
        return false;
    }

    /**
     * Sets up ListUtil height handling for a nested list and restores its expansion state. The
     * width handed to ListUtil comes from the system display metrics, which is the full screen
     * width, not the width of the parent view.
     */
    public void initGroupListener(final ExpandableListView listview, final ExpandableListAdapter wrapperAdapter, int itemType) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int listWidth = metrics.widthPixels;
        ListUtil.setListViewHeightBasedOnChildren(listview, listWidth);
        // Listeners are attached before the expansion loop below, so each expandGroup call there
        // fires onGroupExpand and reruns the ListUtil calls.
        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // On each expand or collapse, the group-specific ListUtil call runs first and the
                // whole-list, width-based call runs after it, so the list is measured again with
                // the new state.
                ListUtil.setExpandedListViewHeightBasedOnChildren(listview, groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(listview, listWidth);
            }
        });
        listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ListUtil.setCollapseListViewHeightBasedOnChildren(listview, groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(listview, listWidth);
            }
        });

        // A missing list counts as nothing collapsed. Example: with a collapsed list of [1] and
        // three nested groups, groups 0 and 2 are expanded and group 1 stays collapsed.
        List<Integer> childCollapseList = childCollapseHashMap.get(itemType);

        // Expand every group the user has not collapsed
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++)
            if (childCollapseList == null || (childCollapseList != null && !childCollapseList.contains(i)))
                listview.expandGroup(i);
    }
}
