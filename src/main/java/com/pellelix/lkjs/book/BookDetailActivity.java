/*
 * Shows one book passed in the launching intent and lets the user add it to the cart, buy it
 * directly, open the cart or a support chat page, and toggle it as a favorite. onCreate binds the
 * views and wires every button, and the favorite icon and mFavored start from the local favorites
 * table. A toggle calls the server first through saveFavoriteOnline or deleteFavoriteOnline. Only
 * a successful reply updates the local table, the icon and the flag, so the three change together.
 */
package com.pellelix.lkjs.book;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.api.ResultFavor;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.FavorSQLiteHelper;
import com.pellelix.lkjs.setting.CartActivity;
import com.pellelix.lkjs.setting.OrderConfirmActivity;
import com.pellelix.lkjs.setting.WebViewActivity;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookDetailActivity extends Activity {

    private Context mContext = null;
    /**
     * Local tables: the cart helper receives rows from the add-to-cart button; the favorites
     * helper is read once in onCreate and written only from the online callbacks.
     */
    private CartSQLiteHelper mCartDb;
    private FavorSQLiteHelper mFavorDb;

    private ImageView image;
    private TextView name;
    private TextView discount_price;
    private TextView price;
    private TextView buytimes;
    private TextView description;
    
    /**
     * Parcelled from the intent extra "book"; every click handler and the bound views read it, and
     * the settle button also changes its number.
     */
    private Book mBook;
    /**
     * True when a favorite row for this user and book is stored locally; it picks which request
     * the save button sends.
     */
    private boolean mFavored = false;
    /**
     * Replaced in onCreate by the application's user id before any row or request uses it; it goes
     * into the cart row, the favorite lookup and both favorite requests.
     */
    private int mUser_id = -1;
    
    private ImageView mFavorImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        mContext = this;
        mCartDb = new CartSQLiteHelper(mContext);
        mFavorDb = new FavorSQLiteHelper(mContext);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Precondition: the intent must carry the book, since everything below reads mBook without
        // a null check.
        mBook = getIntent().getParcelableExtra("book");
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        discount_price = (TextView) findViewById(R.id.discount_price);
        price = (TextView) findViewById(R.id.price);
        buytimes = (TextView) findViewById(R.id.buytimes);
        description = (TextView) findViewById(R.id.description);
        mUser_id = ((KjsApplication) this.getApplication()).getUserId();

        mFavorImage = (ImageView) findViewById(R.id.save_image);

        findViewById(R.id.add_to_cart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh one-copy cart row for this user and book, handed to the helper's merge
                // rather than a plain insert.
                ContentValues values = new ContentValues();
                values.put("user_id", mUser_id);
                values.put("typeid", mBook.getId());
                values.put("type", "book");
                values.put("buycount", 1);
                mCartDb.merge(values);
                Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
            }
        });
        
        // Selection arguments are strings in the order user id, then book id; a null result means
        // the book is not yet a favorite, and the icon and flag are set from it.
        Favor favor = mFavorDb.queryByBook(new String[] {String.valueOf(mUser_id), String.valueOf(mBook.getId())});
        if(favor == null) {
            mFavorImage.setImageResource(R.drawable.unsaved_icon);
        } else {
            mFavorImage.setImageResource(R.drawable.saved_icon);
            mFavored = true;
        }
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFavored decides whether this tap removes or adds the favorite.
                if(mFavored){
                    deleteFavoriteOnline();
                } else {
                    saveFavoriteOnline();
                }
                // The flag, like the icon and the local row, changes only in the success
                // callbacks, so a failed request leaves the next tap sending the same one.
            }
        });

        findViewById(R.id.cart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CartActivity.class);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.customer_service).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web page with the support title and a fixed chat address.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", mContext.getResources().getString(R.string.prompt_setting_service));
                intent.putExtra("url", "http://looyuoms2431.looyu.com/chat/chat/p.do?_server=0&c=YOUR_COMPANY_ID&f=YOUR_F_ID&g=YOUR_G_ID&renfer=app");
                startActivity(intent);
            }
        });
        
        findViewById(R.id.settle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct purchase sends a one-item list to the order screen; the book's number is
                // forced to 1 first, and "from" marks this book page as the origin.
                ArrayList<Book> value = new ArrayList<Book>();
                mBook.setNumber(1);
                value.add(mBook);
                Intent intent = new Intent(mContext, OrderConfirmActivity.class);
                intent.putParcelableArrayListExtra("goods", value);
                intent.putExtra("from", "book");
                startActivity(intent);
            }
        });
        
        // The full-size image is loaded and fit() scales it to the view's measured bounds.
        Picasso.with(mContext)
        .load(mBook.getFullImage())
        .fit()
        .into(image);

        name.setText(mBook.getName());
        price.setText("￥" + mBook.getPrice().toString());
        // Strike-through is added to the existing paint flags.
        price.getPaint().setFlags(price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discount_price.setText("￥" + mBook.getDiscount_price().toString());
        // The sales count is joined into the label, e.g. 120 gives "已售120件".
        buytimes.setText("已售" + mBook.getBuytimes() + "件");

        // The description holds HTML markup, which is rendered as styled text instead of being
        // shown as tags.
        description.setText(Html.fromHtml(mBook.getDescription()));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the call in onPause so analytics can measure how long this screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    public void saveFavoriteOnline() {
        // Builds a new Gson-backed Retrofit client on every call, pointed at the shared API host.
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Asks the server to add a "book" favorite for this user and book id; enqueue runs it off
        // the main thread, and on Android Retrofit delivers the callbacks back on the main thread,
        // so views can be updated there.
        Call<ResultFavor> call = service.newFavor(mUser_id, "book", mBook.getId());
        call.enqueue(new Callback<ResultFavor>() {
            @Override
            public void onResponse(Call<ResultFavor> call, Response<ResultFavor> response) {
                ResultFavor result = response.body();
                // no body on HTTP error responses
                if(result == null) {
                    Toast.makeText(mContext, "收藏失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                // The server accepted, so the local row is stored and then the icon and flag
                // switch; a reopened page finds the same state through queryByBook.
                if (result.successed()) {
                    ContentValues values = getContentValues();
                    mFavorDb.insert(values);
                    mFavorImage.setImageResource(R.drawable.saved_icon);
                    mFavored = true;
                } else {
                    // The server refused: its errmsg is appended to the toast and nothing local
                    // changes.
                    Toast.makeText(mContext, "收藏失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResultFavor> call, Throwable t) {
                t.printStackTrace();
                // An unresolvable host usually means there is no network, so that case gets the
                // dedicated message; any other throwable gets a generic retry prompt.
                if(t instanceof UnknownHostException) {
                    Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "收藏失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the favorites row used for both insert and delete, keyed by user id, type "book" and
     * book id, with favtime fixed at 0.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", mUser_id);
        values.put("type", "book");
        values.put("typeid", mBook.getId());
        values.put("favtime", 0);

        return values;
    }

    public void deleteFavoriteOnline() {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Removal counterpart of saveFavoriteOnline; only a successful reply deletes the local row
        // and resets the icon and flag.
        Call<Result> call = service.deleteFavor(mUser_id, "book", mBook.getId());
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Result result = response.body();
                // no body on HTTP error responses
                if(result == null) {
                    Toast.makeText(mContext, "取消收藏失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                if (result.successed()) {
                    ContentValues values = getContentValues();
                    // Uses the same values that saveFavoriteOnline inserted, so both target the
                    // same row.
                    mFavorDb.delete(values);
                    mFavorImage.setImageResource(R.drawable.unsaved_icon);
                    mFavored = false;
                } else {
                    Toast.makeText(mContext, "收藏失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                t.printStackTrace();
                if(t instanceof UnknownHostException) {
                    Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "取消收藏失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
