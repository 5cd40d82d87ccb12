// Stand-in for the AMap location SDK (com.amap.api.location): the location device is the platform's
// LocationManager (GPS provider); its fixes are passed on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * startLocation asks the device for fixes on the main looper: one fix when the option says
 * onceLocation, else one every 2 s until stopLocation. Without the location permission the
 * listener gets error 12.
 */
public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) stopLocation();
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        // Fixes come only from the GPS provider. The SDK's high-accuracy mode also uses network
        // positioning.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (option.isOnceLocation()) {
                manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, deviceListener, Looper.getMainLooper());
            } else {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 0f, deviceListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_PERMISSION, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(deviceListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
