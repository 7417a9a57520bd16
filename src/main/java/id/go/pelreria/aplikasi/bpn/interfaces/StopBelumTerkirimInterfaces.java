package id.go.pelreria.aplikasi.bpn.interfaces;

public interface StopBelumTerkirimInterfaces {
	/**
	 * One callback takes an id String; the other takes no argument.
	 */
	void stopkirim(String id);
	void batalKirim();
}
