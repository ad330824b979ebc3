/*
 * Hosts a GonggongHaoListFragment, added to the fragment_container view in onCreate, and sends the
 * back control through normal back-press handling.
 */
package com.fenvavio.highschool.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvavio.highschool.R;
import com.fenvavio.highschool.fragment.GonggongHaoListFragment;

public class GongongHaoListActivity extends FragmentActivity {
	
	private GonggongHaoListFragment mGonggonghaoFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggonghao);
		mGonggonghaoFragment = new GonggongHaoListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mGonggonghaoFragment).commit();
	}
		
	
	  
	/**
	 * onBackPressed, unlike finish, lets the fragment manager pop its back stack first.
	 */
	public void doBack(View view){
		onBackPressed();
	}

}
