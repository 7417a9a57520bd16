package id.go.pelreria.aplikasi.bpn.interfaces;

public interface StopBelumTerkirimInterfaces {
	/**
	 * One callback takes a list position as a String; the other takes no argument.
	 */
	void stopkirim(String posisi);
	void batalKirim();
}
