/*
 * Lets the signed-in user change their password. On save, the three fields are checked in a fixed
 * order, and the first failing check puts an error on one field. Only when every check passes are
 * the current and new passwords sent through Retrofit's changepwd call together with the user id.
 * The result is reported in a toast, and on success the activity closes.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.util.Validator;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePasswordActivity extends Activity {
	private Context mContext = null;
	private EditText password;
	private EditText newPassword;
	private EditText repeatPassword;
	/**
	 * Stays 0 until onCreate reads the id from the application object.
	 */
	private int mUser_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		mContext = this;
		mUser_id = ((KjsApplication) getApplication()).getUserId();
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		password = (EditText) findViewById(R.id.password);
		newPassword = (EditText) findViewById(R.id.newPassword);
		repeatPassword = (EditText) findViewById(R.id.repeatPassword);
		
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown. For example, a bad new
				// password plus a mismatched repeat marks only newPassword.
				if(!passwordValidate(password)) {
		    		password.setError("当前密码长度不符合要求，请重新输入");
		    	}else if(!passwordValidate(newPassword)) {
		    		newPassword.setError("新的密码长度不符合要求，请重新输入");
		    	}else if(!passwordConfirmValidate()) {
		    		repeatPassword.setError("重复密码与新的密码不一致");
		    	}else if(passwordSameValidate(password)) {
		    		newPassword.setError("新的密码不能和当前密码相同，请重新输入");
		    	}else {
	        		String pwd = password.getText().toString();
	        		String newpwd = newPassword.getText().toString();
				    // A Retrofit client with a default Gson converter is built on each save click
				    // that passes validation.
				    Gson gson = new GsonBuilder()
				        .create();
			        Retrofit retrofit = new Retrofit.Builder()
			            .baseUrl(ApiService.API_HOST)
			            .addConverterFactory(GsonConverterFactory.create(gson))
			            .build();
			        ApiService service = retrofit.create(ApiService.class);
			        Call<Result> call = service.changepwd(mUser_id, pwd ,newpwd);
			        // The request runs asynchronously, and on Android Retrofit delivers these
			        // callbacks on the main thread, so the toasts and finish are called from
			        // there.
			        call.enqueue(new Callback<Result>() {
					    @Override
					    public void onResponse(Call<Result> call, Response<Result> response) {
					    	Result result = response.body();
					    	// no body on HTTP error responses
					    	if(result == null) {
					    		Toast.makeText(mContext, "密码修改失败, 请重试", Toast.LENGTH_LONG).show();
					    		return;
					    	}
					    	System.out.println(result.toString());
					    	// Only a successful result closes the screen. A failed one shows the
					    	// server's errmsg and leaves the fields for another try.
					    	if(result.successed()) {
					    		Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_LONG).show();
					    		finish();
					    	}else{
					    		Toast.makeText(mContext, "密码修改失败，" + result.errmsg, Toast.LENGTH_LONG).show();
					    	}
					    }

					    @Override
					    public void onFailure(Call<Result> call, Throwable t) {
					        t.printStackTrace();
					        // An unresolved host is treated as no network and shows the shared
					        // string resource; other failures get a generic retry message.
					        if(t instanceof UnknownHostException) {
					        	Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
					        }else {
					        	Toast.makeText(mContext, "密码修改失败, 请重试", Toast.LENGTH_LONG).show();
					        }
					    }

			        });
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
	 * The password rule itself is left to Validator.
	 */
	public boolean passwordValidate(TextView password) {
		String pwd = password.getText().toString();
		return Validator.passwordValidate(pwd);
	}
	
	/**
	 * Compares the given field's text with the new-password field.
	 */
	public boolean passwordSameValidate(TextView password) {
		String pwd = password.getText().toString();
		String newpwd = newPassword.getText().toString();
		return pwd.equals(newpwd);
	}
	
	/**
	 * True only when the new and repeated passwords match exactly.
	 */
	public boolean passwordConfirmValidate() {
		String pwd = newPassword.getText().toString();
		String pwd2 = repeatPassword.getText().toString();
		return pwd.equals(pwd2);
	}
	
}
