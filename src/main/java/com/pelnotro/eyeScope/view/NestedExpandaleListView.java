package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class NestedExpandaleListView extends ExpandableListView {

	public NestedExpandaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Measure at full content height so the list can sit inside a scrolling parent
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Shifted right by two because the top two bits of a MeasureSpec hold the mode, so the
		// size stays in range.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
