/*
 * Carries a user record that AvatarFetchTask loaded, together with the target view, and when run
 * passes both to AvatarUtils.setAvatar, which shows the default avatar for a null user or else
 * loads that user's photo.
 */
package com.fenvavio.highschool.utils;

import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.view.RoundAngleImageView;

/**
 * 应用层调用，切换线程用的，进行UI的加载
 */
class AvatarApplyTask implements Runnable {
  final AvatarFetchTask fetchTask;
  private final RoundAngleImageView avatarView;
  private final MyUser myUser;

  AvatarApplyTask(AvatarFetchTask fetchTask, RoundAngleImageView avatarView, MyUser myUser) {
    this.fetchTask = fetchTask;

    this.avatarView = avatarView;
    this.myUser = myUser;
  }

  public void run() {
    // 返回主线程进行更新
    AvatarUtils.setAvatar(avatarView, myUser);
  }
}
