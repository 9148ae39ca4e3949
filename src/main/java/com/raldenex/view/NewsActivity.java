/*
 * Shows a paged list of articles with pull-to-refresh and load-more, and opens a tapped article in
 * NewsDetailActivity. The list view's refresh and load-more listeners call refresh and loadMore,
 * which request a page of ten through getListFromNet. On the first page the callback replaces
 * infolist; on later pages it appends only new items. It then reports the outcome back to the list
 * view. pageId is the only paging state, and it is rewound when a later page fails.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.NewsInfo;
import com.raldenex.bean.NewsReMsg;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class NewsActivity extends BaseOffActivity {

	private ImageButton tb_back;
	private TextView tb_title;
	
	private ZrcAbsListView newslv;
	
	private MyNewsAdapter adapter;
	private String TAG = "NewsActivity";
	/**
	 * Zero-based page index, sent to the server as pageId + 1.
	 */
	private int pageId;
	/**
	 * Backing list for MyNewsAdapter. A successful first-page load replaces the reference, so it
	 * is always read through this field.
	 */
	private List<NewsInfo> infolist;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_news);
		initView();
	}

	private void initView() {
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
	    tb_title = (TextView) findViewById(R.id.titlebar_title_tv);	
	    newslv = (ZrcAbsListView) findViewById(R.id.news_lv);
	    tb_back.setVisibility(View.VISIBLE);
	    tb_title.setText("热点资讯");
	    
	    infolist = new ArrayList<NewsInfo>();
	    adapter = new MyNewsAdapter();
	    // The listeners are registered before showNetData starts the first refresh, so that
	    // refresh reaches refresh() and loads page 0.
	    setRefreshAndLoadmore();
	    showNetData();
	    tb_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void showNetData(){
		pageId = 0;
		newslv.setAdapter(adapter);
		newslv.refresh();
	}

	private void setRefreshAndLoadmore() {
        // 下拉刷新头部
        SimpleHeader header = new SimpleHeader(NewsActivity.this);
        header.setTextColor(getResources().getColor(R.color.bar_blue));
        header.setCircleColor(getResources().getColor(R.color.bar_blue));
        newslv.setHeadable(header);
        
        // 加载更多底部
        SimpleFooter footer = new SimpleFooter(NewsActivity.this);
        footer.setCircleColor(getResources().getColor(R.color.bar_blue));
        newslv.setFootable(footer);
        
        newslv.setOnRefreshStartListener(new ZrcListView.OnStartListener(){
			public void onStart() {
				refresh();
			}
        });
        
        newslv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener(){
			public void onStart() {
				loadMore();
			}
        });
	}
	
	private void refresh() {
		pageId = 0;
		getListFromNet(pageId);
	      
	}
	   
	/**
	 * A next page is requested only when at least ten items, one full page, are shown. Otherwise
	 * the footer is stopped. Example: 20 items with pageId 1 becomes pageId 2, which is sent as
	 * page "3".
	 */
	private void loadMore() {
		if(infolist.size()>=10){
			pageId++;
			getListFromNet(pageId);
		}else{
			newslv.stopLoadMore();
		}
	}
	
	private void getListFromNet(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		// The request asks for article type "2" with an empty keyword, ten items per page.
		map.put("type", "2");
		map.put("keyword", "");
		map.put("pageSize", "10");
		map.put("page", (page+1)+"");
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(NewsActivity.this, "http://api.clinic.example/YCYL/app/article/list", "", obj,  new VolleyInterface(NewsActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
				MLog.e(TAG, "result++" + result.toString());
				NewsReMsg msg = new Gson().fromJson(result.toString(), NewsReMsg.class);
				if(page==0){
					if("1".equals(msg.getStatus())){
						infolist.clear();
						// The list is swapped for the server's list, and null is replaced by an
						// empty list below so getCount never reads null.
						infolist = msg.getKeylist();
						if(infolist==null||infolist.size()==0){
							if(infolist==null){
								infolist = new ArrayList<NewsInfo>();
							}
							ToastUtils.show(NewsActivity.this, "暂无新闻数据");
							adapter.notifyDataSetChanged();
							newslv.setRefreshSuccess("加载成功");
							// An empty first page stops load-more so no second page is requested.
							newslv.stopLoadMore();
						}else{
							adapter.notifyDataSetChanged();
							newslv.setRefreshSuccess("加载成功");
							newslv.startLoadMore();
						}
					}else{
						// A status other than "1" fails the refresh and keeps the items already
						// shown.
						ToastUtils.show(NewsActivity.this, "获取数据异常");
						newslv.setRefreshFail("加载失败");
					}
				}else{
					List<NewsInfo> templist = msg.getKeylist();
					if(templist==null||templist.size()==0){
						newslv.stopLoadMore();
						ToastUtils.show(NewsActivity.this, "暂无更多数据");
					}else{
						for (int i = 0; i < templist.size(); i++) {
							// Items already in the list, as judged by NewsInfo's equals, are
							// skipped.
							if(!infolist.contains(templist.get(i))){
								infolist.add(templist.get(i));
							}
						}
						adapter.notifyDataSetChanged();
						newslv.setLoadMoreSuccess();
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(NewsActivity.this, "连接服务器异常");
				if(page==0){
					newslv.setRefreshFail("加载失败");
				}else{
					// Undoes loadMore's increment so the next load-more retries the same page.
					pageId--;
					newslv.stopLoadMore();
				}
			}
		});
		
	}
	
	
	/**
	 * getItem and getItemId both return the position itself; rows take their data directly from
	 * infolist.
	 */
	class MyNewsAdapter extends BaseAdapter{

		public int getCount() {
			return infolist.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				contentView = View.inflate(NewsActivity.this, R.layout.newslist_item, null);
				holder = new ViewHolder();
				holder.newsitem_iv = (ImageView) contentView.findViewById(R.id.news_iv);
				holder.newsitem_title = (TextView) contentView.findViewById(R.id.newsitem_title);
				holder.newsitem_content = (TextView) contentView.findViewById(R.id.newsitem_content);
				holder.newsitem_time = (TextView) contentView.findViewById(R.id.newsitem_time);
				holder.newsitem_ll = (LinearLayout) contentView.findViewById(R.id.newsitem_ll);
				contentView.setTag(holder);
			}else{
				holder = (ViewHolder) contentView.getTag();
			}
				// No empty check is needed because getCount limits position to infolist.size().
				final NewsInfo  info = infolist.get(position);
				VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/" + info.getIcon(),
			  			      holder.newsitem_iv, R.drawable.ic_launcher, R.drawable.ic_launcher);
				holder.newsitem_title.setText(info.getTitle());
				holder.newsitem_content.setText(info.getDescription());
				holder.newsitem_time.setText(info.getCreateTime());
				// Tapping a row passes the article's URL and title to NewsDetailActivity.
				holder.newsitem_ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
						intent.putExtra("h5_url", info.getArticleUrl());
						intent.putExtra("title", info.getTitle());
						startActivity(intent);
					}
				});
			
			return contentView;
		}
		
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView newsitem_iv;
		TextView newsitem_title;
		TextView newsitem_content;
		TextView newsitem_time;
		LinearLayout newsitem_ll;
	}
}
