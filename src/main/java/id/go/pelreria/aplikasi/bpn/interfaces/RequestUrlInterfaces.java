/*
 * Declares the Retrofit calls to the survey server. Each path comes from a GlobalConstant string
 * resolved against the base URL that the Retrofit instance was built with. GET calls add their
 * arguments as query parameters, and POST calls send them as a form-encoded body. Several calls
 * share one path and differ only in the argument types, in layerId, or in how the reply is
 * converted.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

import id.go.pelreria.aplikasi.bpn.model.DaftarFormulirModel;
import id.go.pelreria.aplikasi.bpn.model.DaftarLayerModel;
import id.go.pelreria.aplikasi.bpn.model.GlobalConstant;
import id.go.pelreria.aplikasi.bpn.model.LoginModel;
import id.go.pelreria.aplikasi.bpn.model.LogoutModel;
import id.go.pelreria.aplikasi.bpn.model.SatuFormulirModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Query and field keys decide what is sent, not the Java parameter names. For example,
 * androidversion goes out as androidVersion.
 */
public interface RequestUrlInterfaces {

    /**
     * Fetches one form definition for a user and a form id, parsed into SatuFormulirModel.
     */
    @GET(GlobalConstant.satuformulir_url)
    Call<SatuFormulirModel> SatuFormulirAction(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId);
    /**
     * The second argument goes out as dataId. This path is the same string as lihatDetail_url, so
     * the call reaches the same endpoint as lihatDataAction, but the reply is parsed into
     * SatuFormulirModel.
     */
    @GET(GlobalConstant.satuformulirlihatdata)
    Call<SatuFormulirModel> SatuFormulirActionLihatData(
            @Query("userId") String userId,
            @Query("dataId") String formulirId);

    @GET(GlobalConstant.daftarformulir_url)
    Call<DaftarFormulirModel> DaftarFormulirAction(
            @Query("userId") String userId);
    /**
     * Despite its name, this call uses the lihat-data path, and its reply is parsed into
     * DaftarLayerModel.
     */
    @GET(GlobalConstant.daftarlayer)
    Call<DaftarLayerModel> DaftarLayerAction(
            @Query("userId") String userId);

    /**
     * Login and logout send the same eight form fields: the credentials plus device details.
     */
    @FormUrlEncoded
    @POST(GlobalConstant.login_url)
    Call<LoginModel> LoginAction(
            @Field("username") String username,
            @Field("password") String password,
            @Field("merk") String merk,
            @Field("seri") String seri,
            @Field("imei") String imei,
            @Field("androidVersion") String androidversion,
            @Field("ram") String ram,
            @Field("resolusi") String resolusi);

    @FormUrlEncoded
    @POST(GlobalConstant.logout_url)
    Call<LogoutModel> LogoutAction(
            @Field("username") String username,
            @Field("password") String password,
            @Field("merk") String merk,
            @Field("seri") String seri,
            @Field("imei") String imei,
            @Field("androidVersion") String androidversion,
            @Field("ram") String ram,
            @Field("resolusi") String resolusi);

    /**
     * hapus and hapus2 post to the same path. dataId is a Double written with its toString form,
     * so an id of 15 goes out as "15.0". hapus2 returns the raw body instead of a converted
     * String.
     */
    @FormUrlEncoded
    @POST(GlobalConstant.hapus_url)
    Call<String> hapus(
            @Field("userId") String userId,
            @Field("formulirId") String formulirId,
            @Field("dataId") Double dataId);

    @FormUrlEncoded
    @POST(GlobalConstant.hapus_url)
    Call<ResponseBody> hapus2(
            @Field("userId") String userId,
            @Field("formulirId") String formulirId,
            @Field("dataId") Double dataId);

    /**
     * The four read-detail calls share one path. This one sends dataId as given text, with no
     * layerId.
     */
    @GET(GlobalConstant.readDetail_url)
    Call<ResponseBody> ReadDetailAction(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId,
            @Query("dataId") String dataid);

    /**
     * Here dataId is a Double, so 7 is sent as "7.0", and the reply is converted to a String.
     */
    @GET(GlobalConstant.readDetail_url)
    Call<String> ReadDetailAction2(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId,
            @Query("dataId") Double dataid);

    /**
     * Same as ReadDetailAction but also sends layerId.
     */
    @GET(GlobalConstant.readDetail_url)
    Call<ResponseBody> ReadDetailAction3(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId,
            @Query("dataId") String dataid,
            @Query("layerId") String layerid);

    /**
     * Double dataId with layerId, so a value of 3 is sent as dataId=3.0.
     */
    @GET(GlobalConstant.readDetail_url)
    Call<ResponseBody> ReadDetailAction4(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId,
            @Query("dataId") Double dataid,
            @Query("layerId") String layerid);

    /**
     * Raw reply from the lihat-data-detail path for one data id.
     */
    @GET(GlobalConstant.lihatDetail_url)
    Call<ResponseBody> lihatDataAction(
            @Query("userId") String userId,
            @Query("formulirId") String formulirId,
            @Query("dataId") String dataid);



}
