/*
 * Mutable holder of an int id and two name strings, filled either through the full constructor or
 * through setters after the empty one.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

public class ModelDataTersimpan {

    private int id;
    private String nama;
    private String namaFormulir;

    /**
     * Leaves id at 0 and both names null until the setters run.
     */
    public ModelDataTersimpan() {
    }

    public ModelDataTersimpan(int id, String nama, String namaFormulir) {
        this.id = id;
        this.nama = nama;
        this.namaFormulir = namaFormulir;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNamaFormulir() {
        return namaFormulir;
    }

    public void setNamaFormulir(String namaFormulir) {
        this.namaFormulir = namaFormulir;
    }
}
