/*
 * Shows the home page: a list header holding a banner slider and six channel shortcuts, above a
 * paged article list with pull to refresh and load more. onActivityCreated wires the list and
 * starts two requests, for the banner and for the first page. The ContentManager callbacks parse
 * the JSON with NewListJson and post the result to the UI thread, where setSliderLayout and
 * setArticleData update the views. index and isRefresh are shared between the list listener and
 * setArticleData, and taps on rows and on banner slides both end in enterDetailActivity.
 */
package com.fenvavio.highschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.dravefen.commonlib.common.view.XListView;
import com.dravefen.commonlib.network.ContentManager;
import com.easemob.chatuidemo.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.ArticleConfig;
import com.fenvavio.highschool.activity.ArticleDetailActivity;
import com.fenvavio.highschool.activity.ArticleImageDetailActivity;
import com.fenvavio.highschool.activity.ArticleListActivity;
import com.fenvavio.highschool.adapter.NewAdapter;
import com.fenvavio.highschool.article.json.NewListJson;
import com.fenvavio.highschool.article.model.ChannelManage;
import com.fenvavio.highschool.article.model.NewModle;
import com.fenvavio.highschool.article.viewimage.Animations.DescriptionAnimation;
import com.fenvavio.highschool.article.viewimage.Animations.SliderLayout;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.fenvavio.highschool.viewimage.SliderTypes.BaseSliderView;
import com.fenvavio.highschool.viewimage.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener{
	protected SliderLayout mDemoSlider;
	/**
	 * Banner models keyed by image URL, so a clicked slide can find its article.
	 */
	protected HashMap<String, NewModle> newHashMap = new HashMap<String, NewModle>();
	/**
	 * Banner title to image URL, rebuilt by each setSliderLayout call.
	 */
	protected HashMap<String, String> url_maps = new HashMap<String, String>();
	// 文章列表,首页
	protected XListView mListView;
	protected NewAdapter mArticleAdapter;
	/**
	 * Articles in list order, kept beside the adapter's copy. Row clicks index into it, so the two
	 * lists are appended and cleared together.
	 */
	protected List<NewModle> mArticleData = new ArrayList<NewModle>();

	/**
	 * Starts at 1 and follows index: it is reset on refresh and incremented on each load more.
	 */
	public int currentPagte = 1;
	private static final int SIZE_PER_PAGE = 20;
	/**
	 * Offset of the first article in the latest request: 0, then 20, 40 and so on.
	 */
	private int index = 0;
	/**
	 * Set by a refresh so the next setArticleData replaces the list instead of appending to it.
	 */
	private boolean isRefresh = false;
	protected ProgressBar mProgressBar;
	private TextView mEmptyView;
	private View mIvSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article, container, false);
		mIvSearch = view.findViewById(R.id.search);
		mIvSearch.setVisibility(View.VISIBLE);
		mIvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		MobclickAgent.onEvent(getActivity(), "topbar_search");
				SchemeUtil.startScheme(getActivity(), "wddx://search");
            }
        });
		
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the saved state carries the conflict flag written by onSaveInstanceState, setup is
		// skipped entirely: no title, no list wiring and no loads.
		if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		
		setFragmentTitle("首页");
		mEmptyView = (TextView) getView().findViewById(R.id.empty_view);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		initListView();
		loadBannerData();
		loadArticleData(getArticleListUrl(index));
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast requires the host to be MainActivity. Its isConflict flag is saved so the
		// recreated fragment can skip setup.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);

		}
		super.onSaveInstanceState(outState);
	}
	private void initListView() {
		mListView = (XListView) getView().findViewById(R.id.list_view);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setFooterViewVisibility(View.INVISIBLE);
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_article_top_part, null);
		initTopPart(headView);
		// Not selectable: a tap on the header's empty area is no article. Its banner and shortcuts
		// take their own clicks.
		mListView.addHeaderView(headView, null, false);
		mArticleAdapter = new NewAdapter(getActivity());
		mListView.setAdapter(mArticleAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The reload starts 2000 ms after the pull. Paging state is reset inside the
				// delayed task, so a load more in between still sees the old index.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPagte = 1;
						index = 0;
						isRefresh = true;
						loadArticleData(getArticleListUrl(0));
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				// Each load more asks for the next page: the offset goes from 0 to 20, then to 40,
				// while currentPagte goes 1, 2, 3.
				currentPagte++;
				index += SIZE_PER_PAGE;
				loadArticleData(getArticleListUrl(index));
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the list's header rows, so 2 is subtracted; position 2 maps to
				// mArticleData.get(0).
				NewModle newModle = mArticleData.get(position - 2);
				enterDetailActivity(newModle);
			}
		});
	}

	private void initTopPart(View headView) {
	   // Each shortcut below opens ArticleListActivity with the channel stored in
	   // ChannelManage.channelMap under the same name as the view's id.
	   mDemoSlider = (SliderLayout) headView.findViewById(R.id.slider);
	   TextView xsxq = (TextView) headView.findViewById(R.id.xsxq);
	   xsxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("xsxq"));
				getActivity().startActivity(intent);
			}
		});
	   TextView yxjs = (TextView) headView.findViewById(R.id.yxjs);
	   yxjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("yxjs"));
				getActivity().startActivity(intent);
			}
		});
	   TextView zszx = (TextView) headView.findViewById(R.id.zszx);
	   zszx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("zszx"));
				getActivity().startActivity(intent);
			}
		});
	   TextView bdrw = (TextView) headView.findViewById(R.id.bdrw);
	   bdrw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("bdrw"));
				getActivity().startActivity(intent);
			}
		});
	   TextView cryy = (TextView) headView.findViewById(R.id.cryy);
	   cryy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("cryy"));
				getActivity().startActivity(intent);
			}
		});
	   TextView gkjy = (TextView) headView.findViewById(R.id.gkjy);
	   gkjy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("channel_item", ChannelManage.channelMap.get("gkjy"));
				getActivity().startActivity(intent);
			}
		});
	}

	private void loadArticleData(String url) {
		// The callback parses the JSON on whatever thread ContentManager uses, then posts to the
		// UI thread because setArticleData touches views.
		ContentManager.getInstance(getActivity().getApplicationContext())
				.getJsonByGet(0, url, new ContentManager.LoadCallback() {

					@Override
					public void onComplete(long id, String url, Object laodResult) {
						ContentManager.LoadResult result = (ContentManager.LoadResult) laodResult;
						final String catecoryJson = (String) result.result;
						Log.i("SSSS", "getCategory: " + catecoryJson);
						final List<NewModle> list = NewListJson.instance(getActivity()).readJsonNewModles(catecoryJson);
						ThreadPool.runOnUi(new Runnable() {
							public void run() {
								setArticleData(list);
							}
						});
					}
				});
	}
	private void setArticleData(List<NewModle> list) {

		// A refresh clears both the backing list and the adapter first, so the new first page
		// replaces the old rows.
		if (isRefresh) {
			isRefresh = false;
			mArticleData.clear();
			mArticleAdapter.clear();
		}
		
		mProgressBar.setVisibility(View.GONE);
		
		// The empty view appears only when the first page itself is empty. An empty later page
		// just hides the footer.
		if(index == 0 && list.size() == 0){			
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setEmptyView(mEmptyView);
		}
		mArticleData.addAll(list);
		mArticleAdapter.appendList(list);
		// A short page marks the end. For example, 13 items hide the footer, while a full 20 keep
		// it visible for another load more.
		if (list.size() < SIZE_PER_PAGE) {
			mListView.setFooterViewVisibility(View.GONE);
		} else {
			mListView.setFooterViewVisibility(View.VISIBLE);
		}
		// Both are stopped because this one path ends either kind of request.
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
	
	public String getArticleListUrl(int index) {
		// The main channel id is turned into a string, and the request asks for SIZE_PER_PAGE
		// items starting at index.
		return ArticleConfig.getCategoryUrl(ChannelManage.MAIN_PAGE_ID + "",
				index, SIZE_PER_PAGE);
	}
	
	private void loadBannerData() {
		// The banner asks for 3 items starting at offset 0.
		String url = ArticleConfig.getCategoryUrl(ChannelManage.MAIN_BANNER_ID + "", 0, 3);
		ContentManager.getInstance(getActivity().getApplicationContext())
				.getJsonByGet(0, url, new ContentManager.LoadCallback() {

					@Override
					public void onComplete(long id, String url, Object laodResult) {
						ContentManager.LoadResult result = (ContentManager.LoadResult) laodResult;
						final String catecoryJson = (String) result.result;
						final List<NewModle> list = NewListJson.instance(getActivity()).readJsonNewModles(catecoryJson);
						ThreadPool.runOnUi(new Runnable() {
							public void run() {
								setSliderLayout(list);
							}
						});
					}
				});
	}
	private void setSliderLayout(List<NewModle> bannerData) {
		// A null or empty result returns before anything is cleared, so the previous slides stay.
		if (bannerData == null || bannerData.size() == 0)
			return;
		url_maps.clear();
		newHashMap.clear();
		mDemoSlider.removeAllSliders();
		
		// Only the first four items are considered, and items with no image source are left out of
		// both maps.
		for (int i = 0; i < 4 && i < bannerData.size(); i++) {
			if (!isNullString(bannerData.get(i).getImgsrc())) {
				newHashMap
						.put(bannerData.get(i).getImgsrc(), bannerData.get(i));
			}
		}
		for (int i = 0; i < 4 && i < bannerData.size(); i++) {
			if (!isNullString(bannerData.get(i).getImgsrc())) {
				// Keyed by title, so two banners with the same title give one slide showing the
				// later image. HashMap order also means the slides need not follow the server's
				// order.
				url_maps.put(bannerData.get(i).getTitle(), bannerData.get(i)
						.getImgsrc());
			}
		}
		for (String name : url_maps.keySet()) {
			TextSliderView textSliderView = new TextSliderView(getActivity());
			textSliderView.setOnSliderClickListener(this);
			textSliderView.description(name).image(url_maps.get(name));

			// add your extra information
			textSliderView.getBundle().putString("extra", name);
			mDemoSlider.addSlider(textSliderView);
		}
		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());
	}
	
	public boolean isNullString(String pString) {
		// Null and the empty string count alike; a string of spaces counts as non-empty.
		if (pString == null || "".equals(pString)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Finds the article through the slide's URL in newHashMap, which setSliderLayout keys by
		// image URL.
		NewModle model = newHashMap.get(slider.getUrl());
		enterDetailActivity(model);
	}
	
	public void enterDetailActivity(NewModle newModle) {
		Bundle data = new Bundle();
		data.putSerializable("newModle", newModle);
		
		// A model with more than one image opens the gallery activity with the serialized model.
		// All others, including one with no image set, start the detail scheme built from docid
		// and image source.
		if(newModle.getImagesModle() != null && newModle.getImagesModle().getImgList().size() > 1){
			Intent intent = new Intent(getActivity(), ArticleImageDetailActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		} else {
			String url = ArticleDetailActivity.createStartScheme(newModle.getDocid(), newModle.getImgsrc());
			SchemeUtil.startScheme(getActivity(), url);
		}
	}
}
