/*
 * Lists the saved entries of one form that have not been sent yet, and uploads them one by one
 * when the send button is tapped. A tap checks the network, opens a progress dialog and calls
 * kirimSatuAction. That method takes the first entry of daftar, reads its details from
 * DatabaseHelper, builds a multipart form with its fields and photo files, and posts it to the
 * new-insert or update endpoint. On a "Berhasil" reply the entry is deleted from the database, the
 * list and its photos, and the next entry is sent from the callback. Any other outcome dismisses
 * the dialog; the statusKirim and statusKirim2 flags decide whether the chain goes on.
 */
package id.go.pelreria.aplikasi.bpn.fragment_main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;

import id.dralanor.preferences.geovectoreditorlibrary.database.DatabaseHelper;
import id.dralanor.preferences.geovectoreditorlibrary.interfaces_lib.LibRequestInterfaces;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.DetailDataTersimpanModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.FormElementModelIsi;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.InsertModel;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.ModelDataTersimpan;
import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.custom_adapter.DataTersimpanAdapter;
import id.go.pelreria.aplikasi.bpn.interfaces.StopBelumTerkirimInterfaces;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Subscription;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Fragment_belumterkirim#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Fragment_belumterkirim extends Fragment implements StopBelumTerkirimInterfaces {

    private Call<InsertModel> call;
    /**
     * Shared by the list view, UpdateDataListview (which swaps in fresh rows) and stopkirim (which
     * drops one row).
     */
    private DataTersimpanAdapter dataTersimpanAdapter;
    private FloatingActionButton btn_kirim;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "nama_formulir";

    //Global Variable
    private String nama_formulir;
    private DatabaseHelper databaseHelper;
    /**
     * Works as the send queue: kirimSatuAction always sends index 0 and removes that entry on
     * success, so the list shrinks as the batch proceeds. The same list object is handed to the
     * adapter in onCreateView.
     */
    private List<ModelDataTersimpan> daftar;
    private Subscription subscription;
    private ListView listView;
    private Retrofit retrofit;
    private String userId;
    private SharedPreferences sharedPreferences;
    private Boolean ketersediaanData=true;
    /**
     * Reassigned to the cancellation dialog in onCancel, so later dismiss calls close whichever
     * dialog is current.
     */
    private ProgressDialog progressDialogKirim;
    private Boolean ketersediaanData2=true;
    /**
     * Set to false when the user cancels the dialog; it is checked first on each step, so the
     * chain stops before the next upload.
     */
    private Boolean statusKirim2=true;
    /**
     * Cleared when a request is started and set again only in the success callbacks, so the chain
     * moves to the next entry only after a successful upload.
     */
    private Boolean statusKirim=false; //untuk merubah status kirim






    public Fragment_belumterkirim() {
        // Required empty public constructor
    }


    /**
     * Only param1 is stored, as the form name; param2 is not used.
     */
    public static Fragment_belumterkirim newInstance(String param1, String param2) {
        Fragment_belumterkirim fragment = new Fragment_belumterkirim();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nama_formulir stays null, and the database query in onCreateView
        // receives null.
        if (getArguments() != null) {
            nama_formulir = getArguments().getString(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_fragment_belumterkirim, container, false);
        listView=(ListView)view.findViewById(R.id.listView);
        btn_kirim=(FloatingActionButton)view.findViewById(R.id.btn_kirimbelumterkirim);
        sharedPreferences=new SharedPreferences(getActivity());
        userId=sharedPreferences.getId();
        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked only once, before the batch; a connection lost partway
                // through ends up in the onFailure callbacks.
                if(new EasyNetworkMod(getActivity()).isNetworkAvailable()){
                    mulaiKirimv2();
                }else {
                    Toast.makeText(getActivity(),"Internet tidak tersambung",Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Inisialisasi Retrofit
        retrofit=RetrofitStaticClient.RetrofitClient(getActivity());
        databaseHelper=new DatabaseHelper(getActivity());
        // Loaded once per view creation; this list becomes the queue that mulaiKirimv2 works
        // through.
        daftar=databaseHelper.dataTersimpans(nama_formulir);
        dataTersimpanAdapter=new DataTersimpanAdapter(getActivity(),daftar
                ,R.layout.content_data_tersimpan
                ,"belum_terkirim"
        );
        listView.setAdapter(dataTersimpanAdapter);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onstart jalan ");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        System.out.println("onstop jalan");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    /**
     * Sets both flags back to true so that a batch can start again after an earlier cancel or
     * failure, shows the progress dialog, then sends the first entry.
     */
    private void mulaiKirimv2(){
        statusKirim=true;
        statusKirim2=true;
        progressDialogKirim = new ProgressDialog(getActivity());
        // Touches outside the dialog are ignored, but the back key can still cancel it and trigger
        // onCancel.
        progressDialogKirim.setCanceledOnTouchOutside(false);
        progressDialogKirim.setMessage("Mengirim Data...");
        progressDialogKirim.setIndeterminate(true);
        progressDialogKirim.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface
                                         dialogInterface) {
                // The request already in flight is not stopped; when it succeeds, the next
                // kirimSatuAction call sees this flag and ends the batch.
                statusKirim2=false;
                // Replacing the field means the dismiss at the end of the chain closes this
                // "cancelling" dialog instead of the one already cancelled.
                progressDialogKirim=new ProgressDialog(getActivity());
                progressDialogKirim.setCancelable(false);
                progressDialogKirim.setMessage("Sedang membatalkan pengiriman data...");
                progressDialogKirim.show();
            }
        });
        progressDialogKirim.show();
        kirimSatuAction();
    }


    /**
     * Sends one entry per call and continues by calling itself from a success callback. Each
     * failed check ends the batch by dismissing the dialog and reloading the list from the
     * database. Example: with three queued entries that all succeed, three requests go out; the
     * fourth call finds the list empty and finishes.
     */
    private void kirimSatuAction(){
       if(statusKirim2){
           if(statusKirim){
               if(daftar.size()!=0){
                   // Cleared before the request is enqueued, so the chain waits for this request
                   // to succeed before sending another entry.
                   statusKirim=false;
                   System.out.println("kirim satu action");
                   // kirim aksi selama daftar.size>0
                   final ModelDataTersimpan modelDataTersimpan=daftar.get(0);
                   // The list row holds only summary data; the full record is read by its id.
                   DetailDataTersimpanModel detailDataTersimpanModel=databaseHelper.readOneData(String.valueOf(modelDataTersimpan.getId()));
                   String formulirid=detailDataTersimpanModel.getFormulirid();
                   String dataid=detailDataTersimpanModel.getDataid();
                   String catatan=detailDataTersimpanModel.getCatatan();
                   String geojson = detailDataTersimpanModel.getGeojson();
                   MultipartBody.Builder buildere = new MultipartBody.Builder();
                   buildere.setType(MultipartBody.FORM);
                   buildere.addFormDataPart("formulirId", formulirid);
                   // Entries with status "baru" have no server dataId yet, so only existing
                   // vectors send one; the same status picks the endpoint further down.
                   if (!detailDataTersimpanModel.getStatus_vector().equals("baru")) {
                       buildere.addFormDataPart("dataId", dataid);

                   }
                   buildere.addFormDataPart("userId", sharedPreferences.getId());
                   buildere.addFormDataPart("data", geojson);
                   buildere.addFormDataPart("note", catatan);
                   buildere.addFormDataPart("tanggal_data_diambil",detailDataTersimpanModel.getTanggal());

                   Gson gson=new Gson();
                   // A TypeToken is needed so that Gson can build a List of FormElementModelIsi
                   // from the generic type.
                   Type type = new TypeToken<List<FormElementModelIsi>>() {}.getType();
                   List<FormElementModelIsi> formElementModel=gson.fromJson(detailDataTersimpanModel.getMetadata(),type);
                   JSONObject jsonObject = new JSONObject();
                   // foto is a JSON object mapping an image element's title to a local file path;
                   // when it does not parse, the entry is sent without photos.
                   String foto=detailDataTersimpanModel.getFoto();
                   try {
                       jsonObject=new JSONObject(foto);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                   // For each image element, the path stored under the element's title is
                   // attached, with that title as the part name and the file name as the filename.
                   // A missing key or a file that does not exist is skipped.
                   for(FormElementModelIsi model:formElementModel){
                       if(model.getBentuk().equals("image")){
                           try {
                               String file_logo=jsonObject.getString(model.getTitle());
                               File file = new File(file_logo);
                               if(file.exists()){
                                   RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                   buildere.addFormDataPart(model.getTitle(), file.getName(), photoBody);
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                       }
                   }
                   MultipartBody reqBody = buildere.build();
                   LibRequestInterfaces interfaces = retrofit.create(LibRequestInterfaces.class);

                   // New vectors go to InsertBaruMultipart; all others go to InsertActionMultipart
                   // with the dataId added above.
                   if(detailDataTersimpanModel.getStatus_vector().equals("baru")) {

                       // insert baru
                       Call<InsertModel> call = interfaces.InsertBaruMultipart(reqBody);
                       // Retrofit on Android runs enqueue callbacks on the main thread, so the
                       // dialog and list can be touched from them.
                       call.enqueue(new Callback<InsertModel>() {
                           @Override
                           public void onResponse(Call<InsertModel> call, Response<InsertModel> response) {
                               if (response.errorBody() == null) {
                                   if (response.body().getStatus().equals("Berhasil")) {
                                       // The entry is removed from both the database and the queue
                                       // before recursing, so the next call picks up the following
                                       // entry at index 0.
                                       databaseHelper.DeleteOneData(String.valueOf(modelDataTersimpan.getId()));
                                       daftar.remove(modelDataTersimpan);
                                       System.out.println("berhasil kirim baru");

                                       //hapus foto
                                       deleteFoto(detailDataTersimpanModel.getFoto());
                                       // Sets the flag again so the recursive call passes the
                                       // statusKirim check.
                                       statusKirim=true;
                                       kirimSatuAction();

                                   }else{
                                       // A refusal ends the batch like a server error.
                                       progressDialogKirim.dismiss();
                                       statusKirim=false;
                                       UpdateDataListview();
                                   }
                               }else{
                                   progressDialogKirim.dismiss();
                                   statusKirim=false;
                                   UpdateDataListview();
                               }
                           }

                           @Override
                           public void onFailure(Call<InsertModel> call, Throwable t) {
                               // The entry stays in the database and in the queue, so the next tap
                               // retries it first.
                               statusKirim=false;
                               progressDialogKirim.dismiss();
                           }
                       });

                   }else {
                       // Mirrors the insert branch: same success and error handling, but it sends
                       // to the update endpoint.
                       interfaces.InsertActionMultipart(reqBody).enqueue(new Callback<InsertModel>() {
                           @Override
                           public void onResponse(Call<InsertModel> call, Response<InsertModel> response) {
                               if (response.errorBody() == null) {
                                   if (response.body().getStatus().equals("Berhasil")) {
                                       databaseHelper.DeleteOneData(String.valueOf(modelDataTersimpan.getId()));
                                       daftar.remove(modelDataTersimpan);
                                       System.out.println("berhasil kirim update");

                                       //hapus foto
                                       deleteFoto(detailDataTersimpanModel.getFoto());
                                       statusKirim=true;
                                       kirimSatuAction();

                                   }else{
                                       progressDialogKirim.dismiss();
                                       statusKirim=false;
                                       UpdateDataListview();
                                   }
                               }else{
                                   progressDialogKirim.dismiss();
                                   statusKirim=false;
                                   UpdateDataListview();
                               }
                           }

                           @Override
                           public void onFailure(Call<InsertModel> call, Throwable t) {
                               statusKirim=false;
                               progressDialogKirim.dismiss();
                           }
                       });
                   }
               }else {
                   // The queue is empty, so the batch is finished.
                   progressDialogKirim.dismiss();
                   UpdateDataListview();
               }

           }else {
               // Reached when statusKirim is false.
               progressDialogKirim.dismiss();
               UpdateDataListview();
           }
       }else {
           // Reached after the user cancelled.
           progressDialogKirim.dismiss();
           UpdateDataListview();
       }
    }

    /**
     * Parses the photo JSON (title to path) and deletes each non-empty path whose file exists. An
     * empty string is skipped, and malformed JSON is logged without deleting anything.
     */
    private void deleteFoto(String foto){
        if(foto.length()>0){
                try {
                    JSONObject jsonObject=new JSONObject(foto);
                    Iterator i=jsonObject.keys();
                    String key="";
                    String valuenya="";
                    while(i.hasNext())
                    {
                        key = (String)i.next();
                        valuenya=jsonObject.getString(key);
                        if(valuenya.length()>0){
                            File file=new File(valuenya);
                            if(file.exists()){
                                file.delete();
                            }
                            System.out.println("hapus file foto");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Builds a fresh list with a local helper and gives it to the adapter. The local daftar
     * shadows the field, so the send queue is left as it is.
     */
    private void UpdateDataListview(){
        System.out.println("updatelistview berhasil");
        DatabaseHelper databaseHelper=new DatabaseHelper(getActivity());
        List<ModelDataTersimpan> daftar=databaseHelper.dataTersimpans(nama_formulir);
        dataTersimpanAdapter.updateDataListviewne(daftar);
    }

    @Override
    public void batalKirim() {

    }

    @Override
    public void stopkirim(String posisi) {
        // Removes the entry at this list position from the displayed list only.
        dataTersimpanAdapter.deleteData(posisi);
    }
}
