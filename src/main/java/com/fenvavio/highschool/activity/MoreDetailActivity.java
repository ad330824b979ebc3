/*
 * Shows one user's assessment data as titled sections and either lets the viewer write a comment
 * per section or lets the user submit a preview of their own application. onCreate picks one of
 * three modes from the intent and from whether the hx id is the current account. Outside preview
 * it fetches ExtraData in the background, and the callback feeds it to refreshData, which rebuilds
 * every section and records the ones with comment boxes in mItemHolder. The right-hand title
 * button reaches onClick only after data exists; from there commitComment writes the edited boxes
 * back into cePingData and uploads, or preview mode uploads the temporary assessment.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.manager.GetExtraInfoTask;
import com.fenvavio.highschool.manager.UpdateExtraInfoTask;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.user.model.ExtraData;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.JsonUtil;
import com.fenvavio.highschool.utils.SchemeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own title-button clicks; the same listener is also set on score rows in writable
 * mode, but onClick only acts on the title button's id.
 */
public class MoreDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Intent keys shared by createScheme and onCreate; the preview flag is read as an int and the
	 * hx id as a string.
	 */
	public static final String KEY_MODE_PREVIEW = "mode_preview";
	public static final String KEY_HX_ID = "hx_id";
	
	/**
	 * Identity tags set on the four school-count rows of the score section, one per university, so
	 * such rows can be told apart from rows tagged with a Score object.
	 */
	private static final Object Tag_QingHua = new Object();
	private static final Object Tag_BeiDa = new Object();
	
	private String mHxId;
	private TextView mEmptyView;
	private LinearLayout mContentWrapper;
	private MyUser mMyUser;
	private ExtraData mExtraData;
	private CePingData cePingData;
	private TextView mRightTxt;
	private TextView mTitleBar;
	
	/**
	 * Holds the sections built by the latest refreshData, in display order; commitComment reads
	 * comments back from exactly these, so the warning row is kept out of it.
	 */
	private ArrayList<ItemViewHolder> mItemHolder = new ArrayList<ItemViewHolder>();
	/**
	 * Set once in onCreate to one of the MODE_ values; it decides editability, which sections
	 * appear and what the title button does.
	 */
	private int mMode;
	private int modeCount=0;
	private static final int MODE_VIEW = 0;
	private static final int MODE_WRITABLE = 1;
	private static final int MODE_PREVIEW = 3;
	private AccountManager mAccountManager;
	/**
	 * Section kinds stored in ItemViewHolder.type; commitComment switches on them to pick the
	 * CePingData comment field each box writes back to.
	 */
	private static final int TYPE_SCORE = 1;
	private static final int TYPE_STUDY_EXPERIENCE = 2;
	private static final int TYPE_HUO_JIANG = 3;
	private static final int TYPE_KEYAN = 4;
	private static final int TYPE_SHIJIAN = 5;
	private static final int TYPE_OTHER_TEZHI = 6;
	private static final int TYPE_WHICH_UNIVERSITY = 7;
	private static final int TYPE_WHICH_ZHUANYE = 8;
	private static final int TYPE_PROJECT = 9;
	private static final int TYPE_TOTAL_COMMENT = 10;
	
	/**
	 * onCreate counts preview only when the int read back (default 0) is greater than 0, so
	 * passing 0 opens the normal view or comment mode.
	 */
	public static String createScheme(int isPreview, String hxId){
		SchemeUtil.SchemeBuilder builder = new SchemeUtil.SchemeBuilder("wddx://more_detail");
		builder.putIfGT0(KEY_MODE_PREVIEW, isPreview).put(KEY_HX_ID, hxId);
		return builder.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final boolean isPreview = SchemeUtil.getExtraInt(intent, KEY_MODE_PREVIEW, 0)>0;
		mHxId = intent.getStringExtra(KEY_HX_ID);
		// With no local MyUser for the id the method returns before setContentView, so no views
		// exist and no fetch task starts.
		mMyUser = MyUserManager.getMyUser(mHxId);
		if(mMyUser==null){
			return;
		}
		setContentView(R.layout.more_detail_activity);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		mRightTxt = (TextView) findViewById(R.id.title_right_txt);
		mTitleBar = (TextView) findViewById(R.id.title_center_txt);

		mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		Bundle bundle;
		// Preview renders AccountManager.sTempCePing at once and makes no network call; viewing
		// your own id is read-only, and any other id means the current user is the one commenting.
		if(isPreview){
			mMode = MODE_PREVIEW;
			mAccountManager = AccountManager.getInstance();
			mTitleBar.setText("申请预览");
			cePingData = AccountManager.sTempCePing;
			refreshData(cePingData);
		}else if(AccountManager.isSelf(mHxId)){
			mMode = MODE_VIEW;
			mAccountManager = AccountManager.getInstance();
			mTitleBar.setText("测评结果");
		}else{
			mMode = MODE_WRITABLE;
			mTitleBar.setText("测评信息");
		}
		// Preview already has its data, so only the other two modes fetch; the callback runs after
		// the task and may call refreshData a second time after the views exist.
		if(mMode!=MODE_PREVIEW){
			bundle = new Bundle();
			bundle.putString("hxId", mHxId);
			GetExtraInfoTask task = new GetExtraInfoTask(this, "正在获取数据...", true, bundle, new BaseInfoActivity.OnSuccessListener() {
				
				@Override
				public void onSuccess(Object... result) {
					// The task hands back the ExtraData as the first result; cePingData is pointed
					// at its nested object so edits in commitComment land inside mExtraData.
					ExtraData extraData = (ExtraData) result[0];
					if(extraData!=null){
						mExtraData = extraData;
						cePingData = mExtraData.cePingData;
						refreshData(cePingData);
						// Own data is cached in the account; for someone else's data the submit
						// button is shown only now, after a successful fetch, so commitComment
						// never runs on an empty model.
						if(AccountManager.isSelf(mHxId)){
							AccountManager.getInstance().setExtraData(mExtraData);
						}else{
							mRightTxt.setVisibility(View.VISIBLE);
							mRightTxt.setText("提交");
							mRightTxt.setOnClickListener(MoreDetailActivity.this);
						}
					}else{
						// When the fetch yields nothing, own data falls back to the account's
						// cached copy; for another user mExtraData stays null and refreshData
						// shows the empty text.
						if(AccountManager.isSelf(mHxId)){
							mExtraData = AccountManager.getInstance().getExtraData();
						}
						if(mExtraData!=null){
							cePingData = mExtraData.cePingData;
						}
						refreshData(cePingData);
					}
					
				}
			});
			CommonUtils.execute(task);
		}else{
			// Preview shows the submit button immediately because its data came from sTempCePing
			// above.
			mRightTxt.setVisibility(View.VISIBLE);
			mRightTxt.setText("提交");
			mRightTxt.setOnClickListener(this);
		}
		
		
		
		
		
	}
	
	/**
	 * Clears the container and mItemHolder first so repeated calls (for example after a refetch)
	 * replace the sections instead of adding to them.
	 */
	private void refreshData(CePingData cePingData){		
		mContentWrapper.removeAllViews();
		mItemHolder.clear();
		boolean eidtable = mMode == MODE_WRITABLE;
		if(cePingData==null){
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText("暂无数据");
		}else{
			mEmptyView.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			ItemViewHolder holder;
			// Only in view mode, when the latest data has hasCommented of 0, a warning row is
			// shown first; it reuses the section layout with the comment box and divider hidden.
			if(mMode==MODE_VIEW&&cePingData.hasCommented==0){
				//增加一个提示
				holder = new ItemViewHolder();
				holder.initView(inflater, mContentWrapper,false);
				holder.title.setText("您提交的最新信息尚没有评论, 下面是上次的测评信息");
				holder.title.setTextColor(getResources().getColor(R.color.txt_warn));
				holder.add.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
				mContentWrapper.addView(holder.root);
			}
			
			//加一个总的评论
			holder = new ItemViewHolder();
			// The overall-comment section is built in every mode but preview, since there is
			// nothing to comment on before submitting.
			if(mMode!=MODE_PREVIEW){
				holder.initView(inflater, mContentWrapper,eidtable);
				holder.type = TYPE_TOTAL_COMMENT;
				holder.title.setText("总体评价");
				// setSelection with the text length puts the cursor at the end of the pre-filled
				// comment.
				if(!TextUtils.isEmpty(cePingData.commentOfTotal)){
					holder.add.setText(cePingData.commentOfTotal);
					holder.add.setSelection(cePingData.commentOfTotal.length());
				}else{
					//如果是research 模式 就把不用输入的地方给隐藏起来
					if(!eidtable){
						holder.add.setVisibility(View.GONE);
						holder.divider.setVisibility(View.GONE);
					}
				}
				mContentWrapper.addView(holder.root);	
				mItemHolder.add(holder);
			}

			//项目
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_PROJECT;
			holder.title.setText("申请的项目");
			// Stored comments are never shown in preview; in the read-only modes an empty comment
			// hides the box and divider, while in writable mode the empty box stays visible for
			// input.
			if(!TextUtils.isEmpty(cePingData.commentOfProject)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfProject);
				holder.add.setSelection(cePingData.commentOfProject.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			String p = cePingData.project;
			if(p!=null&&!TextUtils.isEmpty(p)){
				holder.addRowData(inflater, p, false,p);
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);	
			
			//为什么想报考北京大学
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_WHICH_UNIVERSITY;
			holder.title.setText("为什么想报考北京大学?");
			if(!TextUtils.isEmpty(cePingData.commentOfQaUniversity)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfQaUniversity);
				holder.add.setSelection(cePingData.commentOfQaUniversity.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			// A filled answer replaces the default title with the stored question and adds the
			// answer as a single row.
			CePingData.QuestionAndAnswer qa = cePingData.whichUniversity;
			if(qa!=null&&!TextUtils.isEmpty(qa.answer)){
				holder.title.setText(qa.question);
				holder.addRowData(inflater, qa.answer, false,qa);
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);	
			
			//专业
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_WHICH_ZHUANYE;
			holder.title.setText("想报哪类专业,为什么？");
			if(!TextUtils.isEmpty(cePingData.commentOfQaZhuanye)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfQaZhuanye);
				holder.add.setSelection(cePingData.commentOfQaZhuanye.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			// The row text is built as question, newline, then "答: " and the answer; for question
			// "Q" and answer "A" it is "Q\n答: A", and a second pair is appended only when both
			// question2 and answer2 are non-empty.
			qa = cePingData.whichZhuanye;
			if(qa!=null&&!TextUtils.isEmpty(qa.answer)){				
				StringBuilder sb = new StringBuilder();
				sb.append(qa.question+"\n");
				sb.append("答: "+qa.answer);
				if(!TextUtils.isEmpty(qa.question2)&&!TextUtils.isEmpty(qa.answer2)){
					sb.append("\n"+qa.question2+"\n答: "+qa.answer2);
				}
				holder.addRowData(inflater, sb.toString(), false,qa);
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);	
			
			
			
			//成绩情况
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_SCORE;
			holder.title.setText("成绩情况");
			if(!TextUtils.isEmpty(cePingData.commentOfScore)&&mMode!=MODE_PREVIEW){
				// Made visible explicitly here, unlike the other sections, before filling in the
				// stored score comment.
				holder.add.setVisibility(View.VISIBLE);
				holder.add.setText(cePingData.commentOfScore);
				holder.add.setSelection(cePingData.commentOfScore.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			// These four count rows are always added, even when the counts are zero, so the
			// section never shows empty.
			holder.addRowData(inflater, "你的中学最近一年考上北京大学的人数: "+cePingData.totalBeiDa, false,Tag_BeiDa);
			holder.addRowData(inflater, "近三年你的中学考上北京大学的总人数: "+cePingData.totalBeiDaAvarage3Year, false,Tag_BeiDa);
			holder.addRowData(inflater, "你的中学最近一年考上清华大学的人数: "+cePingData.totalQingHua, false,Tag_QingHua);
			holder.addRowData(inflater, "近三年你的中学考上清华大学的总人数: "+cePingData.totalQintHuaAvarage3Year, false,Tag_QingHua);
			List<CePingData.Score> scores = cePingData.scores;
			if(scores!=null){
				for (CePingData.Score score : scores) {
					StringBuilder sb = new StringBuilder();
					sb.append(score.nianJi);
					sb.append("  "+score.kaoshi);
					// A rank of 0 or less prints the placeholder; rank 12 of 300 gives "12/300",
					// rank 0 of 300 gives "低年未考/300".
					sb.append("  "+(score.nianJiOrder>0?score.nianJiOrder:"低年未考")+"/"+score.nianJiTotal);
					View v = holder.addRowData(inflater, sb.toString(), false,score);
					// The click listener is attached only in writable mode; the row's tag is its
					// Score object.
					if(eidtable){
						v.setOnClickListener(this);
					}
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);
			//学习经历
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_STUDY_EXPERIENCE;
			holder.title.setText("学习经历");
			if(!TextUtils.isEmpty(cePingData.commentOfStudyExps)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfStudyExps);
				holder.add.setSelection(cePingData.commentOfStudyExps.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			List<CePingData.StudyExperience> studyExps = cePingData.studyExps;
			if(studyExps!=null&&studyExps.size()>0){
				for (CePingData.StudyExperience exp : studyExps) {
					StringBuilder sb = new StringBuilder();
					// Dates are shown as year-month from CalendarUtils; score and description
					// lines appear only when non-empty, while the period and team name are always
					// written.
					String startTime = CalendarUtils.getYear(exp.startTime)+"-"+CalendarUtils.getMonth(exp.startTime);
					String endTime = CalendarUtils.getYear(exp.endTime)+"-"+CalendarUtils.getMonth(exp.endTime);
					sb.append("起止时间:"+startTime+"  至  "+endTime+"\n");
					sb.append("参与项目:"+exp.teamName+"\n");
					if(!TextUtils.isEmpty(exp.teamScore))
						sb.append("成绩:"+exp.teamScore+"\n");
					if(!TextUtils.isEmpty(exp.teamDesc))
						sb.append("项目描述:"+exp.teamDesc);
					holder.addRowData(inflater, sb.toString(), false,exp);
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);

			//获奖
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_HUO_JIANG;
			holder.title.setText("获奖情况");
			if(!TextUtils.isEmpty(cePingData.commentOfHonor)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfHonor);
				holder.add.setSelection(cePingData.commentOfHonor.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			List<CePingData.Honor> huojiang = cePingData.honors;
			if(huojiang!=null&&huojiang.size()>0){
				for (CePingData.Honor exp : huojiang) {
					StringBuilder sb = new StringBuilder();
					// Honors and research results share CePingData.Honor; only the labels differ
					// between the two sections.
					String startTime = CalendarUtils.getYear(exp.time)+"-"+CalendarUtils.getMonth(exp.time);
					sb.append("获奖时间:"+startTime+"\n");
					sb.append("获奖名称:"+exp.honorName);
					holder.addRowData(inflater, sb.toString(), false,exp);
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);

			//科研创新
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_KEYAN;
			holder.title.setText("科研创新、文艺创作成果");
			if(!TextUtils.isEmpty(cePingData.commentOfHonorKeYan)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfHonorKeYan);
				holder.add.setSelection(cePingData.commentOfHonorKeYan.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			List<CePingData.Honor> keyan = cePingData.honorOfKeYan;
			if(keyan!=null&&keyan.size()>0){
				for (CePingData.Honor exp : keyan) {
					StringBuilder sb = new StringBuilder();
					String startTime = CalendarUtils.getYear(exp.time)+"-"+CalendarUtils.getMonth(exp.time);
					sb.append("完成时间:"+startTime+"\n");
					sb.append("成果描述:"+exp.honorName);
					holder.addRowData(inflater, sb.toString(), false,exp);
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);
			//实践活动
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_SHIJIAN;
			holder.title.setText("校园及社会活动");
			if(!TextUtils.isEmpty(cePingData.commentOfShiJian)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfShiJian);
				holder.add.setSelection(cePingData.commentOfShiJian.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			// Activity rows always list time, name, role and work in that order, even if a field
			// is empty.
			List<CePingData.ShiJian> shijian = cePingData.shiJian;
			if(shijian!=null&&shijian.size()>0){
				for (CePingData.ShiJian exp : shijian) {
					StringBuilder sb = new StringBuilder();
					String startTime = CalendarUtils.getYear(exp.time)+"-"+CalendarUtils.getMonth(exp.time);
					sb.append("活动时间:"+startTime+"\n");
					sb.append("活动名称:"+exp.shiJianName+"\n");
					sb.append("担任角色:"+exp.role+"\n");
					sb.append("主要工作:"+exp.detailWork);
					holder.addRowData(inflater, sb.toString(), false,exp);
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);
			//其他特质
			holder = new ItemViewHolder();
			holder.initView(inflater, mContentWrapper,eidtable);
			holder.type = TYPE_OTHER_TEZHI;
			holder.title.setText("其他突出特质");
			if(!TextUtils.isEmpty(cePingData.commentOfTeZhi)&&mMode!=MODE_PREVIEW){
				holder.add.setText(cePingData.commentOfTeZhi);
				holder.add.setSelection(cePingData.commentOfTeZhi.length());
			}else{
				//如果是research 模式 就把不用输入的地方给隐藏起来
				if(!eidtable){
					holder.add.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}
			List<String> tezhi = cePingData.otherGoodTeZhi;
			if(tezhi!=null&&tezhi.size()>0){
				// Empty strings are skipped, and each row's tag is the string itself.
				for (String exp : tezhi) {
					if(!TextUtils.isEmpty(exp))
						holder.addRowData(inflater, exp, false,exp);
				}
			}
			mContentWrapper.addView(holder.root);
			mItemHolder.add(holder);
		}
	}

	/**
	 * One section: a title, an EditText for the comment (add), a container of rows and a divider;
	 * type tells commitComment where the comment belongs.
	 */
	private static class ItemViewHolder{

		public int type;
		ViewGroup root;
		TextView title;
		ViewGroup infoWrapper;
		EditText add;
		View divider;

		public Object data;

		/**
		 * Inflates without attaching so the caller decides when root is added; the holder is
		 * stored on root under R.id.holder, and the comment box is enabled only when editable is
		 * true.
		 */
		public void initView(LayoutInflater inflater,ViewGroup parent,boolean editable){
			root = (ViewGroup) inflater.inflate(R.layout.more_detial_item, parent,false);
			root.setTag(R.id.holder, this);
			title = (TextView) root.findViewById(R.id.title);
			add = (EditText) root.findViewById(R.id.add);

			infoWrapper = (ViewGroup) root.findViewById(R.id.infos);
			divider = root.findViewById(R.id.divider);
			add.setEnabled(editable);
		}

		/**
		 * Each row is preceded by its own 1-pixel divider, so even the first row gets a line above
		 * it; the row carries the data object as its plain tag and its holder under R.id.holder.
		 */
		public View addRowData(LayoutInflater inflater,String text,boolean editable,Object tag){
			View v = inflater.inflate(R.layout.more_detail_item_row, this.infoWrapper,false);
			TextView content = (TextView) v.findViewById(R.id.content);
			ImageView arrow = (ImageView) v.findViewById(R.id.arrow);

			content.setText(text);
			// The arrow shows only for editable rows; every call in refreshData passes false.
			arrow.setVisibility(editable?View.VISIBLE:View.GONE);
			v.setTag(tag);
			v.setTag(R.id.holder, this);

			View divider = new View(v.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setBackgroundColor(v.getContext().getResources().getColor(R.color.divider));
			infoWrapper.addView(divider,params);
			infoWrapper.addView(v);
			return v;
		}
	}

	/**
	 * Runs Controller.updateInfo with the bundle under BlockUITask and calls the listener, with no
	 * arguments, only when the response's errno is 0.
	 */
	private static class UpdateInfoTask extends BlockUITask{
		BaseInfoActivity.OnSuccessListener successListener;
		Bundle bundle;
		public UpdateInfoTask(Activity activity, String msg, boolean needNet,Bundle bundle,BaseInfoActivity.OnSuccessListener listener) {
			super(activity, msg, needNet);
			successListener = listener;
			this.bundle = bundle;
		}

		/**
		 * Network failures go to Controller.processNetWorkException and other exceptions are
		 * logged; either way null is returned, so onPostExecute does nothing further.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			try {
				return Controller.updateInfo(bundle);
			} catch (NetWorkException e) {
				e.printStackTrace();
				Controller.processNetWorkException(e);
			}catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				BaseResponse response = (BaseResponse) result;
				// A non-zero errno is passed to Controller.processError and the success listener
				// is not called.
				if(response.getErrno()==0){
					//update success
					if(successListener!=null)
						successListener.onSuccess();
				}else{
					Controller.processError(response);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing happens until cePingData is set, and only the title button's id is handled.
		if(v.getId()==R.id.title_right_txt&&cePingData!=null){
			//save the data
			if(mMode == MODE_WRITABLE){
				commitComment();

			}else if(mMode==MODE_PREVIEW){
				// Builds a fresh ExtraData copied from the account's cached one, then swaps in the
				// temporary assessment and marks it not yet commented.
				ExtraData oriExtra = AccountManager.getInstance().getExtraData();
				final ExtraData extraData = new ExtraData();
				extraData.copyField(oriExtra);
				extraData.cePingData = AccountManager.sTempCePing;
				// This resets the flag on the shared sTempCePing object itself, since
				// extraData.cePingData points at it.
				extraData.cePingData.hasCommented = 0;
				JSONObject json = new JSONObject();
				try {
					// The upload is keyed to the logged-in account's hx id, not the id from the
					// intent.
					json.put("userHxId", AccountManager.getInstance().getHxId());

					String userInfoJson = JsonUtil.toJsonString(extraData);
					json.put("userExtraInfo", userInfoJson);

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				UpdateExtraInfoTask task = new UpdateExtraInfoTask(this, "正在上传数据", true, json, new BaseInfoActivity.OnSuccessListener() {
					
					@Override
					public void onSuccess(Object... result) {
						ToastUtil.showToast(getApplicationContext(), "申请成功,请耐心等待测评结果");
						// The submitted data is cached locally only after the upload succeeds; then
						// the preview and the steps under it close, back to MainActivity.
						AccountManager.getInstance().setExtraData(extraData);
						setResult(RESULT_OK);
						finish();
					}
				});
				CommonUtils.execute(task);
			}	
		}		
	}

	/**
	 * Reads the trimmed text of every recorded section, copies into cePingData each one that
	 * differs, and uploads only when at least one did.
	 */
	private void commitComment(){
		ItemViewHolder holder;
		int len = mItemHolder.size();
		boolean changed = false;
		for(int i=0;i<len;i++){
			holder = mItemHolder.get(i);
			String comment;
			switch (holder.type) {
			case TYPE_TOTAL_COMMENT:
				comment = getHolderComment(holder);
				// TextUtils.equals treats two nulls as equal, but an empty box against a null
				// stored comment compares "" with null and counts as a change.
				if(!TextUtils.equals(comment, cePingData.commentOfTotal)){
					changed = true;
					cePingData.commentOfTotal = comment;
				}
				break;
			case TYPE_PROJECT:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfProject)){
					changed = true;
					cePingData.commentOfProject = comment;
				}
				break;
			case TYPE_WHICH_UNIVERSITY:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfQaUniversity)){
					changed = true;
					cePingData.commentOfQaUniversity = comment;
				}
				break;
			case TYPE_WHICH_ZHUANYE:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfQaZhuanye)){
					changed = true;
					cePingData.commentOfQaZhuanye = comment;
				}
				break;
			case TYPE_SCORE:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfScore)){
					changed = true;
					cePingData.commentOfScore = comment;
				}
				break;
			case TYPE_STUDY_EXPERIENCE:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfStudyExps)){
					changed = true;
					cePingData.commentOfStudyExps = comment;
				}
				break;
			case TYPE_HUO_JIANG:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfHonor)){
					changed = true;
					cePingData.commentOfHonor = comment;
				}
				break;
			case TYPE_KEYAN:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfHonorKeYan)){
					changed = true;
					cePingData.commentOfHonorKeYan = comment;
				}
				break;
			case TYPE_SHIJIAN:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfShiJian)){
					changed = true;
					cePingData.commentOfShiJian = comment;
				}
				break;
			case TYPE_OTHER_TEZHI:
				comment = getHolderComment(holder);
				if(!TextUtils.equals(comment, cePingData.commentOfTeZhi)){
					changed = true;
					cePingData.commentOfTeZhi = comment;
				}	
				break;
			default:
				break;
			}
		}

		// cePingData is the object nested in mExtraData, so the flag and edited comments are
		// serialized with it when mExtraData is written below.
		if(changed){
			cePingData.hasCommented=1;
			JSONObject json = new JSONObject();
			try {
				json.put("userHxId", mHxId);
				json.put("userExtraInfo", JsonUtil.toJsonString(mExtraData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpdateExtraInfoTask task = new UpdateExtraInfoTask(this, "正在上传数据", true, json, new BaseInfoActivity.OnSuccessListener() {

				@Override
				public void onSuccess(Object... result) {
					ToastUtil.showToast(getApplicationContext(),"数据上传成功!");
					finish();
				}
			});
			CommonUtils.execute(task);
		}else{
			ToastUtil.showToast(getApplicationContext(), "评论信息没有任何改变!");
		}
	}

	/**
	 * Returns null for a null holder, otherwise the box text trimmed, so "  good " becomes "good"
	 * before the comparison in commitComment.
	 */
	private String getHolderComment(ItemViewHolder holder){
		String comment=null;
		if(holder==null){
			return comment;
		}else{
			comment = holder.add.getText().toString();
			if(comment!=null){
				comment = comment.trim();
			}
		}
		return comment;
	}

	/**
	 * Closes the activity without setting a result.
	 */
	public void doBack(View view){
		finish();
	}
}
