/*
 * Shows the messages screen: two swipeable tabs, the first holding one row per camera in
 * EmphasisLayout.list with its online icon, name, id and unread count. The adapter reads that
 * shared list directly on every call and keeps no copy. onResume redraws it, so counts changed on
 * other screens show on return. Tapping a row opens MessageLookActivity with the camera's name,
 * its row position and all its messages.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.view.EmphasisLayout;

/**
 * 消息: one row per camera with its unread count; a row opens that camera's messages.
 */
public class MessageActivity extends Activity {
	private CameraAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		LayoutInflater inflater = getLayoutInflater();
		View l1 = inflater.inflate(R.layout.message_l1_layout, null);
		View l2 = inflater.inflate(R.layout.message_l2_layout, null);
		new TwoTabPager((ViewPager) findViewById(R.id.message_vPager),
				(TextView) findViewById(R.id.message_myxx_tv),
				(TextView) findViewById(R.id.message_xttz_tv),
				findViewById(R.id.cursor), l1, l2);
		ListView listview = (ListView) l1.findViewById(R.id.message_mylistview);
		adapter = new CameraAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CameraModel camera = adapter.getItem(position);
				MessageLookActivity.goToThis(MessageActivity.this, camera.getName(), position,
						camera.getList_message_all());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unread counts may change while MessageLookActivity is open, so the rows are rebuilt each
		// time this screen comes back.
		adapter.notifyDataSetChanged();
	}

	class CameraAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null shared list counts as empty, so the list shows no rows.
			return EmphasisLayout.list == null ? 0 : EmphasisLayout.list.size();
		}

		@Override
		public CameraModel getItem(int position) {
			return EmphasisLayout.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_message, parent, false);
			}
			CameraModel camera = getItem(position);
			((ImageView) view.findViewById(R.id.item_message_im)).setImageResource(
					camera.getStatus() == CameraModel.STATUS_ONLINE ? R.drawable.ui_input_39 : R.drawable.ui_input_40);
			((TextView) view.findViewById(R.id.item_message_name)).setText(camera.getName());
			TextView id = (TextView) view.findViewById(R.id.item_message_id);
			// The label resource is written first and the id appended, so the row reads as the
			// label followed by the id.
			id.setText(R.string.Item_name);
			id.append(camera.getId());
			// The unread count is the size of the camera's unread message list.
			int unread = camera.getList_message_no().size();
			TextView dian = (TextView) view.findViewById(R.id.item_message_dian_tv);
			dian.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
			// Counts above 99 collapse to "99+" (120 shows "99+", 7 shows "7"); a count of 0 hides
			// the badge above.
			dian.setText(unread > 99 ? "99+" : "" + unread);
			return view;
		}
	}
}
