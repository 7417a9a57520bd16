/*
 * Declares one callback whose return type is the boxed Void, so any implementation can only return
 * null.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

public interface LoginInterfaces2 {
    Void LoginAction2();
}
