/*
 * Shared contract: subclasses fill view, load by id, return it.
 */
package com.dordevo.wechatc.pager;

import android.view.View;

abstract class KnowladgeBasePager {
    View view;

    public abstract void loadData(int id);

    public abstract View getView();
}
