/*
 * Builds Android dialogs: a loading dialog that touches outside cannot dismiss, a helper that
 * gives any dialog a titleless, transparent window at a chosen gravity, and a text-input dialog.
 * Three overloads of createInputDialog feed one builder, filling in an empty starting text and
 * plain-text input in turn. The input dialog calls back with the typed text only on confirm.
 */
package com.fenvavio.highschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.fenvavio.highschool.R;

public class DialogUtil {

  public static Dialog createLoadingDialog(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Only the child with id layout is used as the content. The inflated root itself is not shown.
    View layout = inflater.inflate(R.layout.article_progress_bar, null);
    RelativeLayout centerContent = (RelativeLayout) layout
        .findViewById(R.id.layout);
    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_tran);
    loadingDialog.setCanceledOnTouchOutside(false);

    loadingDialog.setContentView(centerContent, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT));
    return loadingDialog;

  }

  /**
   * Must be called before the dialog gets its content, because Android accepts window feature
   * requests only up to that point.
   */
  public static void initCustomDialog(Dialog dialog, int gravity) {
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window win = dialog.getWindow();
    // The alpha byte of this color is zero, so the window background is fully transparent.
    ColorDrawable dw = new ColorDrawable(0x00ff00);
    win.setBackgroundDrawable(dw);
    win.setGravity(gravity);
  }

  public static interface OnConfirmedListener {
    void onConfirmClick(String text);
  }

  public static Dialog createInputDialog(Context context, String hint,
      final OnConfirmedListener listener) {
    return createInputDialog(context, hint, "", listener);
  }

  public static Dialog createInputDialog(Context context, String hint,
      String text, final OnConfirmedListener listener) {
    return createInputDialog(context, hint, text, InputType.TYPE_CLASS_TEXT,
        listener);
  }

  public static Dialog createInputDialog(Context context, String hint,
      String text, int inputType, final OnConfirmedListener listener) {
    // 先创建一个Dialog
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window win = dialog.getWindow();
    ColorDrawable dw = new ColorDrawable(0x00ff00);
    win.setBackgroundDrawable(dw);

    // 设置内容
    dialog.setContentView(R.layout.input_dialog);
    ViewGroup wrapper = (ViewGroup) dialog.findViewById(R.id.wrapper);
    ViewGroup.LayoutParams layoutParams = wrapper.getLayoutParams();
    // The panel is 85% of the screen width, for example 918 pixels on a screen 1080 pixels wide.
    layoutParams.width = CommonUtils.getDisplayMetrix().widthPixels * 85 / 100;
    wrapper.setLayoutParams(layoutParams);

    // 配置单元
    final EditText et = (EditText) dialog.findViewById(R.id.input);
    et.setHint(hint);
    et.setInputType(inputType);
    if (!TextUtils.isEmpty(text)) {
      et.getEditableText().append(text);
    }
    // 两个按钮
    Button btCancel = (Button) dialog.findViewById(R.id.cancel);
    Button btConfirm = (Button) dialog.findViewById(R.id.confirm);

    btCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    btConfirm.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The text is passed even when empty. The listener may be null, in which case confirm only
        // closes the dialog.
        String input = et.getText().toString();
        if (listener != null) {
          listener.onConfirmClick(input);
        }
        dialog.dismiss();
      }
    });

    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

}
