/*
 * Gson model of one form element as it appears in JSON, with each field bound to its JSON key by
 * @SerializedName so that field names can differ from keys. There is no no-argument constructor,
 * so Gson fills an instance without running the constructor, and any key missing from the JSON
 * leaves its field null.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormElementModelIsi {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("title_alias")
    private String title_alias;

    @SerializedName("bentuk")
    private String bentuk;

    /**
     * Boxed Boolean, so a missing key leaves null, which throws NullPointerException if unboxed in
     * a boolean test.
     */
    @SerializedName("not_null")
    private Boolean not_null;

    @SerializedName("jenis")
    private String jenis;

    /**
     * A missing key gives null, not an empty list.
     */
    @SerializedName("isi")
    private List<String> isi;

    /**
     * The JSON key is the Java keyword default, which cannot be a field name, hence the mapping.
     */
    @SerializedName("default")
    private String isiDefault;


    public FormElementModelIsi(String id, String title, String title_alias, String bentuk, Boolean not_null, String jenis, List<String> isi, String isiDefault) {
        this.id = id;
        this.title = title;
        this.title_alias = title_alias;
        this.bentuk = bentuk;
        this.not_null = not_null;
        this.jenis = jenis;
        this.isi = isi;
        this.isiDefault = isiDefault;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_alias() {
        return title_alias;
    }

    public void setTitle_alias(String title_alias) {
        this.title_alias = title_alias;
    }

    public String getBentuk() {
        return bentuk;
    }

    public void setBentuk(String bentuk) {
        this.bentuk = bentuk;
    }

    public Boolean getNot_null() {
        return not_null;
    }

    public void setNot_null(Boolean not_null) {
        this.not_null = not_null;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public List<String> getIsi() {
        return isi;
    }

    public void setIsi(List<String> isi) {
        this.isi = isi;
    }

    public String getIsiDefault() {
        return isiDefault;
    }

    public void setIsiDefault(String isiDefault) {
        this.isiDefault = isiDefault;
    }
}
