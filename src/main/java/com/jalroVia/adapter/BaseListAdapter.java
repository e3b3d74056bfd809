/*
 * Base for list adapters that hold an item list and use the view-holder pattern. When no recycled
 * row is passed, getView asks the subclass to inflate one with newView and build its holder with
 * createHolder, then stores the holder as the row's tag; a recycled row gives its holder back
 * through that tag. Each call then records the row position on the holder and hands off to
 * bindView. getCount and getItem treat a null list as empty.
 */
package com.jalroVia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter extends BaseAdapter{
	protected static final int VIEW_TYPE_DEFAULT = 0; //默认子视图样式
	protected static final int VIEW_TYPE_EXTRA = 1; //其他列表子视图样式
	protected static final int VIEW_TYPE_FOOTER = 2; //列表底部视图样式

	protected Context context;
	protected LayoutInflater inflater = null;
	/**
	 * Public and replaced outright by the two-argument constructor, so callers may swap or mutate
	 * the list directly before calling refresh.
	 */
	public ArrayList data = new ArrayList();
	
	public class ViewHolder {
		public int position;

		protected ViewHolder() {
			
		}
	}

	/**
	 * Leaves context and inflater null, so a subclass built this way must set them itself before
	 * newView uses the inflater.
	 */
	public BaseListAdapter() {
	}
	
	public BaseListAdapter(Context context, ArrayList data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/** 重写此方法返回，共有几种不同的布局显示 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/** 此方法的返回值必须小于getViewTypeCount()方法的返回值，否则抛异常 */
	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_DEFAULT;
	};

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..getCount()-1 return null instead of throwing; for example, with 3
		// items, position 3 or -1 gives null.
		return (position >= 0 && position < getCount()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/** 通知列表数据失效并刷新 */
	public void refresh(int language) {
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = newView();
			// 把控件的ID注册到方法中去
			holder = createHolder(convertView);
			// 设置为view设置标签，防止后来再需要调用findviewByid操作
			if (holder != null) convertView.setTag(holder);
		} else {
			// 如果不为空，则取出holder的值
			holder = (ViewHolder)convertView.getTag();
		}
		// Refreshed on every call because a recycled holder still carries the position of the row
		// it showed before.
		if (holder != null) holder.position = position;
		// 对控件中的数据进行填充,此方法为抽象方法，需要自己来实现
		bindView(position, convertView, parent, holder);
		return convertView;
	}

	public abstract View newView();

	/** 返回行布局定义的视图集合持有对象 */
	protected abstract ViewHolder createHolder(View itemView);

	/** 设置子视图项的内容 */
	protected abstract View bindView(int position, View convertView, ViewGroup parent,ViewHolder holder);
	
}
