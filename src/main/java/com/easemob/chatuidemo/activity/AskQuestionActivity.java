/*
 * Shows a list of customer-service users to ask a question. On creation it loads the chat groups,
 * binds the list to an adapter and then runs a background task. The task's result is filtered down
 * to one user type and handed to the adapter. The list stays empty until updateUI runs.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.task.GetKefuGroupListTask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.adapter.SearchKeFuUserResultAdapter;
import com.fenvavio.highschool.user.model.KeFuUser;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionActivity extends BaseActivity {
    protected List<EMGroup> grouplist;

    private Button searchBtn;

    private InputMethodManager inputMethodManager;
    private ListView listView;
    private String toAddUsername;
    private SearchKeFuUserResultAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);

        grouplist = EMGroupManager.getInstance().getAllGroups();


        searchBtn = (Button) findViewById(R.id.search);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        mAdapter = new SearchKeFuUserResultAdapter(AskQuestionActivity.this);
        listView.setAdapter(mAdapter);


        // The task is subclassed inline so the fetched list goes straight into this activity's
        // adapter, with a searching message passed in for display.
        GetKefuGroupListTask task = new GetKefuGroupListTask(this, "正在搜索...", true, true) {

            @Override
            protected void afterGetInBackgroud(List<KeFuUser> kefuGroups) {

            }

            @Override
            protected void updateUI(List<KeFuUser> kefuGroups) {
                // only keep entries of type 0
                List<KeFuUser> kefus = new ArrayList<>();
                for (KeFuUser one : kefuGroups
                        ) {
                    // For example, three fetched users with only one of type TYPE_ZHAOSHENGBAN
                    // give a one-row list.
                    if (one.type == KeFuUser.TYPE_ZHAOSHENGBAN) {
                        kefus.add(one);
                    }
                }
                mAdapter.setData(kefus);
                // Tells the ListView to redraw with the filtered rows just set on the adapter.
                mAdapter.notifyDataSetChanged();

            }
        };

        // The task is started through CommonUtils rather than directly, after the adapter is
        // already attached.
        CommonUtils.execute(task);

    }

    @Override
    public void back(View view) {
        finish();
    }
}
