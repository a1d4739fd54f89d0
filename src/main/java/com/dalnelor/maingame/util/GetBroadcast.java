/*
 * Reacts to package install and removal broadcasts by updating the matching download task through
 * DownloadHelper and posting a TypeCodes event on the default EventBus so subscribers can refresh.
 */
package com.dalnelor.maingame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.bean.TypeCodes;

import org.greenrobot.eventbus.EventBus;

public class GetBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// For package broadcasts the data URI is "package:<name>", and its scheme-specific part is
		// the bare package name.
		final String packageName = intent.getData().getSchemeSpecificPart();
	
		if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
			AppLog.logInfo("应用广播a", packageName);
			// 1: package installed
			DownloadHelper.getInstance()
					.updateTaskStatus(context, 1, packageName);
			
			// Subscribers tell an install from a removal by this value: 4 here, 3 on removal.
			TypeCodes types = new TypeCodes();
			types.setTypeValue(4);
			EventBus.getDefault().post(types);
			
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
			// 2: package removed
			DownloadHelper.getInstance().updateTaskStatus(context, 2, packageName);
			
			TypeCodes types = new TypeCodes();
	  		types.setTypeValue(3);
			EventBus.getDefault().post(types);
			AppLog.logInfo("应用广播d", packageName);
		}
		
		
	}

}
