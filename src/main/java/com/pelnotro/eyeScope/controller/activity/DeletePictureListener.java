/*
 * Click handler for a picture's delete control in the AnteriorSegmentsActivity grid; it keeps the
 * adapter, position and parent grid of that item. A tap opens a confirmation dialog whose buttons
 * receive this listener, so ConfirmDeleteListener can read those three fields.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.view.ViewGroup;

import com.pelnotro.eyeScope.view.AlertDialogBuilder;

class DeletePictureListener implements View.OnClickListener {
    final ViewGroup parent;
    final AnteriorSegmentsActivity.MediaGridAdapter adapter;
    final int position;

    @Override
    public void onClick(View v) {
        // The dialog is built on the adapter's activity.
        new AlertDialogBuilder(adapter.activity).builder()
                .setMessage("确定要删除这张图片?")
                .setPositiveButton("确定", new ConfirmDeleteListener(DeletePictureListener.this))
                .setNegativeButton("取消", new CancelDeleteListener(DeletePictureListener.this))
                .show();
    }

    DeletePictureListener(AnteriorSegmentsActivity.MediaGridAdapter mediaGridAdapter, int i, ViewGroup viewGroup) {
        adapter = mediaGridAdapter;
        position = i;
        parent = viewGroup;
    }
}
