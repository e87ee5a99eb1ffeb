/*
 * Home shell with four bottom tabs, each backed by a fragment held in a field. A tab's fragment is
 * added to main_container on its first selection, then only hidden and shown on later switches.
 * addViewAction wires the tabs, adds the home fragment, loads the stored message list and finally
 * clicks the configured default tab. selectedTabId, updateTabs and showFragment keep the
 * highlighted tab and the visible fragment in step. The message list is saved again in onDestroy.
 */
package com.belvodor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.activity.BaseMessageActivity;
import com.app.activity.WebActivity;
import com.app.controller.ControllerFactory;
import com.app.fragment.FeaturedFragment;
import com.app.fragment.MessageFragment;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.base.BaseBean;
import com.app.model.param.WebParams;
import com.app.model.protocol.MsgP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ChatPresenter;
import com.app.service.MessageManager;
import com.app.util.LogUtil;
import com.app.view.RefreshView;
import com.belvodor.app.edu.R;
import com.belvodor.app.person.HomeFragment;
import com.belvodor.app.person.PersonFragment;

import java.util.List;

public class MainActivity extends BaseMessageActivity implements
		RefreshView {

	private HomeFragment homeFragment;
	private FeaturedFragment featuredFragment;
	private PersonFragment mineFragment;
	private MessageFragment messageFragment;

	private TextView redDot;
	private boolean redDotVisible;
	private MessageManager messageManager;

	private ChatPresenter presenter;
	private long lastBackPressTime = 0;
	private TextView homeTab;
	private TextView featuredTab;
	private TextView personTab;
	private TextView unreadCountView;
	private TextView messageTab;
	private int selectedTabId = R.id.tv_home;

	/**
	 * Indexed by the configured defaultTab in addViewAction: 0 is home, 1 featured, 2 message and
	 * 3 person.
	 */
	private final int[] tabIds = new int[] { R.id.tv_home, R.id.tv_featured,
			R.id.txt_message, R.id.tv_person };

	/**
	 * Clears all four tabs, then selects the matching one; an unknown id leaves every tab
	 * unselected.
	 */
	private void updateTabs(int _tabId) {
		homeTab.setSelected(false);
		featuredTab.setSelected(false);
		personTab.setSelected(false);
		messageTab.setSelected(false);

		if (R.id.tv_home == _tabId) {
			homeTab.setSelected(true);
		} else if (R.id.tv_featured == _tabId) {
			featuredTab.setSelected(true);
		} else if (R.id.tv_person == _tabId) {
			personTab.setSelected(true);
		} else if (R.id.txt_message == _tabId) {
			messageTab.setSelected(true);
		}
	}

	/**
	 * homeFragment is hidden without a check, which relies on addViewAction creating it before any
	 * tab listener is attached.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		transaction.hide(homeFragment);
		if (featuredFragment != null) {
			transaction.hide(featuredFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * Hides every fragment, then adds the chosen one on first use or shows it; the person fragment
	 * is also reloaded when shown again. commitAllowingStateLoss lets the switch go through even
	 * after the activity state is saved, but that change is then not restored.
	 */
	private void showFragment(int _tabId) {
		FragmentManager fm = getSupportFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();

		hideAllFragments(transaction);

		if (_tabId == R.id.tv_home) {
			if (homeFragment == null) {
				homeFragment = HomeFragment.newInstance();
				transaction.add(R.id.main_container, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
		} else if (_tabId == R.id.tv_featured) {
			if (featuredFragment == null) {
				featuredFragment = FeaturedFragment.newInstance();
				transaction.add(R.id.main_container, featuredFragment);
			} else {
				transaction.show(featuredFragment);
			}

		} else if (_tabId == R.id.tv_person) {
			if (mineFragment == null) {
				mineFragment = PersonFragment.newInstance();
				transaction.add(R.id.main_container, mineFragment);
			} else {
				mineFragment.reloadData();
				transaction.show(mineFragment);
			}

		} else if (_tabId == R.id.txt_message) {
			if (messageFragment == null) {
				messageFragment = MessageFragment.newInstance();
				transaction.add(R.id.main_container, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void showNotificationRedDot(boolean visible) {
		// The flag is stored before posting, so the runnable reads the latest value when it runs;
		// without the red dot view, only the flag changes.
		redDotVisible = visible;
		if (redDot != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (redDotVisible) {
						redDot.setVisibility(View.VISIBLE);
						MessageManager.instance();
						if (MessageManager.getMsgList() == null) {
							return;
						}
						List<MsgP> msgList = MessageManager.getMsgList();
						// Counts messages whose room id is not ">_<". For example, three messages
						// with one such id show 2. A null list or a count of 0 leaves the dot
						// visible with its earlier text.
						int num = 0;
						for (int i = 0; i < msgList.size(); i++) {
							if (!">_<".equals(msgList.get(i).getRoom_id())) {
								num++;
							}
						}

						if (num > 0) {
							redDot.setText(num + "");
						}
						return;
					}
					redDot.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@Override
	public void checkMessage() {
		if (messageFragment != null) {
			messageFragment.setChecked(false);
		}
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		ControllerFactory.getAppController().setAppExit(false);
		AppHelper.updateScreenSize(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		messageManager = MessageManager.instance();
		redDot = (TextView) findViewById(R.id.view_notification_red_dot);
		// find views
		homeTab = (TextView) findViewById(R.id.tv_home);
		homeTab.setSelected(true);
		featuredTab = (TextView) findViewById(R.id.tv_featured);
		personTab = (TextView) findViewById(R.id.tv_person);
		unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
		messageTab = (TextView) findViewById(R.id.txt_message);
		refresh();
		homeFragment = HomeFragment.newInstance();
		setFragment(homeFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Home is added here directly, so a click on the home tab while selectedTabId is still
		// tv_home changes nothing.
		transaction.add(R.id.main_container, homeFragment).commit();
		messageManager.loadMsgList(MessageManager.getMsgList());
		regMsg();
		BaseBean bean = (BaseBean) getParam();
		// A WebParams parameter opens WebActivity at once, without finishing this screen.
		if (bean != null && bean instanceof WebParams) {
			LogUtil.error("XX", "直接跳转web");
			goTo(WebActivity.class, bean);

		}

		// Listeners are set before the default-tab performClick below so that the click runs
		// tabClickListener; a default of 0 matches selectedTabId and changes nothing.
		homeTab.setOnClickListener(tabClickListener);
		featuredTab.setOnClickListener(tabClickListener);
		personTab.setOnClickListener(tabClickListener);
		messageTab.setOnClickListener(tabClickListener);
		// 打开配置的默认标签
		findViewById(tabIds[AppState.getInstance().getConfig().defaultTab]).performClick();
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click on the tab that is already selected is ignored, so its fragment is neither
			// re-added nor reloaded.
			if (v.getId() != selectedTabId) {
				// 取消原来的选择状态
				updateTabs(v.getId());
				showFragment(v.getId());
				selectedTabId = v.getId();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. A first press shows a prompt and records the time; a second
		// press within 2222 ms exits through the controller. For example, presses 1500 ms apart
		// exit, while presses 3000 ms apart only prompt again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2222) {
				showToast(com.base.app.edu.R.string.press_again_to_exit_the_program);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				ControllerFactory.getAppController().exitApp();
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh() {
		// The badge is hidden with INVISIBLE, so it keeps its space in the layout.
		if (presenter.getUnreadCount() > 0) {
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			unreadCountView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new ChatPresenter(this);
		}
		return presenter;
	}

	@Override
	protected void onResume() {
		// Only visible fragments reload on resume; hidden ones keep their data until they are
		// shown again.
		super.onResume();
		{
			if (homeFragment != null && homeFragment.isVisible()) {
				homeFragment.reloadData();
			}
		}
		{
			if (mineFragment != null && mineFragment.isVisible()) {
				mineFragment.reloadData();
			}
		}
		{
			if (featuredFragment != null && featuredFragment.isVisible()) {
				featuredFragment.reload();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageManager.saveMsgList(MessageManager.getMsgList());
	}
}
