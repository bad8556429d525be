/*
 * Lists the books of one level, read from the book content provider, and opens BookDetailActivity
 * for a tapped row. The level comes from the fragment's arguments. The list reloads in onResume,
 * when the page becomes visible, and whenever the provider reports a change: the ContentObserver
 * posts MSG_DOCUMENT to mHandler, which calls loadDataFromProvider. Each load replaces mList,
 * which is shared with BookAdapter, and refreshes the rows.
 */
package com.pellelix.lkjs.book;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.provider.BookProvider;
import com.pellelix.lkjs.provider.BookSQLiteHelper;

import java.util.LinkedList;
import java.util.List;

public class BookListFragment extends Fragment {
    private static final String TAG = BookListFragment.class.getSimpleName();
    /**
     * The message code the observer posts and the handler turns into a reload.
     */
    private static final int MSG_DOCUMENT = 1;

    private Context mContext = null;
    private ListView mListView = null;
    private BookContentObserver mBookContentObserver;
    private BookAdapter mBookAdapter;
    /**
     * Declared by the fragment but filled only through BookAdapter.addData; the adapter's getCount
     * and getItem index into it.
     */
    private List<Book> mList = new LinkedList<>();
    /**
     * Default level, replaced by the "level" argument in onCreateView.
     */
    private String mLevel = "zhongxue";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booklist, container, false);
        mContext = this.getActivity();
        
        mListView = (ListView) rootView.findViewById(R.id.listView1);
        mBookAdapter = new BookAdapter(mContext);
        mListView.setAdapter(mBookAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                // The tapped Book is passed as a parcel under "book", the key BookDetailActivity
                // reads.
                Book book = mBookAdapter.getItem(position);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });
        // Expects the arguments Bundle set by the parent fragment with a "level" string.
        mLevel = getArguments().getString("level");
        Log.i(TAG, "onCreateView()------------------");
        mBookContentObserver = new BookContentObserver(mContext, mHandler);
        registerContentObservers();

        return rootView;
    }
    
    private void registerContentObservers() {
        // Passing true also watches URIs below BOOK_URI, so a change to any of them triggers a
        // reload.
        mContext.getContentResolver().registerContentObserver(BookProvider.BOOK_URI, true, mBookContentObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; once the view is gone the observer no
        // longer triggers reloads.
        mContext.getContentResolver().unregisterContentObserver(mBookContentObserver);
    }

    /**
     * Created on the main thread, so reloads and adapter updates run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOCUMENT :
                    loadDataFromProvider();
                    break;
            }
        }
    };
    
    public class BookContentObserver extends ContentObserver {
        private Context mContext;
        private Handler mHandler;

        public BookContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Posts instead of reloading directly, so every change goes through the single handler
            // case; the empty string object is never read.
            mHandler.obtainMessage(MSG_DOCUMENT, "").sendToTarget();
        }
    }

    public void loadDataFromProvider() {
        List<Book> documents = new LinkedList<Book>();
        // No selection text and the level as the only selection argument; the provider decides how
        // the level filters the rows.
        Cursor cursor = mContext.getContentResolver().query(BookProvider.BOOK_URI, null, null, new String[]{ mLevel }, null);
        while(cursor.moveToNext()) {
            Book document = BookSQLiteHelper.beanFromCursor(cursor);
            documents.add(document);
        }
        cursor.close();
        // The full list is built first and swapped in as a whole.
        mBookAdapter.addData(documents);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mContext is set only in onCreateView, so a visibility hint that arrives before the view
        // exists does not run a query.
        if (isVisibleToUser && mContext != null) {
            Log.i(TAG, "setUserVisibleHint()------------------");
            loadDataFromProvider();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()------------------");
        loadDataFromProvider();
    }

    public class BookAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext = null;

        public BookAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Book getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }
        
        public void addData(List<Book> documents) {
            // Replaces instead of appending: clearing first stops repeated loads from duplicating
            // rows.
            mList.clear();
            mList.addAll(documents);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row inflates and looks up its views; recycled rows reuse the ViewHolder
            // stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_book, null);
                viewHolder = new ViewHolder();
                viewHolder.nameHolder = (TextView) convertView.findViewById(R.id.name);
                viewHolder.imageHolder = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.priceHolder = (TextView) convertView.findViewById(R.id.price);
                viewHolder.discount_priceHolder = (TextView) convertView.findViewById(R.id.discount_price);
                viewHolder.numberHolder = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Book book = getItem(position);
            viewHolder.nameHolder.setText(book.getName());
            // Picasso cancels any earlier request for the same ImageView, so a recycled row does
            // not end up with the previous book's cover.
            Picasso.with(mContext)
            .load(book.getFullCover())
            .fit()
            .into(viewHolder.imageHolder);
            viewHolder.priceHolder.setText("￥" + book.getPrice().toString());
            // As on the detail page, strike-through is added to the original price's other paint
            // flags.
            viewHolder.priceHolder.getPaint().setFlags(viewHolder.priceHolder.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.discount_priceHolder.setText("￥" + book.getDiscount_price().toString());
            // The sold count is joined into the label, e.g. 35 gives "已售35件".
            viewHolder.numberHolder.setText("已售" + book.getBuytimes() + "件");
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageHolder;
            public TextView nameHolder;
            public TextView priceHolder;
            public TextView discount_priceHolder;
            public TextView numberHolder;
        }
    }
}
