/*
 * Shows layer entries in a RecyclerView, one data_list_row per entry, with the title, a
 * creation-date line and a 1-based row number in a circle. Tapping a row first writes the entry
 * title to shared preferences under "nama_formulir_main". It then opens LihatData with the entry's
 * id, title and geometry type. The list is kept by reference, so changes to it show only after the
 * owner notifies the adapter.
 */
package id.go.pelreria.aplikasi.bpn.custom_adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.model.ListModelDaftarLayer;
import id.go.pelreria.aplikasi.bpn.utilities.RandomColor;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import id.go.pelreria.aplikasi.bpn.view.LihatData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataRecycleViewDaftarLayerAdapater extends RecyclerView.Adapter<DataRecycleViewDaftarLayerAdapater.MyViewHolder> {
    private Context mContext;
    private List<ListModelDaftarLayer> DataPrivatePublik;
    private RandomColor randomColor;
    private String dari;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView from;
        private TextView message;
        private ImageView imgProfile;
        private TextView iconText;
        private MyViewHolder(View view) {
            super(view);
            from = (TextView) view.findViewById(R.id.from);
            message = (TextView) view.findViewById(R.id.txt_secondary);
            imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
            iconText = (TextView) view.findViewById(R.id.icon_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The entry is looked up with getAdapterPosition at click time, so it matches the
            // row's current binding rather than a position captured when it was bound. The title
            // is saved before the activity starts, so the preference is already written when
            // LihatData opens.
            setNamaformulir(DataPrivatePublik.get(getAdapterPosition()).getTitle());
            Intent i = new Intent(mContext, LihatData.class);
            i.putExtra("id", DataPrivatePublik.get(getAdapterPosition()).getId());
            i.putExtra("title", DataPrivatePublik.get(getAdapterPosition()).getTitle());
            i.putExtra("typevector", DataPrivatePublik.get(getAdapterPosition()).getGeometry_type());
            mContext.startActivity(i);
        }
    }


    public DataRecycleViewDaftarLayerAdapater(Context mContext, List<ListModelDaftarLayer> moviesList, String beda) {
        this.mContext = mContext;
        this.dari = beda;
        this.DataPrivatePublik = moviesList;
        randomColor = new RandomColor(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ListModelDaftarLayer listModel = DataPrivatePublik.get(position);
        holder.from.setText(listModel.getTitle());
        // create_date must match "yyyy-MM-dd HH:mm:ss.S" (date, time, then a fraction after a
        // dot). It is reprinted as day/month/year after the word "Dibuat".
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

        try {
            Date formatedate = fromFormat.parse(listModel.getCreate_date());
            SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy");
            String time = objSDF.format(formatedate);
            holder.message.setText("Dibuat "+time);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the subtitle is cleared. Otherwise a recycled holder would keep
            // the date of the entry it showed before.
            holder.message.setText("");
        }
        // The badge follows list position, not entry id: the first row shows "1", the tenth "10".
        holder.iconText.setText(String.valueOf(position + 1));
        // Visibility, colour and background are set on every bind because holders are reused
        // across rows.
        holder.iconText.setVisibility(View.VISIBLE);
        holder.iconText.setTextColor(Color.BLACK);
        holder.imgProfile.setBackgroundResource(R.drawable.bg_circle);
    }
    @Override
    public int getItemCount() {
        return DataPrivatePublik.size();
    }
    /**
     * Builds a new SharedPreferences wrapper on each call and passes "nama_formulir_main" as both
     * of the first two arguments. Each tap overwrites the previously stored title.
     */
    private void setNamaformulir(String title) {
        SharedPreferences shared = new SharedPreferences(mContext);
        shared.setShared("nama_formulir_main","nama_formulir_main",title);
    }

}
