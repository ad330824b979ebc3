/*
 * Shows a profile screen for one user looked up by username through MyUserManager, and offers
 * chat, friend request, phone, email and an evaluation link. onCreate loads the MyUser and only
 * then builds the views. initView fills the header and hides contact buttons whose data is empty,
 * then initInfos builds labelled rows by user type and refreshAddFriend sets up the main button. A
 * pre-draw listener later reflows the layout when the rows are shorter than their parent. The send
 * button either opens a chat or calls addContact, which runs the request on a background thread
 * and posts its UI changes back with runOnUiThread.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravefen.commonlib.common.library.utils.UiUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.highschool.utils.SchemeUtil;
import com.fenvavio.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private TextView mSendMsg,mCePingTv,mTitle;
    /**
     * Created anew for each friend request in addContact, and dismissed from the UI thread on each
     * outcome of that request.
     */
    private ProgressDialog progressDialog;
    /**
     * Set once in onCreate, and read by every handler below without a null check; this holds
     * because the activity finishes before building views when no user is found.
     */
    private MyUser mUser;
    private ImageLoader mImageLoader;

    private ImageView mIvHead;
    private TextView mTvName, mTvUserType;

    private View mCallPhone;

    private LinearLayout mInfoContainer;

    /**
     * getStartIntent writes the username under this key and onCreate reads it back, so both must
     * use the same key.
     */
    private static final String EXTRA_USER_NAME = "username";

    private ViewGroup mActionWrapper;

    private ScrollView mScrollView;

    /**
     * Builds the intent callers pass to startActivity; the username later serves as the key for
     * MyUserManager.getMyUser.
     */
    public static Intent getStartIntent(Activity activity, String username) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra(EXTRA_USER_NAME, username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String username = getIntent().getStringExtra(EXTRA_USER_NAME);
        mUser = MyUserManager.getMyUser(username);
        mImageLoader = ImageLoader.getInstance();
        // A user that is missing or has an empty name ends the screen before any layout is set, so
        // initView and the click handlers never run with a null mUser.
        if(mUser != null && !TextUtils.isEmpty(mUser.name)) {
            setContentView(R.layout.activity_userinfo);

            initView();

        } else {
            finish();
        }
    }

    private void initView() {

        mTitle = (TextView) findViewById(R.id.title_center_txt);
        mTitle.setText(R.string.detail_infos);
        // Passing 0 as the value of ALIGN_PARENT_LEFT removes that rule, so the added
        // CENTER_HORIZONTAL rule centres the title.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        View back = findViewById(R.id.title_back_wrapper);
        back.setVisibility(View.VISIBLE);
        mCePingTv = (TextView) findViewById(R.id.ceping);
        mActionWrapper = (ViewGroup) findViewById(R.id.actions);
        mScrollView = (ScrollView) findViewById(R.id.detail_infos);

        mCallPhone = findViewById(R.id.call_phone);
        mSendMsg = (Button) findViewById(R.id.send_msg);

        mIvHead = (ImageView) findViewById(R.id.head);
        mTvName = (TextView) findViewById(R.id.name);
        mTvUserType = (TextView) findViewById(R.id.usertype);
        mInfoContainer = (LinearLayout) findViewById(R.id.info_container);
        String headUrl = mUser.photo;
        // Failed loads fall back to the default avatar, and loaded images are cached both in
        // memory and on disc.
        DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true).cacheOnDisc(true).build();
        // With an empty photo URL no load starts, and the ImageView keeps whatever the layout
        // gives it.
        if(!TextUtils.isEmpty(headUrl)) {
            mImageLoader.displayImage(headUrl, mIvHead, option, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mIvHead.setImageResource(R.drawable.default_avatar);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A completed load with a null bitmap is treated like a failure and shows the
                    // default avatar.
                    if(loadedImage != null) {
                        mIvHead.setImageBitmap(loadedImage);
                    } else {
                        mIvHead.setImageResource(R.drawable.default_avatar);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        mTvName.setText(mUser.name);
        String userType = mUser.userType;
        AccountManager.UserType type = AccountManager.UserType.findUserTypeById(userType);
        // Other and unknown ids both hide the type label; every other type shows its description.
        if(type != AccountManager.UserType.Other && type != null) {
            mTvUserType.setText(type.desc);
            mTvUserType.setVisibility(View.VISIBLE);
        } else {
            mTvUserType.setVisibility(View.GONE);
        }

        // A hidden button cannot be clicked, so callPhone and sendEmail only run when the matching
        // field is non-empty.
        if(TextUtils.isEmpty(mUser.phoneNumber)) {
            mCallPhone.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(mUser.email)) {
            findViewById(R.id.send_email).setVisibility(View.GONE);
        }

        // Rows are added before the pre-draw listener measures them, and refreshAddFriend may hide
        // the action area that the listener repositions.
        initInfos();
        refreshAddFriend();

    }

    private void initInfos() {
        // Rows are collected first so the loop below knows which row is last and can skip its
        // divider.
        ArrayList<Data> infoList = new ArrayList<Data>();
        String userType = mUser.userType;
        AccountManager.UserType type = AccountManager.UserType.findUserTypeById(userType);
        // With an unknown type no rows are built, but the pre-draw listener below is still
        // registered.
        if(type != null) {
            switch (type) {
                // These four types share the school-oriented rows, and any other type gets the
                // university rows in default.
                case HighStudent:
                case Parent:
                case HighTeacher:
                case Other:
                {
                    int genderIndex = mUser.gender;
                    // Gender 0 maps to the first label and 1 to the second; any other value leaves
                    // the row out.
                    if(genderIndex == 0 || genderIndex == 1) {
                        String s = genderIndex == 0 ? "男" : "女";
                        infoList.add(new Data("性别", s));
                    }
                    String year = String.valueOf(mUser.exam_year);
                    // An unknown year is 0 or -1 and leaves the row out.
                    if(mUser.exam_year > 0) {
                        infoList.add(new Data("高考年份", year));
                    }

                    String school = mUser.highSchool;
                    if(!TextUtils.isEmpty(school)) {
                        infoList.add(new Data("学校", school));
                    }

                    String location = mUser.region;
                    if(!TextUtils.isEmpty(location)) {
                        infoList.add(new Data("所在地", location));
                    }

                    int subjectId = mUser.subject;
                    // The subject id is looked up by its string form, so 2 is searched as "2"; a
                    // null result drops the row.
                    AccountManager.Subject subject = AccountManager.Subject.findSubjectById(String.valueOf(subjectId));
                    if(subject != null) {
                        infoList.add(new Data("文理分科", subject.desc));
                    }
                    // This row only appears on one's own profile, and shows a placeholder text
                    // when the field is empty.
                    if(AccountManager.isSelf(mUser.hxId)) {
                        String interest = mUser.favorite_subjects;
                        if(TextUtils.isEmpty(interest)) {
                            interest = "用户尚未填写";
                        }
                        infoList.add(new Data("关注专业", interest));
                    }
                }
                break;

                default:
                {
                    int genderIndex = mUser.gender;
                    if(genderIndex == 0 || genderIndex == 1) {
                        String s = genderIndex == 0 ? "男" : "女";
                        infoList.add(new Data("性别", s));
                    }
                    String university = mUser.university;
                    if(!TextUtils.isEmpty(university)) {
                        infoList.add(new Data("大学", university));
                    }

                    String department = mUser.department;
                    if(!TextUtils.isEmpty(department)) {
                        infoList.add(new Data("所在单位", department));
                    }
                }
                break;
            }

            LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
            for(int i = 0; i < infoList.size(); i += 1) {
                Data data = infoList.get(i);
                View itemWrapper = inflate.inflate(R.layout.userinfo_item_layout, mInfoContainer, false);
                TextView title = (TextView) itemWrapper.findViewById(R.id.title);
                TextView desc = (TextView) itemWrapper.findViewById(R.id.content);
                title.setText(data.title);
                desc.setText(data.desc);
                mInfoContainer.addView(itemWrapper);
                // Dividers go only between rows. Three rows add two 1dp dividers, giving five
                // children, and a single row adds none.
                if(i < infoList.size() - 1) {
                    View view = new View(getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(1));
                    view.setBackgroundColor(getResources().getColor(R.color.divider));
                    mInfoContainer.addView(view, params);
                }
            }
        }

        // The listener is registered after the rows are added, so the first measured height
        // includes them.
        mInfoContainer.getViewTreeObserver().addOnPreDrawListener(mInfoContainerOnPreDrawListener);

    }

    /**
     * Waits until the parent has a non-zero height. Until then it returns false, which skips that
     * frame's draw, and stays registered. Once the parent is measured it removes itself. If the
     * rows are shorter than the parent (no rows at all included), it shrinks the scroll view to the
     * content height, moves the actions up under it and skips the stale frame. Otherwise it lets
     * the frame draw unchanged.
     */
    ViewTreeObserver.OnPreDrawListener mInfoContainerOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int height = mInfoContainer.getHeight();
            // This casts the container's parent to ViewGroup; its height stays 0 until the first
            // layout pass.
            int heightParent = ((ViewGroup) mInfoContainer.getParent()).getHeight();
            boolean result = false;
            if(heightParent > 0) {
                // The listener is removed as soon as the parent is measured, so the relayout below
                // happens at most once.
                mInfoContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: rows 300px tall inside a 900px parent fit, so the scroll view height is
                // set to 300px and the buttons follow right below it.
                if (height < heightParent) {
                    // 完全显示
                    RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    scrollParams.height = height;
                    // Clearing ABOVE detaches the scroll view's bottom from its anchor so that the
                    // fixed height applies.
                    scrollParams.addRule(RelativeLayout.ABOVE, 0);
                    RelativeLayout.LayoutParams actionsParams = (RelativeLayout.LayoutParams) mActionWrapper.getLayoutParams();
                    // Actions go under the send button and the send button under the scroll view,
                    // so the three stack from the top instead of from the parent's bottom.
                    actionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    actionsParams.addRule(RelativeLayout.BELOW, R.id.send_msg);
                    RelativeLayout.LayoutParams sendMsgParams = (RelativeLayout.LayoutParams) mSendMsg.getLayoutParams();
                    sendMsgParams.addRule(RelativeLayout.ABOVE, 0);
                    sendMsgParams.addRule(RelativeLayout.BELOW, R.id.detail_infos);
                    // Changed layout params need requestLayout, and returning false then skips the
                    // frame that would use the old layout.
                    mSendMsg.requestLayout();
                    mActionWrapper.requestLayout();
                } else {
                    result = true;
                }
            }
            return result;
        }
    };

    public void sendMsg(View v) {
        // Friends open a chat keyed by their hxId; everyone else goes through the friend request
        // in addContact.
        if(AccountManager.isFriend(mUser.hxId)) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("userId", mUser.hxId));
        } else {
            addContact(mUser);
        }
    }

    public void cePing(View v) {
        // Opens the scheme that MoreDetailActivity.createScheme builds from 0 and the user's hxId.
        SchemeUtil.startScheme(this, MoreDetailActivity.createScheme(0, mUser.hxId));
    }

    public void callPhone(View v) {
        String phone = mUser.phoneNumber;
        Intent intent = CommonUtils.getCallPhoneIntent(phone);
        startActivity(intent);
    }

    public void sendEmail(View v) {
        // Starting the mail intent can throw when no app handles it, and any exception here shows
        // a toast instead.
        try {
            startActivity(CommonUtils.getSendEmailIntent(mUser.email));
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), "您的手机没有安装邮件客户端，请安装后重试");
        }
    }

    public void doBack(View view) {
        finish();
    }

    /**
     * Holds one label and value pair, which initView turns into a row through initInfos.
     */
    private static class Data {
        String title;
        String desc;

        public Data (String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Called from initView and again after an adviser contact is added. Your own profile hides the
     * send button and the action area, friends see a green chat button, and others see a red add
     * button.
     */
    private void refreshAddFriend() {
        if(AccountManager.isSelf(mUser.hxId)) {
            mSendMsg.setVisibility(View.GONE);
            mActionWrapper.setVisibility(View.GONE);
        } else if(AccountManager.isFriend(mUser.hxId)) {
            mSendMsg.setBackgroundResource(R.drawable.bt_bg_green_selector);
            mSendMsg.setText("发消息");
        } else {
            mSendMsg.setBackgroundResource(R.drawable.bt_bg_red_selector);
            mSendMsg.setText("加为好友");
        }
    }

    /**
     * 添加contact
     *
     * @param myUser
     */
    public void addContact(final MyUser myUser) {
        // The own-account and existing-contact checks run on the UI thread and open an alert
        // activity instead of sending anything.
        if (DemoApplication.getInstance().getUserName().equals(myUser.hxId)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
        } else if (DemoApplication.getInstance().getContactList().containsKey(myUser.hxId)) {
            // 提示已在好友列表中，无需添加
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
        } else {
            // The dialog cannot be closed by touching outside it. The branches below dismiss it on
            // success and on failure.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在发送请求...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Users whose type equals ROLE_KEFU are added through an HTTP call instead of a
            // chat-server friend request.
            if (AccountManager.ROLE_KEFU.equals(myUser.userType)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("ZZZZ", "add kefu   kefuUser = " + myUser.toString());
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair("from", DemoApplication.getInstance().getUserName()));
                            nameValuePairs.add(new BasicNameValuePair("to", myUser.hxId));
                            // This is a blocking POST with from and to fields, so it runs on this
                            // worker thread. The reply must be JSON with an integer errorCode.
                            String result = Network.doHttpPost(UserInfoActivity.this, "http://api.schoolapp.example:2740/v1/addkefu", nameValuePairs);
                            JSONObject object = new JSONObject(result);
                            int error = object.getInt("errorCode");
                            // Only 200 counts as success, and any other code closes the dialog
                            // with no message. Exceptions from the request or from JSON parsing go
                            // to the catch below.
                            if(error == 200) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        // The adviser is a contact now, so the button offers the chat.
                                        User contact = new User();
                                        contact.setUsername(myUser.hxId);
                                        contact.setNick(myUser.name);
                                        // The new contact goes into the in-memory contact list,
                                        // which the existing-contact check at the top of
                                        // addContact reads.
                                        DemoApplication.getInstance().getContactList().put(myUser.hxId, contact);
                                        refreshAddFriend();
                                        Toast.makeText(getApplicationContext(), "添加好友成功！", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Log.i("ZZZZ", "add user hdxId = " + myUser.hxId);
                            // Sends a friend request with a fixed greeting. The request still has
                            // to be accepted, so the button is disabled and relabelled rather than
                            // switched to chat.
                            EMContactManager.getInstance().addContact(myUser.hxId, "加个好友呗");
                            // Every view change is posted back with runOnUiThread because this
                            // code runs on a worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    mSendMsg.setText("已发送请求");
                                    mSendMsg.setEnabled(false);
                                    Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }

        }
    }
}
