package id.go.pelreria.aplikasi.bpn.model;

/**
 * Has no members, so instances carry no data.
 */
public class ModelStyle {

}
