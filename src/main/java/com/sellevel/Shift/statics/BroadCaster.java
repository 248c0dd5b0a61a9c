/*
 * Sends an in-app local broadcast whose action names the finished request. The HTTP status code
 * goes under "status_code" and the result bundle under "bundle", the extras that ServiceHelper's
 * receiver reads.
 */
package com.sellevel.Shift.statics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadCaster {

    private BroadCaster(){}

	public static void broadcastResult(Context c, String action, int statusCode, Bundle bundle) {
		Intent intent = new Intent(action);
		// add status code and bundle to intent
		intent.putExtra("status_code", statusCode);
		intent.putExtra("bundle", bundle);
		LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
	}

}
