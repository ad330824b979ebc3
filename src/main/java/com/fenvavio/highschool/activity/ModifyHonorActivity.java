/*
 * Adds, edits or deletes one honor entry in the shared AccountManager.sTempCePing.honors list.
 * onCreate takes the entry to edit from HonorActivity.sHonor, where null means a new entry. It
 * then builds the year and month choices and calls initView to fill the form. onClick saves,
 * deletes, or runs a two-step year-then-month picker that sets mTime. Saving and deleting both
 * finish with RESULT_OK, so the calling screen can rebuild its view from the shared list.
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

public class ModifyHonorActivity extends Activity implements View.OnClickListener{

    private TextView mTitleCenter;
    private TextView mTitleRight;
    private TextView mTvTime;
    private EditText mEtJiangXiang;
    private TextView mDelete;
    
    /**
     * Entry being edited, taken from HonorActivity.sHonor; when it is null the screen is in add
     * mode, which picks the add title and hides the delete view.
     */
    private CePingData.Honor mHonor;
    /**
     * Chosen month as epoch milliseconds; it stays 0 for a new entry until a month is picked, and
     * the save check relies on that.
     */
    private long mTime;

    private String[] mYears;
    private String[] mMonths;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_honor);
        mHonor = HonorActivity.sHonor;
        if(mHonor != null){
            mTime = mHonor.time;
        }
        // Twenty year choices counting back from the current year Y: Y, Y-1, and so on down to
        // Y-19, newest first.
        mYears = new String[20];
        int current = CalendarUtils.getCurrentYear();
        for(int i = 0;i < 20;i++){
            mYears[i] = "" + (current-i);
        }
        // Each month label is its number from 1 to 12 followed by one suffix character; the picker
        // strips that last character to read the number back.
        mMonths = new String[12];
        for(int i = 0;i < 12;i++){
            mMonths[i] = String.valueOf(i+1)+"月";
        }
        initView();
    }
    
    private void initView(){
        mTitleCenter = (TextView) findViewById(R.id.title_center_txt);
        mTitleRight = (TextView) findViewById(R.id.title_right_txt);
        if(mHonor == null){
            mTitleCenter.setText("添加获奖情况");
        }else{
            mTitleCenter.setText("修改获奖情况");
        }
        mTitleRight.setText("完成");
        mTitleRight.setOnClickListener(this);
        mTitleRight.setVisibility(View.VISIBLE);
        mTvTime = (TextView) findViewById(R.id.time);
        mEtJiangXiang = (EditText) findViewById(R.id.et_jiangxiang);
        mDelete = (TextView) findViewById(R.id.delete);
        mTvTime.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        if(mHonor != null){
            // Shows the stored time as year-month, the same form the picker writes after a new
            // choice.
            String timeStr = CalendarUtils.getYear(mHonor.time)+"-"+CalendarUtils.getMonth(mHonor.time);
            mTvTime.setText(timeStr);
        mEtJiangXiang.append(mHonor.honorName);
        }else{
            mDelete.setVisibility(View.GONE);
        }
    }
    
    public void doBack(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Three views route clicks here: the title-bar text saves, the delete view removes the
        // entry, and the time view opens the picker.
        int id = v.getId();
        if(id == R.id.title_right_txt){
            String jiangxiang = mEtJiangXiang.getText().toString();
            // Saving needs both a picked time and non-empty honor text; otherwise nothing changes
            // and only a toast appears.
            if(mTime <= 0 || TextUtils.isEmpty(jiangxiang)){
                Toast.makeText(ModifyHonorActivity.this, "数据不完整!", Toast.LENGTH_SHORT).show();
            }else{
                // The new entry is created and appended only here, after the checks pass.
                if(mHonor == null){
                    mHonor = new CePingData.Honor();
                    if(AccountManager.sTempCePing.honors == null){
                        AccountManager.sTempCePing.honors = new ArrayList<CePingData.Honor>();
                    }
                    AccountManager.sTempCePing.honors.add(mHonor);
                }
                // For an existing entry these writes change the object taken from sHonor in place
                // instead of adding a second entry.
                mHonor.time = mTime;
                mHonor.honorName = mEtJiangXiang.getText().toString();
                setResult(RESULT_OK);
                finish();
            }
        }else if(id == R.id.delete){
            // Delete is visible only in edit mode, so mHonor here is the entry from sHonor, and it
            // is removed from the shared honors list.
            AccountManager.sTempCePing.honors.remove(mHonor);
            setResult(RESULT_OK);
            finish();
        }else if(id == R.id.time){
            // The chosen year string is kept as yearStr and a month dialog opens next; mTime
            // changes only once a month is picked, so leaving after the year keeps the old time.
            ChooseItemDialog dialog = new ChooseItemDialog(ModifyHonorActivity.this, "", mYears, new ChooseItemDialog.DialogItemSelectedListener() {
                
                @Override
                public void onItemClick(int which, final String yearStr) {
                    ChooseItemDialog monthDialog = new ChooseItemDialog(ModifyHonorActivity.this, "", mMonths, new ChooseItemDialog.DialogItemSelectedListener() {
                        
                        @Override
                        public void onItemClick(int position, String data) {
                            int year = Integer.valueOf(yearStr);
                            // For example, the label for the third month is "3" plus its suffix;
                            // dropping the last character gives "3", so month is 3.
                            int month = Integer.valueOf(data.substring(0, data.length()-1));
                            Calendar c = CalendarUtils.getInstance();
                            // Calendar months are zero-based, so month 3 is set as 2, and the day
                            // is fixed at 1.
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
