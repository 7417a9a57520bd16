/*
 * Runs LocationServices under Robolectric and feeds it simulated GPS fixes through the shadow
 * LocationManager. One test collects the local broadcasts with action "lokasi" and expects a fix
 * with 20 m accuracy to be broadcast with "lat" and "lng" as string extras, while a 21 m fix sends
 * nothing. The other test starts the service twice, destroys it, and expects no location listener
 * to remain. Both tests call device() first, so every permission the manifest asks for is granted.
 */
package id.dralanor.preferences.geovectoreditorlibrary.location_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.device;
import static id.go.pelreria.aplikasi.bpn.Jobs.settle;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

    /**
     * Builds a GPS-provider fix with the given position and accuracy, stamped with the current
     * wall-clock time rather than left at time zero.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void broadcastsFixesOfTwentyMetresOrBetterOnly() throws Exception {
        device();
        // A copy-on-write list lets the waitFor condition read the list while the receiver appends
        // intents to it.
        List<Intent> lokasi = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lokasi.add(intent);
            }
        }, new IntentFilter("lokasi"));
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(LocationServices.class).create().startCommand(0, 1);
        settle(); // the service subscribes to its fixes on a worker thread
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locationManager).simulateLocation(fix(-6.2001, 106.8003, 20f));
        // The first fix's accuracy sits exactly on the 20 m bound, so this wait shows that the
        // bound counts as good enough.
        waitFor(() -> lokasi.size() == 1);
        assertEquals("-6.2001", lokasi.get(0).getStringExtra("lat"));
        assertEquals("106.8003", lokasi.get(0).getStringExtra("lng"));

        // At 21 m this fix is just past the bound, and settle gives it time to arrive if it were
        // sent. The count must stay at one.
        shadowOf(locationManager).simulateLocation(fix(-6.3, 106.9, 21f));
        settle();
        assertEquals(1, lokasi.size());
    }

    @Test
    public void aServiceStartedTwiceListensNoMoreOnceDestroyed() throws Exception {
        device();
        // Two start commands, with ids 1 and 2, come before destroy. An empty listener list
        // afterwards shows that a second start leaves no registration behind.
        Robolectric.buildService(LocationServices.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
