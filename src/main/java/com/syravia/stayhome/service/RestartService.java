/*
 * Restarts the tag-tracking service when its broadcast arrives. It copies the tag id and MAC
 * address from the intent into a new intent for Updatesforegroundservice and adds reset=true. It
 * shows a toast each time it runs.
 */
package com.syravia.stayhome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class RestartService extends BroadcastReceiver {

    private boolean mBound=false;
    @Override
    public void onReceive(Context context, Intent intent1) {
        Toast.makeText(context,"restarted BLE",Toast.LENGTH_SHORT).show();
        Log.i("Broadcast", "Service tried to stop");
        // A missing TAG_ID becomes 0, and a missing MAC_ADDRESS_TAG is passed on as null.
        int TagId=intent1.getIntExtra("TAG_ID",0);
        String BLEAddress = intent1.getStringExtra("MAC_ADDRESS_TAG");
        // From Android 8 (O), a background start needs startForegroundService, and the started
        // service must call startForeground soon after or the system stops it.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {

            Intent indent = new Intent(context,Updatesforegroundservice.class);
            indent.putExtra("reset", true);
            indent.putExtra("MAC_ADDRESS_TAG", BLEAddress);
            indent.putExtra("TAG_ID", TagId);
            context.startForegroundService(indent);
        }
        else
        {
            Intent indent = new Intent(context, Updatesforegroundservice.class);
            indent.putExtra("reset", true);
            indent.putExtra("MAC_ADDRESS_TAG", BLEAddress);
            indent.putExtra("TAG_ID", TagId);
            context.startService(indent);
        }

    }
}
