/*
 * Shows four role tiles, one of which is highlighted as the user type held in the Controller
 * cache. Tapping a tile stores its role under "userType", highlights it and opens
 * DetailInfoActivity for a result. When that returns RESULT_OK, this screen passes RESULT_OK on
 * and finishes, so the caller sees the whole step as done. onResume writes a default role to the
 * cache when none is set.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.fenvavio.highschool.R;

public class ChooseRoleActivity extends BaseActivity implements OnClickListener {

	private static final int REQUEST_CODE_NEXT = 1;

	/**
	 * Size of both view arrays and the bound of setRole's loop. A new tile needs this raised and
	 * both arrays filled.
	 */
	private static int ITEM_LENGTH = 4;

	private ViewGroup[] mItemWrappers;

	private View[] mIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView() {
		setContentView(R.layout.choose_role);
		findViewById(R.id.title_back_wrapper).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_center_txt))
				.setText(R.string.title_choose_role);

		mItemWrappers = new ViewGroup[ITEM_LENGTH];
		mItemWrappers[0] = (ViewGroup) findViewById(R.id.item1);
		mItemWrappers[1] = (ViewGroup) findViewById(R.id.item2);
		mItemWrappers[2] = (ViewGroup) findViewById(R.id.item3);
		mItemWrappers[3] = (ViewGroup) findViewById(R.id.item4);
		for (View v : mItemWrappers) {
			v.setOnClickListener(this);
		}

		mIcons = new View[ITEM_LENGTH];
		mIcons[0] = findViewById(R.id.icon_1);
		mIcons[1] = findViewById(R.id.icon_2);
		mIcons[2] = findViewById(R.id.icon_3);
		mIcons[3] = findViewById(R.id.icon_4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Default to high school student when no role has been chosen yet
		String role = Controller.getFromCache("userType");
		// Writing the default back keeps the cached value in step with the highlighted icon.
		if(TextUtils.isEmpty(role)){
			role = AccountManager.ROLE_HIGH_STUDENT;
			Controller.putToCache("userType", role);
		}
		// Done in onResume rather than onCreate, so returning from DetailInfoActivity
		// re-highlights whatever role the cache holds.
		setRole(role);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_wrapper:
				finish();
				break;
			case R.id.next:
				startActivityForResult(new Intent(this, DetailInfoActivity.class),
						REQUEST_CODE_NEXT);
				break;
			// Each tile stores its role, highlights it and goes straight on. REQUEST_CODE_NEXT
			// lets onActivityResult recognise the return.
			case R.id.item1:
				Controller.putToCache("userType", AccountManager.ROLE_HIGH_STUDENT);
				setRole(AccountManager.ROLE_HIGH_STUDENT);
				startActivityForResult(new Intent(this, DetailInfoActivity.class),
						REQUEST_CODE_NEXT);
				break;
			case R.id.item2:
				Controller.putToCache("userType", AccountManager.ROLE_HIGH_TEACHER);
				setRole(AccountManager.ROLE_HIGH_TEACHER);
				startActivityForResult(new Intent(this, DetailInfoActivity.class),
						REQUEST_CODE_NEXT);
				break;
			case R.id.item3:
				Controller.putToCache("userType", AccountManager.ROLE_PARENT);
				setRole(AccountManager.ROLE_PARENT);
				startActivityForResult(new Intent(this, DetailInfoActivity.class),
						REQUEST_CODE_NEXT);
				break;
			case R.id.item4:
				Controller.putToCache("userType", AccountManager.ROLE_OTHER);
                setRole(AccountManager.ROLE_OTHER);
				startActivityForResult(new Intent(this, DetailInfoActivity.class),
						REQUEST_CODE_NEXT);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves this screen open so another role can be chosen.
		if(requestCode == REQUEST_CODE_NEXT && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			LogUtil.i("CHoose role onActivity result : ok");
			finish();
		}
	}

    private void setRole(String role){
        // Roles are compared ignoring case. An empty or unmatched role keeps index 0, the high
        // school student tile.
        int chooseIndex = 0;
        if(!TextUtils.isEmpty(role)){
            if(role.equalsIgnoreCase(AccountManager.ROLE_HIGH_STUDENT)){
                chooseIndex = 0;
            }else if(role.equalsIgnoreCase(AccountManager.ROLE_HIGH_TEACHER)){
                chooseIndex = 1;
            }else if(role.equalsIgnoreCase(AccountManager.ROLE_PARENT)){
                chooseIndex = 2;
            }else if(role.equalsIgnoreCase(AccountManager.ROLE_OTHER)){
                chooseIndex = 3;
            }
        }

        // Exactly one icon ends up selected, the one at chooseIndex.
        for (int i = 0; i < ITEM_LENGTH; i++) {
            if(i == chooseIndex){
                mIcons[i].setSelected(true);
            }else{
                mIcons[i].setSelected(false);
            }
        }
    }
	
	
}
