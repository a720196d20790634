// Stand-in for the Aruba Meridian SDK's CampaignBroadcastReceiver (a device/indoor-location service, not served): does nothing.
package com.arubanetworks.meridian.campaigns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for Meridian campaign broadcasts. No campaign is ever received here, so received
 * intents are ignored.
 */
public abstract class CampaignBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected abstract void onReceive(Context context, Intent intent, String dialogTitle, String dialogMessage);
}
