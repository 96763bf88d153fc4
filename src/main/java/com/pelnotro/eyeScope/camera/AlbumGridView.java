/*
 * A GridView that shows a list of image file paths through its inner adapter, building each cell
 * as an AlbumItemView fed by the shared ImageLoader with in-memory caching turned off. The
 * selection and edit-mode methods on the grid cast getAdapter() to AlbumAdapter, so an
 * AlbumAdapter must be set before calling them. Selection state lives in the adapter: selectAll
 * and clearSelection change it, redraw the grid and report the result to a SelectionCallback. Cell
 * clicks are passed on to the grid's OnItemClickListener.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumGridView extends GridView {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * When true, getView shows a cell's check box only if it is checked and hides it otherwise;
	 * when false, getView leaves the box's visibility as bind set it.
	 */
	private boolean showCheckMarks = true;// 选择 标记 对勾
	private boolean editable;

	public AlbumGridView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).displayer(
			new RoundedBitmapDisplayer(0)).build();
		setBackgroundColor(0xFFFFFFFF);
		setVerticalScrollBarEnabled(false);
	}

	public boolean getEditable(){
		return editable;
	}

	public Set<String> getSelectedItems() {
		// Returns null when no adapter is set, so callers must handle null.
		if ((AlbumAdapter) getAdapter() != null) {
			return ((AlbumAdapter) getAdapter()).getSelectedItems();
		} else {
			return null;
		}
	}

	public void selectAll(SelectionCallback listener) {
		((AlbumAdapter) getAdapter()).selectAll(listener);
	}

	public void clearSelection(SelectionCallback listener) {
		((AlbumAdapter) getAdapter()).clearSelection(listener);
	}

	/**
	 * The flags are set before resetSelection because its notifyDataSetChanged redraws the cells
	 * with the new editable and showCheckMarks values; this variant also drops any stored
	 * callback.
	 */
	public void setEditMode(boolean editable, boolean showCheckMarks) {
		this.showCheckMarks = showCheckMarks;
		this.editable = editable;
		((AlbumAdapter) getAdapter()).resetSelection(null);
	}

	public void setEditMode(boolean editable, SelectionCallback listener,
                  boolean showCheckMarks) {
		this.showCheckMarks = showCheckMarks;
		this.editable = editable;
		((AlbumAdapter) getAdapter()).resetSelection(listener);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		((AlbumAdapter) getAdapter()).notifyDataSetChanged();
	}

	public class AlbumAdapter extends BaseAdapter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

		List<String> items;
		/**
		 * selectedItems is what selectAll fills and what callbacks receive.
		 */
		Set<String> selectedItems = new HashSet<String>();
		/**
		 * getView passes membership in this set, not in selectedItems, to bind as a cell's checked
		 * state.
		 */
		Set<String> checkedItems = new HashSet<String>();
		SelectionCallback listener = null;

		public AlbumAdapter(List<String> items) {
			this.items = items;
		}

		public AlbumAdapter(Context context, List<String> items,
                            Set<String> checkedItems) {
			this.items = items;
			// The caller's set is stored by reference until the next resetSelection replaces it.
			this.checkedItems = checkedItems;
		}

		public void resetSelection(SelectionCallback listener) {
			// Fresh sets replace the old ones, so a set returned earlier by getSelectedItems no
			// longer tracks later changes.
			this.selectedItems = new HashSet<String>();
			this.checkedItems = new HashSet<String>();
			this.listener = listener;
			super.notifyDataSetChanged();
		}

		public void selectAll(SelectionCallback listener) {
			// Adding to a HashSet ignores repeats, so calling selectAll twice leaves one entry per
			// path.
			for(String item : items){
				selectedItems.add(item);
			}
			this.listener = listener;
			super.notifyDataSetChanged();
			if (listener != null) {
				listener.onSelectionChanged(selectedItems);
			}
		}

		public void clearSelection(SelectionCallback listener){
			// After the reset, the callback receives the new empty set.
			resetSelection(listener);
			if (listener != null) {
				listener.onSelectionChanged(selectedItems);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItemView albumItemView = (AlbumItemView) convertView;
			if (albumItemView == null) {
				albumItemView = new AlbumItemView(getContext(), imageLoader,
					displayOptions);
			}
			// Listeners are set on every call because convertView may be a recycled cell.
			albumItemView.setOnCheckedChangeListener(this);
			albumItemView.setOnClickListener(this);
			albumItemView.checkBox.setClickable(false);
			String imageFile = getItem(position);
			albumItemView.bind(imageFile, position, editable,
				checkedItems.contains(imageFile));
			if (showCheckMarks) {
				if (albumItemView.checkBox.isChecked()) {
					albumItemView.checkBox.setVisibility(View.VISIBLE);
				} else
					albumItemView.checkBox.setVisibility(View.GONE);
			}
			return albumItemView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
		}

		@Override
		public void onClick(View v) {
			if (getOnItemClickListener() != null) {
				// The clicked view is expected to sit two levels below its AlbumItemView, whose
				// stored position is forwarded.
				AlbumItemView albumItemView = (AlbumItemView) (v.getParent().getParent());
				getOnItemClickListener().onItemClick(AlbumGridView.this,
					albumItemView, albumItemView.getPosition(), 0);
			}
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}

		public Set<String> getSelectedItems() {
			return this.selectedItems;
		}
	}
	
	/**
	 * 选择插口
	 */
	public interface SelectionCallback {

		public void onSelectionChanged(Set<String> selection);
	}
}
