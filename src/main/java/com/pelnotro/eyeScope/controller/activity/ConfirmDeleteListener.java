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

    ConfirmDeleteListener(DeletePictureListener deleteListener) {
        this.listener = deleteListener;
    }

    /**
     * Removes the picture at the captured position from both the adapter list and the activity's
     * mediaItems, then resizes the grid.
     */
    @Override
    public void onClick(View v) {
        List<MedicalPicturesList> pictureLocalLists = listener.adapter.pictures;
        MedicalPicturesList item = pictureLocalLists.get(listener.position);
        String itemPath = item.getImagePath();
        try {
            // mediaItems is matched by substring: the first entry whose "imagePath" occurs inside
            // this item's path is removed, and only that one.
            Iterator<Map<String, Object>> it = listener.adapter.activity.mediaItems.iterator();
            while (it.hasNext()) {
                Map<String, Object> next = it.next();
                CharSequence path = (CharSequence) next.get("imagePath");
                if (itemPath.contains(path)) {
                    it.remove();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(AnteriorSegmentsActivity.class,
                    "upLoadMedicalPicturesList.iterator():", e);
        }
        // Uses the position captured when the listener was built, so it must still index the same
        // picture when the dialog is confirmed.
        pictureLocalLists.remove(listener.position);
        listener.adapter.activity.fitGridHeight((GridView) listener.parent);
        listener.adapter.notifyDataSetChanged();

    }
}
