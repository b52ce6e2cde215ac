package com.dalmeza.guanker.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.Attention;
import com.dalmeza.guanker.tool.PersonalManagement;

import java.util.ArrayList;
import java.util.List;

public class FindAttentionLayout extends Fragment {
	private MyListView_to myListView;
	private LinearLayout layout;// 占位
	private MyFindAdapter adapter;
	private List<Attention> list;
	private ImageView sx;//刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_attention_layout, null);
		myListView = (MyListView_to) view
				.findViewById(R.id.find_attention_myListView1);
		layout = (LinearLayout) view.findViewById(R.id.find_atten_ll);
		sx = (ImageView) view.findViewById(R.id.find_atten_sx);
		sx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.KanKan) {
					Toast.makeText(getActivity(), R.string.walldl, 1000).show();
				} else {
					Toast.makeText(getActivity(), "刷新完毕", 1000).show();
				}
			}
		});

		initListView();
		return view;
	}

	private void initListView() {
		if (MainActivity.KanKan) {
			list = new ArrayList<Attention>();
		} else {
			list = PersonalManagement.sampleList();
		}
		yinChang();
		adapter = new MyFindAdapter(getActivity(), list);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Toast.makeText(getActivity(), "刷新完毕", 1000).show();
			}
		});
		myListView.setonRefreshListener(new MyListView_to.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						if (getActivity() == null) {// the page was left during the refresh
							return;
						}
						Toast.makeText(getActivity(), "刷新完毕", 1000).show();
						adapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}.execute();
			}
		});
	}

	private void yinChang() {
		if (list == null) {// 无项目控制listview的隐藏，显示
			myListView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else if(list.size()==0) {
			myListView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else {
			myListView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}
	}

	// listview适配器
	class MyFindAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		private List<Attention> list;
		private Context context;
		public MyFindAdapter(Context context, List<Attention> list) {
			this.list = list;
			this.context = context;
			inflater = ((Activity) context).getLayoutInflater();
		}
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
		@Override
		public Attention getItem(int position) {
			return list != null ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewTool too;
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_opinion, parent, false);
				too = new ListViewTool();
				too.im = (ImageView) view.findViewById(R.id.item_opinion_im);
				too.dim = (ImageView) view.findViewById(R.id.item_opinion_diim);
				too.name = (TextView) view.findViewById(R.id.item_opinion_name);
				too.dname = (TextView) view
						.findViewById(R.id.item_opinion_diming);
				too.val = (TextView) view.findViewById(R.id.item_opinion_val);
				too.time = (TextView) view.findViewById(R.id.item_opinion_time);
				too.liulan = (TextView) view
						.findViewById(R.id.item_opinion_liulan);
				too.dgz = (TextView) view.findViewById(R.id.item_opinion_gz);
				too.rLayout=(RelativeLayout)view.findViewById(R.id.opinion_relatve);
				final ListViewTool tool=too;
				ViewTreeObserver vto2 = tool.rLayout.getViewTreeObserver(); 
		        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		                @Override 
		                public void onGlobalLayout() {
		                tool.rLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		                tool.rLayout.getHeight();
		                int wi=tool.rLayout.getWidth();
		                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) tool.rLayout.getLayoutParams(); //取控件rLayout当前的布局参数 
		                linearParams.height = wi/16*9;// 控件的高按宽度设成16:9 
		                tool.rLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件rLayout上 
		                } 
		         }); 
				view.setTag(too);
			} else {
				view = convertView;
				too = (ListViewTool) view.getTag();
			}
			Attention post = getItem(position);
			if (post == null) {
				view = null;
			} else {
				too.name.setText(post.getName());
				too.dname.setText(post.getDname());
				too.val.setText(post.getVal());
				too.liulan.setText(post.getBrowse());
				too.dgz.setText(post.getDgz());
				too.time.setText(post.getTime());
			}
			return view;
		}
		class ListViewTool {
			public ImageView im;
			public TextView name;
			public TextView dname;
			public TextView val;
			public TextView time;
			public TextView liulan;
			public TextView dgz;
			public ImageView dim;
			public RelativeLayout rLayout;
		}
	}
}
