/*
 * Receives the finished task model that MassCircleService hands to each registered listener.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.service;

import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;

public interface OnCircleServiceListener {
    void circleServiceResult(MassCircleTaskModel task);
}
