package com.fenvavio.highschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fenvavio.highschool.activity.ArticleDetailActivity;
import com.fenvavio.highschool.activity.ArticleListActivity;
import com.fenvavio.highschool.article.model.ChannelManage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleFeedTest {

	@BeforeClass
	public static void startServer() {
		StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void channelListLoadsMoreAndOpensAnArticle() throws Exception {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
		intent.putExtra("channel_item", ChannelManage.channelMap.get("gkjy"));
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.list_view);
		// XListView's own header and footer rows come around the articles.
		waitFor(() -> listView.getAdapter().getCount() > 2);
		assertEquals(20 + 2, listView.getAdapter().getCount());
		// A tap on the footer loads the next page: the channel's last two articles.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> listView.getAdapter().getCount() == 22 + 2);
		listView.performItemClick(null, 1, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("11", started.getStringExtra("docid"));
	}

	@Test
	public void channelListPulledToRefreshLoadsItsSecondPageAgain() throws Exception {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
		intent.putExtra("channel_item", ChannelManage.channelMap.get("gkjy"));
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> listView.getAdapter().getCount() == 20 + 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> listView.getAdapter().getCount() == 22 + 2);
		// Pull the list's top down past the header's height and let go.
		long now = SystemClock.uptimeMillis();
		listView.setSelection(0);
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> listView.getAdapter().getCount() == 20 + 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> listView.getAdapter().getCount() == 22 + 2);
	}
}
