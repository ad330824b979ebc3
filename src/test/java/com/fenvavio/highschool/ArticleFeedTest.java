/*
 * Tests the home feed, its banner, a channel list, search, the top-bar menu and login-gated scheme
 * links under Robolectric, all against the stub server. startMain builds MainActivity and waits
 * for the first page of the feed, and openSearch and tapMenuRow start from that screen. Each test
 * reads the intent a tap started from the activity shadow and, where it needs the next screen,
 * builds that screen with Robolectric.buildActivity. resolved turns both explicit and implicit
 * intents into a class name through the package manager. List positions used in taps count the
 * header rows too.
 */
package com.fenvavio.highschool;

import static com.easemob.chatuidemo.activity.ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.AskQuestionActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.activity.ArticleDetailActivity;
import com.fenvavio.highschool.activity.ArticleImageDetailActivity;
import com.fenvavio.highschool.activity.ArticleListActivity;
import com.fenvavio.highschool.activity.MoreDetailActivity;
import com.fenvavio.highschool.activity.SearchActivity;
import com.fenvavio.highschool.activity.WhichUniversityActivity;
import com.fenvavio.highschool.article.model.NewModle;
import com.fenvavio.highschool.utils.KefuGroupDataManager;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.umeng.fb.FeedbackActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleFeedTest {

	@Before
	public void startServer() {
		StubServer.ensureStarted();
	}

	/** MainActivity with its home feed's first page in: XListView's header, the top part, 20 articles, the footer. */
	private static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final ListView feed = (ListView) main.findViewById(R.id.list_view);
		// Waits until the first page of articles has reached the adapter.
		waitFor(() -> feed.getAdapter().getCount() == 2 + 20 + 1);
		return main;
	}

	@Test
	public void homeFeedAndBannerFillFromTheServerAndOpenTheirArticles() throws Exception {
		MainActivity main = startMain();
		ListView feed = (ListView) main.findViewById(R.id.list_view);
		// The banner holds the three articles of the banner category.
		final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.slider)).getChildAt(0);
		// The banner pages come from a separate load, so they are awaited on their own.
		waitFor(() -> banner.getAdapter().getCount() == 3);
		// The top part's row takes no tap; its banner and shortcuts take their own.
		assertFalse(feed.getAdapter().isEnabled(1));
		// The newest article first; a one-picture article opens its page through wddx://article_detail.
		feed.performItemClick(null, 2, 2);
		Intent toPage = shadowOf(main).getNextStartedActivity();
		assertEquals("wddx://article_detail", toPage.getDataString());
		ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, toPage).setup().get();
		assertEquals("http://www.school-app.example:2740/v1/articles/11/page",
				shadowOf((WebView) page.findViewById(R.id.article_web)).getLastLoadedUrl());
		// The third, 新生入学须知, has three pictures and opens the picture screen.
		feed.performItemClick(null, 4, 4);
		Intent toPictures = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleImageDetailActivity.class.getName(), toPictures.getComponent().getClassName());
		assertEquals("新生入学须知", ((NewModle) toPictures.getSerializableExtra("newModle")).getTitle());
		ArticleImageDetailActivity pictures = Robolectric.buildActivity(ArticleImageDetailActivity.class, toPictures).setup().get();
		assertEquals(3, ((ViewPager) ((ViewGroup) pictures.findViewById(R.id.slider)).getChildAt(0)).getAdapter().getCount());
		// A banner page opens its article too.
		banner.getChildAt(0).performClick();
		assertEquals("wddx://article_detail", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void channelShortcutOpensItsListThatLoadsMoreAndRefreshes() throws Exception {
		MainActivity main = startMain();
		// The 高考经验 shortcut, whose name the opened list shows as its title.
		main.findViewById(R.id.gkjy).performClick();
		Intent toList = shadowOf(main).getNextStartedActivity();
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, toList).setup().get();
		assertEquals("高考经验", ((TextView) list.findViewById(R.id.title_center_txt)).getText().toString());
		final ListView listView = (ListView) list.findViewById(R.id.list_view);
		// This list has no top part: header, 20 articles, footer.
		waitFor(() -> listView.getAdapter().getCount() == 20 + 2);
		// The header row ("正在刷新..." while a refresh runs) takes no tap.
		assertFalse(listView.getAdapter().isEnabled(0));
		// A tap on the footer loads the next page: the channel's last two articles.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page adds two articles, which gives 22 rows between the header and the
		// footer.
		waitFor(() -> listView.getAdapter().getCount() == 22 + 2);
		// Position 1 is the first article after the header, the same article (docid 11) that heads
		// the home feed.
		listView.performItemClick(null, 1, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("11", started.getStringExtra("docid"));
		// Pulled down past the header's height and let go, the list loads its first page again, then its second.
		long now = SystemClock.uptimeMillis();
		listView.setSelection(0);
		// All three events share one time stamp; the move drags 390 pixels, from y=10 to y=400,
		// which is taken to be more than the header's height.
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
		// Runs the main looper's delayed tasks up to three seconds ahead, so the release can
		// finish and the refresh can start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After the refresh the list holds only the first page again, so the second page has to
		// load anew.
		waitFor(() -> listView.getAdapter().getCount() == 20 + 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> listView.getAdapter().getCount() == 22 + 2);
	}

	/**
	 * Taps search on the main screen, builds the search screen from the captured intent, types the
	 * words and taps the search button. The results load later, so callers must wait for them.
	 */
	private static SearchActivity openSearch(MainActivity main, String words) {
		main.findViewById(R.id.search).performClick();
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.search_input)).setText(words);
		search.findViewById(R.id.right_btn_search).performClick();
		return search;
	}

	@Test
	public void searchFindsAnArticleByAWordOfItsTitleAndOpensItsPage() throws Exception {
		SearchActivity search = openSearch(startMain(), "夏令营");
		final ListView results = (ListView) search.findViewById(R.id.listview);
		// One result and the list's footer.
		waitFor(() -> results.getAdapter().getCount() == 1 + 1);
		// The test builds the first row with the adapter and clicks that view itself, not the list
		// item.
		results.getAdapter().getView(0, null, results).performClick();
		Intent toPage = shadowOf(search).getNextStartedActivity();
		assertEquals("3", toPage.getStringExtra("docid"));
		ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, toPage).setup().get();
		assertEquals("http://www.school-app.example:2740/v1/articles/3/page",
				shadowOf((WebView) page.findViewById(R.id.article_web)).getLastLoadedUrl());
	}

	@Test
	public void searchPagesToItsLastResult() throws Exception {
		// 21 articles hold 心得 in their title or digest.
		SearchActivity search = openSearch(startMain(), "心得");
		final ListView results = (ListView) search.findViewById(R.id.listview);
		// Scrolling to the list's end may already have brought the next page in.
		waitFor(() -> results.getAdapter().getCount() >= 20 + 1);
		// ss_more asks for the next page; 21 results in all, plus the footer.
		search.findViewById(R.id.ss_more).performClick();
		waitFor(() -> results.getAdapter().getCount() == 21 + 1);
	}

	@Test
	public void searchWithNoMatchShowsNoResults() throws Exception {
		SearchActivity search = openSearch(startMain(), "没有这样的文章");
		final View empty = search.findViewById(R.id.infomations);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// With no match, the only row left is the footer.
		assertEquals(0 + 1, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** Opens the top-bar menu and taps its row. */
	private static Intent tapMenuRow(MainActivity main, int row) {
		main.findViewById(R.id.menu).performClick();
		// The menu is a PopupWindow, so it is found through the application shadow, not the
		// activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView();
		rows.performItemClick(null, row, row);
		// Each tap must close the menu, so the next call opens a fresh popup.
		assertTrue(!popup.isShowing());
		// null when the row started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		// A new account, so that joining the adviser group below changes no other test's account.
		String phone = "137" + (System.currentTimeMillis() % 100000000L);
		// Fetches a verify code from the server, registers with the encoded password, then stores
		// the result as the logged-in account.
		AccountManager.getInstance().setLoginedUserInfo(Controller.register(phone, CommonUtils.encodeKeyValue("123456"),
				Controller.getVerifyCode(phone).getCode()), "123456");
		MainActivity main = startMain();
		// Waits for the three adviser groups to load before the menu is opened, so that the
		// adviser row is in the menu.
		waitFor(() -> KefuGroupDataManager.getAllKefuGroupList().size() == 3);
		// 咨询问题, the adviser group 在线客服, 添加好友, 自主招生模拟申请, 查看申请结果, 反馈问题.
		main.findViewById(R.id.menu).performClick();
		final ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(6, rows.getAdapter().getCount());
		// Closed by hand, since only a row tap closes it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// resolved accepts implicit intents too, by resolving them through the package manager.
		assertEquals(AskQuestionActivity.class.getName(), resolved(tapMenuRow(main, 0)));
		assertEquals(AddContactActivity.class.getName(), resolved(tapMenuRow(main, 2)));
		assertEquals(WhichUniversityActivity.class.getName(), resolved(tapMenuRow(main, 3)));
		assertEquals(MoreDetailActivity.class.getName(), resolved(tapMenuRow(main, 4)));
		assertEquals(FeedbackActivity.class.getName(), resolved(tapMenuRow(main, 5)));
		// The adviser group not yet joined: its row sends the request to join it.
		assertNull(tapMenuRow(main, 1));
		waitFor(() -> "添加好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MainActivity.sShouldGotoChatActivity);
		// The flag is static, so it is reset here to keep it out of later tests.
		MainActivity.sShouldGotoChatActivity = false;
		// Logged out, 查看申请结果 leads to the login screen.
		Controller.clearAccountInfos();
		// Once logged out, the row starts LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), tapMenuRow(main, 4).getComponent().getClassName());
	}

	@Test
	public void aLinkAskingForLoginOpensTheLoginScreenWhenLoggedOut() {
		Controller.clearAccountInfos();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// With need_login=1 and no account, startScheme returns false and opens the login screen
		// instead of the target.
		assertFalse(SchemeUtil.startScheme(main, "wddx://search?need_login=1"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The fragment form, with request code 1, behaves the same way.
		assertFalse(SchemeUtil.startSchemeForResult(main.getSupportFragmentManager().findFragmentByTag("home"), "wddx://search?need_login=1", 1));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static String resolved(Intent intent) {
		assertNotNull(intent);
		// Fails the test if the intent is null; otherwise the package manager picks the activity
		// that would handle it.
		return intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
	}
}
