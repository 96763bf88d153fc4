package com.pelnotro.eyeScope.controller.activity;

import android.view.View;

// 取消删除图片
class CancelImageDeleteListener implements View.OnClickListener {
	/**
	 * The listener is not kept; cancelling only closes the dialog.
	 */
	CancelImageDeleteListener(ImageDeleteClickListener listener) {
	}

	public void onClick(View v) {

	}

}
