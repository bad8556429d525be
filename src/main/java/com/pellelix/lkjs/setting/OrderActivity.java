/*
 * Shows the signed-in user's orders in one ExpandableListView, split into an unpaid tab and a paid
 * tab by whether each order has a pay time. onCreate starts the order query, then builds a TabHost
 * and a ViewPager that stay in step: a page change sets the tab, a tab change sets the page, and
 * both record mCurrentTab and call toggleListView to swap the list's adapter. The two adapters
 * read the shared mTodoOrderList and mDoneOrderList fields, and each order group ends in a footer
 * child with totals. The unpaid footer opens a payment chooser or sends a cancel request, and a
 * successful cancel removes the order from the unpaid list.
 */
package com.pellelix.lkjs.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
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
import com.pellelix.lkjs.api.ResultOrderList;
import com.pellelix.lkjs.model.Item;
import com.pellelix.lkjs.model.Order;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as both the tab listener and the page listener, so either control can move the other to the
 * same index.
 */
public class OrderActivity extends FragmentActivity 
	implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private static final String TAG = OrderActivity.class.getSimpleName();
	/**
	 * The array order fixes the tab indices. Index 0 is unpaid and index 1 is paid, matching
	 * mCurrentTab and the pager count.
	 */
	private static final String[] TITLE = new String[]{"待付款", "已付款"};
	
	private SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;
	private TabHost mTabHost;
	/**
	 * Set to this in onCreate; the network callbacks and adapters use it for toasts, inflation and
	 * image loading.
	 */
	private Context mContext = null;
	/**
	 * Holds -1 until onCreate reads it from the application; it is sent with the order query, the
	 * cancel request and both payment calls.
	 */
	private int mUser_id = -1;
	
	/**
	 * The single list shared by both tabs; the pager returns this same view for every page, and
	 * toggleListView swaps only its adapter.
	 */
	private ExpandableListView mListView = null;
	private TodoExpandableListAdapter mTodoExpandableListAdapter;
	private DoneExpandableListAdapter mDoneExpandableListAdapter;
	/**
	 * 0 means unpaid and 1 means paid; onPageSelected and onTabChanged write it before
	 * toggleListView reads it.
	 */
	private int mCurrentTab = 0;
	
	/**
	 * Filled by the query callback, which appends each returned order to mDoneOrderList if it has
	 * a pay time and to mTodoOrderList otherwise.
	 */
	private List<Order> mOrderList = new ArrayList<Order>();
	/**
	 * The adapters read these lists directly, so any change must be followed by
	 * notifyDataSetChanged on the matching adapter.
	 */
	private List<Order> mTodoOrderList = new ArrayList<Order>();
	private List<Order> mDoneOrderList = new ArrayList<Order>();
	private int mPayMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		mContext = this;
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mUser_id = ((KjsApplication)getApplication()).getUserId();
        mListView = (ExpandableListView) findViewById(R.id.listView1);

        // Retrofit posts the callback to the main thread, so it cannot run before onCreate returns
        // and the adapters created below exist.
        queryOrders();
        
        // The empty view is attached to the root view so setEmptyView has a view in the hierarchy
        // to show when the bound adapter has no groups.
        ViewGroup parentView = (ViewGroup) mListView.getRootView();
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view,
                null);
        parentView.addView(emptyView);
        mListView.setEmptyView(emptyView);
        
        // 返回按钮
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();
			}
		});
        initialiseTabHost(savedInstanceState);
        initialiseViewPager();
        // The unpaid adapter is bound first to match the initial mCurrentTab of 0.
        mTodoExpandableListAdapter = new TodoExpandableListAdapter(mContext);
        mDoneExpandableListAdapter = new DoneExpandableListAdapter(mContext);
        mListView.setAdapter(mTodoExpandableListAdapter);
        // A null indicator hides the expand arrow; groups are opened by toggleListView instead of
        // by the user.
        mListView.setGroupIndicator(null);
	}

    /**
     * Builds a Retrofit client with a Gson converter on each call, requests the orders for
     * mUser_id, and handles the reply asynchronously.
     */
    public void queryOrders() {
    	Gson gson = new GsonBuilder().create();
    	
        Retrofit retrofit = new Retrofit.Builder()
	        .baseUrl(ApiService.API_HOST)
	        .addConverterFactory(GsonConverterFactory.create(gson))
	        .build();
        
        ApiService service = retrofit.create(ApiService.class);
        
        Call<ResultOrderList<Order>> call = service.myorders(mUser_id);
        call.enqueue(new Callback<ResultOrderList<Order>>() {
    		@Override
    		public void onResponse(Call<ResultOrderList<Order>> call,
    				Response<ResultOrderList<Order>> response) {
    			ResultOrderList<Order> result = response.body();
    			// no body on HTTP error responses
    			if(result == null) {
    				Toast.makeText(mContext, "查询订单失败, 请重试", Toast.LENGTH_LONG).show();
    				return;
    			}
    			System.out.println(result.toString());
    			// A non-null getPaytime marks an order as paid; for example, orders with pay times
    			// null, set and null give two unpaid groups and one paid group.
    			if (result.successed()) {
    	        	mOrderList = result.orders;
    	        	for (Order o : mOrderList) {
    	        		if (o.getPaytime() != null) {
    	        			mDoneOrderList.add(o);
    	        		} else {
    	        			mTodoOrderList.add(o);
    	        		}
    	        	}
    				// The adapters were created with empty lists, so the list has to be rebound
    				// and its groups expanded once the orders arrive.
    				toggleListView();
    			} else {
        			Toast.makeText(mContext, "查询订单失败，" +  result.errmsg, Toast.LENGTH_LONG).show();
    			}
    		}

    		@Override
    		public void onFailure(Call<ResultOrderList<Order>> call, Throwable t) {
    			t.printStackTrace();
    			// An UnknownHostException, raised when the host name cannot be resolved, gets the
    			// no-network message; any other failure gets the generic retry message.
    			if (t instanceof UnknownHostException) {
    				Toast.makeText(mContext, 
    						getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
    			} else {
        			Toast.makeText(mContext, "查询订单失败, 请重试", Toast.LENGTH_LONG).show();
    			}
    		}
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);       
        // Rebinds and re-expands the current list each time the activity comes back to the
        // foreground.
        toggleListView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initialiseViewPager() {
		mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Page changes come to this activity, which then moves the tab host to the same index.
        mViewPager.setOnPageChangeListener(OrderActivity.this);
	}

	private void initialiseTabHost(Bundle args) {
		mTabHost.setup();
		// The tags Tab1 and Tab2 are never read back; a tab's position follows the order it was
		// added, which matches the TITLE indices.
		OrderActivity.addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(createTabView(TITLE[0])));
        OrderActivity.addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(createTabView(TITLE[1])));
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        for (int i = 0; i < TITLE.length; i++) {
	        mTabHost.getTabWidget().getChildAt(i)
	        	.setBackgroundResource(R.drawable.tab_indicator_blue);
	    }
        // Registered after both tabs are added, so adding the first tab, which selects it, does
        // not call onTabChanged while the pager and adapters are still unset.
        mTabHost.setOnTabChangedListener(this);
        
        // Tab 0 is coloured by hand because onTabChanged, which normally sets the colours, is not
        // called for the initial tab.
        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.textview);
        tv.setTextColor(getResources().getColor(R.color.blue));
	}
	
	/**
	 * The R.id.textview child inflated here is looked up again by onTabChanged to recolour the
	 * tabs.
	 */
	private View createTabView(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_text_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(text);
        return view;
    }
	
	/**
	 * Every tab gets an empty placeholder content view from TabFactory; the orders are shown in
	 * the pager and list, not in the tab host's content area.
	 */
	private static void addTab(OrderActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * setCurrentTab fires onTabChanged only when the tab actually changes, and that call sets the
	 * pager to the page it is already on, which does not select it again, so the two listeners do
	 * not loop.
	 */
	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
		mCurrentTab = position;
		toggleListView();
	}
	
	/**
	 * 切换ListView
	 */
	public void toggleListView() {
		// This runs from onResume, onPageSelected and onTabChanged, and rebinds whichever list
		// mCurrentTab selects.
		if (mCurrentTab == 0) {
	        mListView.setAdapter(mTodoExpandableListAdapter);
	        mTodoExpandableListAdapter.notifyDataSetChanged();
		} else {
	        mListView.setAdapter(mDoneExpandableListAdapter);
	        mDoneExpandableListAdapter.notifyDataSetChanged();		
		}
        // 展开所有group
        for(int i=0; i < mListView.getExpandableListAdapter().getGroupCount(); i++){  
            mListView.expandGroup(i);  
         }
	}
	
	/**
	 * Mirrors onPageSelected in the other direction: setCurrentItem calls onPageSelected only if
	 * the page changes, and that call's setCurrentTab on the tab already current does not fire
	 * this listener again.
	 */
	@Override
	public void onTabChanged(String tabId) {
        int pos = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(pos);

	    // Only the selected tab's text is blue; with pos 1, tab 0 turns black and tab 1 turns
	    // blue.
	    for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
	        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
	        if (pos == i) {
	            tv.setTextColor(getResources().getColor(R.color.blue));
	        } else {
	            tv.setTextColor(getResources().getColor(android.R.color.black));
	        }
	    }
	    mCurrentTab = pos;
	    toggleListView();
	}
	
	/**
	 * Supplies the page count and titles; instantiateItem returns the shared list view for every
	 * position without adding it to the container.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mListView;
		}

		@Override
		public int getCount() {
			// Two pages, one per tab, so page and tab indices line up.
			return TITLE.length;
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            String s;
            // Positions other than 0 and 1 have no title and return null.
            switch (position) {
                case 0:
                    s = TITLE[0];
                    break;
                
                case 1:
                    s = TITLE[1];
                    break;
                    
                default:
                    s = null;
                    break;
            }
            return s;
        }
	}
	
    /**
     * Produces blank zero-size views so the TabHost has content for each tab.
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    
    /**
     * Groups are the unpaid orders in mTodoOrderList; the children are each order's items followed
     * by one footer child that carries the totals and the pay and cancel buttons.
     */
    public class TodoExpandableListAdapter extends BaseExpandableListAdapter {
    	
        private LayoutInflater mInflater;
        private Context mContext = null;
    	
        public TodoExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

		@Override
		public Item getChild(int groupPosition, int childPosition) {
			// Valid only for item positions; getChildView sends the last position to the footer
			// branch and never calls this for it.
			return mTodoOrderList.get(groupPosition).getOrderItems().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * An order with two items reports three children: positions 0 and 1 for the items and 2
		 * for the footer.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// 尾部的合计和按钮
			return mTodoOrderList.get(groupPosition).getOrderItems().size() + 1;
		}

		@Override
		public Order getGroup(int groupPosition) {
			return mTodoOrderList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mTodoOrderList.size();
		}


		@Override
		public long getGroupId(int groupPosition) {
			// Kept by order, so a cancelled group takes no other group's expansion state.
			return mTodoOrderList.get(groupPosition).getOrderno().hashCode();
		}

		/**
		 * This holds only while the unpaid orders' order numbers have distinct hash codes, since
		 * getGroupId is derived from them.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

        @Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new view is inflated on each call and convertView is not reused, so every group
			// row is rebuilt on each refresh.
			View view = mInflater.inflate(R.layout.list_item_order_group, null);
			final Order o = getGroup(groupPosition);
	        TextView noHolder = (TextView) view.findViewById(R.id.orderno);
	        noHolder.setText("订单号：" + o.getOrderno());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			int childCount = getChildrenCount(groupPosition);
			// The last position, childCount - 1, is the footer; with two items, positions 0 and 1
			// take this branch and position 2 takes the footer branch.
			if (childPosition < childCount - 1) {
				view = mInflater.inflate(R.layout.list_item_order_item  , null);
				
		        TextView nameHolder = (TextView) view.findViewById(R.id.name);
		        ImageView imageHolder = (ImageView) view.findViewById(R.id.image);
		        TextView priceHolder = (TextView) view.findViewById(R.id.price);
		        TextView numberHolder = (TextView) view.findViewById(R.id.number);
		
		        final Item d = getChild(groupPosition, childPosition);
		        // Only the type "book" is labelled as a textbook and takes its cover from getBook;
		        // any other type, including null, is treated as a course and reads getCourse.
		        nameHolder.setText((TextUtils.equals("book", d.getType()) ? "[教材]" : "[课程]") + d.getTitle());
		        priceHolder.setText("￥" + d.getPrice());
		        numberHolder.setText("×" + d.getCount());
		        if (TextUtils.equals("book", d.getType())) {
		        	Picasso.with(mContext).load(d.getBook().getFullCover()).fit().into(imageHolder);
		        } else {
		        	Picasso.with(mContext).load(d.getCourse().getFullCover()).fit().into(imageHolder);
		        }
			} else {
				final Order o = getGroup(groupPosition);
				view = mInflater.inflate(R.layout.list_item_order_item_todo_footer, null);
				
				TextView countAllHolder = (TextView) view.findViewById(R.id.count_all);
				TextView totalPriceHolder = (TextView) view.findViewById(R.id.total_price);
				
				totalPriceHolder.setText("￥" + o.getTotalprice());
				// The count sums item quantities, not item rows: items with counts 2 and 3 show a
				// total of 5.
				int count = 0;
				for (int i = 0; i < o.getOrderItems().size(); i++) {
					count += o.getOrderItems().get(i).getCount();
				}
				countAllHolder.setText("共有" + count + "件");
				View pay = view.findViewById(R.id.pay);
				// The order number is stored in the view tag so the single shared payClicked
				// listener knows which order to pay.
				pay.setTag(o.getOrderno());
				pay.setOnClickListener(payClicked);
				View cancel = view.findViewById(R.id.cancel_order);
				// The listener keeps this row's Order object, which cancelOrder later removes from
				// mTodoOrderList through List.remove and equals.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(o);
					}
				});
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
    }
    
    /**
     * Builds the same rows as the unpaid adapter over mDoneOrderList, except that the footer shows
     * only the totals and has no actions.
     */
    public class DoneExpandableListAdapter extends BaseExpandableListAdapter {
    	
        private LayoutInflater mInflater;
        private Context mContext = null;
    	
        public DoneExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

		@Override
		public Item getChild(int groupPosition, int childPosition) {
			return mDoneOrderList.get(groupPosition).getOrderItems().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 尾部的合计
			return mDoneOrderList.get(groupPosition).getOrderItems().size() + 1;
		}

		@Override
		public Order getGroup(int groupPosition) {
			return mDoneOrderList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mDoneOrderList.size();
		}


		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids here; the code in this activity only ever appends to
			// mDoneOrderList and never removes from it.
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

        @Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.list_item_order_group, null);
			Order o = getGroup(groupPosition);
	        TextView noHolder = (TextView) view.findViewById(R.id.orderno);
	        noHolder.setText("订单号:" + o.getOrderno());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			int childCount = getChildrenCount(groupPosition);
			if (childPosition < childCount - 1) {
				view = mInflater.inflate(R.layout.list_item_order_item  , null);
				
		        TextView nameHolder = (TextView) view.findViewById(R.id.name);
		        ImageView imageHolder = (ImageView) view.findViewById(R.id.image);
		        TextView priceHolder = (TextView) view.findViewById(R.id.price);
		        TextView numberHolder = (TextView) view.findViewById(R.id.number);
		
		        final Item d = getChild(groupPosition, childPosition);
		        nameHolder.setText((TextUtils.equals("book", d.getType()) ? "[教材]" : "[课程]") + d.getTitle());
		        priceHolder.setText("￥" + d.getPrice());
		        numberHolder.setText("×" + d.getCount());
		        if (TextUtils.equals("book", d.getType())) {
		        	Picasso.with(mContext).load(d.getBook().getFullCover()).fit().into(imageHolder);
		        } else {
		        	Picasso.with(mContext).load(d.getCourse().getFullCover()).fit().into(imageHolder);
		        }
			} else {
				Order o = getGroup(groupPosition);
				view = mInflater.inflate(R.layout.list_item_order_item_done_footer, null);
				
				TextView countAllHolder = (TextView) view.findViewById(R.id.count_all);
				TextView totalPriceHolder = (TextView) view.findViewById(R.id.total_price);
				
				totalPriceHolder.setText("￥" + o.getTotalprice());
				// Sums quantities the same way as the unpaid footer; only the wording of the total
				// differs.
				int count = 0;
				for (int i = 0; i < o.getOrderItems().size(); i++) {
					count += o.getOrderItems().get(i).getCount();
				}
				countAllHolder.setText("共计" + count + "件商品");
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
    }
    
    /**
     * mHandler is passed to AliPay.pay, and a message whose what equals AliPay.SDK_PAY_FLAG is
     * treated as a payment result.
     */
    @SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the what check, so every message sent to this handler must
            // carry a Map in obj.
            Map<String, String> result = (Map<String, String>) msg.obj;
        	switch (msg.what) {
				// 支付宝支付结果
				case AliPay.SDK_PAY_FLAG: {
					// Only a resultStatus of exactly "9000" shows the success toast and opens
					// PaySuccessActivity; any other value, or a missing key, shows the failure
					// toast.
					if (TextUtils.equals(result.get("resultStatus"), "9000")) {
						Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(OrderActivity.this, PaySuccessActivity.class);
						startActivity(i);
					} else {
						Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				default:
					break;
			}
        }
    };
    
    /**
     * Shared by the pay button of every unpaid footer; it reads the order number from the clicked
     * view's tag and does nothing when the tag is null.
     */
    private View.OnClickListener payClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String orderno = (String) v.getTag();
			if (orderno != null) {
				AlertDialog.Builder adb = new AlertDialog.Builder(OrderActivity.this);
				// Payment starts when an item is tapped, not when the dialog opens with item 0
				// pre-checked; index 0 goes to WxPay and any other index goes to AliPay with
				// mHandler.
				adb.setSingleChoiceItems(new CharSequence[]{"微信支付", "支付宝"}, 0, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								WxPay wxPay = new WxPay(mContext);
								wxPay.wxPay(mUser_id, orderno);
							} else {
								AliPay.pay(OrderActivity.this, mHandler, mUser_id, orderno);
							}
						}
					}).setNegativeButton("取消", null).setTitle("选择支付方式").show();
			}
		}
	};
	
	/**
	 * 取消未付款的订单
	 * @param o
	 */
    public void cancelOrder(final Order o) {
    	Gson gson = new GsonBuilder().create();
    	
        Retrofit retrofit = new Retrofit.Builder()
	        .baseUrl(ApiService.API_HOST)
	        .addConverterFactory(GsonConverterFactory.create(gson))
	        .build();
        
        ApiService service = retrofit.create(ApiService.class);
        
        Call<Result> call = service.cancelOrder(mUser_id, o.getOrderno());
        call.enqueue(new Callback<Result>() {
    		@Override
    		public void onResponse(Call<Result> call,
    				Response<Result> response) {
    			Result result = response.body();
    			// no body on HTTP error responses
    			if(result == null) {
    				Toast.makeText(mContext, "取消订单失败, 请重试", Toast.LENGTH_LONG).show();
    				return;
    			}
    			System.out.println(result.toString());
    			if (result.successed()) {
    				Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_LONG).show();
    				// notifyDataSetChanged on the unpaid adapter redraws the list when that
    				// adapter is bound; if the paid tab is showing, the removal appears at the
    				// next toggleListView.
    				mTodoOrderList.remove(o);
    				mTodoExpandableListAdapter.notifyDataSetChanged();
    			} else {
        			Toast.makeText(mContext, "取消订单失败，" +  result.errmsg, Toast.LENGTH_LONG).show();
    			}
    		}

    		@Override
    		public void onFailure(Call<Result> call, Throwable t) {
    			t.printStackTrace();
    			// Uses the same split as the query: a host-resolution failure gets the no-network
    			// message, and anything else gets the generic cancel-failed message.
    			if (t instanceof UnknownHostException) {
    				Toast.makeText(mContext, 
    						getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
    			} else {
        			Toast.makeText(mContext, "取消订单失败, 请重试", Toast.LENGTH_LONG).show();
    			}
    		}
        });
    }
}
