// Small working replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is not
// served here: only the members the app calls, on OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final Request request;
    private final OkHttpClient client;

    private ANRequest(Request request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    //===== POSTS THE FORM, ANSWERS ON THE MAIN THREAD
    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(0, null, "connectionError", e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String body = r.body().string();
                    if (r.isSuccessful()) main.post(() -> listener.onResponse(body));
                    else main.post(() -> listener.onError(new ANError(r.code(), body, "responseFromServerError", null)));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final OkHttpClient client;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url, OkHttpClient client) {
            this.url = url;
            this.client = client;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * The tag is dropped here. Fast Android Networking keeps it so that requests can be
         * cancelled by tag.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here. Fast Android Networking uses it to order its request
         * queue.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).post(form.build()).build(), client);
        }
    }
}
