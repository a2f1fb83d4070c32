/*
 * Binds PD_hdlist items to rows inflated from the activty_itemview layout, resolving layout and
 * view ids by name at runtime. getView reuses a recycled row through the ViewHolder kept in its
 * tag, then fills the title, info, remaining-days text and a remote image. The static lookup
 * helpers read the static mContext set by the constructor, so an adapter must be built before any
 * ViewHolder or lookup call.
 */
package com.veltania.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.sdk.bean.PD_hdlist;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ActiviyAdapter extends MyBaseAdapter<PD_hdlist>

{
	/**
	 * Static so the static helpers can reach it; each new adapter overwrites it with its own
	 * context.
	 */
	private static Context mContext;

	public ActiviyAdapter(Context context, List<PD_hdlist> list)
	{
		super(context, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					getResLayout("activty_itemview"), parent, false);
			// Child views are looked up once per inflated row; recycled rows get them back from
			// the tag instead.
			holder = new ViewHolder(convertView);// 实例化这个对象
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();

		}
		PD_hdlist pd_hdlist = getItem(position);
		holder.title_item.setText(pd_hdlist.getTitle());
		holder.info_item.setText(pd_hdlist.getInfo());
		// An endtime of 3 gives "剩余3天".
		holder.time_hd.setText("剩余" + pd_hdlist.getEndtime() + "天");
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.item_iamge, pd_hdlist.getPic());
		return convertView;
	}

	public static class ViewHolder
	{
		public ImageView item_iamge;
		public ImageView jihao;
		public TextView title_item;
		public TextView info_item;
		public TextView time_hd;

		public ViewHolder(View view)
		{
			item_iamge = (ImageView) view.findViewById(getResId("item_iamge"));
			jihao = (ImageView) view.findViewById(getResId("jihao"));
			title_item = (TextView) view.findViewById(getResId("title_item"));
			info_item = (TextView) view.findViewById(getResId("info_item"));
			time_hd = (TextView) view.findViewById(getResId("time_hd"));
		}
	}

	public static int getResLayout(String name)
	{
		return mContext.getResources().getIdentifier(name, "layout",
				mContext.getPackageName());
	}

	public static int getResId(String name)
	{
		return mContext.getResources().getIdentifier(name, "id",
				mContext.getPackageName());
	}

}
