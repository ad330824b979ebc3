/*
 * Adds, edits or deletes one activity record in the shared AccountManager.sTempCePing.shiJian
 * list. The record to edit comes from ShiJianActivity.sShiJian, where null means a new record.
 * onCreate builds the year and month choices and calls initView, which fills the time, name, role
 * and work fields. onClick saves after checking that all four are present, removes the record, or
 * runs the two-step year and month picker that sets mTime. Save and delete both return RESULT_OK
 * to the caller.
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

public class ModifyShiJianActivity extends Activity implements View.OnClickListener{

    private TextView mTitleCenter;
    private TextView mTitleRight;
    private TextView mTvTime;
    private EditText mEtName;
    private EditText mEtRole;
    private EditText mEtWork;
    private TextView mDelete;
    
    /**
     * Record being edited, taken from ShiJianActivity.sShiJian; when null the screen adds a record
     * and hides the delete view.
     */
    private CePingData.ShiJian mShiJian;
    /**
     * Picked month in epoch milliseconds, copied from the record when editing; 0 for a new record
     * until a month is chosen, and save refuses 0.
     */
    private long mTime;

    private String[] mYears;
    private String[] mMonths;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_shijian);
        mShiJian = ShiJianActivity.sShiJian;
        if(mShiJian != null){
            mTime = mShiJian.time;
        }
        // Twenty year labels, from the current year down to nineteen years earlier.
        mYears = new String[20];
        int current = CalendarUtils.getCurrentYear();
        for(int i = 0;i < 20;i++){
            mYears[i] = "" + (current-i);
        }
        // Labels 1 to 12 each carry one trailing suffix character, which the month callback
        // removes to recover the number.
        mMonths = new String[12];
        for(int i = 0;i < 12;i++){
            mMonths[i] = String.valueOf(i+1)+"月";
        }
        initView();
    }
    
    private void initView(){
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);
        if(mShiJian == null){
            mTitleCenter.setText("添加活动");
        }else{
            mTitleCenter.setText("修改活动");
        }
        mTitleRight.setText("完成");
        mTitleRight.setOnClickListener(this);
        mTitleRight.setVisibility(View.VISIBLE);
        mTvTime = (TextView) findViewById(R.id.time);
        mEtName = (EditText) findViewById(R.id.et_huodong);
        mEtRole = (EditText) findViewById(R.id.et_juese);
        mEtWork = (EditText) findViewById(R.id.et_work);
        mDelete = (TextView) findViewById(R.id.delete);
        mTvTime.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        if(mShiJian != null){
            // Shows the saved time as year-month, the same format the picker writes.
            String timeStr = CalendarUtils.getYear(mShiJian.time)+"-"+CalendarUtils.getMonth(mShiJian.time);
            mTvTime.setText(timeStr);
            mEtName.append(mShiJian.shiJianName);
            mEtRole.append(mShiJian.role);
            mEtWork.append(mShiJian.detailWork);
        }else{
            mDelete.setVisibility(View.GONE);
        }
    }
    
    public void doBack(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the title-bar text (save), the delete view and the time view (picker).
        int id = v.getId();
        if(id == R.id.title_right_txt){
            String name = mEtName.getText().toString();
            String role = mEtRole.getText().toString();
            String detailWork = mEtWork.getText().toString();
            // All four parts are required: a picked time plus non-empty name, role and work text;
            // if any is missing, only a toast shows and no record is changed.
            if(mTime <= 0 || TextUtils.isEmpty(name) || TextUtils.isEmpty(role) || TextUtils.isEmpty(detailWork)){
                Toast.makeText(ModifyShiJianActivity.this, "数据不完整!", Toast.LENGTH_SHORT).show();
            }else{
                // The new entry is created and appended only here, after the checks pass.
                if(mShiJian == null){
                    mShiJian = new CePingData.ShiJian();
                    if(AccountManager.sTempCePing.shiJian == null){
                        AccountManager.sTempCePing.shiJian = new ArrayList<CePingData.ShiJian>();
                    }
                    AccountManager.sTempCePing.shiJian.add(mShiJian);
                }
                // The already-read strings are stored; in edit mode this updates the record from
                // sShiJian in place rather than appending another.
                mShiJian.time = mTime;
                mShiJian.shiJianName = name;
                mShiJian.role = role;
                mShiJian.detailWork = detailWork;
                setResult(RESULT_OK);
                finish();
            }
        }else if(id == R.id.delete){
            // The list is checked for null before removing, so deleting still finishes with
            // RESULT_OK when no list exists yet.
            if(AccountManager.sTempCePing.shiJian != null){
                AccountManager.sTempCePing.shiJian.remove(mShiJian);
            }
            setResult(RESULT_OK);
            finish();
        }else if(id == R.id.time){
            // The first dialog picks a year and opens a second for the month; mTime and the label
            // change only after the month is chosen.
            ChooseItemDialog dialog = new ChooseItemDialog(ModifyShiJianActivity.this, "", mYears, new ChooseItemDialog.DialogItemSelectedListener() {
                
                @Override
                public void onItemClick(int which, final String yearStr) {
                    ChooseItemDialog monthDialog = new ChooseItemDialog(ModifyShiJianActivity.this, "", mMonths, new ChooseItemDialog.DialogItemSelectedListener() {
                        
                        @Override
                        public void onItemClick(int position, String data) {
                            int year = Integer.valueOf(yearStr);
                            // For example, the label for month 7 is "7" plus its suffix; substring
                            // drops the last character, so month is 7.
                            int month = Integer.valueOf(data.substring(0, data.length()-1));
                            Calendar c = CalendarUtils.getInstance();
                            // The month is passed zero-based, so 7 becomes 6, and the day is set
                            // to 1.
                            c.set(year, month-1, 1);
                             mTime = c.getTimeInMillis();
                             mTvTime.setText(year+"-"+month);
                        }
                    });
                    monthDialog.show();
                }
            });
            dialog.show();
        }
    }

}
