/*
 * Base for the app's fragments. Once the activity exists it finds the message_title view, and
 * hideAddView hides iv_new_contact. Both rely on getView(), so they need the layout holding those
 * ids.
 */
package com.fenvavio.highschool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvavio.highschool.R;

public class BaseFragment extends Fragment {
	protected TextView mTitleView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleView = (TextView) getView().findViewById(R.id.message_title);
	}

	protected void setFragmentTitle(String title) {
	}
	
	protected void hideAddView() {
		getView().findViewById(R.id.iv_new_contact).setVisibility(View.GONE);
	}
}
