package com.nordelin.app.network;

import com.nordelin.app.MyApplication;
import com.nordelin.app.util.Constants;
import com.nordelin.app.util.PreferenceUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the {@link ApiService} on {@link Constants#BASE_URL}, read at each call. Requests to the
 * backend carry the stored access token as "Authorization: Bearer &lt;token&gt;" (none for guests);
 * that header is how the backend knows the caller. Absolute outside URLs get no token.
 */
public class RetrofitFactory {

    public RetrofitFactory() {
    }

    public ApiService makeApiService() {
        String baseUrl = Constants.BASE_URL;
        String backendHost = HttpUrl.get(baseUrl).host();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = PreferenceUtils.getUserAccessToken(MyApplication.getInstance());
                    if (token != null && !token.isEmpty() && request.url().host().equals(backendHost)) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
