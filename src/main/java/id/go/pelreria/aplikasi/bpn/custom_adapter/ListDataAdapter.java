/*
 * Backs a ListView of ListModel entries, each row showing a title and an image fitted by Glide,
 * inflated from content_listdata. Tapping a row stores its title through a shared-preferences
 * wrapper and opens another screen chosen by dari. The adapter shares the caller's list, so
 * changes made to that list show once updateData asks the view to redraw.
 */
package id.go.pelreria.aplikasi.bpn.custom_adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.model.ListModel;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.DataTersimpanv2;
import id.go.pelreria.aplikasi.bpn.view.LihatData;

import java.util.List;

public class ListDataAdapter extends ArrayAdapter<ListModel> {
    private Context context;
    private List<ListModel> daftar;
    private SharedPreferences sharedPreferences;
    private String dari;
    public ListDataAdapter(List<ListModel> daftar, @NonNull Context context, @LayoutRes int resource, String dari) {
        super(context, R.layout.content_listdata, daftar);
        this.context = context;
        this.daftar = daftar;
        this.dari = dari;
        // One preferences wrapper is built here and reused for every tap.
        this.sharedPreferences = new SharedPreferences(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        viewHolder viewHolder;
        // cek apakah convert view sudah digunakan / belum
        final ListModel berandaModel = daftar.get(position);
        // Row views are inflated once and their children cached in a tagged holder; reused views
        // take the holder from the tag.
        if (convertView == null) {
            viewHolder = new viewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.content_listdata, parent, false);
            viewHolder.gambar = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
            viewHolder.judul = (TextView) convertView.findViewById(R.id.judul);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) convertView.getTag();
        }

        viewHolder.judul.setText(berandaModel.getTitle());
        // fitCenter scales the whole image to fit inside the view. The memory cache is skipped
        // while DiskCacheStrategy.ALL caches on disk. A new load into a reused ImageView replaces
        // the earlier request for it.
        Glide.with(context)
                .load(berandaModel.getFoto())
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.gambar);
        // A new listener is set on each bind so a reused row opens the entry it now shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is stored under "nama_formulir" before navigating. dari must not be
                // null: "datatersimpan" opens DataTersimpanv2, anything else opens LihatData, and
                // both get id and title.
                setNamaformulir(berandaModel.getTitle());
                if (dari.equals("datatersimpan")) {
                    Intent i = new Intent(context, DataTersimpanv2.class);
                    i.putExtra("id", berandaModel.getId());
                    i.putExtra("title", berandaModel.getTitle());
                    context.startActivity(i);

                } else {
                    Intent i = new Intent(context, LihatData.class);
                    i.putExtra("id", berandaModel.getId());
                    i.putExtra("title", berandaModel.getTitle());
                    context.startActivity(i);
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
     * Only asks the ListView to redraw; the list itself must already hold the new items.
     */
    public void updateData() {
        this.notifyDataSetChanged();
    }

    private static class viewHolder {
        TextView judul;
        ImageView gambar;
        LinearLayout container;
    }

    /**
     * Uses "nama_formulir" for both arguments, a different slot from the "nama_formulir_main"
     * written by the RecyclerView adapters.
     */
    private void setNamaformulir(String title) {
        sharedPreferences.setShared("nama_formulir", "nama_formulir", title);
    }

}
