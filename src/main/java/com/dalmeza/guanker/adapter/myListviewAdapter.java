/*
 * Binds a list of CameraModel items to ListView rows, inflating each row once and keeping its
 * child views in a holder stored as the view's tag, so recycled rows skip the lookups. setList
 * swaps the data but does not notify observers, so a redraw needs notifyDataSetChanged. Each row
 * shows the name in black with one icon when online, or in gray with another icon otherwise, plus
 * an id line and a background that is highlighted when the model's flag is set, and also once for
 * the first row.
 */
package com.dalmeza.guanker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.CameraModel;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class myListviewAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<CameraModel> list = null;
	/**
	 * One-shot flag: true until row 0 is first bound, then false for the life of the adapter.
	 */
	private boolean bian = true;
	private Context context;

	public myListviewAdapter(Context context, List<CameraModel> listItem) {
		this.context = context;
		this.list = listItem;
		// The cast requires an Activity; any other Context type throws ClassCastException here.
		inflater = ((Activity) context).getLayoutInflater();
	}

	public List<CameraModel> getList() {
		return list;
	}

	public void setList(List<CameraModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public CameraModel getItem(int position) {
		// position must lie within the list size, or List.get throws.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when items move.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ListViewTool too = null;
		CameraModel camera = getItem(position);
		if (convertView == null) {
			// attachToRoot is false so the parent's layout params apply while the ListView
			// attaches the row itself.
			view = inflater.inflate(R.layout.item_emp, parent, false);
			too = new ListViewTool();
			too.im = (ImageView) view
					.findViewById(R.id.item_emp_im);
			too.gd = (ImageView) view
					.findViewById(R.id.item_gd);
			too.name = (TextView) view
					.findViewById(R.id.item_name);
			too.id = (TextView) view.findViewById(R.id.item_id);
			too.layout = (LinearLayout) view
					.findViewById(R.id.item_emp_ll);
			view.setTag(too);
		} else {
			too = (ListViewTool) view.getTag();
		}

		if (camera == null) {
			view =null;
		} else {
			if (camera.getStatus() == CameraModel.STATUS_ONLINE) {
				too.name.setText(camera.getName());
				// Rewraps the name just set in a font tag so it renders black; the offline branch
				// does the same with gray.
				too.name.setText(Html.fromHtml("<font color=black>"
						+ too.name.getText() + "</font>"));
				too.im.setImageResource(R.drawable.ui_input_39);
			}else{
				too.name.setText(camera.getName());
				too.name.setText(Html.fromHtml("<font color=gray>"
						+ too.name.getText() + "</font>"));
				too.im.setImageResource(R.drawable.ui_input_40);
			}
			// The id line is the string resource text followed by the camera id appended to it.
			too.id.setText(R.string.Item_name);
			too.id.append(camera.getId());

			// The background is reset first because a recycled row keeps its previous item's
			// background; without this, a pressed look would carry over.
			too.layout
					.setBackgroundResource(R.drawable.ic_more_item_middle_default);
			if (camera.isNumZt()) {
				too.layout
						.setBackgroundResource(R.drawable.ic_more_item_middle_pressed);
			}
			
			// Only the first bind of position 0 gets the pressed background; after that bian stays
			// false and row 0 follows isNumZt like any other row.
			if (position==0) {
				if (bian) {
					too.layout
							.setBackgroundResource(R.drawable.ic_more_item_middle_pressed);
					bian=false;
				}
			}

		}
		return view;
	}

	/**
	 * Holder for one row's child views, cached as the row's tag.
	 */
	class ListViewTool {
		public ImageView im;
		public TextView name;
		public TextView id;
		public ImageView gd;
		public LinearLayout layout;
		
	}
}
