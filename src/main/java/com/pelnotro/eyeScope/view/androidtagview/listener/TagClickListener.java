/*
 * Callbacks for tag events, each taking the tag's list index. TagContainerLayout calls onTagClick
 * on a tap and onTagLongClick on a long press.
 */
package com.pelnotro.eyeScope.view.androidtagview.listener;

/**
 * 标签点击回调
 */
public interface TagClickListener {
    void onTagClick(int position, String text);

    void onTagLongClick(int position, String text);

    void onTagCrossClick(int position, String text);

    void onTagSelected(int position);
}
