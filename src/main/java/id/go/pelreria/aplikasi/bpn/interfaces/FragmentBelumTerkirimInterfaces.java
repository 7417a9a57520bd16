/*
 * Declares two callbacks, hide and show, each without arguments.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

public interface FragmentBelumTerkirimInterfaces {
    void hide();
    void show();
}
