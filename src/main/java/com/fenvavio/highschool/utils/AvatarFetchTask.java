/*
 * Started by AvatarUtils.setAvatar(view, hxId) when no user record is at hand. On the pool thread
 * it looks the user up by id, wraps the result, which may be null, in an AvatarApplyTask and hands
 * it to ThreadPool.runOnUi so the view is updated there.
 */
package com.fenvavio.highschool.utils;

import com.dravefen.commonlib.common.library.thread.ThreadPool;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.view.RoundAngleImageView;

/**
 * 主线程调用，切换线程用的，用于从数据库中取得头像对象，必须在一个线程里面
 */
class AvatarFetchTask implements Runnable {
  private final String hxId;
  private final RoundAngleImageView avatarView;

  AvatarFetchTask(String hxId, RoundAngleImageView avatarView) {
    this.hxId = hxId;
    this.avatarView = avatarView;
  }

  public void run() {
    // 从数据库中取得信息
    MyUser myUser = MyUserManager.getMyUserAsync(hxId);

    // 让主程更新信息
    AvatarApplyTask task = new AvatarApplyTask(this, avatarView,
    		 myUser);

    ThreadPool.runOnUi(task);

  }

}
