/*
 * Lets the user build a list of medicines and return it to the calling screen. A server search
 * fills mdlist, and ticking a search row copies that medicine into infolist. Each picked medicine
 * gets a matching RcpInfo in rcplistdata, which the finish button hands back. getMedList posts the
 * search text and replaces mdlist on success; RcpMdAdapter draws the search rows with their check
 * state kept in map by row position, and RcpInfoAdapter draws the picked rows and handles deletes.
 * infolist and rcplistdata are kept index for index, so each add and remove touches both at the
 * same position.
 */
package com.raldenex.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.MdReturnMsg;
import com.raldenex.bean.MedicineInfo;
import com.raldenex.bean.RcpInfo;
import com.raldenex.raldenex.FlowRadioGroup;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecipeActivity extends BaseOffActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private String TAG = "RecipeActivity";
    private ListView rcpmd_lv, rcpinfo_lv;
    private TextView tb_tv;
    private ImageButton tb_ib, tb_ib2;
    private EditText rcp_sch_et;
    private List<MedicineInfo> mdlist;
    /**
     * Static, so it outlives a single activity instance; initView replaces it with a new empty
     * list on every creation.
     */
    private static List<MedicineInfo> infolist;

    /**
     * Result rows sent back on finish; entry i describes the medicine at infolist index i.
     */
    private ArrayList<RcpInfo> rcplistdata;
    private RcpInfoAdapter infoAdapter;
    private RcpMdAdapter mdAdapter;
    private LinearLayout rcp_none_ll;
    private TextView rcp_none_tv;
    private ImageView rcp_arrow_iv, rcp_sea_iv;
    private PopupWindow pop_sel;
    /**
     * A separate inflation of the same layout, used only as the anchor view passed to
     * showAtLocation.
     */
    private View parentView;
    String[] pupwindowString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe);
        initView();
    }

    private void initView() {
        tb_tv = (TextView) findViewById(R.id.titlebar_title_tv);
        tb_ib = (ImageButton) findViewById(R.id.titlebar_back_ib);
        tb_ib2 = (ImageButton) findViewById(R.id.titlebar_finish);
        tb_tv.setText("处理措施");
        tb_ib2.setBackgroundResource(R.drawable.finish);
        tb_ib.setVisibility(View.VISIBLE);
        tb_ib2.setVisibility(View.VISIBLE);
        rcpmd_lv = (ListView) findViewById(R.id.rcpmd_lv);
        rcpinfo_lv = (ListView) findViewById(R.id.rcpinfo_lv);
        rcp_sch_et = (EditText) findViewById(R.id.rcp_search_et);
        rcp_none_ll = (LinearLayout) findViewById(R.id.rcp_none_ll);
        rcp_none_tv = (TextView) findViewById(R.id.rcp_none_tv);
        rcp_arrow_iv = (ImageView) findViewById(R.id.rcp_iv_arrow);
        rcp_sea_iv = (ImageView) findViewById(R.id.rcp_search_iv);
        pop_sel = new PopupWindow(this);
        parentView = getLayoutInflater().inflate(R.layout.recipe, null);
        // These must exist before addData runs, because the success handler of getMedList clears
        // map and both adapters read the lists in getCount.
        map = new HashMap<Integer, Boolean>();
        rcplistdata = new ArrayList<RcpInfo>();
        mdlist = new ArrayList<MedicineInfo>();
        infolist = new ArrayList<MedicineInfo>();
        infoAdapter = new RcpInfoAdapter();
        mdAdapter = new RcpMdAdapter();
        addData();
    }

    private void addData() {
        rcpinfo_lv.setAdapter(infoAdapter);
        // Always-scroll makes the picked list jump to its bottom on each data change, which brings
        // a newly appended row on screen so getView reaches it and the pending PubPosition is
        // recorded.
        rcpinfo_lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        rcpmd_lv.setAdapter(mdAdapter);
        rcp_sch_et.setOnEditorActionListener(this);
        tb_ib.setOnClickListener(RecipeActivity.this);
        tb_ib2.setOnClickListener(RecipeActivity.this);
        rcp_none_ll.setOnClickListener(this);
        rcp_sea_iv.setOnClickListener(this);
        // An empty name starts with the first page of 20 medicines.
        getMedList("");
    }

    /**
     * Search text captured when a search returns no rows; the manual add uses this value, not
     * whatever is in the box later.
     */
    private String mde_name;

    /**
     * Shows a bottom popup where the user picks a count, a frequency and a dose. On confirm it
     * writes them into the three given row TextViews and appends an RcpInfo built from the
     * infolist entry at position.
     */
    private void MdPupwindow(final TextView numTv, final TextView useTv, final TextView dgeTv, final int position) {
        View view = getLayoutInflater().inflate(R.layout.rcp_pupwindow, null);
        final TextView rcpPupNumTv = (TextView) view.findViewById(R.id.rcp_pup_num_tv);
        final LinearLayout rcp_pup_ll = (LinearLayout) view.findViewById(R.id.rcp_pup_ll);
        int[] num_dw_p_sel = {R.drawable.rcp_1_sel, R.drawable.rcp_2_sel, R.drawable.rcp_3_sel, R.drawable.rcp_4_sel, R.drawable.rcp_5_sel, R.drawable.rcp_6_sel, R.drawable.rcp_7_sel, R.drawable.rcp_8_sel};
        String[] use_text = {"每日1次", "每日2次", "每日3次", "二日1次", "一周1次"};
        int[] use_png_dw_sel = {R.drawable.rcp_11_sel, R.drawable.rcp_12_p_sel, R.drawable.rcp_13_sel, R.drawable.rcp_21_sel, R.drawable.rcp_1z1_sel};
        String[] dge_dw_text = {"每次1片", "每次2片", "每次3片", "每次4片"};
        int[] dge_png_dw_sel = {R.drawable.rcp_11_p_sel, R.drawable.rcp_12_p_sel, R.drawable.rcp_13_p_sel, R.drawable.rcp_14_p_sel};
        final FlowRadioGroup rcp_pup_num = (FlowRadioGroup) view.findViewById(R.id.rcp_pup_num_fg);
        final FlowRadioGroup rcp_pup_use = (FlowRadioGroup) view.findViewById(R.id.rcp_pup_use_fg);
        final FlowRadioGroup rcp_pup_dge = (FlowRadioGroup) view.findViewById(R.id.rcp_pup_dge_fg);
        Button rcp_pup_sure = (Button) view.findViewById(R.id.rcp_pup_sure);
        rcp_pup_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = null;
                // getCheckedRadioButtonId gives -1 when nothing in the group is checked, which
                // matches no case and leaves num null, as do the next two switches.
                switch (rcp_pup_num.getCheckedRadioButtonId()) {
                    case R.id.rcp_pup_rb1:
                        num = "1";
                        break;
                    case R.id.rcp_pup_rb2:
                        num = "2";
                        break;
                    case R.id.rcp_pup_rb3:
                        num = "3";
                        break;
                    case R.id.rcp_pup_rb4:
                        num = "4";
                        break;
                    case R.id.rcp_pup_rb5:
                        num = "5";
                        break;
                    case R.id.rcp_pup_rb6:
                        num = "6";
                        break;
                    case R.id.rcp_pup_rb7:
                        num = "7";
                        break;
                    case R.id.rcp_pup_rb8:
                        num = "8";
                        break;
                }
                String use = null;
                switch (rcp_pup_use.getCheckedRadioButtonId()) {
                    case R.id.rcp_pup_rb11:
                        use = "每日1次";
                        break;
                    case R.id.rcp_pup_rb12:
                        use = "每日2次";
                        break;
                    case R.id.rcp_pup_rb13:
                        use = "每日3次";
                        break;
                    case R.id.rcp_pup_rb21:
                        use = "二日1次";
                        break;
                    case R.id.rcp_pup_rb1z1:
                        use = "一周1次";
                        break;
                }
                String dge = null;
                switch (rcp_pup_dge.getCheckedRadioButtonId()) {
                    case R.id.rcp_pup_rb11p:
                        dge = "每次1片";
                        break;
                    case R.id.rcp_pup_rb12p:
                        dge = "每次2片";
                        break;
                    case R.id.rcp_pup_rb13p:
                        dge = "每次3片";
                        break;
                    case R.id.rcp_pup_rb14p:
                        dge = "每次4片";
                        break;
                }
                // Checked in this order, so only the first missing choice is reported and nothing
                // is written until all three are set.
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.show(RecipeActivity.this, "请选择数量");
                } else if (TextUtils.isEmpty(use)) {
                    ToastUtils.show(RecipeActivity.this, "请选择用法");
                } else if (TextUtils.isEmpty(dge)) {
                    ToastUtils.show(RecipeActivity.this, "请选择用量");
                } else {
                    // For example, the second count button gives num "2" and the row shows "2"
                    // followed by the box unit.
                    numTv.setText(num + "盒");
                    useTv.setText(use);
                    dgeTv.setText(dge);
                    RcpInfo info = new RcpInfo();
                    // position must still be a valid index into infolist when the button is
                    // pressed.
                    info.setMdName(infolist.get(position).getName());
                    info.setDrug_id(infolist.get(position).getId());
                    info.setCgy("");
                    info.setNum(num);
                    info.setUse(use);
                    info.setDge(dge);
                    rcplistdata.add(info);
                    pop_sel.dismiss();
                }
            }
        });

        pop_sel.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_sel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets this focusable popup close on an outside touch.
        pop_sel.setBackgroundDrawable(new BitmapDrawable());
        pop_sel.setFocusable(true);
        pop_sel.setOutsideTouchable(true);
        pop_sel.setContentView(view);
        // The slide-in animation is started on the content before the popup is shown, so it plays
        // as the popup appears.
        rcp_pup_ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        pop_sel.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Search-list position of the last medicine newly added to infolist, or -1 when none is
     * waiting; RcpInfoAdapter.getView consumes it and resets it.
     */
    private int PubPosition = -1;
    /**
     * Check state of search rows keyed by row position in mdlist, so it is only meaningful for the
     * current result list.
     */
    private Map<Integer, Boolean> map;
    /**
     * Posts the search name as JSON and, on a status of "1", replaces mdlist and refreshes the
     * search list; other statuses and network errors only show a toast.
     */
    private void getMedList(String s) {
        Map<String, String> jsonmap = new HashMap<>();
        jsonmap.put("name", s);
        // A blank name asks for page 1 with 20 rows; any other name sends -1 for both page and
        // pageSize.
        if (TextUtils.isEmpty(s)) {
            jsonmap.put("page", "1");
            jsonmap.put("pageSize", "20");
        } else {
            jsonmap.put("page", "-1");
            jsonmap.put("pageSize", "-1");
        }
        JSONObject obj = new JSONObject(jsonmap);
        String rcp_tag = "rcp_search";
        // Both callbacks dismiss this dialog, so it closes on success and on error alike.
        LoadingDialogUtils.showLoadingdialog(this);
        VolleyRequest.RequestPost(this, "http://api.medapp.example/YCYL/app/medicine/selectAll", rcp_tag, obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                LoadingDialogUtils.dissloadingdialog();
                MLog.e(TAG, result.toString());
                MdReturnMsg msg = new Gson().fromJson(result.toString(), MdReturnMsg.class);
                if ("1".equals(msg.getStatus())) {
                    mdlist.clear();
                    mdlist = msg.getData();
                    // The check marks belong to the old rows' positions.
                    map.clear();
                    // With no rows, the manual-add panel appears and offers to add the searched
                    // text as a medicine.
                    if (mdlist.size() == 0) {
                        rcp_arrow_iv.setVisibility(View.VISIBLE);
                        rcp_none_ll.setVisibility(View.VISIBLE);
                        mde_name = rcp_sch_et.getText().toString().trim();
                        rcp_none_tv.setText("搜索不到“" + mde_name + "”，是否需要手动添加?");
                    } else {
                        rcp_arrow_iv.setVisibility(View.VISIBLE);
                        rcp_none_ll.setVisibility(View.GONE);
                    }
                    MLog.e(TAG, mdlist.toString());
                    mdAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(RecipeActivity.this, "服务器获取数据异常");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadingDialogUtils.dissloadingdialog();
                ToastUtils.show(RecipeActivity.this, "连接服务器异常");
            }
        });
    }


    /**
     * Adapter for the picked medicines in infolist; getItem and getItemId are not used for lookups
     * and return null and 0.
     */
    class RcpInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infolist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Overwritten on every getView call, so it only refers to the current row within that
         * call.
         */
        private ViewCache viewCache;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout once and keeps its child views in a ViewCache tag; a
            // recycled row reuses them.
            if (convertView == null) {
                viewCache = new ViewCache();
                convertView = View.inflate(RecipeActivity.this, R.layout.rcp_item, null);
                viewCache.rcp_mdname = (TextView) convertView.findViewById(R.id.rcp_mename);
                viewCache.rcp_info_del = (ImageButton) convertView.findViewById(R.id.rcp_info_del);
                viewCache.rcp_item_ll = (LinearLayout) convertView.findViewById(R.id.rcp_item_ll);
                viewCache.relative_delete=(RelativeLayout) convertView.findViewById(R.id.relative_delete);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            viewCache.rcp_mdname.setText(infolist.get(position).getName());
            // Record the medicine just picked in the search list once its row is shown
            if (PubPosition != -1) {
                // indexOf relies on MedicineInfo equality, so the row matches when the object
                // added from mdlist sits at this position.
                if (infolist.indexOf(mdlist.get(PubPosition)) == position) {
                    RcpInfo info = new RcpInfo();
                    info.setMdName(infolist.get(position).getName());
                    info.setDrug_id(infolist.get(position).getId());
                    rcplistdata.add(info);
                    PubPosition = -1;
                }
            }
            // An empty listener makes the row consume taps without doing anything.
            viewCache.rcp_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewCache.rcp_info_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the check mark of the matching search row so it can be picked again;
                    // a manually added name has no entry in mdlist, so indexOf gives -1, a key
                    // that matches no row.
                    map.put(mdlist.indexOf(infolist.get(position)), false);
                    MLog.e(TAG, "index" + mdlist.indexOf(infolist.get(position)));
                    MLog.e(TAG, "map+" + map.toString());
                    // Removing the same index from both lists keeps them aligned.
                    infolist.remove(position);
                    rcplistdata.remove(position);
                    // Both lists are refreshed: the picked row disappears and the search row
                    // redraws unchecked and clickable.
                    infoAdapter.notifyDataSetChanged();
                    mdAdapter.notifyDataSetChanged();
                }
            });
            // A second tap target that runs the same delete steps as the delete button.
            viewCache.relative_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.put(mdlist.indexOf(infolist.get(position)), false);
                    MLog.e(TAG, "index" + mdlist.indexOf(infolist.get(position)));
                    MLog.e(TAG, "map+" + map.toString());
                    infolist.remove(position);
                    rcplistdata.remove(position);
                    infoAdapter.notifyDataSetChanged();
                    mdAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewCache {
            public TextView rcp_mdname;
            public ImageButton rcp_info_del;
            public LinearLayout rcp_item_ll;
            public RelativeLayout relative_delete;
        }
    }

    /**
     * Adapter for the search results in mdlist, one radio button per row; its check state lives in
     * map rather than in the views.
     */
    class RcpMdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mdlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(RecipeActivity.this, R.layout.diagnis_item, null);
            }
            final TextView dgs_item_tv = (TextView) convertView.findViewById(R.id.dgs_item_tv);
            final RadioButton dgs_item_rb = (RadioButton) convertView.findViewById(R.id.dgs_item_rb);
            dgs_item_tv.setText(mdlist.get(position).getName());
            // Recycled rows may carry an old check mark, so each row is reset before map is
            // consulted.
            dgs_item_rb.setChecked(false);
            // Only the entry whose key equals this position applies; for example, with map
            // {3=true}, row 3 is drawn checked and other rows stay unchecked.
            for (Integer key : map.keySet()) {
                if (key == position) {
                    dgs_item_rb.setChecked(map.get(position));
                }
            }
            // A checked row can't be tapped again, so the only way to uncheck it is the delete in
            // the picked list.
            if (dgs_item_rb.isChecked()) {
                dgs_item_rb.setClickable(false);
            } else {
                dgs_item_rb.setClickable(true);
            }
            // Every row drawn is written back to map, with false for unchecked rows.
            map.put(position, dgs_item_rb.isChecked());
            dgs_item_rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the button, so isChecked gives the new state.
                    map.put(position, dgs_item_rb.isChecked());
                    if (dgs_item_rb.isChecked()) {
                        // The contains check stops the same medicine being added to infolist
                        // twice.
                        if (!infolist.contains(mdlist.get(position))) {
                            infolist.add(mdlist.get(position));
                            // Marks this medicine so its RcpInfo is created when its picked row is
                            // drawn.
                            PubPosition = position;
                            MLog.d(TAG, PubPosition + "");
                        }
                        MLog.e(TAG, infolist.toString());
                        infoAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent;
        switch (v.getId()) {
            // Search icon: hides the keyboard, then runs a search with the trimmed text.
            case R.id.rcp_search_iv:
                ((InputMethodManager) rcp_sch_et.getContext().getSystemService(RecipeActivity.this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String s = rcp_sch_et.getText().toString().trim();
                MLog.e(TAG, s.toString());
                getMedList(s.toString());
                break;
            // Manual add of the name from the last empty search.
            case R.id.rcp_none_ll:
                if (TextUtils.isEmpty(mde_name)) {
                    ToastUtils.show(this, "请输入有效名称");
                } else {
                    // Names are compared exactly; the first match stops the add with a toast.
                    for (int i = 0; i < infolist.size(); i++) {
                        if (infolist.get(i).getName().equals(mde_name)) {
                            ToastUtils.show(RecipeActivity.this, "请不要重复添加");
                            return;
                        }
                    }
                    // The MedicineInfo has only a name, and its RcpInfo gets an empty drug id;
                    // both are appended so the two lists stay aligned.
                    MedicineInfo info = new MedicineInfo();
                    info.setName(mde_name);
                    infolist.add(info);
                    RcpInfo rcpInfo = new RcpInfo();
                    rcpInfo.setMdName(mde_name);
                    rcpInfo.setDrug_id("");
                    rcplistdata.add(rcpInfo);
                    infoAdapter.notifyDataSetChanged();
                }
                break;
            // The title back button returns code 111 with a null list extra; finish uses the same
            // code, so the caller can only tell them apart by the extra.
            case R.id.titlebar_back_ib:
                Intent cancelIntent = new Intent();
                cancelIntent.putParcelableArrayListExtra("rcpdata", null);
                setResult(111, cancelIntent);
                RecipeActivity.this.finish();
                break;
            // Hands back rcplistdata as a parcelable list extra under "rcpdata".
            case R.id.titlebar_finish:
                resultIntent = new Intent();
                resultIntent.putParcelableArrayListExtra("rcpdata", rcplistdata);
                setResult(111, resultIntent);
                RecipeActivity.this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent cancelIntent = new Intent();
            cancelIntent.putParcelableArrayListExtra("rcpdata", null);
            setResult(111, cancelIntent);
            RecipeActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ((InputMethodManager) rcp_sch_et.getContext().getSystemService(RecipeActivity.this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String s = v.getText().toString().trim();
            MLog.e(TAG, s.toString());
            getMedList(s.toString());
            flag = true;
        }
        return flag;
    }
}
