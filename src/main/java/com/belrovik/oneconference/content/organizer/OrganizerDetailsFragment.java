/*
 * Shows one organizer's details: newInstance stores the ID in the arguments, and onCreateView
 * builds an ExpandableListView whose header holds the profile views, then requests the organizer
 * detail for that ID. When the response arrives, putOrganizerUI fills the header's texts, picture
 * and HTML content, then picks one of the two contact-bar builders by is_belrovik_member. The same
 * callback copies the organizer's agenda into the list shared with AgendaAdapter and expands every
 * group. Each contact builder turns the available values into ContactItem lists, shows a channel
 * icon only when its list is non-empty, and opens a ContactDialog with that list when the icon is
 * tapped.
 */
package com.belrovik.oneconference.content.organizer;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceFragment;
import com.belrovik.oneconference.content.agenda.AgendaAdapter;
import com.belrovik.oneconference.content.member.ContactDialog;
import com.belrovik.oneconference.content.member.ContactDialog.ContactItem;
import com.belrovik.oneconference.content.member.ContactDialog.HandlingMethod;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.Agenda;
import com.belrovik.oneconference.object.OrganizerInfo;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerDetailResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class OrganizerDetailsFragment extends _AbstractOneConferenceFragment{
    /**
     * The organizer ID travels in the arguments Bundle under "organizerID", which onCreateView
     * reads back when it starts the request, so the two keys must stay identical.
     */
    public static Fragment newInstance(String organizerID) {
        OrganizerDetailsFragment f = new OrganizerDetailsFragment();
        Bundle b = new Bundle();
        b.putString("organizerID",organizerID);
        f.setArguments(b);
        return f;
    }

    /**
     * This list is owned by the fragment and handed to AgendaAdapter by reference. The response
     * callback mutates it in place and then notifies the adapter, so it must not be replaced with
     * a new list object.
     */
    List<Agenda> agendaList;
    AgendaAdapter agendaAdapter;
    ExpandableListView agendaListView;
    TextView descTV;
    TextView nameTV;
    TextView companyTV;
    OneConferenceWebView contentWebView;
    ImageView profilePicIV;
    ImageView qqIV;
    ImageView emailIV;
    ImageView mobileIV;
    ImageView wechatIV;
    ImageView onetouchIV;
    /**
     * Receives the organizer's content after it is parsed from HTML in putOrganizerUI.
     */
    TextView tvPrganizerDetailsContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment layout supplies the agenda list, while all organizer views come from a
        // second layout that becomes the list's header view, so the profile and the agenda scroll
        // as one list.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.organizer_details_fragment,null);
        LinearLayout agendaListHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.organizer_details_content,null);
        nameTV = (TextView) agendaListHeader.findViewById(R.id.organizer_details_name);
        descTV = (TextView) agendaListHeader.findViewById(R.id.organizer_details_description);
        companyTV = (TextView) agendaListHeader.findViewById(R.id.organizer_details_company);
        contentWebView = (OneConferenceWebView) agendaListHeader.findViewById(R.id.organizer_details_content);
        profilePicIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_pic);
        mobileIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_mobile);
        emailIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_email);
        onetouchIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_onetouch);
        wechatIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_wechat);
        qqIV = (ImageView) agendaListHeader.findViewById(R.id.organizer_details_qq);
        tvPrganizerDetailsContent = (TextView)agendaListHeader.findViewById(R.id.tvPrganizerDetailsContent);

        // The title view is looked up in the hosting activity rather than in this fragment's
        // views, and it is only set when that activity's layout contains it.
        TextView tv_title = (TextView) getActivity().findViewById(R.id.organizer_title);
        if (tv_title != null) {
            tv_title.setText(getActivity().getString(R.string.speaker_detail));
        }

        agendaListView = (ExpandableListView) root.findViewById(R.id.organizer_agenda_listview);
        agendaList = new ArrayList<>();
        // The header is added before setAdapter, which is the order ListView-based widgets require
        // for header views on older platform versions.
        agendaListView.addHeaderView(agendaListHeader);
        agendaAdapter = new AgendaAdapter(getActivity(),agendaList);
        agendaListView.setAdapter(agendaAdapter);
        // The request is sent on every view creation, so recreating the view reloads the
        // organizer. The views, list and adapter above must already exist because the callback
        // writes into them.
        getOrganizerDetail(getArguments().getString("organizerID"));
        return root;
    }

    /**
     * Fills the header from one OrganizerInfo. The parameter is final because the click listener
     * below captures it and reads member_id only when the picture is tapped.
     */
    private void putOrganizerUI(final OrganizerInfo mOrganizerInfo) {
        nameTV.setText(mOrganizerInfo.name);
        descTV.setText(mOrganizerInfo.job_title);
        companyTV.setText(mOrganizerInfo.company_name);
        // UrlImageViewHelper loads the picture from the URL in the image field into profilePicIV
        // without blocking this method.
        UrlImageViewHelper.setUrlDrawable(profilePicIV, mOrganizerInfo.image);

        profilePicIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture only navigates when member_id is a non-empty string. For example, a
                // null member_id or "" makes the tap do nothing.
                if (mOrganizerInfo.member_id != null && mOrganizerInfo.member_id.length() > 0) {
                    Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false,mOrganizerInfo.member_id);
                    FragmentHelper.startChildFragment(getActivity(),mMemberDetailsFragment);
                }
            }
        });
        // From API 24 (N) the flags overload of Html.fromHtml is used with compact mode, which
        // separates block elements with single line breaks. Older versions only offer the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPrganizerDetailsContent.setText(Html.fromHtml(mOrganizerInfo.content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvPrganizerDetailsContent.setText(Html.fromHtml(mOrganizerInfo.content));
        }
        // Belrovik members take their contact data from the OrganizerInfo getters; everyone else
        // uses the raw fields.
        if (mOrganizerInfo.is_belrovik_member) {
            setupBelrovikContactBar(mOrganizerInfo);
        } else {
            setupNonBelrovikContactBar(mOrganizerInfo);
        }
    }

    /**
     * Sends the detail request through OneConferenceAPIService with the session key, the viewer's
     * member id, the event id and the organizer id, in that order after the callback. Results come
     * back only through the callback methods below.
     */
    private void getOrganizerDetail(String organizerID) {
        OneConferenceAPIService.getOrganizerDetail(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response,String resultJson) {
                // The cast depends on getOrganizerDetail delivering a GetOrganizerDetailResponse
                // to onResponse.
                GetOrganizerDetailResponse mGetOrganizerDetailResponse = (GetOrganizerDetailResponse) response;
                // The header is filled first and the agenda is replaced after it. Using clear plus
                // addAll keeps the list instance the adapter holds, and notifyDataSetChanged lets
                // the adapter report the new group count before the loop below reads
                // getGroupCount.
                OrganizerDetailsFragment.this.putOrganizerUI(mGetOrganizerDetailResponse.organizer_info);
                OrganizerDetailsFragment.this.agendaList.clear();
                OrganizerDetailsFragment.this.agendaList.addAll(mGetOrganizerDetailResponse.organizer_info.agenda);
                OrganizerDetailsFragment.this.agendaAdapter.notifyDataSetChanged();

                // Every group is expanded after the data change, so all agenda entries are visible
                // without tapping. With zero groups the loop does nothing.
                for (int i = 0; i < OrganizerDetailsFragment.this.agendaAdapter.getGroupCount(); i++) {
                    OrganizerDetailsFragment.this.agendaListView.expandGroup(i);
                }

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                // An error only shows the server-provided message. The header and the agenda keep
                // whatever they displayed before.
                OrganizerDetailsFragment.this.alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                // A session timeout goes to the shared login-expired handling instead of a plain
                // alert.
                OrganizerDetailsFragment.this.showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), organizerID);
    }

    /**
     * Only called when the organizer is not a Belrovik member. Each channel gets at most one entry,
     * and its icon is shown only when that entry exists.
     */
    private void setupNonBelrovikContactBar(final OrganizerInfo mOrganizerInfo) {
        // Values here come straight from the raw fields and count only when they are non-null and
        // non-empty. For example, mobile "" leaves mobileList empty and the mobile icon GONE.
        final List<ContactItem> mobileList = new ArrayList<>();
        if (mOrganizerInfo.mobile != null && mOrganizerInfo.mobile.length() > 0) {
            ContactItem mobile = new ContactItem();
            mobile.key = getString(R.string.mobile);
            mobile.value = mOrganizerInfo.mobile;
            mobile.handlingType = HandlingMethod.HANDLING_PHONE;
            mobile.iconRes = R.drawable.profile_icon_mobile;
            mobileList.add(mobile);
        }

        // The else branch sets GONE explicitly, so the icon is hidden whatever visibility the
        // header layout gives it by default.
        if (!mobileList.isEmpty()) {
            mobileIV.setVisibility(View.VISIBLE);
            mobileIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap from the captured list and the organizer's
                    // name.
                    Dialog dialog = new ContactDialog(getActivity(),mobileList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            mobileIV.setVisibility(View.GONE);
        }

        final List<ContactItem> emailList = new ArrayList<>();
        if (mOrganizerInfo.email != null && mOrganizerInfo.email.length() > 0) {
            ContactItem email = new ContactItem();
            email.key = getString(R.string.email);
            email.value = mOrganizerInfo.email;
            email.handlingType = HandlingMethod.HANDLING_EMAIL;
            email.iconRes = R.drawable.profile_icon_email;
            emailList.add(email);
        }

        if (!emailList.isEmpty()) {
            emailIV.setVisibility(View.VISIBLE);
            emailIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),emailList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            emailIV.setVisibility(View.GONE);
        }

        final List<ContactItem> wechatList = new ArrayList<>();
        if (mOrganizerInfo.wechat != null && mOrganizerInfo.wechat.length() > 0) {
            ContactItem wechat = new ContactItem();
            wechat.key = getString(R.string.wechat);
            wechat.value = mOrganizerInfo.wechat;
            wechat.handlingType = HandlingMethod.HANDLING_WECHAT;
            wechat.iconRes = R.drawable.profile_icon_wechat;
            wechatList.add(wechat);

        }

        if (!wechatList.isEmpty()) {
            wechatIV.setVisibility(View.VISIBLE);
            wechatIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),wechatList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            wechatIV.setVisibility(View.GONE);
        }

        final List<ContactItem> qqList = new ArrayList<>();
        // The QQ entry is taken from the qq_number field.
        if (mOrganizerInfo.qq_number != null && mOrganizerInfo.qq_number.length() > 0) {
            ContactItem qq = new ContactItem();
            qq.key = getString(R.string.qq);
            qq.value = mOrganizerInfo.qq_number;
            qq.handlingType = HandlingMethod.HANDLING_QQ;
            qq.iconRes = R.drawable.profile_icon_qq;
            qqList.add(qq);
        }

        if (!qqList.isEmpty()) {
            qqIV.setVisibility(View.VISIBLE);
            qqIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), qqList, mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            qqIV.setVisibility(View.GONE);
        }

        // Here mOrganizerInfo.is_belrovik_member is always false, because this method only runs in
        // the non-member branch, so the OneTouch icon always ends up GONE.
        if (mOrganizerInfo.is_belrovik_member &&
                getMyMemberInfo().token != null &&
                mOrganizerInfo.belrovik_member_id !=null &&
                getMyMemberInfo().is_belrovik_member) {
            onetouchIV.setVisibility(View.VISIBLE);
            onetouchIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IntentHelper.isPackageInstalled("com.belrovik.onetouch",getActivity())) {
                        IntentHelper.startOneTouch(getActivity(),getMyMemberInfo().token,mOrganizerInfo.belrovik_member_id);
                    } else {
                        OneConferenceHelper.handlePlayStoreLink(getActivity(),mOrganizerInfo.ot_link_android,mOrganizerInfo.ot_link_android2);
                    }
                }
            });
        } else {
            onetouchIV.setVisibility(View.GONE);
        }
    }

    /**
     * Contact bar for Belrovik members. getDefaultMobile, getPersonalEmail and getEmail are used
     * with isEmpty directly, so they must never return null.
     */
    private void setupBelrovikContactBar(final OrganizerInfo mOrganizerInfo) {
        // For members the mobile list can hold several entries: the default number first, then
        // every number from getMobileList in its order. These later numbers are not checked for
        // empty values or duplicates. For example, a default "111" and a list ["111","222"] give
        // three items, and the first two are equal.
        final List<ContactItem> mobileList = new ArrayList<>();
        if (!mOrganizerInfo.getDefaultMobile().isEmpty()) {
            ContactItem mobile = new ContactItem();
            mobile.key = getString(R.string.mobile);
            mobile.value = mOrganizerInfo.getDefaultMobile();
            mobile.handlingType = HandlingMethod.HANDLING_PHONE;
            mobile.iconRes = R.drawable.profile_icon_mobile;
            mobileList.add(mobile);
        }

        // getMobileList is checked for null before the loop; getDefaultMobile is not.
        if (mOrganizerInfo.getMobileList() != null) {
            for (String number:mOrganizerInfo.getMobileList()) {
                ContactItem mobile = new ContactItem();
                mobile.key = getString(R.string.mobile);
                mobile.value = number;
                mobile.handlingType = HandlingMethod.HANDLING_PHONE;
                mobile.iconRes = R.drawable.profile_icon_mobile;
                mobileList.add(mobile);
            }
        }

        if (!mobileList.isEmpty()) {
            mobileIV.setVisibility(View.VISIBLE);
            mobileIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),mobileList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            mobileIV.setVisibility(View.GONE);
        }

        // The email list holds up to two entries, the personal address first and then getEmail. If
        // both return the same address, it appears twice in the dialog.
        final List<ContactItem> emailList = new ArrayList<>();
        if (!mOrganizerInfo.getPersonalEmail().isEmpty()) {
            ContactItem email = new ContactItem();
            email.key = getString(R.string.email);
            email.value = mOrganizerInfo.getPersonalEmail();
            email.handlingType = HandlingMethod.HANDLING_EMAIL;
            email.iconRes = R.drawable.profile_icon_email;
            emailList.add(email);
        }
        if (!mOrganizerInfo.getEmail().isEmpty()) {
            ContactItem email = new ContactItem();
            email.key = getString(R.string.email);
            email.value = mOrganizerInfo.getEmail();
            email.handlingType = HandlingMethod.HANDLING_EMAIL;
            email.iconRes = R.drawable.profile_icon_email;
            emailList.add(email);
        }

        if (!emailList.isEmpty()) {
            emailIV.setVisibility(View.VISIBLE);
            emailIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),emailList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            emailIV.setVisibility(View.GONE);
        }

        final List<ContactItem> wechatList = new ArrayList<>();
        // The WeChat and QQ getters still get null and empty checks here, and each channel gets at
        // most one entry.
        if (mOrganizerInfo.getWechat() != null && mOrganizerInfo.getWechat().length() > 0) {
            ContactItem wechat = new ContactItem();
            wechat.key = getString(R.string.wechat);
            wechat.value = mOrganizerInfo.getWechat();
            wechat.handlingType = HandlingMethod.HANDLING_WECHAT;
            wechat.iconRes = R.drawable.profile_icon_wechat;
            wechatList.add(wechat);

        }

        if (!wechatList.isEmpty()) {
            wechatIV.setVisibility(View.VISIBLE);
            wechatIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),wechatList,mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            wechatIV.setVisibility(View.GONE);
        }

        final List<ContactItem> qqList = new ArrayList<>();
        if (mOrganizerInfo.getQQ() != null && mOrganizerInfo.getQQ().length() > 0) {
            ContactItem qq = new ContactItem();
            qq.key = getString(R.string.qq);
            qq.value = mOrganizerInfo.getQQ();
            qq.handlingType = HandlingMethod.HANDLING_QQ;
            qq.iconRes = R.drawable.profile_icon_qq;
            qqList.add(qq);
        }

        if (!qqList.isEmpty()) {
            qqIV.setVisibility(View.VISIBLE);
            qqIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), qqList, mOrganizerInfo.name);
                    dialog.show();
                }
            });
        } else {
            qqIV.setVisibility(View.GONE);
        }

        // Here the organizer is known to be a Belrovik member, so the icon depends on the viewer
        // being one too, the viewer having a token, and the organizer having belrovik_member_id.
        if (mOrganizerInfo.is_belrovik_member &&
                getMyMemberInfo().token != null &&
                mOrganizerInfo.belrovik_member_id !=null &&
                getMyMemberInfo().is_belrovik_member) {
            onetouchIV.setVisibility(View.VISIBLE);
            onetouchIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On tap, the app is started with the viewer's token and the organizer's
                    // belrovik_member_id when its package is installed. Otherwise the organizer's
                    // two Android store links are passed to handlePlayStoreLink.
                    if (IntentHelper.isPackageInstalled("com.belrovik.onetouch",getActivity())) {
                        IntentHelper.startOneTouch(getActivity(),getMyMemberInfo().token,mOrganizerInfo.belrovik_member_id);
                    } else {
                        OneConferenceHelper.handlePlayStoreLink(getActivity(),mOrganizerInfo.ot_link_android,mOrganizerInfo.ot_link_android2);
                    }
                }
            });
        } else {
            onetouchIV.setVisibility(View.GONE);
        }


    }
}
