/*
 * A bottom-aligned share dialog with two rows of items, each a TextView with an icon above its
 * label, that reports the tapped item to a callback. The constructor stores both item lists and
 * the callback, then builds the views at once. Each item view carries its ItemModel as its tag,
 * and onClick reads the tag back after dismissing the dialog.
 */
package com.fenvavio.highschool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.fenvavio.highschool.utils.DialogUtil;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.utils.SSCallback;

import java.util.List;

/**
 * 分享对话框
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private SSCallback mCallback;

    private List<ItemModel> mTopItems;
    private List<ItemModel> mBottomItems;
    private ViewGroup mTopContainer;
    private ViewGroup mBottomContainer;

    /**
     * @param topItems 微信、朋友圈等
     * @param bottomItems 邮箱 短信等
     */
    public ShareDialog(Context context, List<ItemModel> topItems, List<ItemModel> bottomItems, SSCallback callback) {
        super(context);
        mTopItems = topItems;
        mBottomItems = bottomItems;
        mCallback = callback;
        initUi();
    }

    /**
     * One entry in the dialog: a label, a drawable resource shown above it, and an extra object
     * that reaches the callback unchanged inside the model.
     */
    public static class ItemModel {
        public int drawableId;
        public String desc;
        public Object extra;

        public ItemModel(String desc, int id) {
            this.desc = desc;
            this.drawableId = id;
        }
    }

    /**
     * The content width is the screen width in pixels, so the sheet spans the display. Both item
     * lists are iterated directly, so neither may be null; an empty list leaves its row empty.
     */
    private void initUi() {
        DialogUtil.initCustomDialog(this, Gravity.BOTTOM);
        ViewGroup.LayoutParams layoutParam =
                new ViewGroup.LayoutParams(CommonUtils.getDisplayMetrix().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View view = View.inflate(getContext().getApplicationContext(), R.layout.share_dialog, null);
        this.setContentView(view, layoutParam);
        mTopContainer = (ViewGroup)findViewById(R.id.top_wrapper);
        mBottomContainer = (ViewGroup)findViewById(R.id.below_wrapper);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        {
            for (ItemModel model : mTopItems) {
                // Inflated with its container as parent but not attached, so the layout params
                // match the container type; the view is then added explicitly.
                TextView tv = (TextView)inflater.inflate(R.layout.share_dialog_item, mTopContainer, false);
                tv.setText(model.desc);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, model.drawableId, 0, 0);
                tv.setTag(model);
                mTopContainer.addView(tv);
                tv.setOnClickListener(this);
            }
        }
        {
            for (ItemModel model : mBottomItems) {
                TextView tv = (TextView)inflater.inflate(R.layout.share_dialog_item, mBottomContainer, false);
                tv.setText(model.desc);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, model.drawableId, 0, 0);
                tv.setTag(model);
                mBottomContainer.addView(tv);
                tv.setOnClickListener(this);
            }
        }
    }

    /**
     * The dialog closes before the callback runs, and it closes even when the tag is not an
     * ItemModel or no callback was given.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
        Object tag = v.getTag();
        if (tag instanceof ItemModel) {
            ItemModel model = (ItemModel)tag;
            if (mCallback != null) {
                mCallback.onCallback(model);
            }
        }
    }
}
