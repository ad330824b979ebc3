/*
 * Runs a keyword search with paged results: the input text drives the clear button, the
 * search/cancel label and a reset on empty, and a search click starts a blocking first-page task.
 * Scrolling to the end or a footer callback starts a LoadMoreTask that appends later pages to the
 * same list. One SearchQuery in mQuery carries the offset, loading flag and has-more flag across
 * tasks. The mReqId counter goes up on each new search, load-more or clear, and a task applies its
 * results only if its own id still matches, so stale responses are dropped.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.article.model.QueryResult;
import com.fenvavio.highschool.article.view.NewItemView;
import com.fenvavio.highschool.utils.ListFooter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, OnClickListener{
	private View mBack, mClear;
	private EditText mInput;
	private TextView mSearch;
	private SearchAdapter mSearchAdapter;
	private ListView mListView;
	/**
	 * Rows shown so far; the first-page task replaces them, load-more appends, and the adapter is
	 * handed a copy each time.
	 */
	private List<QueryResult> mList = new ArrayList<QueryResult>();
	private TextView mEmptyView;

	private MyListFooter mListFooter;
	private BlockUITask mQueryTask;
	private String mQueryString;
	/**
	 * Generation counter for requests; incremented before each task starts and on clear, and
	 * compared in onPostExecute to ignore older tasks.
	 */
	private int mReqId;
	/**
	 * Paging state of the current search; null while the input is empty, which also stops
	 * scroll-triggered loading.
	 */
	private SearchQuery mQuery;
	private LoadMoreTask mLoadMoreTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mBack = findViewById(R.id.search_cancel);
		mClear = findViewById(R.id.cancel_search);
		mInput = (EditText) findViewById(R.id.search_input);
		mSearch = (TextView) findViewById(R.id.right_btn_search);
		mSearch.setText("取消");
		mListView = (ListView) findViewById(R.id.listview);
		mInput.addTextChangedListener(this);
		mSearch.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.infomations);
		View listFooterView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_footer, mListView, false);
		mListFooter = new MyListFooter(listFooterView.findViewById(R.id.ss_footer_content));
		// Stays hidden until a first page reports more results.
		mListFooter.hide();
		mListView.addFooterView(listFooterView);
		mSearchAdapter = new SearchAdapter(this);
		mListView.setAdapter(mSearchAdapter);
		mInput.requestFocus();
		mInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// The keyboard's search action reuses the button's click path, so an empty
					// query closes the screen here too.
					mSearch.performClick();
					return true;
				}
				return false;
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible position reaches the end; totalItemCount includes
				// the footer, e.g. first 15 + visible 6 >= total 21 (20 rows plus footer). The
				// isLoading and hasMore checks stop a new request on every scroll frame.
				if(firstVisibleItem + visibleItemCount >= totalItemCount && mQuery != null && !mQuery.isLoading && mQuery.hasMore){
					loadMoreSearch(mQuery, ++mReqId);
				}
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String txt = s.toString();
		mQueryString = txt;
		mClear.setVisibility(txt.length() > 0 ? View.VISIBLE : View.GONE);
		mSearch.setText(txt.length() > 0 ? "搜索" : "取消");
		// Clearing empties the list and bumps mReqId so an in-flight task cannot refill it
		// afterwards.
		if(txt.length() == 0){
			mSearchAdapter.refreshData(null, "");
			mQuery = null;
			++mReqId;
			mListFooter.hide();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBack){
			finish();
		}else if(v == mSearch){
			if(TextUtils.isEmpty(mQueryString)){
				finish();
			}else{
				// A fresh query object starts again at offset 0 with hasMore true, leaving the
				// previous paging state behind.
				mQuery = new SearchQuery();
				mQuery.start = 0;
				mQuery.queryKey = mQueryString;
				refresh(mQuery, ++mReqId);
			}
		}else if(v == mClear){
			mInput.setText("");
		}
	}
	
	private void refresh(final SearchQuery query, final int reqId){
		// Any first-page or load-more task still running is cancelled, so only one search request
		// is active at a time.
		cancelOldTask();
		mQueryTask = new BlockUITask(this, "正在搜索", true){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mQuery.isLoading = true;
			}
			
			@Override
			protected Object doInBackground(Void... params) {
				return Controller.search(query);
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// The task's own query: mQuery may already be a newer one, or null after a clear.
				query.isLoading = false;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Results are used only if no newer search, load-more or clear has happened since
				// this task started.
				if(reqId == mReqId){
					mQuery.isLoading = false;
					@SuppressWarnings("unchecked")
					List<QueryResult> list = (List<QueryResult>) result;
					mList.clear();
					if(list != null)
						mList.addAll(list);
					mSearchAdapter.refreshData(mList, mQuery.queryKey);
					// The next page starts after the rows received, e.g. 20 rows gives start 20.
					mQuery.start = mList.size();
					if(mList.size() == 0){
						mEmptyView.setVisibility(View.VISIBLE);
					}else{
						mEmptyView.setVisibility(View.GONE);
					}
					// An empty or null page ends paging; otherwise hasMore keeps its earlier
					// value.
					if(list == null || list.size() == 0){
						mQuery.hasMore = false;
					}
					if(mQuery.hasMore){
						mListFooter.showMore();
					}else{
						mListFooter.hide();
					}
				}
			}
		};
		CommonUtils.execute(mQueryTask);
	}
	
	private void cancelOldTask(){
		// cancel(true) may interrupt the request; the tasks' onCancelled handlers reset isLoading
		// on their query.
		if(mQueryTask != null && !mQueryTask.isCancelled())
			mQueryTask.cancel(true);
		if(mLoadMoreTask != null && !mLoadMoreTask.isCancelled())
			mLoadMoreTask.cancel(true);
	}
	
	/**
	 * Passes the same query object, so the task's offset and flag updates land on the current
	 * search state.
	 */
	private void loadMoreSearch(SearchQuery query, final int reqId){
		cancelOldTask();
		mLoadMoreTask = new LoadMoreTask(query, reqId);
		CommonUtils.execute(mLoadMoreTask);
	}

	static public class SearchAdapter extends BaseAdapter implements OnClickListener{
		private Context mContext;
		private List<QueryResult> mData = new ArrayList<QueryResult>();
		private String mKey;
		private ForegroundColorSpan mColorSpan = null;
		
		public SearchAdapter(Context context) {
			mContext =context;
			mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.biaozhunhong2));
		}
		
		/**
		 * Copies the list into the adapter's own list, so a null list shows no rows; the key is
		 * kept for highlighting titles.
		 */
		public void refreshData(List<QueryResult > list, String key){
			mData.clear();
			mKey = key;
			if(list != null)
				mData.addAll(list);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			NewItemView itemView = null;
			// Recycled rows are reused as is; only new rows are inflated, initialised and given
			// the click listener.
			if(contentView == null){
				itemView = (NewItemView) LayoutInflater.from(mContext).inflate(R.layout.item_new, null);
				itemView.init();
				itemView.setOnClickListener(this);
			}else{
				itemView = (NewItemView) contentView;
			}
			QueryResult article = mData.get(position);
			// The row's article is kept as the tag so the shared click handler knows which one was
			// tapped.
			itemView.setTag(article);
			String title = article.title == null ? "" : article.title;
			// Only the first occurrence is coloured, e.g. key of length 2 found at index 2 gives
			// span [2, 4). A null title becomes "" and never matches a non-empty key.
			if(!TextUtils.isEmpty(mKey) && title.contains(mKey)){
				SpannableString ss = new SpannableString(article.title);
				int startClr = title.indexOf(mKey);
				int endClr = startClr + mKey.length();
				ss.setSpan(mColorSpan, startClr, endClr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				itemView.setTexts(ss, article.digest, article.imgsrc, null);
			}else{
				itemView.setTexts(title, article.digest, article.imgsrc, null);
			}
			return itemView;
		}

		@Override
		public void onClick(View v) {
			QueryResult article = (QueryResult) v.getTag();
			// The context given to the constructor must be an Activity for this cast.
			Activity ac = (Activity) mContext;
			ac.startActivity(ArticleDetailActivity.createStartIntent(ac, article.id + "", article.imgsrc));
		}
		
	}
	
	/**
	 * Inner class so it can update the activity's list, footer and counter; its own mQuery field
	 * hides the activity's field of the same name.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, List<QueryResult>>{
		final int reqId;
		SearchQuery mQuery;
		public LoadMoreTask (SearchQuery query, int reqId) {
			mQuery = query;
			this.reqId = reqId;
		}
		@Override
		protected List<QueryResult> doInBackground(Void... params) {
			return Controller.search(mQuery);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListFooter.showLoading();
			mQuery.isLoading = true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mQuery.isLoading = false;
		}
		
		@Override
		protected void onPostExecute(List<QueryResult> list) {
			if(reqId == mReqId){
				mQuery.isLoading = false;
				// A value of -1 marks a connection problem: the footer offers a retry, the list
				// and offset stay as they were, and error is reset to 0 for the next try.
				if(mQuery.error == -1){
					mListFooter.showNoConnection();
					mQuery.error = 0;
				}else{
					if(list != null){
						for(int i = 0;i<list.size();++i){
							QueryResult item = list.get(i);
							// Skips rows already in the list, using QueryResult's equals.
							if(!mList.contains(item)){
								mList.add(item);
							}
						}
					}
					// The next offset moves by the count the server returned, skipped duplicates
					// included, so a page of rows already shown is not requested again.
					mQuery.start += list == null ? 0 : list.size();
					mSearchAdapter.refreshData(mList, mQuery.queryKey);
					if(mList.size() == 0)
						mEmptyView.setVisibility(View.VISIBLE);
					else
						mEmptyView.setVisibility(View.GONE);
					if(list == null || list.size() == 0){
						mQuery.hasMore = false;
					}
					if(mQuery.hasMore){
						mListFooter.showMore();
					}else{
						mListFooter.hide();
					}
				}
			}
		}
		
	}
	
	/**
	 * Mutable state shared between the activity and its tasks, all read and written on the main
	 * thread except by the background search call.
	 */
	public static class SearchQuery{
		
		public String queryKey;
		public int start;

		/**-1代表网络链接问题*/
		public int error;
		public boolean isLoading;
		public boolean hasMore = true;
		public int count = 20;
	}
	
	class MyListFooter extends ListFooter{

		public MyListFooter(View footerView) {
			super(footerView);
		}

		@Override
		protected void loadMore() {
			// Unlike the scroll trigger, this does not check hasMore.
			if(mQuery != null && !mQuery.isLoading)
				loadMoreSearch(mQuery, ++mReqId);
		}

	}
}
