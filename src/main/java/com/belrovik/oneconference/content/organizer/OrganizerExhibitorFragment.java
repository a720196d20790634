/*
 * Lists the organizers of type "exhibitor" for the current event. onCreateView finds the list and
 * the index bar, wires both in initListView, then requests the list. The response replaces
 * organizerList in place, refreshes MemberAdapter and gives the index bar one name per row in list
 * order. Tapping a row opens OrganizerDetailsWrapperFragment for that row's id through the parent
 * fragment.
 */
package com.belrovik.oneconference.content.organizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class OrganizerExhibitorFragment extends _AbstractOrganizerChildFragment{

    public static Fragment newInstance() {
        OrganizerExhibitorFragment f = new OrganizerExhibitorFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    ListView listView;
    ListViewIndexBar indexBar;
    MemberAdapter adapter;
    /**
     * Shared by the adapter, the click handler and the response callback. It is only mutated in
     * place, so the adapter keeps seeing the same instance.
     */
    List<MemberInfo> organizerList;

    @Override
    protected int getSection() {
        // The same section is also passed to OrganizerDetailsWrapperFragment on item taps.
        return SUB_SECTION_EXHIBITOR;
    }

    @Override
    protected boolean isDetails() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.organizer_exhibitor_fragment,null);
        listView = (ListView) root.findViewById(R.id.organizer_exhibitor_listview);
        indexBar = (ListViewIndexBar) root.findViewById(R.id.organizer_exhibitor_indexbar);
        // initListView must run before getExhibitorList because the response callback writes into
        // organizerList and the adapter that initListView creates.
        initListView();
        getExhibitorList();
        return root;
    }

    private void initListView() {
        organizerList = new ArrayList<>();
        adapter = new MemberAdapter(getActivity(),organizerList,false,false,getMyMemberInfo().id);
        listView.setAdapter(adapter);
        // The index bar reports a position in the list, and setSelection jumps there. The
        // positions match rows because the bar's strings are built from organizerList in the same
        // order.
        indexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
            @Override
            public void onIndexSeleted(int positionInList, String prefix) {
                listView.setSelection(positionInList);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into organizerList, since this list adds
                // no header views. The wrapper is started on the parent fragment, not on this one.
                Fragment mOrganizerDetailsWrapperFragment = OrganizerDetailsWrapperFragment.newInstance(SUB_SECTION_EXHIBITOR,organizerList.get(position).id);
                FragmentHelper.startChildSubFragment(getParentFragment(),mOrganizerDetailsWrapperFragment);
            }
        });
    }

    private void getExhibitorList() {
        // The final argument requests the "exhibitor" organizer list. The session key, member id
        // and event id come from the base fragment.
        OneConferenceAPIService.getOrganizerList(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response,String resultJson) {
                GetOrganizerListResponse mGetOrganizerListResponse = (GetOrganizerListResponse) response;
                organizerList.clear();
                organizerList.addAll(mGetOrganizerListResponse.organizer_list);
                adapter.notifyDataSetChanged();

                // Names are collected after the adapter update and in row order, so entry i of the
                // index list matches row i. An empty response gives the bar an empty list.
                List<String> indexStringList = new ArrayList<>();
                for (MemberInfo member:organizerList) {
                    indexStringList.add(member.name);
                }
                indexBar.updateStringList(indexStringList);
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                OrganizerExhibitorFragment.this.alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                OrganizerExhibitorFragment.this.showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), "exhibitor");
    }
}
