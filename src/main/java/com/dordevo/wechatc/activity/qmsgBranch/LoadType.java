/*
 * Chooses whether a load restarts from page one or appends the next page.
 */
package com.dordevo.wechatc.activity.qmsgBranch;

enum LoadType {
    RELOAD, LOAD_MORE
}
