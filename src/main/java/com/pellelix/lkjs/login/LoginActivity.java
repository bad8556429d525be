/*
 * Signs a user in three ways: by phone and password through the login API, through
 * RegisterActivity, or by sending a WeChat SendAuth request through the application's shared API
 * handle. Phone sign-in checks both fields locally, posts them, and on a successful reply stores
 * the user with saveLoginUser before finishing, so KjsApplication.isLogined is true for the screen
 * underneath. A registration that returns RESULT_OK finishes this screen too. On the WeChat path
 * nothing here finishes the screen.
 */
package com.pellelix.lkjs.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.util.Validator;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 登录: phone and password, a link to register, and WeChat sign-in (its answer reaches
 * wxapi.WXEntryActivity).
 */
public class LoginActivity extends Activity {
    public static final String QQ_APPID = "qq_kjs_app_id";
    /**
     * Matched in onActivityResult to pick the registration result out from any other result.
     */
    private static final int REQUEST_REGISTER = 1;

    protected Context mContext = null;
    protected TextView phone = null;
    protected TextView password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        phone = (TextView) findViewById(R.id.phone);
        password = (TextView) findViewById(R.id.password);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // Started for a result so that a finished registration can also close this screen.
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });

        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "kjs_wx_login";
                // getInstance is set in the Application's onCreate, which runs before any
                // activity, so the handle is already registered here.
                KjsApplication.getInstance().getWXApi().sendReq(req);
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked first and the password only if the phone passes, so at most
                // one field shows an error per tap and no request is sent until both pass.
                if (!Validator.phoneValidate(phone.getText().toString())) {
                    phone.setError("手机号错误，请重新输入");
                } else if (!Validator.passwordValidate(password.getText().toString())) {
                    password.setError("密码长度不符合要求，请重新输入");
                } else {
                    login(phone.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * RegisterActivity answers RESULT_OK once the new user is registered and saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as the user backing out of registration, leaves the login screen
        // open.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void login(String phonenum, String pwd) {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // A new Retrofit client with a Gson converter is built for each attempt; the call runs
        // asynchronously and its callbacks come back to this activity.
        Call<ResultUser> call = service.login(phonenum, pwd);
        call.enqueue(new Callback<ResultUser>() {
            @Override
            public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {
                ResultUser result = response.body();
                // A null body, as Retrofit gives for a non-successful reply, gets the same retry
                // toast as a network failure.
                if (result == null) {
                    Toast.makeText(mContext, "登录失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                if (result.successed()) {
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
                    // The user is written before finish, so the screen underneath already finds
                    // the stored user when it comes back.
                    saveLoginUser(mContext, result);
                    finish();
                } else {
                    Toast.makeText(mContext, "登录失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResultUser> call, Throwable t) {
                t.printStackTrace();
                // UnknownHostException is read as no network; every other throwable gets the
                // generic retry message.
                if (t instanceof UnknownHostException) {
                    Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "登录失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Keeps the user in KjsApplication's "user" preferences; committed at once so its getters see
     * the user as soon as this returns.
     */
    public static void saveLoginUser(Context context, ResultUser user) {
        // Uses the same file name and key names that KjsApplication's getters read; a key renamed
        // here must also be renamed there.
        SharedPreferences.Editor editor = context.getSharedPreferences(KjsApplication.PREFS_USER, Context.MODE_PRIVATE).edit();
        editor.putInt("user_id", user.user_id);
        editor.putString("username", user.username);
        editor.putString("headimgurl", user.headimgurl);
        editor.putString("phonenum", user.phonenum);
        editor.commit();
    }
}
