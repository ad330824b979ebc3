/*
 * Collects the answers to two free-text questions on one step of a multi-step form, and pre-fills
 * them from the shared AccountManager.sTempCePing.whichZhuanye record. When the title-bar right
 * button is tapped and both fields are non-empty, it writes both questions and answers into that
 * shared record, creating the record if needed, then opens ScoreActivity for a result. If
 * ScoreActivity reports RESULT_OK, this screen also returns RESULT_OK and finishes. In this way a
 * success passes back through the chain of screens.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.task.LoadSettingTask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

public class WhichZhuanyeActivity extends Activity implements View.OnClickListener {
	private TextView mTitleCenter;
	private TextView mTitleRight;
	
	private TextView mQuestion;
	private EditText mQuestionAnswer;
	private TextView mQuestion2;
	private EditText mQuestionAnswer2;
	
    /**
     * Request code for ScoreActivity. onActivityResult acts only on this code.
     */
    private static final int REQ_SCORE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_which_zhuanye);
		initView();
		
		CommonUtils.execute(new LoadSettingTask(), new Void[0]);
		
	}
	
	private void initView(){
		mTitleCenter = (TextView)findViewById(R.id.title_center_txt);
		mTitleRight = (TextView)findViewById(R.id.title_right_txt);
		mTitleCenter.setText("2.选择专业(2/9)");
		mTitleRight.setText("下一步");
		mTitleRight.setVisibility(View.VISIBLE);
		// The right title text serves as the "next" button. onClick tells it apart by its view id.
		mTitleRight.setOnClickListener(this);
		
		mQuestion = (TextView)findViewById(R.id.title);
		mQuestion.setText(QUESTION_1);
		mQuestionAnswer = (EditText)findViewById(R.id.add);
		mQuestion2 = (TextView)findViewById(R.id.why_title);
		mQuestionAnswer2 = (EditText)findViewById(R.id.why_add);
		mQuestion2.setText(QUESTION_2);
		
		// Restore previously entered answers
		CePingData.QuestionAndAnswer qa = AccountManager.sTempCePing.whichZhuanye;
		// qa is null until this step has been saved once. In that case both fields stay empty.
		// append puts the saved text into the freshly inflated, empty fields.
		if(qa != null){
			if(!TextUtils.isEmpty(qa.answer)){
				mQuestionAnswer.append(qa.answer);
			}
			
			if(!TextUtils.isEmpty(qa.answer2)){
				mQuestionAnswer2.append(qa.answer2);
			}
		}
		
	}
	
	private static final  String QUESTION_1 = "想报哪个专业?";
	private static final String QUESTION_2 = "为什么想报这个专业?";
	
	/**
	 * The public (View) signature fits an android:onClick handler. It finishes without saving, so
	 * anything typed since the last successful "next" is not written to the shared record.
	 */
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_right_txt){
			String answer = mQuestionAnswer.getText().toString();
			// getText().toString() does not return null, so only the length check matters. A field
			// holding only spaces passes.
			if(answer == null || answer.length() == 0){
				Toast.makeText(this, "专业不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			String answer2 = mQuestionAnswer2.getText().toString();
			if(answer2 == null || answer2.length() == 0){
				Toast.makeText(this, "原因不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The answers are stored in the static record before ScoreActivity starts. They stay
			// there even if the user backs out of that screen, and initView restores them on the
			// next visit.
			CePingData.QuestionAndAnswer qa = AccountManager.sTempCePing.whichZhuanye;
			if(qa == null){
				qa = new CePingData.QuestionAndAnswer();
				AccountManager.sTempCePing.whichZhuanye = qa;
			}
			
			qa.question = QUESTION_1;
			qa.answer = answer;
			qa.question2 = QUESTION_2;
			qa.answer2 = answer2;
			
			Intent intent = new Intent(this, ScoreActivity.class);
			startActivityForResult(intent, REQ_SCORE);
			
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other outcome, such as RESULT_CANCELED from pressing back, leaves this screen open
		// so the answers can be edited.
		if(requestCode == REQ_SCORE && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
