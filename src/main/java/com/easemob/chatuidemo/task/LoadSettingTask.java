/*
 * Fetches project settings on a worker thread and stores the raw JSON response in AccountManager
 * under xialingying_projects, but only when it parses into a XiaLingYing with non-empty data;
 * otherwise the stored value is left untouched. Network and JSON errors are printed and dropped.
 */
package com.easemob.chatuidemo.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.utils.Controller;
import com.fenvavio.highschool.user.model.XiaLingYing;
import com.fenvavio.highschool.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadSettingTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        AccountManager accountManager = AccountManager.getInstance();
        try {
            String response = Controller.getXlyProjectSettings();
            if (!TextUtils.isEmpty(response)) {
                XiaLingYing xly = JsonUtil.extractFromJson(new JSONObject(response), XiaLingYing.class);
                if (xly != null && xly.data != null && xly.data.size() > 0) {
                    // The unparsed string is stored, so readers of this key must parse it again.
                    accountManager.put("xialingying_projects", response);
                }
            }
        } catch (NetWorkException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
