/*
 * Backs a ListView of maps, one row each with title, an image fitted by Glide, and a check or
 * cross icon. The icon comes from a per-title flag in shared preferences. The flag is read again
 * on every getView call, so a changed value appears once updateData makes the list redraw. Tapping
 * a row opens DownloadMap with the entry's id and title.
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
import id.go.pelreria.aplikasi.bpn.view.DownloadMap;

import java.util.List;

public class OfflineMapAdapter extends ArrayAdapter<ListModel> {
    private Context context;
    private List<ListModel> daftar;
    private SharedPreferences sharedPreferences;
    private String dari;
    /**
     * The parent is given content_listdata, but getView inflates content_listview_maplist, so rows
     * use the latter layout.
     */
    public OfflineMapAdapter(List<ListModel> daftar, @NonNull Context context, @LayoutRes int resource, String dari) {
        super(context, R.layout.content_listdata, daftar);
        this.context = context;
        this.daftar = daftar;
        this.dari = dari;
        this.sharedPreferences = new SharedPreferences(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        viewHolder viewHolder;
        // cek apakah convert view sudah digunakan / belum
        final ListModel berandaModel = daftar.get(position);
        // Row views are inflated once, including the check icon, and their holder is stored in the
        // tag; reused views read it back.
        if (convertView == null) {
            viewHolder = new viewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.content_listview_maplist, parent, false);
            viewHolder.gambar = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
            viewHolder.cheklist = (ImageView) convertView.findViewById(R.id.cheklist);
            viewHolder.judul = (TextView) convertView.findViewById(R.id.judul);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) convertView.getTag();
        }

        viewHolder.judul.setText(berandaModel.getTitle());
        // fitCenter scales the whole image inside the view. The memory cache is skipped and
        // everything is cached on disk. Loading into a reused ImageView replaces its earlier
        // request.
        Glide.with(context)
                .load(berandaModel.getFoto())
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.gambar);

        // Check state is stored per title in "data_cheklist": "true" shows a check and any other
        // value shows a cross. When nothing is stored, no icon is shown.
        String data_cheklist = sharedPreferences.getShared("data_cheklist",berandaModel.getTitle());
        if(data_cheklist != null){
            if (data_cheklist.equals("true")) {
                viewHolder.cheklist.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                viewHolder.cheklist.setImageResource(R.drawable.ic_clear_black_24dp);
            }
        }else {
            // The drawable is cleared explicitly because views are reused; otherwise a row with no
            // stored flag would keep the previous row's icon.
            viewHolder.cheklist.setImageDrawable(null);
        }

        // The listener is set on each bind so it captures the entry this reused row currently
        // shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DownloadMap.class);
                i.putExtra("id", berandaModel.getId());
                i.putExtra("title", berandaModel.getTitle());
                context.startActivity(i);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return daftar.size();
    }

    /**
     * Only triggers a redraw, which also re-reads each title's check flag; the list must already
     * hold any new items.
     */
    public void updateData() {
        this.notifyDataSetChanged();
    }

    private static class viewHolder {
        ImageView cheklist;
        TextView judul;
        ImageView gambar;
        LinearLayout container;
    }

}
