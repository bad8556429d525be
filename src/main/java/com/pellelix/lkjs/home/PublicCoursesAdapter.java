/*
 * Supplies course rows for an adapter-backed list. The rows come either from the courses
 * CourseProvider returns for the gongkai argument, loaded at construction, or from a list the
 * caller passes in. getView inflates or reuses a list_item_course row and fills in the name, cover
 * and price, showing the free label for a zero price.
 */
package com.pellelix.lkjs.home;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CourseProvider;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

class PublicCoursesAdapter extends BaseAdapter {

    /**
     * Backing list; the second constructor replaces it with the caller's list.
     */
    List<Course> documents = new LinkedList<Course>();
    LayoutInflater mInflater;
    Context mContext;
    DecimalFormat formatter = new DecimalFormat("￥#0.00");

    public PublicCoursesAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Loading in the constructor means the adapter already holds its rows when it is set on a
        // list.
        loadDataFromProvider();
    }

    /**
     * Shows the given list (kept, not copied) instead of the local gongkai courses.
     */
    public PublicCoursesAdapter(Context context, List<Course> list) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        documents = list;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Course getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the course ids.
        return documents.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_course, null);
            // The three child views are cached on the row under their own ids, so reused rows skip
            // findViewById.
            convertView.setTag(R.id.name, convertView.findViewById(R.id.name));
            convertView.setTag(R.id.image, convertView.findViewById(R.id.image));
            convertView.setTag(R.id.summary, convertView.findViewById(R.id.summary));
        }

        Course d = getItem(position);
        TextView txtName = (TextView)convertView.getTag(R.id.name);
        txtName.setText(d.getName());
        if (d.getCover() != null) {
            ImageView imgView = (ImageView)convertView.getTag(R.id.image);
            // Picasso errors are logged and the row is still shown, without its cover.
            try {
                Picasso.with(mContext) //传入Context
                        .load(d.getFullCover()) //加载图片
                        .fit()
                        .into(imgView);
            } catch (Exception e) {
                Log.e("KJS", e.toString());
            }
        } else {
            // a recycled row: drop the previous course's cover and its pending load
            ImageView imgView = (ImageView)convertView.getTag(R.id.image);
            Picasso.with(mContext).cancelRequest(imgView);
            imgView.setImageDrawable(null);
        }
        TextView txtSummary = (TextView)convertView.getTag(R.id.summary);
        // A zero discount price shows the free label; otherwise 8 shows as ￥8.00.
        txtSummary.setText(d.getDiscount_price().floatValue()==0F ? "免费":formatter.format(d.getDiscount_price()));
        return convertView;
    }

    public void loadDataFromProvider() {
        Cursor cursor = mContext.getContentResolver().query(
                CourseProvider.COURSE_URI, // Use the default content URI to return for all rows.
                null,  // return all columns.
                null, // return all rows.
                new String[]{"gongkai"},
                null); // Use the default sort order.

        // Rows are appended to documents without clearing it, then the list is told to redraw.
        while (cursor.moveToNext()) {
            Course document = CourseSQLiteHelper.beanFromCursor(cursor);
            documents.add(document);
        }
        cursor.close();
        notifyDataSetChanged();
    }
}
