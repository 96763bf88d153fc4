/*
 * Supplies the layout and the three child view ids that the adapter library's load-more footer
 * switches between for its loading, failed and finished states. Each id must exist inside
 * view_load_more_footer.
 */
package com.pelnotro.eyeScope.ui.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.pelnotro.eyeScope.R;

/**
 * 功能<br/>
 *      列表加载更多的底部视图：加载中 / 加载失败，点击重试 / 没有更多了
 */
public class LoadMoreFooterView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_footer;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_footer_loading_llt;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_footer_fail_tvw;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_footer_end_tvw;
    }
}
