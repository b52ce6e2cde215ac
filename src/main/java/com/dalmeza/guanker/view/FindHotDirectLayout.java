/*
 * Shows a pull-to-refresh grid of cameras fetched from the CMS server, and opens
 * VideoStageActivity for a tapped camera. onCreateView places the grid's view into the head
 * layout, and initView wires up the adapter and listeners. loadList posts an XML VCU-list request;
 * its callback parses and sorts the cameras into list and then posts a message to the Handler. The
 * Handler polls the static CameraModel.CameZt flag every 500 ms, and only once it is set pushes
 * list into the adapter and hides rel; message 2 is the refresh variant that also ends the
 * pull-to-refresh. onDetach stops that polling and makes late callbacks do nothing.
 */
package com.dalmeza.guanker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.VideoStageActivity;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.LogUtil;

import java.util.Collections;
import java.util.List;

public class FindHotDirectLayout extends Fragment{
	  

	    private LinearLayout head;  
	    private MyGridView gridView;
	    private GridViewAdapter adapter;
	     
	    /**
	     * Shown by YinCang when there are no cameras, and hidden by the handler once a list
	     * reaches the adapter.
	     */
	    private RelativeLayout rel;
	    /**
	     * Last parsed camera list. Each load replaces it rather than merging, and the code allows
	     * it to be null when parsing yields nothing.
	     */
	    private List<CameraModel> list;
		/**
		 * Set by a pull-to-refresh and cleared in loadList's callback, or at once when there is no
		 * ScId; it makes the callback post message 2 instead of 1 so the refresh indicator gets
		 * closed.
		 */
		private boolean refreshPending = false;
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.find_hot_direct_layout, null);
			
			gridView = (MyGridView) view.findViewById(R.id.direct_gtidview);
			rel=(RelativeLayout) view.findViewById(R.id.find_hot_dir_rel); 
			 head=(LinearLayout) view.findViewById(R.id.head);
			 // Weight 17 shares head's spare space with its other children in that proportion; the
			 // view added is gridView.getView(), not gridView itself.
			 LinearLayout.LayoutParams p= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,17f);
			 head.addView(gridView.getView(),p);
			 initView();
			return view;
		}
		
		
		private void initView()
		{
			
			loadList();
			// The request in loadList is asynchronous, so list is usually still null here. The
			// adapter reports zero items until the handler pushes the parsed list.
			adapter = new GridViewAdapter(getActivity(), list);
			gridView.setAdapter(adapter);
			
		        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	Intent intent = new Intent();

		            	// position indexes the adapter's current list, which after a load is the
		            	// sorted list.
		            	CameraModel camera = adapter.getItem(position);


		            	// Preview type 0 and CONTENT_BOOL true are the same for every launch from
		            	// this grid.
		            	intent.putExtra(VideoStageActivity.CONTENT_PREVIEW_TYPE, 0);
		            	intent.putExtra(VideoStageActivity.CONTENT_VCUID, camera.getVcuId());
		            	intent.putExtra(VideoStageActivity.CONTENT_CAMID, camera.getId());
		            	intent.putExtra(VideoStageActivity.CONTENT_NAME, camera.getName());
		            	intent.putExtra(VideoStageActivity.CONTENT_INDER, position);
		            	intent.putExtra(VideoStageActivity.CONTENT_BOOL, true);
		            	intent.setClass(getActivity(),VideoStageActivity.class);
		            	// Any status other than STATUS_ONLINE is passed as offline.
		            	intent.putExtra(VideoStageActivity.CONTENT_LIXIAN,(camera.getStatus()!=CameraModel.STATUS_ONLINE));
		            	startActivity(intent);
		            }
		        });
			
		        gridView.setonRefreshListener(new MyGridView.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						// Marked before loading so the callback answers with message 2, which ends
						// the refresh animation.
						refreshPending = true;
						loadList();
						
						
						
					}
				});
			
		}
		
		public void loadList()
		{
			// Without a ScId no request is sent and no handler message is posted; a pending
			// refresh ends at once.
			if(MyApplication.personalManagement.getScId()!=null){String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
	                "<MESSAGE Version=\"1.0\">\n" +
	                "<CV_HEADER MsgType=\"MSG_GET_VCU_LIST_REQ\" MsgSeq=\"12345678\" />\n" +
	                "<USER_PROFILE\n" +
	                "ScId=\"" + MyApplication.personalManagement.getScId() + // SCID
	                "\"\n" +
	                "StampTime=\"20100619200000\"\n" +
	                "GetProfileFlag=\"1\"\n" +
	                "GetPubFlag=\"1\"\n" +
	                "GetMoreInfo=\"1\"\n" +
	                "SCType=\"2\" />\n" +
	                "</MESSAGE>";
			// The request goes to the CMS address of the current account's servers and runs on the
			// thread pool executor.
			String url = AccountManager.getInstance().getServers().getCms();
			WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
	            @Override
	            public void onPostExecute(String result, boolean isError) {
	            	  LogUtil.d("qqq", result);
	            	  // After onDetach the response is dropped, so the fragment's list and handler
	            	  // are left alone.
	            	  if(!ondetach){
	            	 // list is replaced here, but the adapter keeps the old reference until the
	            	 // handler calls setList.
	            	 list=  CameraModel.cameraParser2(result);
	            	
	            	 if(list!=null) {
	            	 // Sorted in place with CameraModel.CameraCompare, so grid order and the index
	            	 // sent as CONTENT_INDER follow that comparator.
	            	 Collections.sort(list, new CameraModel.CameraCompare());
	            	 for(int i=0;i<list.size();i++)
             		{
             			CameraModel model=list.get(i);
             			
             			Log.e("wang", "list "+i+" :"+model.getId());
             		}
	            	 }
	            	 if (refreshPending) {
							refreshPending = false;
							// The 500 ms delay starts the handler's poll; the refresh flag was
							// cleared first, so a later plain load uses message 1.
							hand.sendEmptyMessageDelayed(2, 500);
						} else {
		            	 hand.sendEmptyMessageDelayed(1, 500);
						}
	            	  }
	            }

	            @Override
	            public void onPreExecute() {

	            }
	        }, AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
			} else if (refreshPending) {
				refreshPending = false;
				gridView.onRefreshComplete();
			}
			
		}
		  /**
		   * Built with the fragment and bound to that thread's looper, so handleMessage runs where
		   * the views can be touched.
		   */
		  Handler hand=new Handler() {
				



				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					 // Both messages wait on the static CameraModel.CameZt flag: while it is false
					 // they repost themselves every 500 ms with no limit, and once it is true they
					 // clear it, so each raising of the flag is used up by one message.
					 switch (msg.what) {
					 case 1:
						 if(CameraModel.CameZt)
						 {
							 CameraModel.CameZt=false;
							 adapter.setList(list);
							 adapter.notifyDataSetChanged();
							 rel.setVisibility(View.GONE);
						 }
						 else
						 {
						 hand.sendEmptyMessageDelayed(1, 500);}
						 break;
					 case 2 :
						 if (CameraModel.CameZt) {
								CameraModel.CameZt = false;
								adapter.setList(list);
								adapter.notifyDataSetChanged();

								Toast.makeText(getActivity(), R.string.sxwb, 1000).show();
								gridView.onRefreshComplete();
								rel.setVisibility(View.GONE);
							} else {
								hand.sendEmptyMessageDelayed(2, 500);
							}
						 break;
						 
					 }
				}
		    	  
		      };
		      
		      /**
		       * Shows rel when list is null or empty and hides it otherwise; for example, a parsed
		       * list of 3 cameras hides it.
		       */
		      public void YinCang()
		      {
		    	  if(list==null)
		    	  {
		    		  rel.setVisibility(View.VISIBLE);
		    	  }else if(list.size()==0)
		    	  {
		    		  rel.setVisibility(View.VISIBLE);
		    	  }else
		    	  {
		    		  rel.setVisibility(View.GONE);
		    	  }
		      }
		      
	    /**
	     * Its list field shadows the fragment's, so new data arrives only through setList; while
	     * that list is null it counts zero rows.
	     */
	    class GridViewAdapter extends BaseAdapter {
	    	 private Context context;
	    	  private List<CameraModel> list;

	    	  public GridViewAdapter(Context context,
	                             List<CameraModel> list) {
	    	    this.context = context;
	    	    this.list = list;
	    	    // The cast requires context to be an Activity; the fragment passes getActivity().
	    	    inflater = ((Activity) context).getLayoutInflater();
	    	  }
	    	  public void setList(List<CameraModel> mlist)
	    	  {
	    		  list=mlist;
	    	  }
	    	  @Override
	    	  public int getCount() {
	    	    return list != null ? list.size() : 0;
	    	  }
             @Override
	             public CameraModel getItem(int position) {
	                    return list != null ? list.get(position) : null;     
	    	 }
	    	  
	    	  @Override
	    	  public long getItemId(int position) {
	    	    return position;
	    	  }
	    	/**
	    	 * Set once in the constructor and reused for every row.
	    	 */
	    	LayoutInflater inflater = null;
	    	  @Override
	    	  public View getView(final int position, View convertView, ViewGroup parent) {
	    		
	    	    View view = convertView;

	    	    final CameraModel item = getItem(position);
	    	    ListViewTool holder;
	    	    // Only new rows look up their child views and size the thumbnail; recycled rows
	    	    // reuse the holder stored as the tag.
	    	    if (view == null) {
	    	    	view = inflater.inflate(R.layout.item_direct, parent, false);

	    	      holder = new ListViewTool();
	    	      holder.browse = (TextView) view.findViewById(R.id.item_direct_liulan);
	    	      holder.comment = (TextView) view.findViewById(R.id.item_direct_nr);
	    	      holder.dname= (TextView) view.findViewById(R.id.item_direct_name);
	    	      holder.pname= (TextView) view.findViewById(R.id.item_direct_yonghu);
	    	      
	    	      holder.im = (ImageView) view.findViewById(R.id.item_direct_im);

	    	      holder.rLayout = (RelativeLayout) view.findViewById(R.id.item_direct_re);
                 //此处获取屏幕宽度
    	            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	            // The width feeds the height below, which uses integer math: for a screen 1080
    	            // px wide, (540 - 10) / 16 = 33, times 9 gives 297 px, so the division
    	            // truncates before scaling.
    	            int width = wm.getDefaultDisplay().getWidth();
    	            //获取该layout的现有参数
    	            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.rLayout.getLayoutParams();
    	            // 16:9 thumbnail height for half the screen width
    	            linearParams.height=((width/2)-10)/16*9;
    	            //重新设置该layout高度
                 holder.rLayout.setLayoutParams(linearParams);
    	      
    	      
                 
	    	      view.setTag(holder);
	    	    } else{
	    	      holder = (ListViewTool) view.getTag();
	    	    }
	    	   
                 // With a null item the method returns null instead of a row.
                 if(item==null){ 
	    	      view= null;
	    	      }else{
                 // The camera keeps this row's ImageView; when the row is recycled it is pointed
                 // at whichever camera the row now shows.
                 item.setIm(holder.im);
                 // The placeholder is set first, so a recycled row does not keep the previous
                 // camera's image while the new one loads.
                 holder.im.setImageResource(R.drawable.tippppp);
                 holder.dname.setText(item.getName());
	    	      String s=getString(R.string.zan1);
                 // A null like count is shown as 0 after the zan1 prefix.
                 if(item.getLikes()!=null)s+=item.getLikes();else s+="0";
	    	      holder.browse.setText(s);
	    	      if(item.getThumbUrl().length()>0)
                 {
                 	
                 	if(item.isXzzt())
                 	{
                		 
	    	    	Log.e("wang", "Pos:"+position+" Load 111:"+item.getThumbUrl());
                 		
                 	ImageLoader.getInstance().displayImage(item.getThumbUrl(),holder.im,
                 			MyApplication.options,MyApplication.thumbnailListener(item));}else
                 	{
                 		Log.e("wang", "Pos:"+position+" Load 222:"+item.getThumbUrl());
	    	    	ImageLoader.getInstance().displayImage(item.getThumbUrl(), holder.im, MyApplication.options,
	    	    			MyApplication.animateFirstListener);
                 	}

                 }else{
                	 Log.e("wang", "Pos:"+position+" from cache:myca:///"+item.getId());
                 	ImageLoader.getInstance().displayImage("myca:///"+item.getId(), holder.im, MyApplication.options,
                 			MyApplication.animateFirstListener);
                 }
	    	      
                 }
	    	      return view;
	    	    }
	    	  
              	  /**
              	   * View holder stored as each row's tag so recycled rows skip the findViewById
              	   * lookups.
              	   */
              	  class ListViewTool {
              		public RelativeLayout rLayout;
              		public TextView dname;
              		public TextView pname;
	    	    public TextView browse;
	    	    public TextView comment;
	    	   
	    	    public ImageView im;
	    	    }
	    	  	
	    	  
	    	}

	public interface ImageUits{
    	public void setIm();
    } 
	/**
	 * Set only in onDetach and never reset, so every loadList callback after detach is ignored.
	 */
	private boolean ondetach=false;
	@Override
    public void onDetach() {
    	super.onDetach();
        // Removing both message types ends any poll in progress; CameZt is also cleared so a stale
        // flag cannot satisfy the next poll.
        hand.removeMessages(1);
        hand.removeMessages(2);
        CameraModel.CameZt=false;
        ondetach=true;
    }
}
