/*
 * Shows the messages held in MessageManager's shared list, newest first, below a fixed tip row, in
 * a pull-to-refresh list whose rows can be swiped to reveal a delete button. The adapter reads
 * that list on every call and keeps no copy. So each action that changes the list or a message's
 * state (row click, delete, mark-all-read, toggle, refresh, resume) ends with
 * notifyDataSetChanged. Row 0 is the tip, and a row p above 0 maps to list index count - p - 1.
 * Deletions and mark-all-read are announced with the integers 3 and 2, each posted on the EventBus
 * and also passed straight to YYServiceMain.
 */
package com.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.helper.AppHelper;
import com.app.model.protocol.MsgP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.presenter.ProductListPresenter;
import com.app.service.MessageManager;
import com.app.service.YYServiceMain;
import com.app.util.LogUtil;
import com.app.view.ToggleView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.base.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.PullToRefreshSwipeMenuView;

import org.greenrobot.eventbus.EventBus;

public class MessageFragment extends BaseNetFragment implements
		View.OnClickListener, ToggleView {

	/**
	 * Created lazily by createPresenter and reused after that.
	 */
	private ProductListPresenter presenter = null;
	private PullToRefreshSwipeMenuView refreshView;
	private SwipeMenuListView listView;

	private MessageAdapter adapter;

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	/**
	 * Posted by setChecked so the redraw runs on the UI thread; it also logs how many messages the
	 * shared list holds.
	 */
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();

			LogUtil.info("XX", "消息数量: " + MessageManager.getMsgList().size());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The shared list may have changed while the fragment was not shown, so rows are redrawn;
		// adapter stays null until onCreateView has run.
		if(adapter != null){ adapter.notifyDataSetChanged();}
	}
	@Override
	protected void onPostInit() {
		super.onPostInit();

		setTopCenterTitle(R.string.message_title);
		setTopRightButton(getStringById(R.string.message_all_have_been_read), MessageFragment.this);

		refreshView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener depends on the message and red-dot tags that getView sets on
				// layout_message, so a row without that view, or without a message tag, is
				// ignored.
				View root = view.findViewById(R.id.layout_message);
				if(null == root){
					return;
				}
				MsgP msg = (MsgP)root.getTag(R.id.txt_date);
				if(msg == null){
					LogUtil.warn("XX", "MessageFragment:消息对象为空!");
					return;
				}

				//利用Tag关联此View和视图中的"红点",然后在用户单击此条时将红点隐藏
				View redDot = (View)root.getTag(R.id.txt_time);
				redDot.setVisibility(View.INVISIBLE);

				// The dot is hidden at once, and the redraw that follows rebuilds every visible
				// row from the shared list.
				AppHelper.dispatchMessage(msg);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected BasePresenter createPresenter() {
		// Built on the first call only, so every later call returns the same presenter.
		if (presenter == null) {
			presenter = new ProductListPresenter(MessageFragment.this);
		}
		return presenter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any of the three right-hand header views triggers mark-all-read, announced with code 2
		// to EventBus subscribers and to YYServiceMain, and then the rows are redrawn.
		if (id == R.id.btn_top_right || id == R.id.iv_top_right || id == R.id.view_top_right) {
			EventBus.getDefault().post(2);
			YYServiceMain.instance().onEventMainThread(2);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setChecked(boolean isChecked) {
		// The toggle callback may arrive off the main thread, so the adapter refresh is posted to
		// the UI thread. getActivity() is null until the fragment is attached and once it is
		// detached; its list is drawn when it is created.
		if (getActivity() != null) getActivity().runOnUiThread(notifyRunnable);
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		// Stops the pull-to-refresh indicator once a request ends.
		refreshView.onRefreshComplete();
	}

	private void completeRefreshLater(){
		// A refresh loads nothing, so the indicator is closed after a fixed 888 ms; new Handler()
		// binds to the Looper of the thread that calls this method.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				refreshView.onRefreshComplete();
			}
		}, 888);
	}

	//反序索引
	private int reverseIndex(int posInList){
		// Maps a list row to an index in the shared list, newest shown first. With 3 messages the
		// count is 4, so row 1 gives 4-1-1 = 2 (the last element) and row 3 gives 0. Row 0 would
		// give 3, which is past the end, so callers deal with the tip row first. With no adapter
		// the result is 0.
		if(null == adapter){
			return 0;
		}
		return adapter.getCount() - posInList - 1;
	}
	private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// A refresh only redraws from the shared list and schedules the indicator to close.
			MessageFragment.this.completeRefreshLater();
			MessageFragment.this.adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_message, null);

		myLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		setContentView(myLayout);

		refreshView = (PullToRefreshSwipeMenuView) myLayout.findViewById(R.id.pull_refresh_recyclerview);
		// Only a pull down from the top of the list starts a refresh.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = refreshView.getRefreshableView();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				LogUtil.error("XX", "create:menu.getViewType():" + menu.getViewType());
				// create different menu items for different item views
				switch (menu.getViewType()){
					// Type 0 is the tip row, so its menu stays empty and it has no delete button.
					case 0:
						break;
					default:
						createItem(menu);
						break;
				}
			}

			private void createItem(SwipeMenu menu){
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MessageFragment.this.getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5,
						0x63, 113)));
				// set item width
				deleteItem.setWidth(dpToPx(90));
				// set item title
				deleteItem.setTitle(R.string.delete);
				// set item title font size
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				LogUtil.error("XX", "onMenuItemClick:menu.getViewType():" + menu.getViewType());
				// index is the button's position in the menu; only the delete button is ever
				// added, so 0 means delete.
				switch (index) {
					case 0:
						if (position == 0) {
							//最上面的提示项无法删除
							break;
						}
						// delete
						MessageManager.getMsgList().remove(reverseIndex(position));
						// After the removal the rows are redrawn and the deletion is announced
						// with code 3 to EventBus and to YYServiceMain.
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(3);
						YYServiceMain.instance().onEventMainThread(3);
						break;
				 	default:
						break;
				}
				// Returning false lets the swipe menu close after the click.
				return false;
			}
		});
		return myLayout;
	}

	/**
	 * Converts density-independent pixels to pixels for this screen, truncated to int: 90 dp at a
	 * density of 2.0 gives 180 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	class MessageAdapter extends BaseAdapter implements View.OnClickListener {
		private ImagePresenter imageLoader = new ImagePresenter(-1);

		public MessageAdapter(){
			super();
		}

		@Override
		public int getCount() {
			// One more than the message count, because row 0 is the tip row; an empty list still
			// gives one row.
			return MessageManager.getMsgList().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two row kinds: the tip row at 0 (type 0) and message rows (type 1), so a recycled view is
		 * only reused for a row of its kind, and the swipe menu creator sees type 0 only for the tip.
		 */
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values getItemViewType returns.
			return 2;
		}

		/**
		 * 反序后的数据项通过索引返回。索引越小的表位置越在大
		 */
		public MsgP getMessage(int posInList) {
			// Valid only for posInList of 1 or more, since row 0 maps past the end of the list.
			return MessageManager.getMsgList().get(reverseIndex(posInList));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//最后添加的永远显示在最上面
			boolean isTopView = position == 0;
			// A view is inflated only when there is none to recycle; the two view types mean a
			// recycled view already has the right layout for its row.
			if (convertView == null) {
				int resID = R.layout.item_message;
				if(isTopView){ resID = R.layout.fragment_msg_tips;}
				convertView = View.inflate(getActivity(), resID, null);
				// 消息项的ViewHolder在构造时把自己设为convertView的Tag
				new ViewHolder(convertView, isTopView);
			}
			// Tip-row holders never set themselves as the tag, so holder is null for a tip layout.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Tip rows and untagged views take this branch, which only shows or hides the
			// empty-list text.
			if(isTopView || holder == null){
				View root = convertView.findViewById(R.id.txt_no_more_courses);
				if(root != null){
					//当消息列表为空的时候显示此提示,否则隐藏它
					if (getCount() > 1) {
						root.setVisibility(View.GONE);
					} else {
						root.setVisibility(View.VISIBLE);
					}
				}else{
					LogUtil.info("XX", "MessageFragment:txt_no_more_courses==null");
				}

				return convertView;
			}
			int messageIndex = reverseIndex(position);
			MsgP item = MessageManager.getMsgList().get(messageIndex);
			// A null entry leaves the recycled row showing whatever it showed before.
			if (item == null) {
				return convertView;
			}

			// An empty icon URL skips loading and leaves the ImageView as it was.
			if (!TextUtils.isEmpty(item.getIcon_url())) {
				imageLoader.displayImage(item.getIcon_url(), holder.avatarView);
			}
			// Concatenating with "" turns a null result into the text "null" instead of throwing.
			holder.dateText.setText("" + AppHelper.formatTime(item.getCreated_at()));
			holder.contentText.setText("" + item.getBody());
			// A room id of ">_<" is treated as already read, so the dot is hidden.
			if (">_<".equals(item.getRoom_id())) {
				holder.redDot.setVisibility(View.INVISIBLE);
			} else {
				holder.redDot.setVisibility(View.VISIBLE);
			}
			//利用用Tag来进行View间的关联数据传递
			holder.messageLayout.setTag(R.id.txt_date, item); //消息数据
			holder.messageLayout.setTag(R.id.txt_time, holder.redDot); //关联红点

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Reads the same two tags as the fragment's item click listener, but does not redraw
			// the list afterwards.
			MsgP msg = (MsgP)v.getTag(R.id.txt_date);
			if(msg == null){
				LogUtil.warn("XX", "MessageFragment:消息对象为空!");
				return;
			}

			//利用Tag关联此View和视图中的"红点",然后在用户单击此条时将红点隐藏
			View redDot = (View)v.getTag(R.id.txt_time);
			redDot.setVisibility(View.INVISIBLE);

			AppHelper.dispatchMessage(msg);
		}

		class ViewHolder {
			private ImageView avatarView;
			private TextView dateText, timeText;
			TextView contentText;
			private View messageLayout; //整个消息View
			TextView tipText;
			View redDot;

			public ViewHolder(View convertView, boolean isTopTipView) {
				// A tip-row holder only sets the tip text and does not store itself as the view's
				// tag.
				if(isTopTipView){
					tipText = (TextView) convertView.findViewById(R.id.txt_no_more_courses);
					if(tipText != null){ tipText.setText(R.string.message_not_receive_a_message);}
				}else {
					messageLayout = convertView.findViewById(R.id.layout_message);
					avatarView = (ImageView) convertView
							.findViewById(R.id.imgView_avatar);
					dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					timeText = (TextView) convertView
							.findViewById(R.id.txt_time);
					contentText = (TextView) convertView
							.findViewById(R.id.txt_content);
					redDot = convertView.findViewById(R.id.view_red_dot);
					// Storing the holder as the tag lets getView reuse the found views when a row
					// is recycled.
					convertView.setTag(this);
				}
			}

		}

	}
}
