/*
 * Shows the doctor's wallet detail entries as a paged list with load-more only and no pull-down
 * header. The first page is requested directly when the view is built. Later pages come from the
 * footer's load-more, which fetches only once the list holds at least 10 entries. loadMore and the
 * request callback share pageId and infolist: the callback replaces the list on page 0, merges new
 * entries on later pages, and steps pageId back when a load-more fails.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.CashDeReMsg;
import com.raldenex.bean.CashDeReMsg.CashItem;
import com.raldenex.raldenex.TimelineAdapter;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.ZrcListView;

/**提现明细列表
 */
public class CashDetailActivity extends BaseOffActivity {

    private String TAG="CashDetailActivity";

    private ZrcListView cash_lv;
    /**
     * Replaced by the server's list on the first page, so refreshData is given the current object
     * each time.
     */
    private List<CashItem> infolist;
    private TimelineAdapter adapter;
    /**
     * 0-based page index, sent to the server as pageId + 1.
     */
    private int pageId;
    private String docuid;
    private ImageButton tb_back;
    private TextView tb_title;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_detail);
        initView();
    }

    private void initView(){
        docuid= SharedPreferencesUtils.getString(CashDetailActivity.this,"doctoruid");
        infolist=new ArrayList<CashItem>();
        // The adapter starts with the empty list built just above.
        adapter=new TimelineAdapter(CashDetailActivity.this,infolist);

        tb_back= (ImageButton) findViewById(R.id.titlebar_back_ib);
        tb_title= (TextView) findViewById(R.id.titlebar_title_tv);
        cash_lv=(ZrcListView) findViewById(R.id.cashdetail_lv);
        tb_back.setVisibility(View.VISIBLE);
        tb_title.setText("明细");

        setLoadmore();
        showNetData();

        tb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //加载网络数据
    private void showNetData() {
        pageId=0;
        cash_lv.setAdapter(adapter);
        // The first page is fetched immediately with page 0 rather than through a pull-down
        // refresh.
        getListFromNet(pageId);
    }
    //设置加载更多
    private void setLoadmore() {


        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.bar_blue));
        cash_lv.setFootable(footer);

        cash_lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    //加载更多
    private void loadMore() {
        // At least 10 rows are needed before another page is requested. For example, 4 rows stop
        // load-more at once, while 10 rows move pageId to 1 and request page 2.
        if(infolist.size()>=10){
            pageId++;
            getListFromNet(pageId);
        }else {
            cash_lv.stopLoadMore();
        }

    }
    //从网络获取数据
    private void getListFromNet(final int page) {
        Map<String, String> map=new HashMap<String,String>();
        map.put("doctorId", docuid);
        // Empty start and end dates are sent with every request.
        map.put("startDate","");//开始时间
        map.put("endDate","");//结束时间
        map.put("pageSize", "10");
        // page + 1 is added as numbers before the empty string turns it into text, so page 0
        // becomes "1".
        map.put("page", page+1+"");
        JSONObject obj=new JSONObject(map);
        VolleyRequest.RequestPost(this, "http://api.clinic-app.example/YCYL/app/doctor/myWalletDetail", "", obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                MLog.e(TAG, "result++"+result.toString());
                //返回结果检查
                CashDeReMsg msg=new Gson().fromJson(result.toString(), CashDeReMsg.class);
                // page is captured per request, so the callback chooses between replacing and
                // appending by the request it answers, not by the current pageId.
                if(page==0){//刷新
                    if("1".equals(msg.getStatus())){
                        infolist.clear();
                        infolist=msg.getData();
                        if(infolist!=null&&infolist.size()!=0){
                            // The new list is passed explicitly because infolist now refers to the
                            // object returned by the server.
                            adapter.refreshData(infolist);
                            cash_lv.startLoadMore();
                        }else{
                            ToastUtils.show(CashDetailActivity.this, "暂无明细数据");
                            adapter.refreshData(infolist);
                            cash_lv.stopLoadMore();
                        }

                    }else{
                        ToastUtils.show(CashDetailActivity.this, "获取数据异常");
                        cash_lv.setRefreshFail("加载失败");
                    }
                }else{//加载更多
                    List<CashItem> list=msg.getData();
                    if(list!=null&&list.size()!=0){
                        for(int j=0;j<list.size();j++){
                            // Entries already present by CashItem's equals are skipped, so
                            // overlapping pages don't duplicate rows.
                            if(!infolist.contains(list.get(j))){
                                infolist.add(list.get(j));
                            }
                        }
                        adapter.refreshData(infolist);
                        cash_lv.setLoadMoreSuccess();
                    }else{
                        cash_lv.stopLoadMore();
                        ToastUtils.show(CashDetailActivity.this, "暂无更多数据");
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.show(CashDetailActivity.this, "连接服务器异常");
                if(page==0){
                    cash_lv.setRefreshFail("加载失败");
                }else{
                    // Steps back the increment from loadMore, so the failed page is requested
                    // again on the next load-more.
                    pageId--;
                    cash_lv.stopLoadMore();
                }

            }
        });
    }



}
