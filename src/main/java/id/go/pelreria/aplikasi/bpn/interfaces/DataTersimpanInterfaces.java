/*
 * Declares one callback, renderdata, that receives a single String.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

public interface DataTersimpanInterfaces {
	void renderdata(String data);
}
