/*
 * Drives phone-number sign-up in two steps. The get-code button checks the phone number, starts a
 * 60-second countdown that keeps the button disabled, and asks the server for a verification code,
 * which is kept in codeFromServer. The sign-in button then checks, in order, the phone format,
 * that the typed code matches the stored code, and the password rules, and only then sends the
 * registration request. On success the returned user is saved through LoginActivity, RESULT_OK is
 * set and the screen closes. Failures show a toast, and errorToast also stops the countdown so
 * another code can be requested.
 */
package com.pellelix.lkjs.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultCode;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.util.Validator;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends Activity {
    protected Context mContext = null;
    protected TextView phone = null;
    protected TextView code = null;
    protected TextView password = null;
    protected Button getCodeBtn = null;
    protected Button signInBtn = null;
    protected View mProgressView = null;
    /**
     * Code from the last successful code request. It stays null until then, which makes
     * codeValidate return false, so registration cannot go ahead before a code has been requested.
     */
    protected String codeFromServer;
    /**
     * Null until the first valid code request, which is why errorToast checks for null before
     * stopping it.
     */
    protected CodeCountDownTimer counter;
    protected TextWatcher tw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Kept as a field so the anonymous listeners and Retrofit callbacks can reach the
        // activity, since this inside them refers to the anonymous class.
        mContext = this;
        phone = (TextView) findViewById(R.id.phone);
        code = (TextView) findViewById(R.id.code);
        password = (TextView) findViewById(R.id.password);

        getCodeBtn = (Button) findViewById(R.id.get_code);
        signInBtn = (Button) findViewById(R.id.sign_in_button);
        mProgressView = findViewById(R.id.login_progress);

        findViewById(R.id.license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LicenseActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after the findViewById calls above, because the listeners it installs use
        // getCodeBtn, signInBtn and the text fields.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session opens and closes
        // with this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wires both buttons. Each click builds its own Gson and Retrofit instance against
     * ApiService.API_HOST, so no client is shared between requests.
     */
    public void init() {
        //设置获取验证码事件监听器
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new GsonBuilder()
                        .create();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ApiService.API_HOST)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                ApiService service = retrofit.create(ApiService.class);

                final String phonenum = phone.getText().toString();
                if (!phoneValidate()) {
                    phone.setError("手机号错误，请重新输入");
                } else {
                    // The countdown lasts 60000 ms with 1000 ms ticks, so the button shows 59, 58
                    // and so on down to 0. It starts before the request is sent, so repeated taps
                    // are blocked while waiting.
                    counter = new CodeCountDownTimer(60000, 1000);//初始化倒计时
                    counter.start();//开启倒计时

                    // enqueue runs the request in the background, and Retrofit on Android delivers
                    // the callbacks on the main thread, so the toasts and view updates in them run
                    // on the UI thread.
                    Call<ResultCode> call = service.getCode(phonenum);
                    call.enqueue(new Callback<ResultCode>() {
                        @Override
                        public void onResponse(Call<ResultCode> call, Response<ResultCode> response) {
                            // An HTTP error response has no body, so the toString call throws. The
                            // catch then reports the failure and resets the countdown through
                            // errorToast.
                            try {
                                System.out.println(response.body().toString());
                                ResultCode result = response.body();

                                if (!result.successed()) {
                                    errorToast("验证码获取失败，请重试");
                                } else {
                                    // Stored for codeValidate, which compares the user's typed
                                    // code against this value.
                                    codeFromServer = result.code;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                errorToast("验证码获取失败，请重试");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultCode> call, Throwable t) {
                            t.printStackTrace();
                            // A host that cannot be resolved gets the no-network message through a
                            // plain Toast, which leaves the countdown running. Every other failure
                            // goes through errorToast, which resets the button.
                            if (t instanceof UnknownHostException) {
                                Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                            } else {
                                errorToast("验证码获取失败，请重试");
                            }
                        }

                    });
                }
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress view is shown first and hidden again in each validation branch
                // below and in every callback path.
                mProgressView.setVisibility(View.VISIBLE);
                final String phonenum = phone.getText().toString();
                final String codenum = code.getText().toString();
                final String p = password.getText().toString();
                // Fields are checked in a fixed order (phone, then code, then password), and only
                // the first failing field gets an error.
                if (!phoneValidate()) {
                    phone.setError("手机号错误，请重新输入");
                    mProgressView.setVisibility(View.GONE);
                } else if (!codeValidate()) {
                    code.setError("验证码错误，请重新输入");
                    mProgressView.setVisibility(View.GONE);
                } else if (!passwordValidate()) {
                    password.setError("密码长度不符合要求，请重新输入");
                    mProgressView.setVisibility(View.GONE);
                } else {
                    Gson gson = new GsonBuilder()
                            .create();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ApiService.API_HOST)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                    ApiService service = retrofit.create(ApiService.class);

                    Call<ResultUser> call = service.register(phonenum, phonenum, p);

                    call.enqueue(new Callback<ResultUser>() {
                        @Override
                        public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {
                            final ResultUser result = response.body();
                            // no body on HTTP error responses
                            if (result == null) {
                                Toast.makeText(mContext, "注册失败, 请重试", Toast.LENGTH_LONG).show();
                                mProgressView.setVisibility(View.GONE);
                                return;
                            }
                            System.out.println(result.toString());
                            // On success the user is saved, the caller receives RESULT_OK, and the
                            // activity finishes. Any other body with a non-success result is
                            // reported as an already-registered user.
                            if (result.successed()) {
                                Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
                                LoginActivity.saveLoginUser(mContext, result);
                                RegisterActivity.this.setResult(RESULT_OK);
                                RegisterActivity.this.finish();
                            } else {
                                Toast.makeText(mContext, "注册失败,用户已注册请直接登录", Toast.LENGTH_LONG).show();
                            }
                            // Runs after both branches, so the progress view is hidden even on the
                            // success path.
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ResultUser> call, Throwable t) {
                            t.printStackTrace();
                            if (t instanceof UnknownHostException) {
                                Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "注册失败, 请重试", Toast.LENGTH_LONG).show();
                            }
                            mProgressView.setVisibility(View.GONE);

                        }

                    });
                }


            }
        });

    }

    /**
     * CountDownTimer.cancel does not call onFinish, so onFinish is called directly here to restore
     * the button label and enable the button again.
     */
    public void errorToast(String error) {
        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
        if (counter != null) {
            counter.cancel(); //取消倒计时
            counter.onFinish(); //恢复获取验证码按钮
        }
    }

    /**
     * Validates whatever the phone field holds at the time of the call.
     */
    public boolean phoneValidate() {
        String mobiles = phone.getText().toString();
        return Validator.phoneValidate(mobiles);
    }

    public boolean passwordValidate() {
        String pwd = password.getText().toString();
        return Validator.passwordValidate(pwd);
    }

    public boolean codeLengthValidate() {
        String c = code.getText().toString();
        return Validator.codeValidate(c);
    }

    /**
     * Passes only when the typed text equals the stored code and the stored code is exactly 6
     * characters long. With a stored "123456", typing "123456" passes, while a stored "1234" fails
     * even when typed exactly. If no code has been stored, equals returns false first, so length()
     * is never reached on null.
     */
    public boolean codeValidate() {
        String c = code.getText().toString();
        return c.equals(codeFromServer) && codeFromServer.length() == 6;
    }

    /**
     * 自定义定时器
     *
     */
    public class CodeCountDownTimer extends CountDownTimer {
        /**
         * millisInFuture is the total length and countDownInterval the tick spacing, both in
         * milliseconds.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label from resources and enables the button again. errorToast
            // also calls this.
            getCodeBtn.setText(getResources().getString(R.string.register_action_get_code));
            getCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59400 ms left shows 59. The button is
            // disabled again on every tick.
            getCodeBtn.setEnabled(false);
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }
}
