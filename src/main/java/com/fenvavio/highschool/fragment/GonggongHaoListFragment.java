/*
 * Lists the service groups among the adviser groups. onCreateView fills the list at once from the
 * groups KefuGroupDataManager already holds; onActivityCreated then sets the title and starts
 * GetKefuGroupListTask, whose updateUI refills the list with the fresh groups. showGroups keeps
 * only the TYPE_SERVICE groups and replaces the adapter's data. Tapping a row clicks that row's
 * indicator view, so the row and its button behave the same.
 */
package com.fenvavio.highschool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.task.GetKefuGroupListTask;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.adapter.SearchKeFuUserResultAdapter;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.utils.KefuGroupDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The public accounts: the adviser groups of type 1 (KeFuUser.TYPE_SERVICE) that
 * KefuGroupDataManager holds, refreshed with GetKefuGroupListTask. A row opens the group's chat,
 * or joins it when not yet joined, as the row's button does.
 */
public class GonggongHaoListFragment extends Fragment {
	private SearchKeFuUserResultAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new SearchKeFuUserResultAdapter(getActivity());
		// mAdapter must be created first, because showGroups writes to it.
		showGroups(KefuGroupDataManager.getAllKefuGroupList());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row click does nothing on its own; the indicator view's click listener
				// decides what happens.
				view.findViewById(R.id.indicator).performClick();
			}
		});
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.title_center_txt)).setText(R.string.gonggonghao_title);
		CommonUtils.execute(new GetKefuGroupListTask(getActivity(), "正在加载...", true, false) {

			@Override
			protected void afterGetInBackgroud(List<KeFuUser> users) {
			}

			@Override
			protected void updateUI(List<KeFuUser> users) {
				// updateUI receives the full group list, so the type filter runs again here.
				showGroups(users);
			}
		});
	}

	private void showGroups(List<KeFuUser> groups) {
		List<KeFuUser> services = new ArrayList<KeFuUser>();
		for (KeFuUser one : groups) {
			if (one.type == KeFuUser.TYPE_SERVICE) {
				services.add(one);
			}
		}
		mAdapter.setData(services);
		mAdapter.notifyDataSetChanged();
	}
}
