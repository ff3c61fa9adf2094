/*
 * Receives status broadcasts from the location service and copies the reported device-active flag
 * into MainActivity. When the flag changes, it asks the home fragment to redraw its device status.
 */
package com.syravia.stayhome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.syravia.stayhome.MainActivity;
import com.syravia.stayhome.ui.home.HomeFragment;

public class locationReceiver extends BroadcastReceiver {
    MainActivity mainActivity;

    public locationReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent1) {

        // Only broadcasts whose "package" extra equals the service package are handled. Others are
        // ignored.
        if(intent1.getStringExtra("package").equals("com.syravia.stayhome.service"))
        {
            // An intent without this extra counts as inactive (false).
            boolean status = intent1.getBooleanExtra("com.syravia.stayhome.service.Updatesforegroundservice.location", false);
            if (mainActivity!=null)
            {
                // The redraw runs only on a change, so repeated broadcasts with the same status do
                // nothing.
                if(mainActivity.isDeviceActice!=status)
                {
                    // The flag is set before the fragment lookup, so it keeps the new value even
                    // when the redraw below fails.
                    mainActivity.isDeviceActice=status;
                    try {
                        // The lookup takes the first top-level fragment and then its first child,
                        // and expects a HomeFragment. An empty list or another type throws, and
                        // the catch below absorbs it.
                        Fragment fragment = mainActivity.getSupportFragmentManager().getFragments().get(0);
                        Fragment cFragment = fragment.getChildFragmentManager().getFragments().get(0);
                        ((HomeFragment) cFragment).SetStatusDevice(mainActivity);

                    }
                    catch (Exception e)
                    {
                        // home fragment not shown; nothing to update
                    }
                }

            }


        }

    }
}
