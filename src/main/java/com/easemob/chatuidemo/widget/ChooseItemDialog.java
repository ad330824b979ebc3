/*
 * A list dialog. The constructors store the title, items and listener. onCreate builds an untitled
 * window, fills choose_item_list with one row per item and wires a tap to dismiss, then notify.
 * The four-argument constructor makes the dialog cancelable with no cancel listener.
 */
package com.easemob.chatuidemo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavio.highschool.R;

/**
 * Lists the items under a title; a tap reports the item to the listener and closes the dialog.
 */
public class ChooseItemDialog extends Dialog {

	public interface DialogItemSelectedListener {
		void onItemClick(int position, String item);
	}

	private final String mTitle;
	private final String[] mItems;
	private final DialogItemSelectedListener mListener;

	public ChooseItemDialog(Context context, String title, String[] items, DialogItemSelectedListener listener) {
		this(context, true, null, title, items, listener);
	}

	public ChooseItemDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String title,
			String[] items, DialogItemSelectedListener listener) {
		super(context, cancelable, cancelListener);
		mTitle = title;
		// A null array becomes an empty one, so the adapter and the tap handler never see null.
		mItems = items != null ? items : new String[0];
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the title is shown by
		// choose_item_title instead of the window's own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_item_dialog);
		TextView title = (TextView) findViewById(R.id.choose_item_title);
		title.setText(mTitle);
		// A null or empty title hides its view, leaving only the list.
		title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
		ListView list = (ListView) findViewById(R.id.choose_item_list);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.choose_item_dialog_item, mItems));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs; with a null listener a tap
				// only closes it.
				dismiss();
				if (mListener != null) {
					// position indexes mItems directly, because the ArrayAdapter shows the array
					// in its own order.
					mListener.onItemClick(position, mItems[position]);
				}
			}
		});
	}
}
