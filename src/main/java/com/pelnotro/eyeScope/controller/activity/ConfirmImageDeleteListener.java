package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.widget.GridView;

import com.pelnotro.eyeScope.util.Logger;

import java.util.Iterator;
import java.util.Map;

// 确认删除图片
class ConfirmImageDeleteListener implements View.OnClickListener {
	final ImageDeleteClickListener listener;

	/**
	 * Shares the adapter, position and grid of the tapped item.
	 */
	ConfirmImageDeleteListener(ImageDeleteClickListener listener){
		this.listener = listener;
	}

	public void onClick(View v) {
		//删除对应当前图片POSITION内容的图片实体
		String isDelImagePath = listener.adapter.pictures.get(listener.position).getImagePath();
		try {
			// 从待上传列表中移除第一条路径匹配的记录
			for (Iterator<Map<String, String>> iterator = listener.adapter.activity.mediaItems.iterator(); iterator
					.hasNext();) {
				Map<String, String> map = iterator.next();
				// Removes only the first upload entry whose path occurs in the deleted image path.
				if (isDelImagePath.contains(map.get("imagePath"))) {
					iterator.remove();
					break;
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(FundiActivity.class, "upLoadMedicalPicturesList.iterator():", e);
		}
		// The picture is removed even if the upload list lookup failed.
		listener.adapter.pictures.remove(listener.position);
		// Resizes the grid for the smaller number of items before the adapter refreshes.
		listener.adapter.activity.setGridHeight((GridView) listener.parent);
		listener.adapter.notifyDataSetChanged();
	}

}
