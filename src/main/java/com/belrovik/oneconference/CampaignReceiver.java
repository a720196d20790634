/*
 * Subclasses the Meridian campaign receiver; its override receives each campaign's dialog title
 * and message and shows nothing.
 */
package com.belrovik.oneconference;

import android.content.Context;
import android.content.Intent;

import com.arubanetworks.meridian.campaigns.CampaignBroadcastReceiver;

public class CampaignReceiver extends CampaignBroadcastReceiver {
    @Override
    protected void onReceive(Context context, Intent intent, String dialogTitle, String dialogMessage) {
    }
}
