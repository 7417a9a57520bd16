/*
 * Robolectric tests for the bulk-send screen `KirimDataMassal`, run against the test server that
 * `Jobs.WithServer` provides. The first test checks the toast for a form with nothing saved. It
 * then opens the screen from the "kirim semua" menu of `DataTersimpanv2` and stops a run part way.
 * A second run sends every unsent entry, and the test checks the server's features and that the
 * unsent tab empties once the result is handed back. The second test checks that sending goes on
 * past an entry that stays unsent and past a photo file that no longer exists. Entries are saved
 * and server features read back through helpers in `DataTersimpanTest`.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.content.Intent;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.go.pelreria.aplikasi.bpn.Jobs;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.fragment_main.Fragment_belumterkirim;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.settle;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static id.go.pelreria.aplikasi.bpn.view.DataTersimpanTest.BIDANG;
import static id.go.pelreria.aplikasi.bpn.view.DataTersimpanTest.fiturServer;
import static id.go.pelreria.aplikasi.bpn.view.DataTersimpanTest.simpanBelumTerkirim;
import static id.go.pelreria.aplikasi.bpn.view.DataTersimpanTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KirimDataMassalTest extends Jobs.WithServer {

    @Test
    public void kirimSendsEveryUnsentEntryWithItsPhotosAndStopStops() throws Exception {
        // No entries are saved for "Patok Batas" at this point, so the kirim button only shows a
        // toast.
        Intent patok = new Intent(app(), KirimDataMassal.class).putExtra("nama_formulir", "Patok Batas");
        KirimDataMassal kosong = Robolectric.buildActivity(KirimDataMassal.class, patok).setup().get();
        kosong.findViewById(R.id.kirim).performClick();
        assertEquals("Tidak ada data tersimpan", ShadowToast.getTextOfLatestToast());

        simpanBelumTerkirim("101", "Budi Santoso Jr", true);
        simpanBelumTerkirim("102", "Siti Aminah Baru", false);
        // The entry named "0" is read back from the server at the end as feature "602".
        simpanBelumTerkirim("0", "Ani Wijaya", false);
        DataTersimpanv2 tersimpan = DataTersimpanTest.buka();
        shadowOf(tersimpan).clickMenuItem(R.id.kirim_semua);
        Intent intent = shadowOf(tersimpan).getNextStartedActivityForResult().intent;
        assertEquals(KirimDataMassal.class.getName(), intent.getComponent().getClassName());
        assertEquals(BIDANG, intent.getStringExtra("nama_formulir"));

        KirimDataMassal kirim = Robolectric.buildActivity(KirimDataMassal.class, intent).setup().get();
        Button tombol = kirim.findViewById(R.id.kirim);
        tombol.performClick();
        assertEquals("Stop", tombol.getText().toString());
        // A second click, before the first send has finished, stops the run and the label turns
        // back to Kirim.
        tombol.performClick();
        assertEquals("Kirim", tombol.getText().toString());
        settle();
        settle();
        // The run was stopped, so at least two of the three entries are still saved, and feature
        // 102 on the server still has its old owner name.
        assertTrue(new DatabaseHelper(app()).dataTersimpans(BIDANG).size() >= 2);
        assertEquals("Siti Aminah", fiturServer("102").getString("nama_pemilik"));

        tombol.performClick();
        // This run is not stopped, so the test waits until no entries are left and the button
        // shows Kirim again.
        waitFor(() -> new DatabaseHelper(app()).dataTersimpans(BIDANG).isEmpty() && tombol.getText().toString().equals("Kirim"));
        JSONObject budi = fiturServer("101");
        assertEquals("Budi Santoso Jr", budi.getString("nama_pemilik"));
        // The uploaded photo is stored under a new server file name rather than the local one, but
        // it keeps the .png extension.
        assertNotEquals("bidang-101.png", budi.getString("foto_bidang"));
        assertTrue(budi.getString("foto_bidang").endsWith(".png"));
        assertEquals("Siti Aminah Baru", fiturServer("102").getString("nama_pemilik"));
        assertEquals("Ani Wijaya", fiturServer("602").getString("nama_pemilik"));

        kirim.onBackPressed();
        // Robolectric does not pass results between activities built on their own, so the test
        // hands the result of `KirimDataMassal` to the list by hand.
        shadowOf(tersimpan).receiveResult(intent, shadowOf(kirim).getResultCode(), shadowOf(kirim).getResultIntent());
        DataTersimpanTest.tampil(tersimpan);
        assertEquals(0, tab(tersimpan, Fragment_belumterkirim.class).getAdapter().getCount());
    }

    @Test
    public void kirimGoesOnPastARefusedEntryAndAMissingPhoto() throws Exception {
        // as on a phone, a missing file decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        simpanBelumTerkirim("999", "Tidak Ada", false);
        // The photo file saved for entry 101 is deleted before sending, so its upload finds no
        // image; the entry's fields still reach the server.
        assertTrue(simpanBelumTerkirim("101", "Budi Santoso Jr", true).delete());
        simpanBelumTerkirim("102", "Siti Aminah Baru", false);
        Intent intent = new Intent(app(), KirimDataMassal.class).putExtra("nama_formulir", BIDANG);
        Button tombol = Robolectric.buildActivity(KirimDataMassal.class, intent).setup().get().findViewById(R.id.kirim);
        tombol.performClick();
        waitFor(() -> tombol.getText().toString().equals("Kirim"));
        // Only entry "999" is left unsent, while 101 and 102 were sent on either side of it.
        assertEquals(1, new DatabaseHelper(app()).dataTersimpans(BIDANG).size());
        assertEquals("999", new DatabaseHelper(app()).dataTersimpans(BIDANG).get(0).getNama());
        assertEquals("Budi Santoso Jr", fiturServer("101").getString("nama_pemilik"));
        assertEquals("Siti Aminah Baru", fiturServer("102").getString("nama_pemilik"));
    }
}
