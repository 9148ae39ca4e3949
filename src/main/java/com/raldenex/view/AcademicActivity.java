/*
 * Shows a paged, pull-to-refresh list of academic exchange articles. Each page is requested by
 * POST with a 1-based page number and a page size of 10. A refresh (page 0) replaces infolist,
 * while a load-more appends only items not already held. pageId is the 0-based page last
 * requested; refresh, loadMore and the error callback all share it, and the error callback steps
 * it back when a load-more fails. Myadapter reads infolist from the activity on every call, so a
 * replaced list object is picked up once notifyDataSetChanged runs.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.AcademicInfo;
import com.raldenex.bean.AcademicReMsg;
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
import zrc.widget.ZrcListView;

/**学术交流专区
 */
public class AcademicActivity extends BaseOffActivity {

    private String TAG="AcademicActivity";

    private ImageButton tb_back;
    private TextView tb_title;
    private ZrcListView adm_lv;

    /**
     * Created empty in iniView and kept non-null. A refresh swaps in the server's list, or an
     * empty one when the server sends none.
     */
    private List<AcademicInfo> infolist;
    /**
     * 0-based index of the last page requested; the server receives pageId + 1.
     */
    private int pageId;
    private Myadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.academic_exchange);
        iniView();
    }

    private void iniView(){

        tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
        tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
        adm_lv  = (ZrcListView) findViewById(R.id.adm_exc_lv);
        tb_back.setVisibility(View.VISIBLE);
        tb_title.setVisibility(View.VISIBLE);
        tb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tb_title.setText("学术交流专区");
        // The list and adapter must exist before showNetData attaches the adapter and starts the
        // first load.
        infolist = new ArrayList<AcademicInfo>();
        adapter = new Myadapter();

        setRefreshAndLoadmore();
        showNetData();
    }

    //加载网络数据
    private void showNetData() {
        pageId=0;
        adm_lv.setAdapter(adapter);
        // pageId is reset and the adapter attached before the list's own refresh is started, so
        // the header shows the first load as a refresh.
        adm_lv.refresh();
    }
    //设置刷新加载加载更多
    private void setRefreshAndLoadmore() {
        //下拉刷新
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.bar_blue));
        header.setCircleColor(getResources().getColor(R.color.bar_blue));
        adm_lv.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.bar_blue));
        adm_lv.setFootable(footer);

            // Pulling down reloads page 0. Reaching the footer calls loadMore, which may decline
            // to fetch.
            adm_lv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
                @Override
                public void onStart() {
                    refresh();
                }
        });
        adm_lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }
    //下拉刷新
    private void refresh() {
        // A refresh always restarts paging from the first page, whatever was loaded before.
        pageId=0;
        getListFromNet(pageId);
    }
    //加载更多
    private void loadMore() {
        // Fewer than 10 rows means no further page is asked for. For example, 7 rows stop here,
        // while 10 rows move pageId from 0 to 1 and request page 2.
        if(infolist.size()>=10){
            pageId++;
            getListFromNet(pageId);
        }else {
            adm_lv.stopLoadMore();
        }

    }
    //从网络获取数据
    private void getListFromNet(final int page) {
        // Page numbers go to the server 1-based, so page 0 is sent as 1.
        Map<String, Integer> map=new HashMap<String,Integer>();
        map.put("page", page+1);
        map.put("pageSize", 10);
        JSONObject obj=new JSONObject(map);
        VolleyRequest.RequestPost(this, "http://api.clinic-app.example/YCYL/app/medicineCase/list", "", obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                MLog.e(TAG, "result++"+result.toString());
                //返回结果检查
                AcademicReMsg msg=new Gson().fromJson(result.toString(), AcademicReMsg.class);
                // page is the value captured when the request was made. The callback therefore
                // knows whether it answers a refresh or a load-more, even if pageId has changed
                // since.
                if(page==0){//刷新
                    if("1".equals(msg.getStatus())){
                        infolist.clear();
                        // The old list is dropped and the server's list becomes the adapter's
                        // data. A null data field is replaced by an empty list so getCount keeps
                        // working.
                        infolist=msg.getData();
                        if(infolist==null){
                            infolist=new ArrayList<AcademicInfo>();
                        }
                        if(infolist!=null&&infolist.size()!=0){
                            adapter.notifyDataSetChanged();
                            adm_lv.setRefreshSuccess("加载成功");
                            // Load-more is enabled only when the refresh returned rows; an empty
                            // result stops it.
                            adm_lv.startLoadMore();
                        }else{
                            ToastUtils.show(AcademicActivity.this, "暂无通知");
                            adapter.notifyDataSetChanged();
                            adm_lv.setRefreshSuccess("加载成功");
                            adm_lv.stopLoadMore();
                        }

                    }else{
                        ToastUtils.show(AcademicActivity.this, "获取数据异常");
                        adm_lv.setRefreshFail("加载失败");
                    }
                }else{//加载更多
                    // Load-more results are not checked for status; any non-empty data is merged.
                    List<AcademicInfo> list=msg.getData();
                    if(list!=null&&list.size()!=0){
                        for(int j=0;j<list.size();j++){
                            // Rows already present by AcademicInfo's equals are skipped, so
                            // overlapping pages don't duplicate entries.
                            if(!infolist.contains(list.get(j))){
                                infolist.add(list.get(j));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        adm_lv.setLoadMoreSuccess();
                    }else{
                        adm_lv.stopLoadMore();
                        ToastUtils.show(AcademicActivity.this, "暂无更多数据");
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.show(AcademicActivity.this, "连接服务器异常");
                // A failed refresh leaves the current rows in place and only marks the header as
                // failed.
                if(page==0){
                    adm_lv.setRefreshFail("加载失败");
                }else{
                    // Undoes the increment made in loadMore, so the next load-more asks for the
                    // same page again. For example, a failed request for page 3 (pageId 2) sets
                    // pageId back to 1.
                    pageId--;
                    adm_lv.stopLoadMore();
                }

            }
        });
    }

    /**
     * Adapter over the activity's infolist field. It reads the field on each call, so a new list
     * object assigned in the refresh callback is used once notifyDataSetChanged runs.
     */
    class Myadapter extends BaseAdapter{

        @Override
        public int getCount() {
            return  infolist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // views reuse that holder.
            if(convertView==null){
                convertView=View.inflate(AcademicActivity.this, R.layout.academic_exchange_item, null);
                holder=new ViewHolder();
                holder.adm_exc_title= (TextView) convertView.findViewById(R.id.adm_exc_title);
                holder.adm_exc_read= (TextView) convertView.findViewById(R.id.adm_exc_read);
                holder.adm_exc_com= (TextView) convertView.findViewById(R.id.adm_exc_com);
                holder.adm_exc_iv= (ImageView) convertView.findViewById(R.id.adm_exc_iv);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            AcademicInfo info=infolist.get(position);
            holder.adm_exc_title.setText(info.getTitle());
            holder.adm_exc_read.setText("阅读 "+info.getRead_num());
            holder.adm_exc_com.setText("讨论 "+info.getDiscuss_num());
            // The cover image URL is the service base path followed by the item's relative
            // cover_photo value.
            VolleyRequest.RequestDiaplayImg("http://api.clinic-app.example/YCYL/"+info.getCover_photo(), holder.adm_exc_iv, 0, 0);
            return convertView;
        }
    }

    /**
     * Caches the four child views of one row, so getView skips findViewById on recycled rows.
     */
    class ViewHolder{
        TextView adm_exc_title;
        TextView adm_exc_read;
        TextView adm_exc_com;
        ImageView adm_exc_iv;
    }


}
