/*
 * Backs an article list with NewModle rows. appendList adds a page of articles after those already
 * held, and clear empties the list; each change tells the list view to redraw. getView reuses a
 * recycled NewItemView when one is passed, otherwise inflates item_new and calls init once, then
 * fills in the title, digest and picture with no info line.
 */
package com.fenvavio.highschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvavio.highschool.R;
import com.fenvavio.highschool.article.model.NewModle;
import com.fenvavio.highschool.article.view.NewItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an article feed, in the order the pages came.
 */
public class NewAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewModle> mData = new ArrayList<NewModle>();

	public NewAdapter(Context context) {
		mContext = context;
	}

	public void appendList(List<NewModle> list) {
		mData.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row's position, so it does not follow an article when rows are
		// cleared and appended again.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewItemView itemView;
		if (convertView == null) {
			itemView = (NewItemView) LayoutInflater.from(mContext).inflate(R.layout.item_new, parent, false);
			// init must run before setTexts, because it looks up the child views that setTexts
			// writes to; a recycled view has already had it.
			itemView.init();
		} else {
			itemView = (NewItemView) convertView;
		}
		NewModle modle = mData.get(position);
		itemView.setTexts(modle.getTitle(), modle.getDigest(), modle.getImgsrc(), null);
		return itemView;
	}
}
