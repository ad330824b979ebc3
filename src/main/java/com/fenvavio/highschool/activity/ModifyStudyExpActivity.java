/*
 * Lets the user add or edit one study-experience entry, chosen by the caller through
 * StudyExperienceActivity.sExp, where null means add. onCreate takes that entry and its times and
 * builds the picker labels, then initView fills the form. Each time field opens a year dialog that
 * opens a month dialog, which stores first-of-month millis. Saving checks the input, appends a new
 * entry to AccountManager.sTempCePing.studyExps when adding, and writes the values into the shared
 * object in place. Delete removes it from that list; both finish with RESULT_OK, and the caller
 * reads the changes from the shared data.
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
import com.easemob.chatuidemo.utils.CalendarUtils;
import com.easemob.chatuidemo.widget.ChooseItemDialog;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.user.model.CePingData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 添加或修改学习经历
 */
public class ModifyStudyExpActivity extends Activity implements
        View.OnClickListener {

    private TextView mTitleCenter;
    private TextView mTitleRight;

    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDelete;
    private EditText mEtXiangMu;
    private EditText mEtMiaoShu;
    private EditText mEtChengJi;

    /**
     * Chosen times in epoch millis, loaded from the entry or set by the month dialogs; 0 means not
     * chosen, and saving rejects any value of 0 or less.
     */
    private long startTime;
    private long endTime;

    /**
     * Labels for the pickers; the month dialog parses its number back out of the label it
     * receives.
     */
    private String[] mYears;
    private String[] mMonths;

    /**
     * The entry being edited, held by reference, so every assignment on save changes the object
     * already stored in the shared list.
     */
    private CePingData.StudyExperience mExp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_study_exp);
        // Must be set before this activity starts; it is read only here, so later changes to the
        // static field do not affect this screen.
        mExp = StudyExperienceActivity.sExp;
        if (mExp != null) {
            startTime = mExp.startTime;
            endTime = mExp.endTime;
        }
        // Twenty years counting back from the current one: if the current year is Y, entries run
        // Y, Y-1, … Y-19, so earlier years cannot be picked.
        mYears = new String[20];
        int currentYear = CalendarUtils.getCurrentYear();
        for (int i = 0; i < 20; i++) {
            mYears[i] = "" + (currentYear - i);
        }
        // Labels "1月" to "12月"; the month dialog drops the final character, so "12月" parses back
        // to 12.
        mMonths = new String[12];

        for (int i = 0; i < 12; i++) {
            mMonths[i] = String.valueOf(i + 1) + "月";
        }
        initView();
    }

    private void initView() {
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);
        if (mExp == null) {
            mTitleCenter.setText("添加学习经历");
        } else {
            mTitleCenter.setText("修改学习经历");
        }
        mTitleRight.setText("完成");
        mTitleRight.setOnClickListener(this);
        mTitleRight.setVisibility(View.VISIBLE);
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mEtXiangMu = (EditText) findViewById(R.id.et_xiangmu);
        mEtMiaoShu = (EditText) findViewById(R.id.et_miaoshu);
        mEtChengJi = (EditText) findViewById(R.id.et_chengji);
        mDelete = (TextView) findViewById(R.id.delete);
        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        // Edit mode shows the stored times as year-month and appends the texts, so the cursor sits
        // after the existing content.
        if (mExp != null) {
            String startTime = CalendarUtils.getYear(mExp.startTime) + "-"
                    + CalendarUtils.getMonth(mExp.startTime);
            String endTime = CalendarUtils.getYear(mExp.endTime) + "-"
                    + CalendarUtils.getMonth(mExp.endTime);
            mStartTime.setText(startTime);
            mEndTime.setText(endTime);
            mEtXiangMu.append(mExp.teamName);
            mEtChengJi.append(mExp.teamScore);
            mEtMiaoShu.append(mExp.teamDesc);
        } else {
            // In add mode there is no stored entry to remove, so the delete button is hidden.
            mDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves without touching mExp or setting a result, so the caller receives RESULT_CANCELED.
     */
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_txt) {
            String teamName = mEtXiangMu.getText().toString();
            String teamScore = mEtChengJi.getText().toString();
            String teamDesc = mEtMiaoShu.getText().toString();

            // Any unchosen time or empty text field stops the save with a toast; nothing is
            // written to mExp.
            if (startTime <= 0 || endTime <= 0 || TextUtils.isEmpty(teamName)
                    || TextUtils.isEmpty(teamDesc)
                    || TextUtils.isEmpty(teamScore)) {
                Toast.makeText(this, "数据不完整!", Toast.LENGTH_SHORT).show();
            } else if (startTime > endTime) {
                Toast.makeText(this, "开始时间不能大于结束时间!", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A new entry is appended before its fields are filled; this works because the
                // list holds the same reference that is filled in just below.
                if (mExp == null) {
                    mExp = new CePingData.StudyExperience();
                    if (AccountManager.sTempCePing.studyExps == null) {
                        AccountManager.sTempCePing.studyExps = new ArrayList<CePingData.StudyExperience>();
                    }
                    AccountManager.sTempCePing.studyExps.add(mExp);
                }
                mExp.startTime = startTime;
                mExp.endTime = endTime;
                mExp.teamDesc = mEtMiaoShu.getText().toString();
                mExp.teamName = mEtXiangMu.getText().toString();
                mExp.teamScore = mEtChengJi.getText().toString();
                setResult(RESULT_OK);
                finish();
            }
        } else if (id == R.id.delete) {
            // Removes the entry being edited from the shared list; the button is only visible in
            // edit mode, so mExp is never null here.
            AccountManager.sTempCePing.studyExps.remove(mExp);
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.start_time) {
            // Choosing a year opens the month dialog, and only picking a month stores a value;
            // closing either dialog leaves startTime unchanged.
            final ChooseItemDialog dialog = new ChooseItemDialog(this, "",
                    mYears, new ChooseItemDialog.DialogItemSelectedListener() {

                        @Override
                        public void onItemClick(int position,
                                final String yearStr) {
                            ChooseItemDialog monthDialog = new ChooseItemDialog(
                                    ModifyStudyExpActivity.this, "", mMonths,
                                    new ChooseItemDialog.DialogItemSelectedListener() {

                                        @Override
                                        public void onItemClick(int position,
                                                String data) {
                                            // yearStr is one of the mYears labels; data such as
                                            // "3月" becomes "3" after the substring, giving month
                                            // 3.
                                            int year = Integer.valueOf(yearStr);
                                            int month = Integer
                                                    .valueOf(data.substring(0,
                                                            data.length() - 1));
                                            Calendar calendar = CalendarUtils
                                                    .getInstance();
                                            // Calendar months start at 0, so 1 is subtracted. The
                                            // other fields are cleared and the day is fixed to 1, so
                                            // only the year and month are picked.
                                            calendar.clear();
                                            calendar.set(year, month - 1, 1);
                                            startTime = calendar
                                                    .getTimeInMillis();
                                            // The label is unpadded, for example 2 then 3 gives
                                            // "2-3".
                                            mStartTime.setText(year + "-"
                                                    + month);
                                        }
                                    });
                            monthDialog.show();
                        }
                    });
            dialog.show();
        } else if (id == R.id.end_time) {
            // Same two-step pick as the start time, but it writes endTime and the end label.
            final ChooseItemDialog dialog = new ChooseItemDialog(this, "",
                    mYears, new ChooseItemDialog.DialogItemSelectedListener() {

                        @Override
                        public void onItemClick(int position,
                                final String yearStr) {
                            ChooseItemDialog monthDialog = new ChooseItemDialog(
                                    ModifyStudyExpActivity.this, "", mMonths,
                                    new ChooseItemDialog.DialogItemSelectedListener() {

                                        @Override
                                        public void onItemClick(int position,
                                                String data) {
                                            int year = Integer.valueOf(yearStr);
                                            int month = Integer
                                                    .valueOf(data.substring(0,
                                                            data.length() - 1));
                                            Calendar calendar = CalendarUtils
                                                    .getInstance();
                                            // The month is zero-based here as well, and the other
                                            // fields are cleared. The resulting millis are compared
                                            // against startTime when saving.
                                            calendar.clear();
                                            calendar.set(year, month - 1, 1);
                                            endTime = calendar
                                                    .getTimeInMillis();
                                            mEndTime.setText(year + "-"
                                                    + month);
                                        }
                                    });
                            monthDialog.show();
                        }
                    });
            dialog.show();
        }
    }

}
