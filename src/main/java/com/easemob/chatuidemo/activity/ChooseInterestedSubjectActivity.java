/*
 * Lets the user pick up to five interested subjects from the category list supplied by
 * ProfessionManager, narrowed by a search box that matches names and then pinyin. Each pick is
 * stored in mInterestedSubject, shown as a removable chip in the flow layout and written to the
 * Controller cache as a ";"-joined string. The adapter's notifyDataSetChanged also rebuilds the
 * chips, so list, check marks and chips stay in step. On Next the choice is uploaded: with the
 * full pending profile when completing registration, or as a single field when editing a profile.
 * On success the activity returns RESULT_OK and finishes.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.task.BlockUITask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.DeviceInfo;
import com.easemob.chatuidemo.utils.LogUtil;
import com.easemob.chatuidemo.utils.ToastUtil;
import com.easemob.chatuidemo.utils.Trans2PinYin;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.ProfessionManager;
import com.fenvavio.highschool.utils.ProfessionManager.Profession;
import com.fenvavio.highschool.utils.ProfessionManager.SecondCatagory;
import com.fenvavio.highschool.view.WrapLineFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ChooseInterestedSubjectActivity extends BaseActivity implements OnClickListener {

    /**
     * Upper bound on picked subjects. MyOnClickListener checks it only when adding; removal is
     * never limited, and values loaded in initData are not trimmed to it.
     */
    private static final int MAX_ITEMS = 5;
    /**
     * Separator used both to split the stored string in initData and to join it back. For example,
     * "Math;Physics" becomes [Math, Physics] and the reverse.
     */
    private static final String SPLIT = ";";

    /**
     * Values of the FROM intent extra. initData falls back to FROM_COMPLETE_INFO when the extra is
     * absent, and the Next button picks its upload task by this value.
     */
    public static final int FROM_COMPLETE_INFO = 1;
    public static final int FROM_PROFILE_EDIT = 2;

    public static final String FROM = "from";

    private int mFrom = FROM_COMPLETE_INFO;
    /**
     * Selected subject names in the order picked. It is the one source for the chips, the row
     * check marks and the cached string, so each change must be followed by a chip refresh.
     */
    private final ArrayList<String> mInterestedSubject = new ArrayList<String>();
    private ProfessionManager mProfessionManager;
    /**
     * Left indent in pixels for major rows, converted once from 32dp for the device density.
     */
    private int mMajorMarginLeft;

    private EditText mEditInput;
    private View mBtDelete;
    private ListView mListView;
    private WrapLineFlowLayout mPromptView;

    private MyAdapter mAdapter;
    private MyFilter mFilter;

    private AccountManager mAccountManager;

    /**
     * Chip tap handler. The chip's tag holds its subject name, set in refreshPrompt. Removing the
     * name, rewriting the cache and notifying the adapter unchecks the list row and, through the
     * overridden notifyDataSetChanged, rebuilds the chips.
     */
    private OnClickListener mPromptItemOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String subject = (String) v.getTag();
            mInterestedSubject.remove(subject);
            Controller.putToCache("favorite_subjects", TextUtils.join(SPLIT, mInterestedSubject));
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initUi. The adapter built there reads mProfessionManager, and
        // the first refreshPrompt and getView calls read mInterestedSubject and mMajorMarginLeft.
        initData();
        initUi();
        // The text watcher reads mFilter only when the text changes, which happens after onCreate
        // has assigned it.
        mFilter = new MyFilter();
    }

    private void initData() {

        mFrom = getIntent().getIntExtra(FROM, FROM_COMPLETE_INFO);
        mProfessionManager = ProfessionManager.getInstance(getApplicationContext());
        mMajorMarginLeft = DeviceInfo.getInstance(getApplicationContext()).convertDp2Px(32);

        String interestedItems;
        // Completing registration reads the pending value from the Controller cache; profile
        // editing reads the saved account value instead.
        if(mFrom == FROM_COMPLETE_INFO){
            interestedItems = Controller.getFromCache("favorite_subjects");
        }else{
            // Assigned only on the profile-edit path. The success callback in onClick, its only
            // reader, also runs on that path alone.
            mAccountManager = AccountManager.getInstance();
            interestedItems = mAccountManager.get("favorite_subjects");
        }
        
        // Empty pieces are skipped, so "Math;;Physics;" yields two subjects. An empty or missing
        // value leaves the list empty.
        if(!TextUtils.isEmpty(interestedItems)){
            String []items = interestedItems.split(SPLIT);
            if(items != null && items.length > 0){
                for(String item : items){
                    if(!TextUtils.isEmpty(item)){
                        mInterestedSubject.add(item);
                    }
                }
            }
        }
    }

    private void initUi() {
        setContentView(R.layout.choose_subject);
        findViewById(R.id.title_back_wrapper).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center_txt)).setText(R.string.choose_subject_title);
        findViewById(R.id.next).setOnClickListener(this);

        mEditInput = (EditText) findViewById(R.id.edit);
        mBtDelete = findViewById(R.id.delete);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setSelector(R.drawable.common_list_item_bg);

        mPromptView = (WrapLineFlowLayout) findViewById(R.id.prompt);
        mPromptView.setHSpacing(10);
        mPromptView.setVSpacing(10);

        mEditInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that spaces alone count as empty. The delete button then hides and
                // the filter receives "", which every name contains, so the full list comes back.
                String input = mEditInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    mBtDelete.setVisibility(View.GONE);
                } else {
                    mBtDelete.setVisibility(View.VISIBLE);
                }
                mFilter.filter(input);
            }
        });

        mBtDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher above, which hides this button and
                // restores the full list.
                mEditInput.setText("");
            }
        });

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Shows chips for the subjects loaded in initData before any user action.
        refreshPrompt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_wrapper:
                finish();
                break;
            case R.id.next:
                final int size = mInterestedSubject.size();

                if (size < 1) {
                    ToastUtil.showToast(getApplicationContext(),
                            getString(R.string.subject_atleast_1));
                    return;
                }

                if(mFrom == FROM_COMPLETE_INFO){ // 新加入

                    // Registration path: Controller.updateInfos sends the collected profile, whose
                    // favorite_subjects value has been kept current in the cache by each toggle.
                    UpdateAllInfoTask updateTask = new UpdateAllInfoTask(this, getString(R.string.updating_info_title), true);
                    CommonUtils.execute(updateTask);
                    
                }else{
                
                    Bundle bundle = new Bundle();

                    // Joins the names with ";", so [Math, Physics] gives "Math;Physics". The list
                    // only ever receives non-empty names, so no stray separator appears.
                    final StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mInterestedSubject.size(); i++) {
                        String subject = mInterestedSubject.get(i);
                        if (!TextUtils.isEmpty(subject)) {
                            if (i > 0) {
                                sb.append(SPLIT);
                            }
                            sb.append(subject);
                        }
                    }
                    final String favoriteSubjects = sb.toString();
                    bundle.putString("favorite_subjects", favoriteSubjects);
                    
                    UpdateInfoTask task = new UpdateInfoTask(this, getString(R.string.updating_info_title), true,
                            bundle, new OnSuccessListener() {
    
                                @Override
                                public void onSuccess(Object... result) {
                                    // On success the Controller cache is cleared. The same string
                                    // is then written to the stored MyUser record for the current
                                    // hx id and to the account store, so the next initData on this
                                    // path reads the new value. RESULT_OK tells the caller the
                                    // edit took effect.
                                    Controller.clearCaches();
                                    MyUser user = MyUserManager.getMyUser(mAccountManager.getHxId());
                                    if(user != null){
                                        user.favorite_subjects = favoriteSubjects;
                                    }
                                    MyUserManager.putMyUser(mAccountManager.getHxId(), user);
                                    
                                    mAccountManager.put("favorite_subjects", favoriteSubjects);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    CommonUtils.execute(task);
                    
                }

                break;
        }
    }

    /**
     * Caches a row's two child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tvName;
        TextView checkBox;
    }

    /**
     * One list row. Its pinyin form is computed once here, so each filter pass only runs contains
     * on stored strings.
     */
    private static class Item {

        /**
         * True for category rows and false for major rows; getView uses it to choose text size and
         * indent.
         */
        boolean isOnlyCollege;
        String displayName;
        String displayPinYin;
        SecondCatagory college;
        Profession major;

        public Item(SecondCatagory college) {
            this.college = college;
            this.isOnlyCollege = true;
            this.displayName = college.name;
            this.displayPinYin = Trans2PinYin.trans2PinYin(displayName);
        }

        public Item(Profession major) {
            this.major = major;
            this.isOnlyCollege = false;
            this.displayName = major.name;
            this.displayPinYin = Trans2PinYin.trans2PinYin(displayName);
        }
    }

    /**
     * mOriItems holds every category row from ProfessionManager. mItems points either at that same
     * list or at the latest filter result.
     */
    class MyAdapter extends BaseAdapter {

        private List<Item> mItems;
        private final List<Item> mOriItems;

        private MyAdapter() {
            List<SecondCatagory> colleges = mProfessionManager.getAllSecondCatagories();
            mOriItems = new ArrayList<Item>();
            if (colleges != null && colleges.size() > 0) {
                for (SecondCatagory college : colleges) {
                    Item item = new Item(college);
                    mOriItems.add(item);
                }
            }
            // No copy is made: before any filtering both fields reference the same list, and
            // MyFilter later reassigns only mItems.
            mItems = mOriItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.subject_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.info);
                holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = getItem(position);
            // Category rows get 18sp text with no padding; major rows get 14sp text indented by
            // mMajorMarginLeft.
            if (item.isOnlyCollege) {
                holder.tvName.setTextSize(18);
                holder.tvName.setPadding(0, 0, 0, 0);
            } else {
                holder.tvName.setTextSize(14);
                holder.tvName.setPadding(mMajorMarginLeft, 0, 0, 0);
            }
            holder.tvName.setText(item.displayName);

            // Check state comes from name membership in mInterestedSubject rather than from the
            // row, so a recycled view always shows the current choice. Two rows with the same name
            // share one state.
            boolean isChecked = mInterestedSubject.contains(item.displayName);
            holder.checkBox.setSelected(isChecked);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A fresh listener per bind ties both row and checkbox to this row's name and checkbox
            // view, because a recycled view may still carry another row's listener.
            MyOnClickListener listener = new MyOnClickListener(item.displayName, holder.checkBox);
            holder.checkBox.setOnClickListener(listener);
            convertView.setOnClickListener(listener);

            return convertView;
        }

        /**
         * Overridden so that every data refresh, including filter results and chip removals, also
         * rebuilds the chips.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            refreshPrompt();
        }
    }

    /**
     * Reuses chip views: it adds TextViews until there are as many as selected subjects, rebinds
     * the first ones, then hides and removes the surplus. With 3 chips and 2 subjects, the third
     * chip is removed. With 0 subjects the layout is hidden, but its children stay until a later
     * call trims them.
     */
    private void refreshPrompt() {
        final int size = mInterestedSubject.size();
        if (size > 0) {
            mPromptView.setVisibility(View.VISIBLE);
            int childCount = mPromptView.getChildCount();
            if (childCount < size) {
                for (int i = childCount; i < size; i++) {
                    TextView tv = new TextView(getApplicationContext());
                    tv.setBackgroundResource(R.drawable.choosed_subject_bg);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setCompoundDrawablePadding(10);
                    tv.setTextColor(Color.WHITE);
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_close_history_normal_night, 0);
                    mPromptView.addView(tv);
                }
                // Recount after growth so that the loop below also visits the new chips.
                childCount = mPromptView.getChildCount();
            }

            // Surplus views are collected and removed after the loop, because removing inside it
            // would shift the indexes getChildAt relies on.
            ArrayList<View> toDeleteViews = new ArrayList<View>();
            for (int i = 0; i < childCount; i++) {
                TextView tv = (TextView) mPromptView.getChildAt(i);
                if (i >= size) {
                    tv.setVisibility(View.GONE);
                    toDeleteViews.add(tv);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    String subject = mInterestedSubject.get(i);
                    tv.setText(subject);
                    // The tag carries the name to mPromptItemOnClickListener.
                    tv.setTag(subject);
                    tv.setOnClickListener(mPromptItemOnClickListener);
                }
            }
            for (View v : toDeleteViews) {
                mPromptView.removeView(v);
            }
        } else {
            mPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggle handler shared by a row and its checkbox; it treats the checkbox's selected state as
     * the current choice.
     */
    private class MyOnClickListener implements OnClickListener {

        private TextView mTv;
        private String displayName;

        public MyOnClickListener(String name, TextView tv) {
            displayName = name;
            mTv = tv;
        }

        @Override
        public void onClick(View view) {
            boolean isChecked = mTv.isSelected();

            if (!isChecked) {
                // With five already picked, adding is refused with a toast, and both the list and
                // the cache stay unchanged.
                if (mInterestedSubject.size() >= MAX_ITEMS) {
                    ToastUtil.showToast(getApplicationContext(),
                            getString(R.string.search_subject_prompt));
                    return;
                }
                mTv.setSelected(true);
                mInterestedSubject.add(displayName);
            } else {
                mTv.setSelected(false);
                mInterestedSubject.remove(displayName);
            }
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mInterestedSubject.size(); i++) {
                String subject = mInterestedSubject.get(i);
                if (!TextUtils.isEmpty(subject)) {
                    if (i > 0) {
                        sb.append(SPLIT);
                    }
                    sb.append(subject);
                }
            }
            // The cache is written on every toggle. Calling refreshPrompt alone is enough here,
            // since mTv was already updated and the row needs no rebind.
            Controller.putToCache("favorite_subjects", sb.toString());
            refreshPrompt();
        }

    }

    private class MyFilter extends Filter {

        /**
         * Android's Filter runs this on a worker thread. It reads only mOriItems, which is built
         * once in the adapter's constructor. For example, if input "shu" matches no displayName,
         * the rows whose pinyin contains "shu" are returned instead.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Match by name first, fall back to pinyin when nothing matches
            ArrayList<Item> items = new ArrayList<Item>();
            for (Item item : mAdapter.mOriItems) {
                if (item.displayName.contains(constraint)) {
                    items.add(item);
                }
            }
            if (items.size() == 0) {
                for (Item item : mAdapter.mOriItems) {
                    if (item.displayPinYin.contains(constraint)) {
                        items.add(item);
                    }
                }
            }
            FilterResults result = new FilterResults();
            result.values = items;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Runs on the UI thread. Replacing mItems and notifying also refreshes the chips.
            if (results != null) {
                mAdapter.mItems = (ArrayList<Item>) results.values;
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Uploads only the given bundle through Controller.updateInfo. Network errors go to
     * Controller.processNetWorkException and others are logged; both end with a null result.
     */
    private class UpdateInfoTask extends BlockUITask {

        OnSuccessListener successListener;
        Bundle bundle;

        public UpdateInfoTask(Activity activity, String msg, boolean needNet, Bundle bundle,
                OnSuccessListener listener) {
            super(activity, msg, needNet);
            this.successListener = listener;
            this.bundle = bundle;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return Controller.updateInfo(bundle);
            } catch (NetWorkException e) {
                e.printStackTrace();
                Controller.processNetWorkException(e);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result does nothing here, so the screen stays open with the selection. A
            // non-success errno is passed to Controller.processError, and the listener is not
            // called.
            if (result != null) {
                BaseResponse response = (BaseResponse) result;
                if (response.getErrno() == Controller.STATE_SUCCESS) {
                    if (successListener != null) {
                        successListener.onSuccess();
                    }
                } else {
                    Controller.processError(response);
                }
            }
        }
    }

    /**
     * Callback that UpdateInfoTask calls, with no arguments, once the server reports success.
     */
    public interface OnSuccessListener {
        public void onSuccess(Object... result);
    }
    
    /**
     * Like UpdateInfoTask, a null result (after an exception) keeps the caches and the screen, so
     * the user can send the profile again.
     */
    private class UpdateAllInfoTask extends BlockUITask{
        
        public UpdateAllInfoTask(Activity activity, String msg, boolean needNet) {
            super(activity, msg, needNet);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
               return Controller.updateInfos();
            } catch (NetWorkException e) {
                e.printStackTrace();
                Controller.processNetWorkException(e);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(result != null){
                BaseResponse response = (BaseResponse) result;
                if(response.getErrno() == Controller.STATE_SUCCESS){
                    // On success, the registration data is saved locally, then the caches are
                    // cleared, then RESULT_OK is set before finishing.
                    Controller.saveRegisterInfoToLocal();
                    Controller.clearCaches();
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Controller.processError(response);
                }
            }
        }
    }

}
