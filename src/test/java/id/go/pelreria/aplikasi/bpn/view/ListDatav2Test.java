/*
 * Opens ListDatav2 with no extras and checks only that its layout contains the RecyclerView and
 * the SwipeRefreshLayout.
 */
package id.go.pelreria.aplikasi.bpn.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.go.pelreria.aplikasi.bpn.R;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ListDatav2Test {

    @Test
    public void opensWithItsLayout() {
        ListDatav2 listDatav2 = Robolectric.buildActivity(ListDatav2.class).setup().get();
        assertNotNull(listDatav2.findViewById(R.id.recycler_view));
        assertNotNull(listDatav2.findViewById(R.id.swipe_refresh_layout));
    }
}
