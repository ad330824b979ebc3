/*
 * Shows step 3 of a multi-step form: four school admission counts and the list of score entries,
 * all read from and written to AccountManager.sTempCePing. initWrapper rebuilds the whole section
 * on each call: it adds four count rows tagged with static marker objects, then one row per Score
 * tagged with the Score itself. onClick dispatches first by view id and then by the row's tag.
 * Count rows open a numeric dialog that updates the field and the row text in place. Score rows
 * and the add button pass an entry, or null, to ModifyScoreActivity through the static sScore.
 * onActivityResult clears sScore and redraws, or passes success back up once the next step,
 * StudyExperienceActivity, returns OK.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.utils.DialogUtil;

import java.util.List;

public class ScoreActivity extends Activity implements View.OnClickListener {

    /**
     * Marker tags for the four count rows; onClick compares tags with ==, so only these exact
     * objects select a count dialog.
     */
    private static Object tag_beida = new Object();
    private static Object tag_qinghua = new Object();
    private static Object tag_beida_ave = new Object();
    private static Object tag_qinghua_ave = new Object();
    
    /**
     * Handoff to ModifyScoreActivity: the Score to edit, or null for a new one. It is set right
     * before each launch and cleared in onActivityResult.
     */
    public static CePingData.Score sScore;
    
    /**
     * The three request codes let onActivityResult tell an edit, an add and the next step apart.
     */
    private static final int REQ_MODIFY_SCORE = 1;
    private static final int REQ_ADD_SCORE = 2;
    private static final int REQ_STUDY_EXP = 3;

    private TextView mTitleCenter;
    private TextView mTitleRight;
    private LinearLayout mContentWrapper;
    /**
     * Holds only the most recently created input dialog; each count-row click replaces it.
     */
    private Dialog mInputHighSchoolDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.more_detail_activity);
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);
        mTitleCenter.setText("3.成绩情况(3/9)");
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("下一步");
        mTitleRight.setOnClickListener(this);
        mContentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
        
        initWrapper();
    }

    /**
     * Removing all views first lets this run again after an edit or add without duplicating rows;
     * the whole section is rebuilt from sTempCePing each time.
     */
    private void initWrapper() {        
        mContentWrapper.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Always true here, so every row shows its arrow and gets the click listener.
        boolean eidtable = true;
        ItemViewHolder scoreHolder = new ItemViewHolder();
        scoreHolder.initView(inflater, mContentWrapper, eidtable);
        scoreHolder.title.setText("成绩情况");
        scoreHolder.add.setOnClickListener(this);
        scoreHolder.add.setText("添加成绩");
        
        // onClick recognizes these rows by the row id R.id.more_detail_item_row together with the
        // marker tag attached here.
        scoreHolder.addRowData(
                inflater,
                "你的中学最近一年考上北京大学的人数: "
                        + AccountManager.sTempCePing.totalBeiDa, eidtable, tag_beida).setOnClickListener(this);
        scoreHolder.addRowData(
                inflater,
                "近三年你的中学考上北京大学的总人数: "
                        + AccountManager.sTempCePing
                                .totalBeiDaAvarage3Year, eidtable, tag_beida_ave).setOnClickListener(this);
        scoreHolder.addRowData(
                inflater,
                "你的中学最近一年考上清华大学的人数: "
                        + AccountManager.sTempCePing
                                .totalQingHua, eidtable, tag_qinghua).setOnClickListener(this);
        scoreHolder.addRowData(
                inflater,
                "近三年你的中学考上清华大学的总人数: "
                        + AccountManager.sTempCePing
                                .totalQintHuaAvarage3Year, eidtable, tag_qinghua_ave).setOnClickListener(this);
        List<CePingData.Score> scores = AccountManager.sTempCePing.scores;
        if (scores != null) {
            for (CePingData.Score score : scores) {
                StringBuilder sb = new StringBuilder();
                sb.append(score.nianJi);
                sb.append("  " + score.kaoshi);
                // For example, nianJiOrder 15 with nianJiTotal 300 gives "15/300"; an order of 0
                // or less gives "低年未考/300".
                sb.append("  " + (score.nianJiOrder > 0 ? score.nianJiOrder : "低年未考") + "/" + score.nianJiTotal);
                // The Score object itself becomes the row tag, so a click hands that exact
                // instance to the edit screen.
                View itemGroup = scoreHolder.addRowData(inflater, sb.toString(), eidtable, score);
                if (eidtable) {
                    itemGroup.setOnClickListener(this);
                }
            }
        }
        // The section root is attached only after all its rows are built, because initView
        // inflates it unattached.
        mContentWrapper.addView(scoreHolder.root);
    }

    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Moves on to the next step; this screen finishes only if that step returns RESULT_OK.
        if (id == R.id.title_right_txt) {
            Intent intent = new Intent(this, StudyExperienceActivity.class);
            startActivityForResult(intent, REQ_STUDY_EXP);
        } else if (id == R.id.more_detail_item_row) {
            // Tags are compared by identity against the four markers, then tested for a Score; any
            // other tag does nothing.
            Object tag = v.getTag();
            if (tag == tag_beida) {
                mInputHighSchoolDialog = DialogUtil.createInputDialog(this,
                        "你的中学最近一年考上北京大学的人数",
                        String.valueOf(AccountManager.sTempCePing.totalBeiDa),
                        InputType.TYPE_CLASS_NUMBER,
                        new DialogUtil.OnConfirmedListener() {

                            @Override
                            public void onConfirmClick(String intputString) {
                                // v is the clicked row, so its content text is updated directly
                                // instead of rebuilding the list.
                                TextView tv = (TextView) v.findViewById(R.id.content);
                                // Empty input only shows a toast, and the stored count keeps its
                                // old value.
                                if (TextUtils.isEmpty(intputString)) {
                                    Toast.makeText(ScoreActivity.this,
                                            "不能为空!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                // Integer.valueOf throws for non-digits or values beyond the int
                                // range, such as "99999999999"; the field is assigned only after
                                // parsing succeeds.
                                int count = 0;
                                try {
                                    count = Integer.valueOf(intputString);
                                } catch (Exception e) {
                                    Toast.makeText(ScoreActivity.this,
                                            "必须是数字!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                tv.setText("你的中学最近一年考上北京大学的人数: "
                                        + count);
                                AccountManager.sTempCePing.totalBeiDa = count;
                            }
                        });
                mInputHighSchoolDialog.show();
            } else if (tag == tag_beida_ave) {
                // Same validation as the first count, but for the three-year total.
                mInputHighSchoolDialog = DialogUtil.createInputDialog(this,
                        "近三年你的中学考上北京大学的总人数",
                        String.valueOf(AccountManager.sTempCePing.totalBeiDaAvarage3Year),
                        InputType.TYPE_CLASS_NUMBER,
                        new DialogUtil.OnConfirmedListener() {

                            @Override
                            public void onConfirmClick(String intputString) {
                                TextView tv = (TextView) v.findViewById(R.id.content);
                                if (TextUtils.isEmpty(intputString)) {
                                    Toast.makeText(ScoreActivity.this,
                                            "不能为空!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                int count = 0;
                                try {
                                    count = Integer.valueOf(intputString);
                                } catch (Exception e) {
                                    Toast.makeText(ScoreActivity.this,
                                            "必须是数字!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                tv.setText("近三年你的中学考上北京大学的总人数: "
                                        + count);
                                AccountManager.sTempCePing.totalBeiDaAvarage3Year = count;
                            }
                        });
                mInputHighSchoolDialog.show();
            } else if (tag == tag_qinghua) {
                // Same validation again, writing the most recent count for the second school.
                mInputHighSchoolDialog = DialogUtil.createInputDialog(this,
                        "你的中学最近一年考上清华大学的人数",
                        String.valueOf(AccountManager.sTempCePing.totalQingHua),
                        InputType.TYPE_CLASS_NUMBER,
                        new DialogUtil.OnConfirmedListener() {

                            @Override
                            public void onConfirmClick(String intputString) {
                                TextView tv = (TextView) v.findViewById(R.id.content);
                                if (TextUtils.isEmpty(intputString)) {
                                    Toast.makeText(ScoreActivity.this,
                                            "不能为空!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                int count = 0;
                                try {
                                    count = Integer.valueOf(intputString);
                                } catch (Exception e) {
                                    Toast.makeText(ScoreActivity.this,
                                            "必须是数字!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                tv.setText("你的中学最近一年考上清华大学的人数: "
                                        + count);
                                AccountManager.sTempCePing.totalQingHua = count;
                            }
                        });
                mInputHighSchoolDialog.show();
            } else if (tag == tag_qinghua_ave) {
                // Same validation again, writing the second school's three-year total.
                mInputHighSchoolDialog = DialogUtil.createInputDialog(this,
                        "近三年你的中学考上清华大学的总人数",
                        String.valueOf(AccountManager.sTempCePing.totalQintHuaAvarage3Year),
                        InputType.TYPE_CLASS_NUMBER,
                        new DialogUtil.OnConfirmedListener() {

                            @Override
                            public void onConfirmClick(String intputString) {
                                TextView tv = (TextView) v.findViewById(R.id.content);
                                if (TextUtils.isEmpty(intputString)) {
                                    Toast.makeText(ScoreActivity.this,
                                            "不能为空!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                int count = 0;
                                try {
                                    count = Integer.valueOf(intputString);
                                } catch (Exception e) {
                                    Toast.makeText(ScoreActivity.this,
                                            "必须是数字!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                tv.setText("近三年你的中学考上清华大学的总人数: "
                                        + count);
                                AccountManager.sTempCePing.totalQintHuaAvarage3Year = count;
                            }
                        });
                mInputHighSchoolDialog.show();
            } else if (tag instanceof CePingData.Score) {
                CePingData.Score score = (CePingData.Score) tag;
                sScore = score;
                Intent intent = new Intent(this, ModifyScoreActivity.class);
                startActivityForResult(intent, REQ_MODIFY_SCORE);
            }
        } else if (id == R.id.add) {
            // Clearing sScore signals add mode, so an entry left over from an earlier edit is not
            // reopened.
            sScore = null;            
            Intent intent = new Intent(this, ModifyScoreActivity.class);
            startActivityForResult(intent, REQ_ADD_SCORE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every request and result code, so a stale reference never carries over to
        // the next launch.
        sScore = null;
        if (requestCode == REQ_MODIFY_SCORE) {
            if (resultCode == RESULT_OK) {
                // Redraws only on success; a cancelled edit leaves the rows as they were.
                initWrapper();
            }
        } else if (requestCode == REQ_ADD_SCORE) {
            if (resultCode == RESULT_OK) {
                initWrapper();
            }
        } else if (requestCode == REQ_STUDY_EXP) {
            // Passes the next step's success back to this screen's caller and closes this screen,
            // so the chain of steps unwinds.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Builds one titled section card: initView creates the card, and each addRowData call appends
     * a row to its infoWrapper.
     */
    public static class ItemViewHolder {
        public ViewGroup root;
        public ViewGroup infoWrapper;
        public TextView title;
        public TextView add;
        public View divider;
        public Object data;
        public int type;


        /**
         * Inflated without attaching to parent, so the caller must add root itself; root carries
         * this holder under the R.id.holder key.
         */
        public void initView(LayoutInflater inflater, ViewGroup parent, boolean editable) {
            root = (ViewGroup) inflater.inflate(R.layout.more_detail_item_no_editable, parent, false);
            root.setTag(R.id.holder, this);
            title = (TextView) root.findViewById(R.id.title);
            add = (TextView) root.findViewById(R.id.add);
            infoWrapper = (ViewGroup) root.findViewById(R.id.infos);
            divider = root.findViewById(R.id.divider);
        }

        /**
         * Each row carries two tags: the plain tag is the caller's object, which onClick reads,
         * and the R.id.holder key points back to this holder. A 1-pixel divider tinted
         * R.color.divider is added before every row, including the first. The returned row lets
         * the caller attach a click listener.
         */
        public View addRowData(LayoutInflater inflater, String text,
                boolean editable, Object tag) {
            View group = inflater.inflate(
                    R.layout.more_detail_item_row, infoWrapper, false);
            TextView tv = (TextView) group.findViewById(R.id.content);
            ImageView iv = (ImageView) group.findViewById(R.id.arrow);
            tv.setText(text);
            iv.setVisibility(!editable ? View.GONE : View.VISIBLE);
            group.setTag(tag);
            group.setTag(R.id.holder, this);
            View divider = new View(group.getContext());
            LinearLayout.LayoutParams divideLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            divider.setBackgroundColor(group.getContext().getResources()
                    .getColor(R.color.divider));

            infoWrapper.addView(divider, divideLayoutParams);
            infoWrapper.addView(group);
            return group;
        }
    }
}
