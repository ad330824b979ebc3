/*
 * Tells the user the account can no longer be used; login, shaped as a View click handler, closes
 * this screen and opens LoginActivity.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvavio.highschool.R;

public class InvalidAccountActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_account);
    }

    public void login(View view) {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
