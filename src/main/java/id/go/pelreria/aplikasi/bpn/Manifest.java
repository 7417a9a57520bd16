/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package id.go.pelreria.aplikasi.bpn;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "id.go.pelreria.aplikasi.bpn.permission.C2D_MESSAGE";
    }
}
