/*
 * Shows a paged article list for the channel passed in the "channel_item" intent extra, and opens
 * an article's detail screen when it is tapped. Each load goes from loadData to loadNewList, which
 * fetches JSON through ContentManager and passes it to getResult on the UI thread. getResult
 * parses the response with NewListJson and appends the items to both the adapter and listsModles.
 * Refresh and load-more share the index offset and the isRefresh flag: a refresh sets the flag so
 * that the next result replaces the list instead of adding to it.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.dravefen.commonlib.common.view.XListView;
import com.dravefen.commonlib.network.ContentManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.adapter.NewAdapter;
import com.fenvavio.highschool.article.json.NewListJson;
import com.fenvavio.highschool.article.model.ChannelItem;
import com.fenvavio.highschool.article.model.NewModle;
import com.fenvavio.highschool.article.viewimage.Animations.DescriptionAnimation;
import com.fenvavio.highschool.article.viewimage.Animations.SliderLayout;
import com.fenvavio.highschool.viewimage.SliderTypes.BaseSliderView;
import com.fenvavio.highschool.viewimage.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 文章列表
public class ArticleListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, BaseSliderView.OnSliderClickListener {

    private static final String TAG = ArticleListActivity.class.getSimpleName();

    protected ProgressBar mProgressBar;
    protected SliderLayout mDemoSlider;
    protected XListView mListView;
    protected NewAdapter newAdapter;
    private TextView mEmptyView;

    /**
     * Holds the same items in the same order as the adapter, so a tapped row can be turned back
     * into its model.
     */
    protected List<NewModle> listsModles = new ArrayList<NewModle>();
    /**
     * Maps an image URL to its article so that a slider click can find the model to open.
     */
    protected HashMap<String, NewModle> newHashMap = new HashMap<String, NewModle>();
    /**
     * Maps an article title to its image URL and supplies the slides built in initSliderLayout.
     */
    protected HashMap<String, String> url_maps = new HashMap<String, String>();

    private ChannelItem mChannelItem;

    /**
     * Ensures the slider header view is inflated and added to the list only once.
     */
    private boolean mSliderHasAdded = false;
    /**
     * Set just before a refresh request and reset in getResult, which then clears the old rows
     * before adding the new ones.
     */
    private boolean isRefresh = false;
    /**
     * Offset of the next page in the feed, and it moves in steps of 20 to match the page size in
     * getNewUrl.
     */
    private int index = 0;
    public int currentPagte = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a channel there is nothing to load, so the activity finishes before
        // setContentView and no view is ever touched.
        mChannelItem = (ChannelItem) getIntent().getSerializableExtra("channel_item");
        if(mChannelItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_article_list);
        initView();
    }

    protected void initView() {
        initListView();
        mProgressBar   = (ProgressBar)findViewById(R.id.progressBar);
        mEmptyView     = (TextView) findViewById(R.id.empty_view);
        loadData(getNewUrl(index));
        setTitle(mChannelItem.name);
    }

    /**
     * ListView配置.
     */
    private void initListView() {
        mListView = (XListView)findViewById(R.id.list_view);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // The footer stays hidden until getResult sees whether the first page was full enough to
        // suggest that more pages exist.
        mListView.setFooterViewVisibility(View.INVISIBLE);
        newAdapter   = new NewAdapter(this);
        mListView.setAdapter(newAdapter);

        // 列表监听
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Waits 2000 ms before reloading, and resets index to 0 so that the next load-more
                // asks for offset 20.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPagte = 1;
                        index = 0;
                        isRefresh = true;
                        loadData(getNewUrl(0));
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                currentPagte++;
                // For example, the offsets go 0, then 20, then 40, which requests the pages of 20
                // that follow in turn.
                index += 20;
                loadData(getNewUrl(index));
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from listsModles, so the first article is at list
                // position 1.
                NewModle newModle = listsModles.get(position - 1);
                enterDetailActivity(newModle);
            }
        });
    }

    private void setTitle(String title) {
        TextView titleView = (TextView)findViewById(R.id.title_center_txt);
        titleView.setText(title);
    }

    /**
     * 进入详情页
     *
     * @param newModle
     */
    public void enterDetailActivity(NewModle newModle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("newModle", newModle);
        // An article with no image data, or with at most one image, opens the plain detail page by
        // docid and image. Two or more images open the gallery, which receives the whole model in
        // the bundle.
        if (newModle.getImagesModle() == null || newModle.getImagesModle().getImgList().size() <= 1) {
            startActivity(ArticleDetailActivity.createStartIntent(this, newModle.getDocid(), newModle.getImgsrc()));
        } else { // 图集详情
            Intent intent = new Intent(this, ArticleImageDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public String getNewUrl(int index) {
        // The channel id becomes a string and the page size is fixed at 20.
        return ArticleConfig.getCategoryUrl(mChannelItem.id + "", index, 20);
    }

    private void loadData(String url) {
        loadNewList(url);
    }

    /**
     * 获取新闻列表
     *
     * @param url
     */
    private void loadNewList(String url) {
        ContentManager contentManager = ContentManager.getInstance(getApplicationContext());
        contentManager.getJsonByGet(0L, url, new ContentManager.LoadCallback() {
            @Override
            public void onComplete(long taskId, String filePath, Object data) {
                ContentManager.LoadResult result = (ContentManager.LoadResult) data;
                final String resultJson = (String) result.result;
                // All view changes run through runOnUi, so they happen on the UI thread.
                ThreadPool.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null response skips parsing, but the load and refresh
                        // indicators are stopped in every case, so a failed request does not leave
                        // them running.
                        if (!TextUtils.isEmpty(resultJson)) {
                            getResult(resultJson);
                        }
                        mListView.stopLoadMore();
                        mListView.stopRefresh();
                    }
                });
            }
        });
    }

    public void getResult(String result) {
        if (isRefresh) {
            isRefresh = false;
            // The adapter and listsModles are cleared together so that their positions stay
            // aligned.
            newAdapter.clear();
            listsModles.clear();
        }
        mProgressBar.setVisibility(View.GONE);
        NewListJson instance = NewListJson.instance(this);
        List<NewModle> modles = instance.readJsonNewModles(result);
        // The empty view appears only when the first page (index 0) returns nothing. An empty
        // later page leaves the rows that are already shown.
        if (index == 0 && modles.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyView);
        }

        newAdapter.appendList(modles);
        // The footer is shown only when a page brings at least 4 items. For example, a page of 3
        // hides it.
        if (modles.size() < 4) {
            mListView.setFooterViewVisibility(View.INVISIBLE);
        } else {
            mListView.setFooterViewVisibility(View.VISIBLE);
        }
        listsModles.addAll(modles);
    }

    /**
     * 用前四条带图片的新闻构建轮播头部，其余的追加到列表.
     * @param newModles
     */
    private void initSliderLayout(List<NewModle> newModles) {
        if (!mSliderHasAdded) {
            View tempHeadView = LayoutInflater.from(this).inflate(R.layout.article_list_head_item, null);
            mDemoSlider = (SliderLayout) tempHeadView.findViewById(R.id.slider);
            mListView.addHeaderView(tempHeadView);
            mSliderHasAdded = true;
        }
        // Precondition: newModles must hold at least four entries, or get(i) throws. Only the
        // first four entries that have a non-empty image become slides.
        for (int i = 0 ; i < 4 ;i ++) {
            if (!isNullString(newModles.get(i).getImgsrc())) {
                newHashMap.put(newModles.get(i).getImgsrc(), newModles.get(i));
            }
        }
        for (int i = 0 ; i < 4 ;i ++) {
            if (!isNullString(newModles.get(i).getImgsrc())) {
                // Because the key is the title, two articles with the same title collapse into one
                // slide. HashMap iteration also does not keep the order of the articles.
                url_maps.put(newModles.get(i).getTitle(), newModles.get(i).getImgsrc());
            }
        }
        for(String name : url_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.setOnSliderClickListener(this);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name));

            // Keeps the slide's title in its bundle under "extra".
            textSliderView.getBundle().putString("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Entries from index 4 onward go to the list adapter, not to the slider.
        newAdapter.appendList(newModles.subList(4, newModles.size()));
    }

    public boolean isNullString(String imgUrl) {
        return TextUtils.isEmpty(imgUrl);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Looks up the article by the slider's URL, matching the imgsrc keys stored in newHashMap.
        NewModle newModle = newHashMap.get(slider.getUrl());

        enterDetailActivity(newModle);
    }

    @Override
    public void onRefresh() {
        // Uses the same 2000 ms delay as the list's own refresh. It also clears url_maps and
        // removes every slide so that the slider can be rebuilt from fresh data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPagte = 1;
                isRefresh = true;
                loadData(getNewUrl(0));
                url_maps.clear();
                mDemoSlider.removeAllSliders();
            }
        }, 2000);
    }

    /**
     * Takes a View so it can serve as a click handler, and hands off to the normal back handling.
     */
    public void doBack(View view) {
        onBackPressed();
    }
}
