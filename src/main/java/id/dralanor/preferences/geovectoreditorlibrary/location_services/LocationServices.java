/*
 * Runs as a started, unbound service that streams GPS fixes to the rest of the app as local
 * broadcasts. Each start builds a fresh subject-and-subscription pipeline, then registers a GPS
 * listener whose callbacks push every fix into that subject. The subscriber keeps only fixes
 * accurate to about 20 m and broadcasts their latitude and longitude as strings under the action
 * "lokasi". onDestroy unregisters the listener and cancels the subscription, which relies on
 * onStartCommand having run first.
 */
package id.dralanor.preferences.geovectoreditorlibrary.location_services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.Utilities_sharedpreferences;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class LocationServices extends Service {

    private PublishSubject<Location> ps;
    private LocationManager locationManager;
    private LocationListener mLocationListener;
    private Location moreAkurateLocation;
    private Utilities_sharedpreferences shared_pref;
    /**
     * Kept so that a later start or onDestroy can cancel the current pipeline.
     */
    private Subscription subscription;

    public LocationServices() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Observable<Location> obs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        shared_pref = new Utilities_sharedpreferences(this);

        ps = PublishSubject.create();
        // Re-emits each fix unchanged, so obs carries exactly what the listener pushes.
        obs = ps.flatMap(new Func1<Location, Observable<Location>>() {
            @Override
            public Observable<Location> call(Location location) {
                return Observable.just(location);
            }
        });

        // A second start replaces the pipeline and the listener of the first, so those are released.
        if (subscription != null) subscription.unsubscribe();
        // Delivery happens on a new worker thread, off the thread that calls ps.onNext. A
        // PublishSubject does not replay, so fixes pushed before the subscription is in place are
        // not seen.
        subscription = obs.observeOn(Schedulers.newThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Location>() {
            @Override
            public void call(Location location) {

                // only broadcast fixes accurate to 20 metres or better
                if(((int)location.getAccuracy()) <= 20) {
                    // The cast truncates, so an accuracy of 20.7 m counts as 20 and is sent, while
                    // 21.0 m is dropped. Receivers get the coordinates as decimal strings and must
                    // parse them.
                    Intent in = new Intent("lokasi");
                    in.putExtra("lat", String.valueOf(location.getLatitude()));
                    in.putExtra("lng", String.valueOf(location.getLongitude()));
                    LocalBroadcastManager.getInstance(LocationServices.this).sendBroadcast(in);
                }
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationListener != null) locationManager.removeUpdates(mLocationListener);
        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                System.out.println("lokasi " + location.toString());
                // Called on the main thread, since updates are requested from onStartCommand
                // without a Looper argument.
                ps.onNext(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Asks for GPS fixes at most every 400 ms with no minimum distance, so fixes keep coming
        // even when the device is standing still. This call throws SecurityException if location
        // permission has not been granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 0, mLocationListener);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        locationManager.removeUpdates(mLocationListener);
        subscription.unsubscribe();
    }


}
