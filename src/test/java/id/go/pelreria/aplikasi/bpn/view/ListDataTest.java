/*
 * Robolectric tests for the ListData activity, which is opened with a "tujuan" extra and shows
 * forms in a RecyclerView filled from the server and cached in shared preferences. open builds and
 * sets up the activity, and list lays the RecyclerView out so its rows exist as child views. The
 * tests check that the list loads online, caches under "daftar_list_formulir" and reloads from
 * that cache offline. They also check that a swipe refresh uses the stored id, that a refused
 * refresh keeps the rows, and that a tap opens LihatData with the tapped form's extras.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.setOnline;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListDataTest extends Jobs.WithServer {

    /**
     * setup() takes the activity through create, start and resume, so any loading begun in those
     * callbacks is already under way when this returns.
     */
    private static ListData open(String tujuan) {
        Intent intent = new Intent(app(), ListData.class).putExtra("tujuan", tujuan);
        return Robolectric.buildActivity(ListData.class, intent).setup().get();
    }

    private static RecyclerView list(ListData listData) {
        RecyclerView recyclerView = listData.findViewById(R.id.recycler_view);
        // RecyclerView only creates child views during layout, so a fixed 1080 by 1920 pass is
        // needed before getChildAt can return rows; call it again after the adapter's data
        // changes.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    @Test
    public void listsTheUsersFormsOnlineCachesThemAndListsTheCacheOffline() throws Exception {
        ListData online = open("lihatdata");
        RecyclerView recyclerView = list(online);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 3
                && new SharedPreferences(app()).getShared("daftar_list_formulir", "data") != null);
        // The first layout ran before the items arrived; laying out again creates the row views
        // read below.
        list(online);
        assertEquals("Bidang Tanah", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.from)).getText().toString());
        assertEquals("Dibuat 15/01/2024", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.txt_secondary)).getText().toString());

        SwipeRefreshLayout swipe = online.findViewById(R.id.swipe_refresh_layout);
        // The refresh reads the stored id; with "8" the test expects one item and a cache that no
        // longer mentions "Bidang Tanah", so both adapter and cache must be replaced.
        new SharedPreferences(app()).setId("8");
        // Reads the listener the activity registered from SwipeRefreshLayout's private field and
        // calls it directly, the same call a pull gesture ends in.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 1
                && !new SharedPreferences(app()).getShared("daftar_list_formulir", "data").contains("Bidang Tanah"));

        // With the network off, a fresh activity must fill its list from the cache the refresh
        // wrote, so one item, not three.
        setOnline(false);
        ListData offline = open("lihatdata");
        assertEquals(1, list(offline).getAdapter().getItemCount());
    }

    @Test
    public void aRefreshTheServerRefusesKeepsTheList() throws Exception {
        ListData listData = open("lihatdata");
        RecyclerView recyclerView = list(listData);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 3);
        // With id "99" the refresh is expected to fail with a toast, and the adapter must keep the
        // three rows from the first load.
        new SharedPreferences(app()).setId("99");
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(listData.findViewById(R.id.swipe_refresh_layout), "mListener").onRefresh();
        waitFor(() -> "Gagal Mengambil data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list(listData).getAdapter().getItemCount());
        assertEquals("Bidang Tanah", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.from)).getText().toString());
    }

    @Test
    public void aTapOpensTheFormMapForEachTujuan() throws Exception {
        // All three tujuan values must lead to the same LihatData intent for the first row.
        for (String tujuan : new String[]{"ambildata", "lihatdata", "offlinedata"}) {
            ListData listData = open(tujuan);
            RecyclerView recyclerView = list(listData);
            waitFor(() -> recyclerView.getAdapter().getItemCount() > 0);
            list(listData).getChildAt(0).performClick();
            Intent started = shadowOf(listData).getNextStartedActivity();
            assertNotNull(tujuan, started);
            assertEquals(LihatData.class.getName(), started.getComponent().getClassName());
            assertEquals("1", started.getStringExtra("id"));
            assertEquals("Bidang Tanah", started.getStringExtra("title"));
            assertEquals("Polygon", started.getStringExtra("typevector"));
        }
        // After the taps, some form name must be stored under "nama_formulir_main"; only that it
        // is not empty is checked.
        assertFalse(new SharedPreferences(app()).getShared("nama_formulir_main", "nama_formulir_main").isEmpty());
    }
}
