/*
 * Supplies the two pages of a tabbed pager. Position 0 builds a saved-data fragment, and every
 * other position builds a not-yet-sent fragment. Each fragment receives the form name given at
 * construction under the "nama_formulir" argument key. getCount fixes the page count at two, so
 * only positions 0 and 1 are ever requested.
 */
package id.go.pelreria.aplikasi.bpn.custom_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import id.go.pelreria.aplikasi.bpn.fragment_main.Fragment_belumterkirim;
import id.go.pelreria.aplikasi.bpn.fragment_main.Fragment_datatersimpan;

import java.util.List;

public class CustomPagerAdapterMain extends FragmentStatePagerAdapter {
        private int tabCount = 2;
        private List<String> titleTab ;
        private String nama_formulir;

        public CustomPagerAdapterMain(FragmentManager fm, String nama_formulir) {
                super(fm);
                this.nama_formulir = nama_formulir;
        }
        @Override
        public Fragment getItem(int position) {
                // A new Bundle is built on each call so every fragment instance owns its
                // arguments. The page adapter can call getItem again when it recreates a page, and
                // each new fragment gets a fresh Bundle.
                Bundle bundle = new Bundle();
                if(position == 0){
                        bundle.putString("nama_formulir", nama_formulir);
                        Fragment_datatersimpan fragment_datatersimpan = new Fragment_datatersimpan();
                        fragment_datatersimpan.setArguments(bundle);;
                        return  fragment_datatersimpan;
                }else{
                        bundle.putString("nama_formulir", nama_formulir);
                        Fragment_belumterkirim fragment_belumterkirim = new Fragment_belumterkirim();
                        fragment_belumterkirim.setArguments(bundle);
                        return fragment_belumterkirim;
                }
        }

        @Override
        public int getCount() {
                return tabCount;
        }
}
