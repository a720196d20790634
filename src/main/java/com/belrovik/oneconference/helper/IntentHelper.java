/*
 * Static helpers that pass work to other apps through Android intents: dialing, email, web and
 * store links, video playback, launching installed packages and opening documents. Documents go
 * through downloadAndOpenPDF, which reuses a copy in Constants.OneConferenceFolder or downloads
 * one via OneConferenceAPIService, and then openDocuments, which shares the file through
 * GenericFileProvider and, when no viewer is installed, sends the user to a store page through
 * toExternalWeb. Every method needs a Context that can start activities, and the dialog paths need
 * one that can show an AlertDialog.
 */
package com.belrovik.oneconference.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class IntentHelper {
	/**
	 * Package-name strings of the kind isPackageInstalled and openExternalApp take.
	 */
	public static final String PACKAGENAME_WECHAT = "com.tencent.mm";
	public static final String PACKAGENAME_QQ = "com.tencent.mobileqq";
	public static final String PACKAGENAME_WHATSAPP = "com.whatsapp";

	/**
	 * Launches a fixed external package and passes the token, target member id, platform release
	 * and a fixed version string as extras; if the package has no launch intent, a non-cancelable
	 * dialog reports it as not installed.
	 */
	public static void startOneTouch(final Context context, String token, String gotoMemberID)
	{
		String packageName = "com.belrovik.onetouch";

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TASK only takes effect together with NEW_TASK, and clears any existing task of
			// the launched app so it starts fresh with these extras.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("token",token);
			intent.putExtra("gotoMemberID",gotoMemberID);
			intent.putExtra("deviceType","Android " + Build.VERSION.RELEASE);
			intent.putExtra("versionNo","6.1.0");
			context.startActivity(intent);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage(String.format(context.getString(R.string.application_not_installed), "One Touch"))
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
		}
	}

	public static void openEmail(Context context, String email) {
		// fromParts escapes the address into a mailto URI, and SENDTO with mailto limits the
		// chooser to email apps.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", email, null));
		context.startActivity(Intent.createChooser(emailIntent, "Email"));

	}

	public static void openTel(Context context, String tel) {
		// Uri.encode escapes characters such as plus and space, e.g. +1 555 becomes %2B1%20555;
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		String uri = "tel:" + Uri.encode(tel);

		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));

		context.startActivity(intent);

	}

	public static void toExternalWeb(Context context, String url) {
		if (url == null || url.equals("")) {
			return;
		}

		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
			url = "http://" + url;
		}

		Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(mIntent);
	}

	public static void openVideoFromLocal(Context context, File videoFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
		context.startActivity(intent);
	}

	public static void openVideoFromWeb(Context context, String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Converted by APIService.getFileUrl, the same conversion downloadAndOpenPDF applies
		// before downloading.
		url = APIService.getFileUrl(context, url);
		intent.setDataAndType(Uri.parse(url), "video/*");
		context.startActivity(intent);
	}

	/**
	 * Chooses the MIME type from the extension, ignoring case: seven PDF and office extensions get
	 * explicit types and any other goes through MimeTypeMap; every branch builds the same content
	 * URI.
	 */
	private static void openDocuments(Context context, File file, String fileExtension) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (fileExtension.equalsIgnoreCase("pdf")) {
			// The authority is the package name plus .provider, which must match the authority
			// declared for GenericFileProvider, or getUriForFile throws.
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");

		} else if (fileExtension.equalsIgnoreCase("doc")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/msword");
		} else if (fileExtension.equalsIgnoreCase("docx")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else if (fileExtension.equalsIgnoreCase("ppt")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.ms-powerpoint");
		} else if (fileExtension.equalsIgnoreCase("pptx")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		} else if (fileExtension.equalsIgnoreCase("xls")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.ms-excel");
		} else if (fileExtension.equalsIgnoreCase("xlsx")) {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		} else {
			mIntent.setDataAndType(GenericFileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.ENGLISH)));
		}

		// If no activity can handle the type, the user is sent to a store page for a viewer of
		// that family; extensions outside the four families get no action.
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(mIntent, 0);
		if (resInfoList.size() > 0) {
			context.startActivity(mIntent);
		} else {
			if (fileExtension.equalsIgnoreCase("pdf")) {
				toExternalWeb(context, "market://details?id=com.adobe.reader");
			} else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx")) {
				toExternalWeb(context, "market://details?id=com.microsoft.office.word");
			} else if (fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pptx")) {
				toExternalWeb(context, "market://details?id=com.microsoft.office.powerpoint");
			} else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
				toExternalWeb(context, "market://details?id=com.microsoft.office.excel");
			}
		}
	}

	/**
	 * Reuses a file that already exists in the folder without calling callback; otherwise it
	 * downloads the file, forwards onStart, onError and onSuccess to callback, and opens the file
	 * after onSuccess.
	 */
	public static void downloadAndOpenPDF(final Context context, String fileUrl, final APIService.DownloadFileCallback callback) {
		String fileName = URLUtil.guessFileName(fileUrl, null, null);

		// For URLs containing .pdf the name is the text from the last slash on, e.g.
		// a/b/agenda.pdf gives /agenda.pdf, and new File(dir, ...) still places it inside dir;
		// other URLs go through URLUtil.guessFileName.
		if (fileUrl.contains(".pdf")) {
			fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
		}


		final File dir = new File(Constants.OneConferenceFolder);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		final File file = new File(dir, fileName);
		String destFilePath = file.getAbsolutePath();
		// Everything after the last dot of the full path, e.g. pdf; with no dot, lastIndexOf
		// returns -1 and the whole path is used.
		final String fileExtension = destFilePath.substring(destFilePath.lastIndexOf(".") + 1);

		// Any file already present under this name counts as cached, so a server document that
		// changes but keeps its name is not fetched again.
		if (file.exists()) {
			openDocuments(context, file, fileExtension);
		} else {
			APIService.DownloadFileCallback mDownloadFileCallback = new APIService.DownloadFileCallback() {
				@Override
				public void onStart() {
					callback.onStart();
				}

				@Override
				public void onError() {
					callback.onError();
				}

				@Override
				public void onSuccess(File file) {
					callback.onSuccess(file);
					// The extension is taken again from the file the download reports.
					String destFilePath = file.getAbsolutePath();
					String fileExtension = destFilePath.substring(destFilePath.lastIndexOf(".") + 1);
					openDocuments(context, file, fileExtension);
				}
			};
			OneConferenceAPIService.downloadFile(APIService.getFileUrl(context, fileUrl), file, mDownloadFileCallback);
		}
	}

	/**
	 * Installation is checked first, so the launch intent is only requested for a package that is
	 * present; otherwise a non-cancelable dialog names appName.
	 */
	public static void openExternalApp(Context context, String packageName, String appName) {
		if (isPackageInstalled(packageName, context)) {
			PackageManager manager = context.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(packageName);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage(String.format(context.getString(R.string.application_not_installed), appName))
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
		}
	}

	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true only when both storage permissions are already granted; otherwise it starts an
	 * asynchronous permission request with requestCode and returns false at once, so the caller
	 * must continue from the activity's permission result callback.
	 */
	public static boolean checkPermission(Activity context, int requestCode) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			context.requestPermissions(
					new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return false;
		}

		return true;
	}

}
