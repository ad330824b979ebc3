/*
 * Runs the whole assessment through every step, a reviewer's comment and the student reading it
 * back, and the checks each step makes on bad input, under Robolectric and against the stub
 * server. Each step is built from the intent the previous one started. Results are handed back by
 * hand with receiveResult, because the shadow does not deliver them. The answers in progress live
 * in the static AccountManager.sTempCePing, which each test resets before it uses it. extraInfo
 * reads what the server stored for an hx id, and waitFor runs the main looper until a probe
 * returns non-null, for up to 15 seconds.
 */
package com.fenvavio.highschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.utils.SchemeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The assessment, its result and its reviews, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
	/**
	 * Set before each test; scheme links are started from it and their intents are read from its
	 * shadow.
	 */
	private Application app;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void wholeAssessmentIsSubmittedOnce() throws Exception {
		login("13800000001");
		// Cleared so the flow starts from empty answers, not from what an earlier test left in the
		// static.
		AccountManager.sTempCePing = null;
		assertTrue(SchemeUtil.startScheme(app, SchemeUtil.CONSTANT_SCHEME_CEPING));
		Activity step = start(shadowOf(app).getNextStartedActivity());
		type(step, R.id.add, "喜欢这里的学风");
		step = next(step);
		type(step, R.id.add, "数学");
		type(step, R.id.why_add, "喜欢推理");
		step = next(step);
		// Score: one count through its input dialog, one score through ModifyScoreActivity.
		((ViewGroup) step.findViewById(R.id.infos)).getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("5");
		dialog.findViewById(R.id.confirm).performClick();
		// The score entry: a grade rank of 12 out of 420, where the rank has to be below the
		// total.
		Activity edit = add(step);
		type(edit, R.id.et_nianji, "高二");
		type(edit, R.id.et_type, "期末考试");
		type(edit, R.id.et_nianji_order, "12");
		type(edit, R.id.et_nianji_total, "420");
		done(step, edit);
		step = next(step);
		edit = add(step);
		// Years are listed newest first, so index 2 is an earlier year than index 1, which keeps
		// the start before the end.
		pick(edit, R.id.start_time, 2, 8);
		pick(edit, R.id.end_time, 1, 5);
		type(edit, R.id.et_xiangmu, "数学竞赛培训");
		type(edit, R.id.et_chengji, "一等奖");
		type(edit, R.id.et_miaoshu, "每周两次");
		done(step, edit);
		step = next(step);
		edit = add(step);
		pick(edit, R.id.time, 1, 10);
		type(edit, R.id.et_jiangxiang, "数学联赛一等奖");
		done(step, edit);
		// The research step is passed with nothing added, so it needs no edit screen.
		step = next(step); // research results
		step = next(step); // activities
		edit = add(step);
		pick(edit, R.id.time, 0, 2);
		type(edit, R.id.et_huodong, "支教");
		type(edit, R.id.et_juese, "队长");
		type(edit, R.id.et_work, "组织课程");
		done(step, edit);
		step = next(step);
		// On this step "add" opens an input dialog, not an edit screen.
		step.findViewById(R.id.add).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("认真负责");
		dialog.findViewById(R.id.confirm).performClick();
		step = next(step);

		// The first Button among the wrapper's children is a project choice, and its tag is the
		// value the server must store as project.
		ViewGroup projects = (ViewGroup) step.findViewById(R.id.content_wrapper);
		Button project = null;
		for (int i = 0; project == null; i++) {
			project = projects.getChildAt(i) instanceof Button ? (Button) projects.getChildAt(i) : null;
		}
		project.performClick();
		final Activity preview = start(shadowOf(step).getNextStartedActivity());
		assertEquals("申请预览", text(preview, R.id.title_center_txt));
		preview.findViewById(R.id.title_right_txt).performClick();
		// The probe returns null rather than false, because waitFor stops at any non-null value
		// and Boolean.FALSE would end the wait at once.
		waitFor(() -> preview.isFinishing() ? true : null);
		assertEquals("申请成功,请耐心等待测评结果", ShadowToast.getTextOfLatestToast());
		// The steps close in turn on the preview's RESULT_OK, back to the main screen; no other opens.
		shadowOf(step).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
		assertTrue(step.isFinishing());
		// Gives any posted start 300 ms to run before the test checks that the preview opened
		// nothing more.
		idle(300);
		assertNull(shadowOf(preview).getNextStartedActivity());

		JSONObject stored = new JSONObject(extraInfo("hx10001")).getJSONObject("cePingData");
		assertEquals("喜欢这里的学风", stored.getJSONObject("whichUniversity").getString("answer"));
		assertEquals(project.getTag(), stored.getString("project"));
		assertEquals(5, stored.getInt("totalBeiDa"));
		assertEquals(420, stored.getJSONArray("scores").getJSONObject(0).getInt("nianJiTotal"));
		assertEquals("每周两次", stored.getJSONArray("studyExps").getJSONObject(0).getString("teamDesc"));
		assertEquals("数学联赛一等奖", stored.getJSONArray("honors").getJSONObject(0).getString("honorName"));
		assertEquals("队长", stored.getJSONArray("shiJian").getJSONObject(0).getString("role"));
		assertEquals("认真负责", stored.getJSONArray("otherGoodTeZhi").getString(0));
		// Nobody has reviewed yet, so the flag is 0.
		assertEquals(0, stored.getInt("hasCommented"));
	}

	@Test
	public void reviewersCommentIsSeenInTheStudentsResult() throws Exception {
		login("13800000002");
		assertTrue(SchemeUtil.startScheme(app, SchemeUtil.CONSTANT_SCHEME_TO_CEPING_LIST));
		Activity list = start(shadowOf(app).getNextStartedActivity());
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		// The list fills after a server answer; waitFor keeps asking until a row with that name
		// appears, then returns it.
		View student = waitFor(() -> rowsNamed(listView, "李明").isEmpty() ? null : rowsNamed(listView, "李明").get(0));
		assertEquals(View.GONE, list.findViewById(R.id.ss_footer_content).getVisibility());
		student.performClick();
		Activity profile = start(shadowOf(list).getNextStartedActivity());
		assertEquals("李明", text(profile, R.id.name));
		profile.findViewById(R.id.ceping).performClick();
		final Activity review = start(shadowOf(profile).getNextStartedActivity());
		assertEquals("测评信息", text(review, R.id.title_center_txt));
		// The submit button shows only once the assessment data has loaded.
		waitFor(() -> review.findViewById(R.id.title_right_txt).getVisibility() == View.VISIBLE ? true : null);
		ViewGroup sections = (ViewGroup) review.findViewById(R.id.content_wrapper);
		((EditText) sections.getChildAt(0).findViewById(R.id.add)).setText("基础扎实，可以申请");
		review.findViewById(R.id.title_right_txt).performClick();
		waitFor(() -> review.isFinishing() ? true : null);
		assertEquals("数据上传成功!", ShadowToast.getTextOfLatestToast());

		// Switches to the student's account to read the result.
		login("13800000001");
		assertTrue(SchemeUtil.startScheme(app, MoreDetailActivity.createScheme(0, "hx10001")));
		final Activity result = start(shadowOf(app).getNextStartedActivity());
		assertEquals("测评结果", text(result, R.id.title_center_txt));
		final ViewGroup shown = (ViewGroup) result.findViewById(R.id.content_wrapper);
		View total = waitFor(() -> shown.getChildCount() > 0 ? shown.getChildAt(0) : null);
		assertEquals("总体评价", text(total, R.id.title));
		assertEquals("基础扎实，可以申请", text(total, R.id.add));
		// The reviewer's submit must also have set the stored flag to 1.
		assertEquals(1, new JSONObject(extraInfo("hx10001")).getJSONObject("cePingData").getInt("hasCommented"));
	}

	@Test
	public void stepsRejectBadInput() throws Exception {
		// A blank object, since these edit screens are built directly, without the earlier steps
		// of the flow.
		AccountManager.sTempCePing = new CePingData();
		// An empty answer is refused with a toast, and no next step starts.
		Activity step = Robolectric.buildActivity(WhichUniversityActivity.class).setup().get();
		step.findViewById(R.id.title_right_txt).performClick();
		assertEquals("回答不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step).getNextStartedActivity());

		Activity edit = Robolectric.buildActivity(ModifyScoreActivity.class).setup().get();
		type(edit, R.id.et_nianji, "高一");
		type(edit, R.id.et_type, "月考");
		// A rank of 51 in a grade of 50 breaks the rank-below-total rule, so nothing is added to
		// scores.
		type(edit, R.id.et_nianji_order, "51");
		type(edit, R.id.et_nianji_total, "50");
		edit.findViewById(R.id.title_right_txt).performClick();
		assertEquals("年级名次必须小于年级人数", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertNull(AccountManager.sTempCePing.scores);

		edit = Robolectric.buildActivity(ModifyStudyExpActivity.class).setup().get();
		// Index 0 is the newest year and index 1 the year before, so this start falls after the
		// end.
		pick(edit, R.id.start_time, 0, 5);
		pick(edit, R.id.end_time, 1, 5);
		type(edit, R.id.et_xiangmu, "物理竞赛");
		type(edit, R.id.et_chengji, "二等奖");
		type(edit, R.id.et_miaoshu, "一年");
		edit.findViewById(R.id.title_right_txt).performClick();
		assertEquals("开始时间不能大于结束时间!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// One month for both, the start picked a moment after the end, is no start after the end.
		pick(edit, R.id.end_time, 0, 5);
		// The two picks happen at least 10 ms apart, so a comparison of full time stamps would see
		// the start after the end.
		Thread.sleep(10);
		pick(edit, R.id.start_time, 0, 5);
		edit.findViewById(R.id.title_right_txt).performClick();
		assertTrue(edit.isFinishing());

		// An unchecked honour, research result or activity must not leave an entry behind.
		edit = Robolectric.buildActivity(ModifyHonorActivity.class).setup().get();
		type(edit, R.id.et_jiangxiang, "三好学生");
		edit.findViewById(R.id.title_right_txt).performClick();
		assertEquals("数据不完整!", ShadowToast.getTextOfLatestToast());
		edit = Robolectric.buildActivity(ModifyHonorKeYanActivity.class).setup().get();
		// Saved with nothing filled in at all.
		edit.findViewById(R.id.title_right_txt).performClick();
		edit = Robolectric.buildActivity(ModifyShiJianActivity.class).setup().get();
		// Only the time is picked, so the entry is incomplete.
		pick(edit, R.id.time, 0, 0);
		edit.findViewById(R.id.title_right_txt).performClick();
		assertFalse(edit.isFinishing());
		assertNull(AccountManager.sTempCePing.honors);
		assertNull(AccountManager.sTempCePing.honorOfKeYan);
		assertNull(AccountManager.sTempCePing.shiJian);
	}

	private void login(String phone) throws Exception {
		// The password is sent encoded, and the plain one is stored with the returned user.
		AccountManager.getInstance().setLoginedUserInfo(Controller.login(phone, CommonUtils.encodeKeyValue("123456")), "123456");
	}

	private static String extraInfo(String hxId) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("hxId", hxId);
		// The server's answer is JSON whose extraInfo field is itself a JSON string; callers parse
		// it again.
		return new JSONObject(Controller.getExtraInfo(bundle)).getString("extraInfo");
	}

	private static Activity start(Intent intent) {
		assertNotNull(intent);
		// Fails the test at once if the step started nothing.
		return (Activity) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		// Explicit intents name their class; scheme links do not, so they are resolved through the
		// package manager.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turned into an AssertionError so that the test fails.
			throw new AssertionError(e);
		}
	}

	private static List<View> rowsNamed(ListView listView, String name) {
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = listView.getAdapter();
		// Footer rows are left out by stopping before the last getFooterViewsCount() positions.
		for (int i = 0; i < adapter.getCount() - listView.getFooterViewsCount(); i++) {
			// Each row is built fresh from the adapter, so rows not laid out on screen are checked
			// too.
			View row = adapter.getView(i, null, listView);
			if (name.equals(text(row, R.id.name))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** "下一步": the next step, started for a result. */
	private static Activity next(Activity step) {
		step.findViewById(R.id.title_right_txt).performClick();
		// The started intent is taken from the step's shadow and built into the next screen.
		return start(shadowOf(step).getNextStartedActivity());
	}

	/** A list step's "add" link: its edit screen. */
	private static Activity add(Activity step) {
		step.findViewById(R.id.add).performClick();
		return start(shadowOf(step).getNextStartedActivity());
	}

	/** "完成" on an edit screen, its result handed back to the list step. */
	private static void done(Activity step, Activity edit) {
		edit.findViewById(R.id.title_right_txt).performClick();
		// An edit screen that refused its input would still be open here.
		assertTrue(edit.isFinishing());
		// The edit screen's result reaches the list step only through this call.
		shadowOf(step).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
	}

	/** A year (index into the newest-first list), then a month (index) in the two pickers. */
	private static void pick(Activity edit, int field, int year, int month) {
		// A tap on the field opens the year dialog, and picking a year opens the month dialog;
		// choose reads whichever dialog is latest.
		edit.findViewById(field).performClick();
		choose(year);
		choose(month);
	}

	private static void choose(int position) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_list);
		items.performItemClick(null, position, position);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) throws InterruptedException {
		// Runs the looper at least once, even for 0 ms, pausing 20 ms between rounds so background
		// threads can post.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the background task's answer makes the probe non-null. */
	private static <T> T waitFor(Callable<T> probe) throws Exception {
		// Once the 15 seconds have passed a null value fails the assertion, so the helper never
		// returns null.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null || System.currentTimeMillis() > end) {
				assertNotNull(value);
				return value;
			}
			Thread.sleep(20);
		}
	}
}
