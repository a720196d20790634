/*
 * Shows a ranked leaderboard in a pull-to-refresh list, with a footer line that tells when the
 * ranking was last updated. onCreateView sets up the title, event name and list, then requests the
 * data, and a pull-down gesture repeats the same request. The response callback replaces the
 * shared list in place and assigns ranks, where equal points share a rank. It then redraws the
 * adapter and ends the refresh animation. Tapping a row opens that member's details. The adapter
 * sizes each row's bar as a weight relative to the first entry's points.
 */
package com.belrovik.oneconference.content.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.OpenSansTextView;
import com.belrovik.oneconference.object.Leaderboard;
import com.belrovik.oneconference.object.apiresponse.GetLeaderboardResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends _AbstractOneConferenceParentFragment {
	
	PullToRefreshListView listView;
	LeaderboardAdapter adapter;
	List<Leaderboard> leaderboardList;
	/**
	 * This footer view is created in code and shows either the last update time or the no-ranking
	 * message.
	 */
	TextView lastUpdateTV;

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_LEADERBOARD;
	}

	public static Fragment newInstance() {
		LeaderboardFragment f = new LeaderboardFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected boolean isDetailPage() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.leaderboard_fragment, null);
		
		GALogger.logScreenName(getActivity(), "Leaderboard");
		
		listView = (PullToRefreshListView)root.findViewById(R.id.leaderboard_listview);

        TextView titleTV = (TextView) root.findViewById(R.id.leaderboard_title);
        // The menu label replaces the layout's title only when it is present and non-empty;
        // otherwise the inflated text remains.
        if( getMenuLabel().leaderboard != null && !getMenuLabel().leaderboard.isEmpty() )
            titleTV.setText(getMenuLabel().leaderboard);
		TextView eventNameTV = (TextView)root.findViewById(R.id.leaderboard_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
        initListView();
		getLeaderboard();
		return root;
	}
	
	private void initListView() {
        leaderboardList = new ArrayList<Leaderboard>();
        
        // last update
        lastUpdateTV = new OpenSansTextView(getActivity());
        
        // 10 dp is converted to pixels for the current screen density and used on all four sides.
        int padding = DP.dpToPixel(10, getActivity());
        lastUpdateTV.setGravity(Gravity.CENTER);
        // The size is given in pixels because getDimension already returns pixels; using a scaled
        // unit here would scale the size twice.
        lastUpdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_13));
        lastUpdateTV.setPadding(padding, padding, padding, padding);
        
        // add footer to listview
        listView.getRefreshableView().addFooterView(lastUpdateTV);
        
        // The adapter and the fragment share leaderboardList, so refilling that list and calling
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new LeaderboardAdapter(getActivity(), leaderboardList);
        listView.setAdapter(adapter);
        
        // pull down to refresh
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull runs the same full request. The timeout, response and error callbacks
                // each call onRefreshComplete, so the spinner stops on any of those outcomes.
                getLeaderboard();
            }
        });

        // list click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is shifted by the pull-to-refresh header; ignore header and footer rows
                if (position - 1 < 0 || position - 1 >= leaderboardList.size())
                    return;
                // Example: with the header at position 0, tapping position 3 opens the member at
                // list index 2.
                Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(
                        false, leaderboardList.get(position-1).id);
                FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
            }
        });
    }
	
	private void getLeaderboard() {
	    OneConferenceAPIService.getLeaderboard(this, new APIService.VolleyCallback() {

            @Override
            public void onSessionTimeOut(String systemMessage, String message,
                    int code) {
                // Ends the pull-to-refresh animation before the login prompt appears.
                listView.onRefreshComplete();
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetLeaderboardResponse mGetLeaderboardResponse = (GetLeaderboardResponse) response;
                
                // The contents are replaced in place, so the adapter, which holds the same list,
                // sees the new data.
                leaderboardList.clear();
                leaderboardList.addAll(mGetLeaderboardResponse.leaderboard);
                
                // Ranks follow the server's order, and each entry is compared only with the entry
                // before it. An entry with the same points copies that rank; otherwise it gets its
                // 1-based position. Example: points 90, 90, 70, 70, 50 give ranks 1, 1, 3, 3, 5.
                // Equal points separated by a different value get different ranks.
                for(int i = 0; i < leaderboardList.size(); i++) {
                    if( i > 0) {
                        if(leaderboardList.get(i).point == leaderboardList.get(i-1).point )
                            leaderboardList.get(i).rank = leaderboardList.get(i-1).rank;
                        else
                            leaderboardList.get(i).rank = (i+1);
                    }
                    else
                        leaderboardList.get(i).rank = 1;
                }
                
                // Notifying makes the list read getCount again, and getCount also refreshes the
                // adapter's maxPoint before rows are drawn.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                
                // The server time is first converted to local time in the full format, then
                // reformatted as a 12-hour string for the footer.
                String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfFull, getActivity(), mGetLeaderboardResponse.last_update_time);
                String lastupdateStr = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull, OneConferenceHelper.sdfHour12, localDateTime);
                lastUpdateTV.setText(String.format(getString(R.string.leaderboard_lastupdate), lastupdateStr));
                
                // This check runs after formatting, so with an empty list the no-ranking text
                // replaces the update time.
                if(mGetLeaderboardResponse.leaderboard.isEmpty() )
                    lastUpdateTV.setText(getString(R.string.leaderboard_noRank));
                
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                listView.onRefreshComplete();
                alert(message);
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }
	
	public class LeaderboardAdapter extends BaseAdapter {
	    LayoutInflater inflater;
	    List<Leaderboard> leaderboardList;
	    /**
	     * Holds the first entry's points, used as the reference for bar widths; it is updated in
	     * getCount rather than in the response callback.
	     */
	    int maxPoint;
	    
	    public LeaderboardAdapter(Context context, List<Leaderboard> list) {
	        inflater = LayoutInflater.from(context);
	        leaderboardList = list;
	    }

	    @Override
	    public int getCount() {
	        // With an empty list, maxPoint keeps its previous value, and no rows are drawn.
	        if( leaderboardList.size() > 0 )
	            maxPoint = leaderboardList.get(0).point;
	        return leaderboardList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.leaderboard_list_item, null);
	        }
	        
	        final Leaderboard leaderboard = leaderboardList.get(position);
	        View v = convertView;
	        ImageView rankingIV = (ImageView)v.findViewById(R.id.leaderboard_item_ranking_image);
	        TextView rankingTV = (TextView)v.findViewById(R.id.leaderboard_item_ranking_text);
	        ImageView image = (ImageView)v.findViewById(R.id.leaderboard_item_icon);
	        TextView nameTV = (TextView)v.findViewById(R.id.leaderboard_item_name);
	        TextView numPostTV = (TextView)v.findViewById(R.id.leaderboard_item_numpost);
	        View bar = v.findViewById(R.id.leaderboard_item_bar);
	        
	        // Medal images depend on the row position, not on the computed rank. The first three
	        // rows get medals even when their ranks are tied, and later rows show the rank number
	        // instead.
	        switch(position) {
	        case 0:
	            rankingIV.setImageResource(R.drawable.icon_1st);
	            rankingIV.setVisibility(View.VISIBLE);
	            rankingTV.setVisibility(View.INVISIBLE);
	            break;
	        case 1:
	            rankingIV.setImageResource(R.drawable.icon_2nd);
	            rankingIV.setVisibility(View.VISIBLE);
                rankingTV.setVisibility(View.INVISIBLE);
	            break;
	        case 2:
	            rankingIV.setImageResource(R.drawable.icon_3rd);
	            rankingIV.setVisibility(View.VISIBLE);
                rankingTV.setVisibility(View.INVISIBLE);
	            break;
	        default:
	            rankingIV.setImageResource(R.drawable.icon_1st);
	            rankingTV.setText(leaderboard.rank+"");
	            rankingIV.setVisibility(View.INVISIBLE);
	            rankingTV.setVisibility(View.VISIBLE);
	            break;
	        }
	        
	        UrlImageViewHelper.setUrlDrawable(image, leaderboard.profile_image);
	        nameTV.setText(leaderboard.name);
	        numPostTV.setText(String.format(getString(R.string.leaderboard_numpost), leaderboard.point));
	        
	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)bar.getLayoutParams();
	        // The weight is the entry's points per thousand of maxPoint, using integer division.
	        // Example: maxPoint 80 and point 30 give 30000 / 80 = 375. A zero maxPoint gives
	        // weight 0 instead of dividing by zero.
	        lp.weight = maxPoint == 0 ? 0 : ((leaderboard.point * 1000) / maxPoint);
	        bar.setLayoutParams(lp);
	        return v;
	    }
	}
}
