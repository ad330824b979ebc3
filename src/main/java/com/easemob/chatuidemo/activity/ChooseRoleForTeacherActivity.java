/*
 * Shows a two-row role picker, with the teacher role at index 0 and the student role at index 1,
 * and stores the chosen role under the "userType" cache key before opening the teacher detail
 * screen for a result. onResume restores the highlighted row from that cache, and setRole mirrors
 * the role onto the icons. When the detail screen returns RESULT_OK, the same result is passed
 * back and this screen closes.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.LogUtil;
import com.fenvavio.highschool.R;

public class ChooseRoleForTeacherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row containers; each is paired with the mIcons entry at the same index, and both arrays hold
     * ITEM_LENGTH entries.
     */
    private ViewGroup[] mItemWrappers;
    private static int ITEM_LENGTH = 2;
    private View[] mIcons;

    private static final int REQUEST_CODE_NEXT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.choose_role_for_teacher);
        findViewById(R.id.title_back_wrapper).setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.title_center_txt);
        titleTxt.setText(R.string.title_choose_role);
        mItemWrappers = new ViewGroup[ITEM_LENGTH];
        mItemWrappers[0] = (ViewGroup) findViewById(R.id.item1);
        mItemWrappers[1] = (ViewGroup) findViewById(R.id.item2);

        // Only the two rows are registered with this listener here; they are the ids onClick
        // receives from this wiring.
        for (View v : mItemWrappers){
            v.setOnClickListener(this);
        }

        mIcons = new View[ITEM_LENGTH];
        mIcons[0] = findViewById(R.id.icon_1);
        mIcons[1] = findViewById(R.id.icon_2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the icons follow whatever role is cached at
        // that moment.
        String role = Controller.getFromCache("userType");
        // A missing or empty role is written back as the teacher role, so the cache and the
        // highlighted icon agree on the same default.
        if (TextUtils.isEmpty(role)){
            Controller.putToCache("userType",AccountManager.ROLE_UNI_TEACHER);
            role = AccountManager.ROLE_UNI_TEACHER;
        }
        setRole(role);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_wrapper){
            finish();
        } else if (id == R.id.next){
            startActivityForResult(new Intent(this,DetailInfoForTeacherActivity.class), REQUEST_CODE_NEXT);
        } else if (id == R.id.item1){
            // The role is cached before the next screen is started, so it is already stored when
            // that screen opens.
            Controller.putToCache("userType",AccountManager.ROLE_UNI_TEACHER);
            setRole(AccountManager.ROLE_UNI_TEACHER);
            startActivityForResult(new Intent(this,DetailInfoForTeacherActivity.class), REQUEST_CODE_NEXT);
            } else if (id == R.id.item2){
            Controller.putToCache("userType",AccountManager.ROLE_UNI_STUDENT);
            setRole(AccountManager.ROLE_UNI_STUDENT);
            startActivityForResult(new Intent(this,DetailInfoForTeacherActivity.class), REQUEST_CODE_NEXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen; a cancelled detail screen leaves the picker open
        // so the user can choose again.
        if (requestCode == REQUEST_CODE_NEXT && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            LogUtil.i("CHoose role onActivity result : ok");
            finish();
        }
    }

    /**
     * Maps the role to an icon index and selects only that icon. The comparison ignores case, and
     * any value other than the student role, including an empty or unknown one, falls back to
     * index 0. For example, ROLE_UNI_STUDENT gives index 1, so icon 1 is selected and icon 0 is
     * cleared.
     */
    private void setRole(String role){
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(role)){
            if (role.equalsIgnoreCase(AccountManager.ROLE_UNI_TEACHER)){
                selectedIndex = 0;
            } else if (role.equalsIgnoreCase(AccountManager.ROLE_UNI_STUDENT)){
                selectedIndex = 1;
            }
        }

        for (int i = 0; i < ITEM_LENGTH; i++){
            if (i == selectedIndex){
                mIcons[i].setSelected(true);
            } else {
                mIcons[i].setSelected(false);
            }
        }
    }
}
