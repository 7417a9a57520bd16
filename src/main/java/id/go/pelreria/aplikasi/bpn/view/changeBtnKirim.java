package id.go.pelreria.aplikasi.bpn.view;

public interface changeBtnKirim {
    void ganti();
}
