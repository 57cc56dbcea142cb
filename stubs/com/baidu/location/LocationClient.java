/*
 * Stand-in for the Baidu location SDK's client, in place of the location device: start() reports one
 * network fix to the registered listeners on the main thread. The position comes from the system
 * property baidu.location ("latitude,longitude"), by default central Beijing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        String[] at = System.getProperty("baidu.location", "39.925861,116.401868").split(",");
        final BDLocation fix = new BDLocation(BDLocation.TypeNetWorkLocation,
                Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()), 30f);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
