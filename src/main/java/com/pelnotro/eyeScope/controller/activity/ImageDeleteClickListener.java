package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.view.ViewGroup;

import com.pelnotro.eyeScope.view.AlertDialogBuilder;

/**
 * 图片删除点击事件
 */
class ImageDeleteClickListener implements View.OnClickListener {
    final int position;
    final ViewGroup parent;
    final FundiActivity.ImageGridAdapter adapter;
    /**
     * Holds the adapter, position and parent of one grid item so the confirm dialog can delete
     * that exact picture.
     */
    ImageDeleteClickListener (FundiActivity.ImageGridAdapter adapter, int position, ViewGroup parent) {
        this.adapter = adapter;
        this.position = position;
        this.parent = parent;
    }

    public void onClick (View v) {
        AlertDialogBuilder alert = new AlertDialogBuilder(this.adapter.activity).builder()
                .setMessage("确定要删除这张图片?").setPositiveButton("确定", new ConfirmImageDeleteListener(this))
                .setNegativeButton("取消", new CancelImageDeleteListener(this));
        alert.show();
    }

}
