/*
 * Holds the server base address, the relative endpoint paths used by RequestUrlInterfaces, and a
 * map key string.
 */
package id.go.pelreria.aplikasi.bpn.model;

public class GlobalConstant {
    /**
     * Read once when the class loads, from the system property survey.base_url, with a fixed
     * fallback when that property is unset.
     */
    public static final String base_url = System.getProperty("survey.base_url", "https://geoportaltematik.atrbpn.go.id/web/");
    public static final String login_url = "mobile-survey/api/login";
    public static final String logout_url = "mobile-survey/api/logout";
    public static final String hapus_url = "mobile-survey/api/delete";
    public static final String satuformulir_url = "mobile-survey/api/formulir";
    /**
     * This and lihatDetail_url are the same path.
     */
    public static final String satuformulirlihatdata = "mobile-survey/api/lihat-data-detail";
    public static final String readDetail_url = "mobile-survey/api/read-detail";
    public static final String lihatDetail_url = "mobile-survey/api/lihat-data-detail";
    public static final String daftarformulir_url = "mobile-survey/api/daftar-formulir";
    public static final String daftarlayer = "mobile-survey/api/lihat-data";
    public static final String mapboxkey = "pk.Not.Needed";

}
