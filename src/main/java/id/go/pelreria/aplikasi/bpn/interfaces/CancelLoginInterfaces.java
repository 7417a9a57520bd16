/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

public interface CancelLoginInterfaces {
    void CancelLogin();
}
