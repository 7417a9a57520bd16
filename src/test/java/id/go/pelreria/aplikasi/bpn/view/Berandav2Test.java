/*
 * Tests the Berandav2 home screen for a logged-in user. Three buttons must open ListData with a
 * "tujuan" extra naming the part, and two more must open MenuDataTersimpan and OfflineMapsList.
 * Logout must reach the survey server, then start Login, finish the activity and clear the stored
 * username under login_info.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import survey.SurveyServer;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.loggedIn;
import static id.go.pelreria.aplikasi.bpn.Jobs.startServer;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Berandav2Test {

    @Test
    public void buttonsOpenEachPartAndLogoutReturnsToLogin() throws Exception {
        loggedIn();
        Berandav2 beranda = Robolectric.buildActivity(Berandav2.class).setup().get();
        // Parallel arrays: button tombol[i] must start ListData with tujuan[i].
        int[] tombol = {R.id.btn_ambil_data, R.id.btn_lihat_data, R.id.btn_offline_data};
        String[] tujuan = {"ambildata", "lihatdata", "offlinedata"};
        for (int i = 0; i < tombol.length; i++) {
            beranda.findViewById(tombol[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only what
            // the latest click started.
            Intent started = shadowOf(beranda).getNextStartedActivity();
            assertEquals(ListData.class.getName(), started.getComponent().getClassName());
            assertEquals(tujuan[i], started.getStringExtra("tujuan"));
        }
        beranda.findViewById(R.id.btn_data_tersimpan).performClick();
        assertEquals(MenuDataTersimpan.class.getName(), shadowOf(beranda).getNextStartedActivity().getComponent().getClassName());
        beranda.findViewById(R.id.btn_peta_offline).performClick();
        assertEquals(OfflineMapsList.class.getName(), shadowOf(beranda).getNextStartedActivity().getComponent().getClassName());

        // Only logout needs the server, so it runs just around that click. The finally block stops
        // it even when waitFor times out.
        SurveyServer server = startServer();
        try {
            beranda.findViewById(R.id.btn_logout).performClick();
            // Peeks rather than takes, so the Login intent is still queued for the assertion
            // below.
            waitFor(() -> shadowOf(beranda).peekNextStartedActivity() != null);
        } finally {
            server.stop();
        }
        assertEquals(Login.class.getName(), shadowOf(beranda).getNextStartedActivity().getComponent().getClassName());
        assertTrue(beranda.isFinishing());
        // A null result shows that logout removed the username from login_info.
        assertNull(new SharedPreferences(app()).getShared("login_info", "username"));
    }
}
