/*
 * Builds the "me" tab: a profile header and a set of entries that each start another activity,
 * plus a dialog for recommending the app to friends. The recommend dialog shares the download link
 * from resources through WeChat or QQ. onCreateView wires the click listeners and gets the WeChat
 * API from the application object and a Tencent instance for QQ. initView copies the user name and
 * avatar URL from the application object into the header; it runs on onResume and again when the
 * fragment becomes visible after its view exists.
 */
package com.pellelix.lkjs.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.login.LoginActivity;

public class MeFragment extends Fragment
{
    private Context mContext = null;
    private TextView mTextView = null;
    private static final String TAG = "MeFragment";
    
    /**
     * These three are re-read from the application object on every initView call; the defaults
     * apply only before the first call.
     */
    private int mUser_id= -1;
    private String mUser_name="";
    private String mUser_IconUrl="";
    private TextView mUser_nameTextView;
    private Dialog mRecomDialog;
    private ImageView my_icon;
    private IWXAPI wxApi; 
    private Tencent mTencent;
    private static final int THUMB_SIZE = 150;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        mContext = getActivity();
        // One listener is shared by the avatar, the user name and the edit-info entry, so all
        // three open InfoActivity.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, InfoActivity.class);
                startActivity(intent);
            }
        };
        
        my_icon=(ImageView) rootView.findViewById(R.id.icon);
        my_icon.setOnClickListener(listener);
        rootView.findViewById(R.id.user_name).setOnClickListener(listener);
        rootView.findViewById(R.id.editInfo).setOnClickListener(listener);
        
        rootView.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, CartActivity.class);
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.order).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, OrderActivity.class);
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, FavorActivity.class);
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.history).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, HistoryActivity.class);
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.customer_service).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // WebViewActivity gets the page title and URL as the "title" and "url" extras.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", mContext.getResources().getString(R.string.prompt_setting_service));
                intent.putExtra("url", "http://looyuoms2431.looyu.com/chat/chat/p.do?_server=0&c=YOUR_LOOYU_C_ID&f=YOUR_LOOYU_F_ID&g=YOUR_LOOYU_G_ID&renfer=app");
                startActivity(intent);
            }
        });
        
        rootView.findViewById(R.id.recomm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	showRecomDialog();
            }
        });
        
        
        rootView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
            }
        });
        // The same user_name view that opens InfoActivity on click; initView writes the name into
        // it.
        mUser_nameTextView = (TextView) rootView.findViewById(R.id.user_name);
        
        // wxShare uses this API object and shareToQQ uses mTencent, so both must be set here
        // before the recommend dialog can share.
        wxApi = KjsApplication.getInstance().getWXApi();
        mTencent = Tencent.createInstance(LoginActivity.QQ_APPID, mContext);
        return rootView;
    }

    @Override
    public void onResume()
    {
        // Refreshing here means that changes made in InfoActivity or after login show up when the
        // user comes back to this tab.
        super.onResume();
        initView();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, when getView() is null and the
        // header views are unset; initView is skipped then and onResume covers the first fill.
        if (isVisibleToUser && getView() != null)
        {
           
        	initView();
        }
    }
    public void initView(){
    	mUser_id=((KjsApplication)getActivity().getApplication()).getUserId();
    	mUser_name=((KjsApplication)getActivity().getApplication()).getUserName();
    	mUser_IconUrl=((KjsApplication)getActivity().getApplication()).getHeadimgurl();
    	mUser_nameTextView.setText(mUser_name);
    	// An empty URL keeps whatever image the view already has; getHeadimgurl must not return
    	// null, since isEmpty is called on it directly.
    	if (!mUser_IconUrl.isEmpty())
    	{
			Picasso.with(mContext).load(mUser_IconUrl).fit().into(my_icon);
		}
    }
    
    /**
     * mRecomDialog is assigned before any button can be clicked, so each handler can dismiss it
     * after its share call.
     */
    private void showRecomDialog()
    {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recom_to_friends, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        
        view.findViewById(R.id.recom_wx_circle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Scene 1 shares to the WeChat timeline; the recom_wx button below passes 0 to
                // send to a single friend.
                wxShare(1);
                mRecomDialog.dismiss();
            }
        });
        view.findViewById(R.id.recom_wx).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wxShare(0);
                mRecomDialog.dismiss();
                
            }
        });
        view.findViewById(R.id.recom_qq).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareToQQ();
                mRecomDialog.dismiss();
            }
        });
        mRecomDialog = builder.create();
        mRecomDialog.show();
    }
   
    /**
     * 微信分享
     * @param type 0代表分享给微信好友，1代表分享到微信朋友圈
     */
    public void wxShare(final int type)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getResources().getString(R.string.download_url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.app_name);
        msg.description = getResources().getString(R.string.app_name);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the current time in milliseconds so each send carries its own
        // transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The type argument goes straight through as the WeChat scene, so only 0 or 1 match the
        // two buttons in the dialog.
        req.scene = type;
        wxApi.sendReq(req);
    }
    
    /**
     * qq分享
     */
    private void shareToQQ()
    {
        Bundle params = new Bundle();
        // Request type 1 is the QQ SDK's default link share, which uses the title, summary and
        // targetUrl set below.
        params.putInt("req_type", 1);
        
        params.putString("title", getResources().getString(R.string.app_name));
        
        params.putString("summary", getResources().getString(R.string.app_name));
        params.putString("targetUrl", getResources().getString(R.string.download_url));
        params.putString("appName", getResources().getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), params, new BaseUiListener());
    }
    
    private class BaseUiListener implements IUiListener
    {
        /**
         * A completed or cancelled share is ignored; only an error reaches the user, as a long
         * toast with the SDK's message.
         */
        @Override
        public void onComplete(Object response)
        {
        }

        @Override
        public void onError(UiError e)
        {
            Toast.makeText(mContext, e.errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel()
        {
        }
        
    }
}
