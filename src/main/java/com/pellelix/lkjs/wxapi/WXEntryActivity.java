/*
 * Activity that receives WeChat SDK callbacks for login and share requests. Each incoming intent,
 * first or new, goes to the application's shared IWXAPI, which calls onReq or onResp on this
 * activity. A successful login response carries a code, which wxlogin sends to the app server. A
 * good reply saves the user and returns to MainActivity, while shares and errors just close this
 * screen.
 */
package com.pellelix.lkjs.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.login.LoginActivity;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 微信登录回调类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by the Retrofit callbacks in wxlogin for toasts, for saving the
     * user and for starting MainActivity.
     */
    private Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = KjsApplication.getInstance().getWXApi();
        api.handleIntent(getIntent(), this);

        mContext = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest intent delivered to this already
        // running activity.
        setIntent(intent);

        IWXAPI api = KjsApplication.getInstance().getWXApi();
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, baseReq.toString());
    }

    //第三方应用发送到微信的请求处理完后，响应结果会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, baseResp.toString());
        // The three checks are independent. A successful share closes the activity, a successful
        // login starts the server exchange and leaves the activity open, and any non-OK result
        // closes it.
        if(baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendMessageToWX.Resp){
            this.finish();
        }
        if(baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp){
            SendAuth.Resp resp = (SendAuth.Resp)baseResp;
            String code = resp.code;
            wxlogin(code);
        }
        if(baseResp.errCode != BaseResp.ErrCode.ERR_OK){
            this.finish();
        }
    }

    /**
     * Builds a new Retrofit client with a Gson converter on each call and sends the code
     * asynchronously. The activity finishes only when the server reports success, so a failure
     * leaves it open and shows a toast.
     */
    public void wxlogin(String code){
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<ResultUser> call = service.wxlogin(code);
        call.enqueue(new Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {

                ResultUser result = response.body();
                // Retrofit gives a null body for non-2xx replies, so those replies land here.
                if(result == null){
                    Toast.makeText(mContext, "登录失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i(TAG, result.toString());
                if(result.successed()){
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
                    LoginActivity.saveLoginUser(mContext, result);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("selected", "home");
                    // CLEAR_TOP closes any activities stacked above an existing MainActivity, so
                    // the user lands back on it with selected=home.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }else{
                    Toast.makeText(mContext, "登录失败," + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                t.printStackTrace();
                // A failed host lookup shows the no-network string, and every other failure shows
                // the retry message.
                if(t instanceof UnknownHostException){
                    Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mContext, "登录失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
