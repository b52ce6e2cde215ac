/*
 * Shows a list of followed people from AttentionMan.sampleList(), one row per person with the name
 * and a label string followed by that person's attention text. The adapter reuses row views and
 * keeps their child views in a tag holder, so findViewById runs only when a row is first inflated.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.AttentionMan;
import com.dalmeza.guanker.tool.BaseActivity;

import java.util.List;

public class AttentionActivity extends BaseActivity {
	private Context context;
	private ListView listView;
	private AttentionAdapter adapter;
	private List<AttentionMan> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_activity);
		initView();
		
	}

	private void initView() {
		context=this;
		this.listView=(ListView)findViewById(R.id.attention_listview);
		// mlist must be set before the adapter is built, because the adapter copies the reference
		// in its field initializer.
		mlist=AttentionMan.sampleList();
		adapter=new AttentionAdapter(context);
		listView.setAdapter(adapter);
	}

	class AttentionAdapter extends BaseAdapter{

		/**
		 * Captured once at construction, so later reassigning mlist doesn't change what the
		 * adapter shows.
		 */
		private List<AttentionMan> list = mlist;

		private Context context;

		public AttentionAdapter(Context context){
			this.context=context;
			// The context is cast to Activity to get its inflater, so only an Activity may be
			// passed.
			inflater =	((Activity) context).getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		@Override
		public AttentionMan getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		LayoutInflater			inflater = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			attentionListViewTool too;
			View v = convertView;
			AttentionMan person = getItem(position);
			// A new row is inflated against parent without being attached, and its holder is
			// stored as the tag for reuse.
			if(v == null){
				v	= inflater.inflate(R.layout.item_per_attention, parent, false);
				too=new attentionListViewTool();
				too.im=(ImageView)v.findViewById(R.id.item_per_att_im);
				too.name=(TextView)v.findViewById(R.id.item_per_att_name);
				too.bgz=(TextView)v.findViewById(R.id.item_per_att_bgz);
				too.dt=(TextView)v.findViewById(R.id.item_per_att_dt);
				too.qxgz=(TextView)v.findViewById(R.id.item_per_att_qsgz);
				v.setTag(too);
			}else{
				too=(attentionListViewTool)v.getTag();
			}
			if(person == null) {
				v	= null;
			} else{
				too.name.setText(person.getName());
				// setText resets the label so the appended attention text doesn't pile up on
				// reused rows.
				too.bgz.setText(R.string.abgz);
				too.bgz.append(person.getAttention());
			}
			return v;
		}
		
		class attentionListViewTool{
			public TextView name,bgz,qxgz;
			public ImageView im;
			public TextView dt;
		}
	}
}
