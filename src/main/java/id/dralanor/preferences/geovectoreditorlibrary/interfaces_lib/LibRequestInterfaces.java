/*
 * Declares the Retrofit calls that send a survey entry to the server. There are two endpoint
 * paths, and each can be reached either with a caller-built body or with form-encoded fields.
 * Every method returns a Call<InsertModel> that does nothing until the caller executes or enqueues
 * it. The relative paths resolve against whatever base URL the Retrofit instance was built with.
 */
package id.dralanor.preferences.geovectoreditorlibrary.interfaces_lib;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.GlobalConstant_lib;
import id.dralanor.preferences.geovectoreditorlibrary.model_lib.InsertModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LibRequestInterfaces {

    /**
     * The body is sent exactly as built, so the caller chooses its content type, such as a
     * multipart form.
     */
    @POST(GlobalConstant_lib.insert_url)
    Call<InsertModel> InsertActionMultipart(@Body RequestBody formdata);

    /**
     * A null argument leaves that field out of the form rather than sending an empty value.
     */
    @FormUrlEncoded
    @POST(GlobalConstant_lib.insert_url)
    Call<InsertModel> InsertAction(
            @Field("formulirId") String formId,
            @Field("dataId") String oid,
            @Field("userId") String userid,
            @Field("data") String isigeojson,
            @Field("note") String notes,
            @Field("foto") String encodedImage
    );


    @FormUrlEncoded
    @POST(GlobalConstant_lib.insert_url)
    Call<InsertModel> InsertAction11(
            @Field("formulirId") String formId,
            @Field("dataId") Double oid,
            @Field("userId") String userid,
            @Field("data") String isigeojson,
            @Field("note") String notes,
            @Field("foto") String encodedImage
    );

    @POST(GlobalConstant_lib.insert_databaru)
    Call<InsertModel> InsertBaruMultipart(@Body RequestBody formdata);

    /**
     * Targets the add endpoint and carries no dataId.
     */
    @FormUrlEncoded
    @POST(GlobalConstant_lib.insert_databaru)
    Call<InsertModel> InsertBaruAction(
            @Field("formulirId") String formId,
            @Field("userId") String userid,
            @Field("data") String isigeojson,
            @Field("note") String notes,
            @Field("foto") String encodedImage
    );

}
