/*
 * Reads the device's last known location from the Android LocationManager and keeps the
 * coordinates in public fields. It tries the GPS provider first and falls back to the network
 * provider. Callers run getLocation, then check canGetLocation before reading latitude and
 * longitude. showSettingsAlert offers a dialog that opens the system location settings.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker {
    private Context mContext;
    /**
     * Recomputed on every getLocation call, so a failed lookup reports false even after an earlier
     * success.
     */
    private boolean canGetLocation = false;
    /**
     * Written only when a location is found, so after a failed lookup latitude and longitude keep
     * their previous values (0.0 before any fix).
     */
    public double latitude;
    public double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    // Last known location of the GPS provider, else of the network provider
    public void getLocation() {
        LocationManager locationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // getLastKnownLocation needs location permission, and the platform throws
        // SecurityException without it.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // The fallback also covers GPS being enabled but having no cached fix.
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        this.canGetLocation = location != null;
        if (this.canGetLocation) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * The positive button starts the location settings screen from mContext, and the negative
     * button only dismisses the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mContext);
        alertDialog.setTitle("Localização");
        alertDialog.setMessage("Localização não disponível. Deseja abrir as configurações de localização?");
        alertDialog.setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
