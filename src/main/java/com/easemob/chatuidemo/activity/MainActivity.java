package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.task.GetKefuGroupListTask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.EMGroupUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.adapter.MenuAdapter;
import com.fenvavio.highschool.fragment.ArticleFragment;
import com.fenvavio.highschool.fragment.ProfileFragment;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.utils.KefuGroupDataManager;

import java.util.List;

/**
 * The launcher: the home tab and the profile tab under a top bar.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/** Set when the account is used on another device; ArticleFragment keeps it in its saved state. */
	public boolean isConflict = false;
	/** Set after an adviser group is joined, so that its chat opens when this screen shows again. */
	public static boolean sShouldGotoChatActivity = false;

	private static final String[] TAB_TAGS = {"home", "profile"};
	private View[] mTabButtons;
	private Fragment[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabButtons = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_profile)};
		mTabs = new Fragment[TAB_TAGS.length];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mTabButtons[i].setOnClickListener(this);
			mTabs[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
			if (mTabs[i] == null) {
				mTabs[i] = createTab(i);
				ft.add(R.id.fragment_container, mTabs[i], TAB_TAGS[i]);
			}
		}
		ft.commitNow();
		showTab(0);
		findViewById(R.id.menu).setOnClickListener(this);
		// Fills KefuGroupDataManager, whose adviser groups the menu lists.
		CommonUtils.execute(new GetKefuGroupListTask(this, "", true, false) {
			@Override
			protected void afterGetInBackgroud(List<KeFuUser> users) {
			}

			@Override
			protected void updateUI(List<KeFuUser> users) {
			}
		});
	}

	private Fragment createTab(int index) {
		return index == 0 ? new ArticleFragment() : new ProfileFragment();
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mTabs.length; i++) {
			mTabButtons[i].setSelected(i == index);
			if (i == index) {
				ft.show(mTabs[i]);
			} else {
				ft.hide(mTabs[i]);
			}
		}
		ft.commit();
	}

	/**
	 * After an adviser group is joined, opens the chat of the joined group that the adviser list
	 * still held as not joined.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sShouldGotoChatActivity) {
			sShouldGotoChatActivity = false;
			new Thread(new Runnable() {
				public void run() {
					try {
						for (final EMGroup group : EMGroupManager.getInstance().getGroupsFromServer()) {
							KeFuUser kefu = KefuGroupDataManager.getOne(EMGroupUtils.getCustomKeFuGroupOrginalGroupId(group));
							if (kefu != null && kefu.joinedGroup == null) {
								kefu.joinedGroup = group;
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(new Intent(MainActivity.this, ChatActivity.class)
												.putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", group.getGroupId()));
									}
								});
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * The top-bar menu: MenuAdapter's rows in a popup list; a tap closes it and goes to the row.
	 */
	private void showMenu(View anchor) {
		final MenuAdapter adapter = new MenuAdapter(this);
		ListView list = new ListView(this);
		list.setBackgroundResource(R.color.feed_menu_bg);
		list.setAdapter(adapter);
		final PopupWindow popup = new PopupWindow(list, (int) (200 * getResources().getDisplayMetrics().density),
				ListView.LayoutParams.WRAP_CONTENT, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				adapter.onItemClick(position);
			}
		});
		popup.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu) {
			showMenu(v);
			return;
		}
		showTab(v.getId() == R.id.tab_profile ? 1 : 0);
	}
}
