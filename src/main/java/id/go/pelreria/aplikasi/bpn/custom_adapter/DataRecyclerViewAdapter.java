/*
 * Lists ListModel entries in a RecyclerView: title, a creation-date line, and a photo cropped to a
 * circle with Glide. Two strings fixed at construction decide where a tap leads. If dari is
 * "datatersimpan", it opens DataTersimpanv2 with id and title. Otherwise, tujuan "ambildata",
 * "lihatdata" or "offlinedata" opens LihatData with id, title and geometry type, and any other
 * tujuan starts nothing. Every tap first stores the title under "nama_formulir_main".
 */
package id.go.pelreria.aplikasi.bpn.custom_adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.model.ListModel;
import id.go.pelreria.aplikasi.bpn.utilities.CircleTransform;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.DataTersimpanv2;
import id.go.pelreria.aplikasi.bpn.view.LihatData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataRecyclerViewAdapter  extends RecyclerView.Adapter<DataRecyclerViewAdapter.MyViewHolder>  {
    private Context mContext;
    private List<ListModel> DataPrivatePublik;
    /**
     * equals is called on these when a row is tapped, so dari must be non-null. tujuan is read
     * only when dari is not "datatersimpan", and then it must be non-null too.
     */
    private String dari, tujuan;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView from;
        private TextView message;
        private ImageView imgProfile;
        private MyViewHolder(View view) {
            super(view);
            from = (TextView) view.findViewById(R.id.from);
            message = (TextView) view.findViewById(R.id.txt_secondary);
            imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            System.out.println("klik "+getAdapterPosition());
            // The title is written before any branch runs, so it is stored even when no activity
            // is started.
            setNamaformulir(DataPrivatePublik.get(getAdapterPosition()).getTitle());
            if (dari.equals("datatersimpan")) {
                Intent i = new Intent(mContext, DataTersimpanv2.class);
                i.putExtra("id", DataPrivatePublik.get(getAdapterPosition()).getId());
                i.putExtra("title", DataPrivatePublik.get(getAdapterPosition()).getTitle());
                mContext.startActivity(i);
            } else {
                // All three accepted tujuan values build the same LihatData intent; any value
                // outside them leaves the tap with only the preference write.
                if (tujuan.equals("ambildata")) {
                    Intent i = new Intent(mContext, LihatData.class);
                    i.putExtra("id", DataPrivatePublik.get(getAdapterPosition()).getId());
                    i.putExtra("title", DataPrivatePublik.get(getAdapterPosition()).getTitle());
                    i.putExtra("typevector", DataPrivatePublik.get(getAdapterPosition()).getGeometry_type());
                    mContext.startActivity(i);
                } else if (tujuan.equals("lihatdata")){
                    Intent i = new Intent(mContext, LihatData.class);
                    i.putExtra("id", DataPrivatePublik.get(getAdapterPosition()).getId());
                    i.putExtra("title", DataPrivatePublik.get(getAdapterPosition()).getTitle());
                    i.putExtra("typevector", DataPrivatePublik.get(getAdapterPosition()).getGeometry_type());
                    mContext.startActivity(i);
                }else if (tujuan.equals("offlinedata")) {
                    Intent i = new Intent(mContext, LihatData.class);
                    i.putExtra("id", DataPrivatePublik.get(getAdapterPosition()).getId());
                    i.putExtra("title", DataPrivatePublik.get(getAdapterPosition()).getTitle());
                    i.putExtra("typevector", DataPrivatePublik.get(getAdapterPosition()).getGeometry_type());
                    mContext.startActivity(i);
                }
            }
        }
    }


    public DataRecyclerViewAdapter(Context mContext, List<ListModel> moviesList, String beda, String tujuan) {
        this.mContext = mContext;
        this.dari = beda;
        this.DataPrivatePublik = moviesList;
        this.tujuan = tujuan;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ListModel listModel = DataPrivatePublik.get(position);
        holder.from.setText(listModel.getTitle());
        // create_date must match "yyyy-MM-dd HH:mm:ss.S". It is reprinted as day/month/year after
        // "Dibuat". On a ParseException the line is emptied so a recycled holder drops its old
        // date.
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

        try {
            Date formatedate = fromFormat.parse(listModel.getCreate_date());
            SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy");
            String time = objSDF.format(formatedate);
            holder.message.setText("Dibuat "+time);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.message.setText("");
        }
        // thumbnail(0.5f) shows a half-size version first. skipMemoryCache(true) bypasses the
        // in-memory cache, while DiskCacheStrategy.ALL keeps both the source and the
        // circle-cropped result on disk. Loading into the same ImageView replaces any earlier
        // request for it, so a recycled holder does not end up with a stale image.
        Glide.with(mContext)
                .load(listModel.getFoto())
                .thumbnail(0.5f)
                .crossFade()
                .skipMemoryCache(true)
                .transform(new CircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgProfile);
    }
    @Override
    public int getItemCount() {
        return DataPrivatePublik.size();
    }
    /**
     * A fresh SharedPreferences wrapper writes the title with "nama_formulir_main" as both of the
     * first two arguments. This is the same slot the layer adapter uses, so the last tap in either
     * list wins.
     */
    private void setNamaformulir(String title) {
        SharedPreferences shared = new SharedPreferences(mContext);
        shared.setShared("nama_formulir_main","nama_formulir_main",title);
    }
}
