/*
 * Broadcast receiver bound to one AdNetworkController: it calls the controller's
 * onConnectionChanged when an intent with one particular action arrives and ignores every other
 * action.
 */
package com.gallebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdNetworkBroadcastReceiver extends BroadcastReceiver {

	private AdNetworkController controller;
	
	public AdNetworkBroadcastReceiver(AdNetworkController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(AdJSInterface.I(""))) {
        	controller.onConnectionChanged();
        }
	}

}
