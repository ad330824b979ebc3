/*
 * Adds, edits or deletes one exam score in the shared AccountManager.sTempCePing.scores list. The
 * score to edit arrives through ScoreActivity.sScore, where null means add mode. initView prefills
 * the four text fields. onClick checks the grade and exam type for emptiness, then parses rank and
 * headcount, and writes all four values onto the score. Deleting removes the passed-in score. Both
 * paths finish with RESULT_OK.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

import java.util.ArrayList;

public class ModifyScoreActivity extends Activity implements View.OnClickListener{
    /**
     * Score being edited, from ScoreActivity.sScore; null hides the delete view and shows the add
     * title.
     */
    private CePingData.Score score;

    private TextView mTitleCenter;
    private TextView mTitleRight;
    private TextView mDelete;
    private EditText mNianjiEt;
    private EditText mOrderEt;
    private EditText mTotalEt;
    private EditText mLeiXingEt;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_score);
        score = ScoreActivity.sScore;
        initView();
    }
    
    private void initView(){
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);
        if(score == null){
            mTitleCenter.setText("添加成绩");
        }else{
            mTitleCenter.setText("修改成绩");
        }
        mTitleRight.setText("完成");
        mTitleRight.setOnClickListener(this);
        mTitleRight.setVisibility(View.VISIBLE);
        mNianjiEt = (EditText) findViewById(R.id.et_nianji);
        mOrderEt = (EditText) findViewById(R.id.et_nianji_order);
        mTotalEt = (EditText) findViewById(R.id.et_nianji_total);
        mLeiXingEt = (EditText) findViewById(R.id.et_type);
        mDelete = (TextView) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        if(score != null){
        // Each value is prefixed with "" so the numeric rank and total can be appended as text.
        mNianjiEt.append(""+score.nianJi);
        mOrderEt.append(""+score.nianJiOrder);
        mTotalEt.append(""+score.nianJiTotal);
        mLeiXingEt.append(""+score.kaoshi);
        }else{
            mDelete.setVisibility(View.GONE);
        }
    }
    
    public void doBack(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only two views route clicks here: the title-bar text saves and the delete view removes.
        int id = v.getId();
        if(id == R.id.title_right_txt){
            String nianjiStr = mNianjiEt.getText().toString();
            String orderStr = mOrderEt.getText().toString();
            String totalStr = mTotalEt.getText().toString();
            String leixingStr = mLeiXingEt.getText().toString();

            // Empty grade is reported before empty exam type, so only the first missing field gets
            // a toast.
            if(TextUtils.isEmpty(nianjiStr)){
                Toast.makeText(ModifyScoreActivity.this, "年级不能为空", Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(leixingStr)){
                Toast.makeText(ModifyScoreActivity.this, "考试类型不能为空", Toast.LENGTH_SHORT).show();
            }else{
                int order = 0;
                try {
                    // An empty or non-numeric rank throws from Integer.valueOf, and the catch
                    // shows the same toast as a negative rank, then returns without saving.
                    order = Integer.valueOf(orderStr);
                    if(order < 0){
                        Toast.makeText(ModifyScoreActivity.this, "请正确填写年级名次", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(ModifyScoreActivity.this, "请正确填写年级名次", Toast.LENGTH_SHORT).show();
                    return;
                }
                int total = 0;
                try {
                   // Headcount gets the same handling: parse failure or a negative value shows a
                   // toast and returns.
                   total = Integer.valueOf(totalStr);
                   if(total < 0){
                       Toast.makeText(ModifyScoreActivity.this, "请正确填写年级人数", Toast.LENGTH_SHORT).show();
                       return;
                   }
                } catch (Exception e) {
                    Toast.makeText(ModifyScoreActivity.this, "请正确填写年级人数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A rank above the headcount is refused, so rank 5 with total 3 fails; equal
                // values such as 3 and 3 pass and are saved.
                if(order > total){
                    Toast.makeText(ModifyScoreActivity.this, "年级名次必须小于年级人数", Toast.LENGTH_SHORT).show();
                }else{
                    // The new score is created and appended only after every check passes, so a
                    // rejected save leaves the list unchanged.
                    if(score == null){
                        score = new CePingData.Score();
                        if(AccountManager.sTempCePing.scores == null){
                            AccountManager.sTempCePing.scores = new ArrayList<CePingData.Score>();
                        }
                        AccountManager.sTempCePing.scores.add(score);
                    }
                    // For an existing score these writes change the object from sScore in place,
                    // using the parsed order and total rather than the raw strings.
                    score.nianJi = nianjiStr;
                    score.nianJiOrder = order;
                    score.nianJiTotal = total;
                    score.kaoshi = leixingStr;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }else if(id == R.id.delete){
            // Delete is shown only in edit mode, so score here is the passed-in entry, and it is
            // removed from the scores list.
            AccountManager.sTempCePing.scores.remove(score);
            setResult(RESULT_OK);
            finish();
        }
    }

}
