/*
 * Builds its whole view as one TextView at text size 30, showing the "index" string argument or
 * "fragment" when that key is missing; the arguments bundle must be set before the view is
 * created, since getArguments() is read directly.
 */
package com.pelnotro.eyeScope.examine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlaceholderFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        TextView tv = new TextView(inflater.getContext());
        tv.setText(getArguments().getString("index", "fragment"));
        tv.setTextSize(30);

        return tv;
    }
}
