/*
 * Builds a new Retrofit instance on every call, backed by an OkHttp client with fixed timeouts and
 * TLS settings and pointed at the shared base URL; callers create their API interfaces from it.
 */
package id.dralanor.preferences.geovectoreditorlibrary.utilities_shared;

import android.content.Context;

import id.dralanor.preferences.geovectoreditorlibrary.model_lib.GlobalConstant_lib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitStaticClient {
    public static Retrofit RetrofitClient(Context context){
        // Keeps the modern TLS cipher suites but restricts the protocol to TLS 1.2.
        ConnectionSpec cp = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(
                        TlsVersion.TLS_1_2)
                .build();

        List<ConnectionSpec> spec = new ArrayList<>();
        spec.add(cp);
        // Listed second, the compatible spec lets OkHttp fall back to broader ciphers and
        // protocols when the server rejects the first.
        spec.add(ConnectionSpec.COMPATIBLE_TLS);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .connectionSpecs(spec)
                .build();


        return new Retrofit
                .Builder()
                .baseUrl(GlobalConstant_lib.base_url)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
