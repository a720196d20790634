/*
 * Turns each incoming FCM data message into a system notification that opens LoginActivity.
 * onMessageReceived copies the payload, logs every pair, and pulls out the MSG, open_type, id,
 * title and posts_id values, any of which is null when its key is absent. sendNotification adds
 * event extras to the launch intent for event messages, ensures the One_Touch channel exists on
 * Oreo and later, and posts the notification.
 */
package com.belrovik.oneconference.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrovik.oneconference.LoginActivity;
import com.belrovik.oneconference.R;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Used both as the builder's channel id and as the created channel's id, name and description,
	 * so on Oreo and later the notification is posted to a channel that exists.
	 */
	private final String notificationChannelId = "One_Touch";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage  Object representing the message received from FCM.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Check if message contains a data payload.
		if (remoteMessage.getData() != null)
		{
			// Copied into a HashMap, so a missing key makes get return null instead of throwing.
			HashMap<String, String> returnBundle = new HashMap<String, String>(remoteMessage.getData());
			for (String key : returnBundle.keySet()) {
				Log.d(TAG, "key=" + key + " value=" + returnBundle.get(key));
			}
				String message = returnBundle.get("MSG");
				String openType = returnBundle.get("open_type");
				String id = returnBundle.get("id");
				String title = returnBundle.get("title");
				String posts_id = returnBundle.get("posts_id");

				sendNotification(openType, id, message, title, posts_id);
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param message FCM message body received.
	 */
	private void sendNotification(String openType, String id, String message, String title, String posts_id)
	{
		Log.d(TAG, "openType: " + openType + " id: " + id + " message: " + message + " posts_id:" + posts_id);

		Intent intent = new Intent(this, LoginActivity.class);

		// Extras are added only when open_type is exactly "event" and id is present; posts_id is
		// passed even if it is null. Any other message opens LoginActivity with no extras.
		if (openType != null && openType.equals("event") && id != null)
		{
			intent.putExtra("openNotification", true);
			intent.putExtra("eventID", id);
			intent.putExtra("posts_id", posts_id);
		}

		// NEW_TASK is required to start an activity from a service context; CLEAR_TOP removes
		// activities above an existing LoginActivity instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
		// message replaces the extras of the previous one. Android 12+ requires a mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Bitmap notiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_withmargin);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, notificationChannelId)
						.setSmallIcon(R.drawable.notification_appicon)
						.setLargeIcon(notiBitmap)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		// A null or empty title falls back to the app name.
		if (title != null && !title.isEmpty()){
			notificationBuilder.setContentTitle(title);
		}
		else{
			notificationBuilder.setContentTitle(getString(R.string.app_name));
		}

		NotificationManager notificationManager =
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = notificationChannelId;
			String description = notificationChannelId;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Runs for every message; creating a channel whose id already exists does not add a
			// second channel.
			NotificationChannel channel = new NotificationChannel(name.toString(), name, importance);
			channel.setDescription(description);
			notificationManager.createNotificationChannel(channel);
		}

		Notification notification =  notificationBuilder.build();

		// The fixed id 0 makes each new notification replace the one still shown instead of adding
		// another.
		notificationManager.notify(0, notification);
	}
}
