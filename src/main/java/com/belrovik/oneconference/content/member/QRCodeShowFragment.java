/*
 * Shows a member's profile header and a QR code built from that member's contact details.
 * newInstance stores a MemberInfo in the arguments, and onCreateView reads it back, fills the
 * name, job title and photo, and encodes a vCard followed by event and member ids. The code is
 * drawn as a 512 by 512 bitmap in the app's red on white. A link below opens the QR scanner once a
 * permission check passes.
 */
package com.belrovik.oneconference.content.member;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.VCardHelper;
import com.belrovik.oneconference.object.MemberInfo;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeShowFragment extends _AbstractOneConferenceParentFragment {
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MEMBER_PROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
	

	TextView titleTV;
	ImageView profilePic;
	TextView nameTV;
	TextView positionTV;
	TextView openReader;
	ImageView qrcode;
	
	MemberInfo member_info;
	
	/**
	 * The member is stored as a Serializable under "member_info", the key onCreateView reads back.
	 * A null member is accepted and leaves the header and QR code blank.
	 */
	public static Fragment newInstance(MemberInfo member_info) {
		QRCodeShowFragment f = new QRCodeShowFragment();
		
        Bundle b = new Bundle();
        b.putSerializable("member_info", member_info);
        f.setArguments(b);
        
        return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.qrcode_show_fragment, null);
		
		titleTV = (TextView) root.findViewById(R.id.qrcode_show_title);
		profilePic = (ImageView) root.findViewById(R.id.qrcode_show_profile_image);
		nameTV = (TextView) root.findViewById(R.id.qrcode_show_profile_name);
		positionTV = (TextView) root.findViewById(R.id.qrcode_show_profile_position);
		openReader = (TextView) root.findViewById(R.id.qrcode_show_openreader);
		qrcode = (ImageView) root.findViewById(R.id.qrcode_show_qrcode);
		
		// Must be read before putMemberInfo, which fills the header from this field.
		member_info = (MemberInfo) getArguments().getSerializable("member_info");
		putMemberInfo();
		
		TextView eventNameTV = (TextView) root.findViewById(R.id.qrcode_show_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		// With no member there is no vCard to encode; the QR image stays empty.
		if(member_info != null){
			VCardHelper mVCard = new VCardHelper();
			mVCard.putName(member_info.name);
			mVCard.putTitle(member_info.job_title);
			mVCard.putOrgUnit(member_info.company_name);
			mVCard.putPhone(member_info.mobile);
			mVCard.putEmail(member_info.email);
		
			// The ids follow the vCard text directly. For example, with event 7 and member 42 the
			// content ends in "event_id=7&mp_id=42".
			String QRCode_content = mVCard.getVCardString() + "event_id=" + getEventID() + "&mp_id=" + member_info.id;
		
			QRCodeWriter writer = new QRCodeWriter();
			try {
				Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
				// The UTF-8 hint lets non-ASCII names and companies encode, and the margin keeps a
				// four-module blank border inside the 512 pixel image.
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				hints.put(EncodeHintType.MARGIN, 4);
			
			    // The size is taken back from the matrix rather than assumed to be 512.
			    BitMatrix bitMatrix = writer.encode(QRCode_content, BarcodeFormat.QR_CODE, 512, 512, hints);
			    int width = bitMatrix.getWidth();
			    int height = bitMatrix.getHeight();
			    // The bitmap has no alpha channel, so the light modules are painted opaque white.
			    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			    int red = getResources().getColor(R.color.red);
			    for (int x = 0; x < width; x++) {
			        for (int y = 0; y < height; y++) {	
			            // This sets one pixel per call, 262,144 calls for a 512 by 512 matrix.
			            // Dark modules take the app's red colour resource.
			            bmp.setPixel(x, y, bitMatrix.get(x, y) ? red : 0xFFFFFFFF);
			        }
			    }
			    qrcode.setImageBitmap(bmp);
			} catch (WriterException e) {
			    e.printStackTrace();
			}
		}
		
		openReader.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The scanner opens only when checkPermission returns true; otherwise this click
				// does nothing more.
				if(OneConferenceHelper.checkPermission(getActivity())){
					Fragment mQRCodeScanFragment = QRCodeScanFragment.newInstance();
					FragmentHelper.startChildFragment(getActivity(), mQRCodeScanFragment);
				}

			}
		});
		
		return root;
	}
	
	/**
	 * The member's name fills both the page title and the name line.
	 */
	private void putMemberInfo(){
		if(member_info != null){
			titleTV.setText(member_info.name);
			nameTV.setText(member_info.name);
			positionTV.setText(member_info.job_title);
			
			UrlImageViewHelper.setUrlDrawable(profilePic, member_info.profile_image);
		}
	}
}
