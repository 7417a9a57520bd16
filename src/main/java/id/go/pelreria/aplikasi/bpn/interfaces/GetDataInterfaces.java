/*
 * Retrofit endpoint that fetches bsr/mobile/data as an unconverted response body.
 */
package id.go.pelreria.aplikasi.bpn.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetDataInterfaces {
	@GET("bsr/mobile/data")
    Call<ResponseBody> getDataBpn();
}
