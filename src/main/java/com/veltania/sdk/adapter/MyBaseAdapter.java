/*
 * Keeps an adapter-owned list that subclasses read in getView. The constructor copies the given
 * items, updateData replaces all of them and addData appends, and both call notifyDataSetChanged
 * so attached views redraw.
 */
package com.veltania.sdk.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现 getView。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list = new ArrayList<T>();

	/** list 可以为 null，表示先空着，之后用 updateData/addData 填充 */
	public MyBaseAdapter(Context context, List<T> list) {
		this.context = context;
		// Items are copied into the adapter's own list, so later changes to the caller's list do
		// not show here.
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/** 用新数据替换全部内容（刷新第一页） */
	public void updateData(List<T> data) {
		list.clear();
		// A null update still empties the list and notifies.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** 在末尾追加数据（加载下一页） */
	public void addData(List<T> data) {
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when updateData reorders or replaces the
		// list.
		return position;
	}
}
