/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK
 * (com.baidu.lbsyun:BaiduMapSDK_Location), which no registry serves. There is no Baidu location
 * service: start() takes the newest last-known fix of the device's own enabled location providers
 * (GPS only when the option allows it) and, when the option asks for the address, looks it up with
 * the platform Geocoder. With a fix the listeners get onReceiveLocation; without one (no provider
 * has a fix, or no location permission) they get no location, and BDAbstractLocationListener ones
 * are told why through onLocDiagnosticMessage (62/4: no location source; 167/8: no permission).
 * Results are delivered on the main thread, unless stop() came first.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        Location fix = null;
        boolean denied = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
                    continue;
                }
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                        fix = last;
                    }
                } catch (SecurityException e) {
                    denied = true;
                }
            }
        }
        final List<BDLocationListener> targets = new ArrayList<>(listeners);
        if (fix == null) {
            final int locType = denied ? 167 : 62;
            final int diagnosticType = denied ? 8 : 4;
            final String message = denied ? "no location permission" : "no location source has a fix";
            post(new Runnable() {
                @Override
                public void run() {
                    for (BDLocationListener l : targets) {
                        if (started && l instanceof BDAbstractLocationListener) {
                            ((BDAbstractLocationListener) l).onLocDiagnosticMessage(locType, diagnosticType, message);
                        }
                    }
                }
            });
            return;
        }
        String country = null, province = null, city = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    country = found.get(0).getCountryName();
                    province = found.get(0).getAdminArea();
                    city = found.get(0).getLocality();
                }
            } catch (IOException | IllegalArgumentException e) {
                // The fix is still reported, without an address.
            }
        }
        final BDLocation location = new BDLocation(country, province, city);
        post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : targets) {
                    if (started) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
