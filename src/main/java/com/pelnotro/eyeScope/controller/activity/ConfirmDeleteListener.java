/*
 * Positive-button handler of the delete-picture dialog, working in one of two modes set by its
 * constructor. Both modes read the tapped picture's path and remove the first pending-upload entry
 * in mediaItems whose "imagePath" it contains. They then drop the picture at the stored position,
 * resize the grid and refresh the adapter. The DeletePictureListener mode calls fitGridHeight, the
 * FundiActivity mode setGridHeight.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.view.View;
import android.widget.GridView;

import com.pelnotro.eyeScope.bean.MedicalPicturesList;
import com.pelnotro.eyeScope.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConfirmDeleteListener implements View.OnClickListener {

    final DeletePictureListener listener;
    final ImageDeleteClickListener imageListener;

    ConfirmDeleteListener(DeletePictureListener deleteListener) {
        this.listener = deleteListener;
        this.imageListener = null;
    }

    /**
     * FundiActivity's grid: shares the adapter, position and grid of the tapped item.
     */
    ConfirmDeleteListener(ImageDeleteClickListener imageListener) {
        this.listener = null;
        this.imageListener = imageListener;
    }

    @Override
    public void onClick(View v) {
        // A non-null imageListener selects the FundiActivity path; otherwise listener is used.
        if (imageListener != null) {
            deleteFundiPicture();
            return;
        }
        List<MedicalPicturesList> pictureLocalLists = listener.adapter.pictures;
        // Read before the removal at the end, which shifts later positions down.
        MedicalPicturesList item = pictureLocalLists.get(listener.position);
        String itemPath = item.getImagePath();
        try {
            Iterator<Map<String, String>> it = listener.adapter.activity.mediaItems.iterator();
            while (it.hasNext()) {
                Map<String, String> next = it.next();
                CharSequence path = next.get("imagePath");
                // Substring match: an item path "/a/b.jpg" matches a stored path "/a/b.jpg" or
                // "b.jpg", and only the first match is removed. If the stored value is null,
                // contains throws; the catch logs it and the picture is still removed.
                if (itemPath.contains(path)) {
                    it.remove();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(AnteriorSegmentsActivity.class,
                    "upLoadMedicalPicturesList.iterator():", e);
        }
        // Removes by the position captured when the row was bound.
        pictureLocalLists.remove(listener.position);
        listener.adapter.activity.fitGridHeight((GridView) listener.parent);
        listener.adapter.notifyDataSetChanged();

    }

    private void deleteFundiPicture() {
        //删除对应当前图片POSITION内容的图片实体
        String isDelImagePath = imageListener.adapter.pictures.get(imageListener.position).getImagePath();
        try {
            // 从待上传列表中移除第一条路径匹配的记录
            for (Iterator<Map<String, String>> iterator = imageListener.adapter.activity.mediaItems.iterator(); iterator
                    .hasNext();) {
                Map<String, String> map = iterator.next();
                if (isDelImagePath.contains(map.get("imagePath"))) {
                    iterator.remove();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(FundiActivity.class, "upLoadMedicalPicturesList.iterator():", e);
        }
        // Same order as the other mode: match against mediaItems first, then remove the picture,
        // then resize and notify.
        imageListener.adapter.pictures.remove(imageListener.position);
        imageListener.adapter.activity.setGridHeight((GridView) imageListener.parent);
        imageListener.adapter.notifyDataSetChanged();
    }
}
