/*
 * Collects the first answer of a nine-step questionnaire held in the shared static
 * AccountManager.sTempCePing, which must be non-null before this screen opens. It pre-fills any
 * saved answer, then on Next stores the fixed question and the typed answer. It then opens
 * WhichZhuanyeActivity for a result. When that returns RESULT_OK this screen finishes too.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

public class WhichUniversityActivity extends Activity implements View.OnClickListener {
    private TextView mTitleCenter, mTitleRight, mQuestion;
    private EditText mQuestionAnswer;
    private static final String QUESTION = "为什么想报考北京大学?";

    private static final int REQ_ZHUANYE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_which_university);
        initView();
    }

    private void initView() {
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);

        mTitleCenter.setText("1.选择大学(1/9)");
        mTitleRight.setText("下一步");
        mTitleRight.setOnClickListener(this);
        mTitleRight.setVisibility(View.VISIBLE);

        mQuestion = (TextView) findViewById(R.id.title);
        mQuestion.setText(QUESTION);

        mQuestionAnswer = (EditText) findViewById(R.id.add);
        CePingData.QuestionAndAnswer whichUniversity = AccountManager.sTempCePing.whichUniversity;
        // Only a non-null saved answer is restored into the field.
        if(whichUniversity != null && whichUniversity.answer != null) {
            mQuestionAnswer.append(whichUniversity.answer);
        }
    }

    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_txt:
            String answer = mQuestionAnswer.getText().toString();
            // getText().toString() never returns null, so only an empty field is refused; an
            // answer of only spaces passes.
            if(answer == null || answer.length() == 0) {
                Toast.makeText(this, "回答不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            CePingData.QuestionAndAnswer whichUniversity = AccountManager.sTempCePing.whichUniversity;
            // The holder is created on the first save and reused on later visits, so editing and
            // saving again overwrites it.
            if(whichUniversity == null) {
                whichUniversity = new CePingData.QuestionAndAnswer();
                AccountManager.sTempCePing.whichUniversity = whichUniversity;
            }
            whichUniversity.question = QUESTION;
            whichUniversity.answer = answer;
            final Intent intent = new Intent(this, WhichZhuanyeActivity.class);
            startActivityForResult(intent, REQ_ZHUANYE);
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result keeps this screen open so the answer can still be edited.
        if(requestCode == REQ_ZHUANYE && resultCode == RESULT_OK) {
            finish();
        }
    }

}
