/*
 * Debug screen whose dump button runs FileUtil.dumpDatas on a new thread and then shows a toast
 * saying whether it succeeded.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.FileUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.fenvavio.highschool.R;

public class DebugActivity extends Activity {
	private TextView mTitle;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.debug);
		mTitle = (TextView) findViewById(R.id.title_center_txt);
		mTitle.setText("调试");
	}
	
	public void doBack(View v){
		finish();
	}
	
	public void onClick(View v){
		int id = v.getId();
		
		if(id == R.id.dumpDatas){
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					// The dump runs off the UI thread, and mHandler, created with the activity on
					// the UI thread, posts the toast back there.
					final boolean result = FileUtil.dumpDatas(getApplicationContext());
					
					mHandler.post(new Runnable() {
						public void run() {
							ToastUtil.showToast(getApplicationContext(), result ? "dump 成功" : "dump 失败");
						}
					});
				}
			};
			
			new Thread(runnable).start();
			
		}
		
	}
}
