/*
 * Backs a ListView of saved records. Each row shows a 1-based number, the record name and its form
 * name, and rows are reused through a tagged view holder. Tapping a row starts an activity for
 * result with request code 120. It opens DetailDataTersimpan when Dari is "belum_terkirim" (also
 * passing Dari as "dari"), otherwise DetailTersimpan. Both get the id, name, form and row position
 * as strings. deleteData removes an item by such a position string and updateDataListviewne
 * replaces the whole contents; both then redraw the list.
 */
package id.go.pelreria.aplikasi.bpn.custom_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.DetailDataTersimpan;
import id.go.pelreria.aplikasi.bpn.view.DetailTersimpan;

import java.util.List;

public class DataTersimpanAdapter extends ArrayAdapter {
    private Context context;
    private List<ModelDataTersimpan> daftar;
    private SharedPreferences sharedPreferences;
    private String Dari;

    /**
     * The list goes to ArrayAdapter and is also kept in daftar, so the two share one list that
     * deleteData and updateDataListviewne change in place. getView always inflates
     * content_data_tersimpan whatever layoutResource is.
     */
    public DataTersimpanAdapter(@NonNull Context context, List<ModelDataTersimpan> daftar, @LayoutRes int layoutResource, String Dari) {
        super(context, layoutResource, daftar);
        this.context = context;
        this.daftar = daftar;
        this.Dari = Dari;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        final ModelDataTersimpan modelDataTersimpan = daftar.get(position);

        // A row view is inflated and its children looked up only once. Reused views carry their
        // holder in the tag, which saves a findViewById pass per bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.content_data_tersimpan, parent, false);
            viewHolder.judul = (TextView) convertView.findViewById(R.id.nama);
            viewHolder.namaFormulir = (TextView) convertView.findViewById(R.id.formulir);
            viewHolder.nomor = (TextView) convertView.findViewById(R.id.no);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The number is position + 1, so the first row reads "1".
        viewHolder.nomor.setText(String.valueOf(position + 1));
        viewHolder.judul.setText(modelDataTersimpan.getNama());
        viewHolder.namaFormulir.setText(modelDataTersimpan.getNamaFormulir());
        // The listener is replaced on every bind because views are reused. The final model and
        // position it captures then belong to the row currently shown.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dari.equals("belum_terkirim")) {
                    // context must be an Activity, since it is cast to call
                    // startActivityForResult. Any other Context throws ClassCastException on tap.
                    Intent intent = new Intent(context, DetailDataTersimpan.class);
                    intent.putExtra("dari", Dari);
                    intent.putExtra("id", String.valueOf(modelDataTersimpan.getId()));
                    intent.putExtra("nama", modelDataTersimpan.getNama());
                    intent.putExtra("formulir", modelDataTersimpan.getNamaFormulir());
                    // The row index is sent as text; for the third row that is "2", the same form
                    // deleteData parses back.
                    intent.putExtra("posisi_data", String.valueOf(position));
                    ((Activity) context).startActivityForResult(intent, 120);
                } else {
                    Intent intent = new Intent(context, DetailTersimpan.class);
                    intent.putExtra("id", String.valueOf(modelDataTersimpan.getId()));
                    intent.putExtra("nama", modelDataTersimpan.getNama());
                    intent.putExtra("formulir", modelDataTersimpan.getNamaFormulir());
                    intent.putExtra("posisi_data", String.valueOf(position));
                    ((Activity) context).startActivityForResult(intent, 120);
                }

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return daftar.size();
    }


    /**
     * posisi is parsed into a list index: "2" removes the third item. Text that is not a number
     * throws NumberFormatException, and an index outside the list throws
     * IndexOutOfBoundsException. The index is only valid while the list is unchanged since the row
     * was tapped.
     */
    public void deleteData(String posisi) {
        daftar.remove(Integer.parseInt(posisi));
        this.notifyDataSetChanged();
    }

    /**
     * The list is cleared before copying, so listModels must be a different list from daftar.
     * Passing daftar itself would empty it before addAll reads from it.
     */
    public void updateDataListviewne(List<ModelDataTersimpan> listModels) {
        daftar.clear();
        daftar.addAll(listModels);
        this.notifyDataSetChanged();
    }

    // class untuk tampung view yang akan ditampilkan
    static class ViewHolder {
        TextView judul, nomor;
        TextView namaFormulir;
        LinearLayout container;
    }
}
