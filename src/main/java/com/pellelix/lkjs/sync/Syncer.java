/*
 * Base of the syncers that copy a list from the backend into a local ContentProvider. A subclass
 * passes its provider URI to the constructor, starts a request with createService and getUserId,
 * and enqueues itself as the Retrofit callback. On a successful reply, onResponse gets the rows
 * from the subclass's toContentValues, bulk-inserts them at the URI and notifies observers. A
 * missing body, a reply marked unsuccessful or a failed request only shows a long toast and leaves
 * the provider as it was.
 */
package com.pellelix.lkjs.sync;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 从后台同步数据到本地ContentProvider: the reply's rows go to the provider's bulkInsert, then the
 * provider's URI is notified so the registered observers reload.
 */
abstract class Syncer<T extends Result> implements Callback<T> {
    private static final String TAG = Syncer.class.getSimpleName();

    protected Context mContext;
    /**
     * The provider URI is both written to and notified, so observers registered on it reload after
     * each successful sync.
     */
    private Uri mUri;

    Syncer(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * Builds a new Retrofit client on every call, with Gson converting the replies into
     * ApiService's Result types.
     */
    protected ApiService createService() {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * The logged-in user's id as the application holds it, read when the request is built rather
     * than when the syncer is constructed.
     */
    protected int getUserId() {
        return KjsApplication.getInstance().getUserId();
    }

    /**
     * The rows of a successful reply, as the provider's ContentValues.
     */
    protected abstract ContentValues[] toContentValues(T result);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // body() is null when the HTTP status is not a success, and that counts as a failed sync
        // with the retry toast.
        T result = response.body();
        if (result == null) {
            Toast.makeText(mContext, "同步数据失败, 请重试", Toast.LENGTH_LONG).show();
            return;
        }
        Log.i(TAG, result.toString());
        if (result.successed()) {
            // Insert comes before notify, so observers that reload on the notification find the
            // new rows already stored.
            mContext.getContentResolver().bulkInsert(mUri, toContentValues(result));
            mContext.getContentResolver().notifyChange(mUri, null);
        } else {
            Toast.makeText(mContext, "同步数据失败，" + result.errmsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        // No network is told apart from other failures by the unknown host error, and gets its own
        // string resource.
        if (t instanceof UnknownHostException) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "同步数据失败, 请重试", Toast.LENGTH_LONG).show();
        }
    }
}
