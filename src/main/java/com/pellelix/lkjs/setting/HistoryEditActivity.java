/*
 * Shows the saved play history as a list with a checkbox on each row, and deletes the checked
 * entries after a confirm dialog. onResume reloads every row from the play-history database into
 * the shared list mList, which the inner adapter reads for its count and items. Each row looks up
 * its course in the course database to get the name and cover. Check state is kept in the
 * adapter's map, keyed by position. getCheckedPlayHistory scans that map both to number the delete
 * label and to pick the rows to delete.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryEditActivity extends Activity
{
    private static final String TAG = "HistoryEditActivity";
    private Context mContext = null;
    private ListView mListView = null;
    private PlayHistoryAdapter mPlayHistoryAdapter;
    
    /**
     * Shared backing list for the adapter and getCheckedPlayHistory; only addData replaces its
     * contents, and its positions are the keys of the adapter's checked map.
     */
    private List<PlayHistory> mList = new LinkedList<PlayHistory>();
    private PlayHistorySQLiteHelper mPlayHistoryDb;
    private CourseSQLiteHelper mCourseDb;
    
    private CheckBox selectAllCheckBox;
    private TextView mDeleteView;
    private Dialog mConfirmDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);
        
        mContext = this;
        mPlayHistoryDb = new PlayHistorySQLiteHelper(mContext);
        mCourseDb = new CourseSQLiteHelper(mContext);
        
        mListView = (ListView) findViewById(R.id.listView1);
        mPlayHistoryAdapter = new PlayHistoryAdapter(mContext);
        mListView.setAdapter(mPlayHistoryAdapter);
        // The empty view is added to the ListView's parent at child index 2, so the parent must
        // already hold at least two children or addView throws; the ListView then shows it in
        // place of the list whenever the adapter count is 0.
        ViewGroup parentView = (ViewGroup)mListView.getParent();
        final View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
        parentView.addView(emptyView, 2);
        mListView.setEmptyView(emptyView);
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Select-all copies the box's new state to every position, e.g. 3 rows checked
                // gives {0:true, 1:true, 2:true}; the label is updated and the list redrawn so
                // each row's checkbox picks up its map entry.
                boolean isChecked = selectAllCheckBox.isChecked();
                Map<Integer, Boolean> map = mPlayHistoryAdapter.getCheckedMap();
                for(int i = 0; i < mList.size(); i++)
                    map.put(i, isChecked);
                changeDeleteView();
                mPlayHistoryAdapter.notifyDataSetChanged();
            }
        });
        
        mDeleteView = (TextView) findViewById(R.id.delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The checked list is built only to test whether it is empty; with nothing checked
                // a toast asks the user to select data first and no dialog opens.
                if(getCheckedPlayHistory().size() > 0)
                {
                    showConfirmDialog();
                }
                else
                {
                    Toast.makeText(mContext, "请先选择要删除的数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs each time the activity comes to the front, so the list reflects the database;
        // addData replaces rather than appends.
        List<PlayHistory> list = mPlayHistoryDb.queryAll();
        mPlayHistoryAdapter.addData(list);
        mPlayHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    public class PlayHistoryAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext = null;
        
        /**
         * Position to checked state; since keys are list positions and not record ids, an entry
         * only means something while the list order stays the same.
         */
        private Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
        
        public PlayHistoryAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            // isChecked also fills in any position missing here with false, so the map need not
            // cover every row up front.
            for(int i = 0; i < mList.size(); i++)
                mCheckedMap.put(i, false);
        }
        
        public Map<Integer, Boolean> getCheckedMap()
        {
            return mCheckedMap;
        }
        
        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public PlayHistory getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row's position doubles as its id; the records' own ids are not used.
            return position;
        }
        
        public void addData(List<PlayHistory> documents)
        {
            // Clears before adding so a reload replaces the old rows instead of appending to them;
            // documents must be non-null, as addAll throws on null.
            mList.clear();
            mList.addAll(documents);
            PlayHistoryAdapter.this.notifyDataSetChanged();
        }
        
        private class ViewHolder
        {
            public TextView nameHolder;
            public ImageView imageHolder;
            public TextView currentDurationHolder;
            public TextView totalDurationHolder;
            public CheckBox checkBoxHolder;
        }
        
        /**
         * A position with no entry reads as unchecked and is recorded as false, so the map grows
         * as rows are bound or scanned.
         */
        public boolean isChecked(int pos)
        {
            Boolean isChecked = mCheckedMap.get(pos);
            if(isChecked == null)
            {
                mCheckedMap.put(pos, false);
                isChecked = false;
            }
            return isChecked;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ViewHolder holder;
            // Inflates and caches the child views only for a fresh row; a recycled row reuses the
            // holder stored in its tag.
            if(convertView == null)
            {
                v = mInflater.inflate(R.layout.list_item_history_edit, null);
                holder = new ViewHolder();
                holder.nameHolder = (TextView) v.findViewById(R.id.name);
                holder.imageHolder = (ImageView) v.findViewById(R.id.image);
                holder.currentDurationHolder = (TextView) v.findViewById(R.id.current_duration);
                holder.totalDurationHolder = (TextView) v.findViewById(R.id.total_duration);
                holder.checkBoxHolder = (CheckBox) v.findViewById(R.id.checkBox);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }
            
            PlayHistory playHistory = getItem(position);
            Log.i(TAG, playHistory.toString());
            // Every history entry's course id must resolve to a course in the course database,
            // since the result is used for name and cover without a check.
            Course course = mCourseDb.query(playHistory.getCourse_id());
            
            holder.nameHolder.setText(course.getName());
            Picasso.with(mContext).load(course.getFullCover()).fit().into(holder.imageHolder);
            holder.currentDurationHolder.setText(playHistory.getDurationText());
            holder.totalDurationHolder.setText(playHistory.formatTotalDuration());
            
            // A recycled checkbox gets its state from the map, and its listener is replaced on
            // every bind, so a click always writes to the position now shown rather than the one
            // the view last held.
            holder.checkBoxHolder.setChecked(isChecked(position));
            holder.checkBoxHolder.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    CheckBox box = (CheckBox)v;
                    boolean isChecked = box.isChecked();
                    // Only the map and the delete label change; the list is not redrawn because
                    // the clicked box already shows its new state.
                    mCheckedMap.put(position, isChecked);
                    changeDeleteView();
                }
            });
            
            return v;
        }
    }
    
    /**
     * Walks positions 0 to count-1 through isChecked and collects the matching items in list
     * order, e.g. with 3 rows and {1:true} it returns just the item at position 1.
     */
    public List<PlayHistory> getCheckedPlayHistory()
    {
        List<PlayHistory> list = new LinkedList<PlayHistory>();
        for(int i = 0; i < mPlayHistoryAdapter.getCount(); i++)
        {
            if(mPlayHistoryAdapter.isChecked(i))
                list.add(mPlayHistoryAdapter.getItem(i));
        }
        return list;
    }
    
    /**
     * mConfirmDialog is assigned at the end of this method, but the button listeners only run
     * after show, so they always see the built dialog.
     */
    private void showConfirmDialog()
    {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.util_delete_confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mConfirmDialog.dismiss();
            }
        });
        
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mConfirmDialog.dismiss();
                // The checked rows must be collected before the checked map is cleared below, or
                // nothing would be deleted.
                List<PlayHistory> list = getCheckedPlayHistory();
                for(PlayHistory p : list)
                {
                    // Deletes by course id, so history for the same course goes with the checked
                    // row.
                    mPlayHistoryDb.deleteByCourse(p.getCourse_id());
                }
                // The checks were kept by position, so they go with the deleted rows.
                mPlayHistoryAdapter.getCheckedMap().clear();
                // Reloads the list from the database.
                mPlayHistoryAdapter.addData(mPlayHistoryDb.queryAll());//refresh list after delete history
                changeDeleteView();
            }
        });
        
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }
    
    public void changeDeleteView()
    {
        // Labels the delete button with the checked count, e.g. 2 checked rows give "删除(2)" and
        // none gives plain "删除".
        int count = getCheckedPlayHistory().size();
        if(count > 0)
            mDeleteView.setText("删除(" + count + ")");
        else
            mDeleteView.setText("删除");
    }
}
