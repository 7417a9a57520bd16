/*
 * Carries one message string, which starts as "batal" and can be replaced.
 */
package id.go.pelreria.aplikasi.bpn.model;

public class BatalKirimModel {
	String pesan;

	public BatalKirimModel() {
		this.pesan = "batal";
	}

	public String getPesan() {
		return pesan;
	}

	public void setPesan(String pesan) {
		this.pesan = pesan;
	}
}
