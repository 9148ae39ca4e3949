/*
 * Shows a bottom popup with a grid of options, lets the user tick one or several, and on confirm
 * writes the result into a given TextView. Each popupWindowToSelect call stores the options, mode
 * and target view in fields. It then resets the tick state and pre-ticks options already present
 * in the view's space-separated text. Tick state is kept twice and shared by the adapter and the
 * confirm button: map holds index to checked and is drawn by getView, and the adapter's itemslist
 * holds checked indices in click order and is read on confirm. For the hospital type a search box
 * is shown, and a search fetches hospital names from the server, saves them to HospitalDB and
 * replaces the options in the open popup.
 */
package com.raldenex.raldenex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.HospitalReturnMsg;
import com.raldenex.bean.Hospital_info;
import com.raldenex.db.HospitalDB;
import com.raldenex.uitils.ApplicationUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.view.ConfirmActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PupWindowSelect implements TextView.OnEditorActionListener{
	private Context mContext;
	private View parentView;
	private PopupWindow pop_sel;
	private PopwindowAdapter adapter;
	/**
	 * Option index to checked flag; clearData puts an entry for every index, which getView relies
	 * on when unboxing.
	 */
	private Map<Integer, Boolean>map;
	/**
	 * A mode equal to this is single choice; any other value lets several options be ticked.
	 */
	private final int SINGLE_CHOICE=0;		//单选模式
	String[] pupwindowString;
	private int mType,mChoices;
	private ArrayList<String>alist;
	private TextView mTv;
	private String TAG="PupWindowSelect";
	public String zhiChengId;//职称
	/**
	 * One PopupWindow and one adapter are created here and reused by every later
	 * popupWindowToSelect call.
	 */
	public PupWindowSelect (Context mContext,View parentView){
		this.mContext = mContext;
		this.parentView = parentView;
		pop_sel = new PopupWindow(mContext);
		adapter = new PopwindowAdapter();
		map = new HashMap<Integer, Boolean>();
	}
	//选项内容,文本控件,选择模式,列数,选择类型
	public void popupWindowToSelect(String[] cho,final TextView tv,int mode,int line,int type) {
		ApplicationUtils.hideIme((Activity)mContext);
		mType = type;
		mChoices=mode;
		this.pupwindowString = cho;
		mTv=tv;
		// Must follow the field assignments above, since it reads pupwindowString and mTv.
		clearData();
		
		// In multi-choice the picked options are joined with a trailing space in click order;
		// options A, B, C picked as C then A give "C A ".
		final StringBuffer sb=new StringBuffer();
		if (pupwindowString==null||pupwindowString.length==0) {
			ToastUtils.show(mContext, "数据读取出现问题");
			return;
		}
		View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.pupwindow_select, null);
		LinearLayout pupwindow_ll=(LinearLayout) view.findViewById(R.id.pupwindow_lll);
		LinearLayout pupwindow_etll=(LinearLayout) view.findViewById(R.id.pupwindow_etll);
		final EditText pupwindow_et=(EditText) view.findViewById(R.id.pupwindow_etsearch);
		GridView pupwindow_gv=(GridView) view.findViewById(R.id.pupwindow_GridView);
		pupwindow_gv.setNumColumns(line);
		Button pupwindow_sure=(Button) view.findViewById(R.id.select_sure);
		Button pupwindow_cancel=(Button) view.findViewById(R.id.select_cancel);
		ImageView pupwindow_search=(ImageView) view.findViewById(R.id.pupwindow_search);
		// 222：医院选择，显示搜索框
		if (type==ConfirmActivity.CHOICE_HOS) {
			pupwindow_etll.setVisibility(View.VISIBLE);
		} 
		pupwindow_gv.setAdapter(adapter);
		
		
		
		pupwindow_et.setOnEditorActionListener(this);
		pupwindow_sure.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ApplicationUtils.hideIme((Activity)mContext);
				ArrayList<Integer>lists=adapter.getArrayList();
				if (lists!=null) {
					// Single choice writes only the first stored index.
					if (mChoices==SINGLE_CHOICE) {
						if (lists.size()==0) {
							pop_sel.dismiss();
						}else {
                         tv.setText(pupwindowString[lists.get(0)]);
                         pop_sel.dismiss();
						}
						
					}else {
						// With nothing ticked in multi-choice, the view's text is left as it was.
						if (lists.size()==0) {
						}else {
							for (int i = 0; i < lists.size(); i++) {
								sb.append(pupwindowString[lists.get(i)]+" ");
							}	
                          tv.setText(sb.toString());
						}
						pop_sel.dismiss();
						
					}
				}else {
					pop_sel.dismiss();
				}

			}
		});
		pupwindow_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ApplicationUtils.hideIme((Activity)mContext);
				pop_sel.dismiss();

			}
		});
		pupwindow_search.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
	        String con=pupwindow_et.getText().toString().trim();
	        if (mType==ConfirmActivity.CHOICE_HOS) {
	        	showHosSearch(con);
			}
			
			}
		});
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside the popup dismiss it.
		pop_sel.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop_sel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_sel.setBackgroundDrawable(new BitmapDrawable());
		pop_sel.setFocusable(true);
		pop_sel.setOutsideTouchable(true);
		pop_sel.setContentView(view);
		// Lets the search EditText take keyboard input, with the window resized to make room for
		// the keyboard.
		pop_sel.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop_sel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pupwindow_ll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
		// Anchored to the bottom of the window holding parentView, while the inner layout slides
		// in.
		pop_sel.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

	}
	//清除数据
	private void clearData() {
		// Every index is reset to unchecked and the selection list emptied before the view's
		// current text is applied again.
		map.clear();
		adapter.itemslist.clear();
		for (int i = 0; i < pupwindowString.length; i++) {
			map.put(i, false);
		}
		showHavenData(pupwindowString, mTv);
	}
	/**
	 * 
	 * @方法说明:		回显已选数据
	 * @方法名称:showHavenData
	 * @方法参数:@param strs
	 * @返回值:void
	 */
	private void showHavenData(String[] strs, TextView mTv2) {
		// Each space-separated word equal to an option is ticked; options A, B, C with text "B C"
		// give map {0:false,1:true,2:true} and itemslist [1, 2]. Words matching no option are
		// skipped, and a repeated word adds its index twice. An option containing a space can
		// never match.
		List<String>list=Arrays.asList(strs);
		String havens=mTv2.getText().toString().trim();
		if (!TextUtils.isEmpty(havens)) {
			String[]havenstr=havens.split(" ");
			for (int i = 0; i < havenstr.length; i++) {
				if (list.contains(havenstr[i])) {
					map.put(list.indexOf(havenstr[i]), true);
					adapter.itemslist.add(list.indexOf(havenstr[i]));
				}
				
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	class PopwindowAdapter extends BaseAdapter{

		/**
		 * Indices of ticked options in the order they were ticked; the confirm button reads this
		 * list directly.
		 */
		ArrayList<Integer>itemslist=new ArrayList<Integer>();
		@Override
		public int getCount() {
			return pupwindowString.length;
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

			// Rows are recycled, so the click listener below is bound again on every call to
			// capture the current position.
			if (convertView==null) {
				convertView=View.inflate(mContext, R.layout.pupwindow_item_select, null);
				
			}
			LinearLayout item_ll=(LinearLayout) convertView.findViewById(R.id.popwindow_ll);
			final CheckBox item_cb=(CheckBox) convertView.findViewById(R.id.popwindow_cb);
			TextView item_tv=(TextView) convertView.findViewById(R.id.popwindow_tv);

			item_ll.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Finds where the value sits in the list and removes that slot; passing
					// position straight to remove(int) would drop whatever element sits at that
					// slot.
					if (item_cb.isChecked()) {
						item_cb.setChecked(false);
						map.put(position, false);
						if (itemslist.contains(position)) {
							itemslist.remove(itemslist.indexOf((Integer)position));
						}
					}else {
						// In single choice every other row is unticked in map, and
						// notifyDataSetChanged redraws the visible rows so their boxes match.
						if (mChoices==SINGLE_CHOICE) {
							for (int i = 0; i < pupwindowString.length; i++) {
								map.put(i, false);
							}
                            item_cb.setChecked(true);
                            map.put(position, true);
                            itemslist.clear();
                            itemslist.add((Integer)position);
                           notifyDataSetChanged();
							
						} else {
							// In multi-choice only this row changes, so the grid is not redrawn.
							item_cb.setChecked(true);
							map.put(position, true);
							itemslist.add((Integer)position);
						}
						
					}
				}
			});
			// Throws if map has no entry for position, so map must be filled for every option
			// before the grid draws.
			item_cb.setChecked(map.get(position));
			item_tv.setText(pupwindowString[position]);

			return convertView;
		}
		public ArrayList<Integer> getArrayList(){
			return itemslist;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isFinish=false;
		// Only the keyboard's search action is consumed; returning false for other actions leaves
		// them to default handling.
		if (actionId==EditorInfo.IME_ACTION_SEARCH) {
			String con=v.getText().toString().trim();
			if (mType==ConfirmActivity.CHOICE_HOS) {
				showHosSearch(con);		
			}
               isFinish=true;
		}
		return isFinish;
	}
	private void showHosSearch(String con) {
		LoadingDialogUtils.showLoadingdialog(mContext);
		 final HospitalDB hosDb = HospitalDB.getInstance(mContext);
		String hos_tag = "hospital_tag";
		Map<String, String> hosmap = new HashMap<String, String>();
		hosmap.put("hospital_name", con);
		// An empty query asks for page "1" with size "30"; any other text sends "-1" for both,
		// along with the name.
		if (TextUtils.isEmpty(con)) {
			hosmap.put("page", "1");
			hosmap.put("pageSize", "30");
		} else {
			hosmap.put("page", "-1");
			hosmap.put("pageSize", "-1");
		}

		JSONObject hosobj = new JSONObject(hosmap);
		VolleyRequest.RequestPost(mContext,
				"http://api.clinic.example/YCYL/app/hospital/selectAllHospital",
				hos_tag, hosobj, new VolleyInterface(mContext,
						VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.d(TAG,result.toString());
						HospitalReturnMsg msg_h = new Gson().fromJson(
								result.toString(), HospitalReturnMsg.class);

						// Status "1" means success; each returned hospital is stored in HospitalDB
						// and its name becomes an option, in returned order.
						if ("1".equals(msg_h.getStatus())) {

							List<Hospital_info> hos_infos = msg_h.getData();
							String[] hos = new String[hos_infos.size()];
							MLog.d(TAG,hos_infos.toString());
							for (int i = 0; i < hos_infos.size(); i++) {
								hos[i] = hos_infos.get(i).getName();
								hosDb.addHosInfo(hos_infos.get(i));
							}
							pupwindowString=hos;
							// Resets ticks for the new options and re-ticks names that match the
							// view's text.
							clearData();
							// Needed because clearData only redraws when the view's text is
							// non-empty.
							adapter.notifyDataSetChanged();

						} else {
							ToastUtils.show(mContext, "医院数据读取出现问题");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// The loading dialog shown at the start is closed on both outcomes.
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(mContext, "医院数据读取出现问题");
					}
				});
		
	};
}
