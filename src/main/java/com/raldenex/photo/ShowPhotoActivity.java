/*
 * Shows the given paths in a swipeable pager and hands the result back through the shared Bimp.drr
 * list. all keeps the incoming list for cancel and back, while kept is a copy that the delete
 * button shrinks and the pager adapter reads directly. Every exit goes through back, which appends
 * the chosen list to Bimp.drr and finishes.
 */
package com.raldenex.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.raldenex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片（"ID" 当前一张，"PICLIST" 路径）：左右滑动，"删除"去掉当前这张，
 * "完成"把留下的路径放回 Bimp.drr；"取消"或返回键原样放回。
 */
public class ShowPhotoActivity extends Activity {
	private ArrayList<String> all;
	private ArrayList<String> kept;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		all = getIntent().getStringArrayListExtra("PICLIST");
		if (all == null) {
			all = new ArrayList<String>();
		}
		// A copy, so deleting from kept leaves all intact for the cancel path.
		kept = new ArrayList<String>(all);
		pager = (ViewPager) findViewById(R.id.viewpager);
		final PagerAdapter adapter = new PagerAdapter() {
			public int getCount() {
				return kept.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ShowPhotoActivity.this);
				try {
					// Each page decodes its file again at no more than 1000 pixels a side; on a
					// read error the page stays blank.
					iv.setImageBitmap(Bimp.revitionImageSize(kept.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				container.addView(iv);
				return iv;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page, needed because a
				// deletion shifts the positions in kept.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				kept.remove(pager.getCurrentItem());
				// Deleting the last picture leaves nothing to show, so the screen returns at once
				// with an empty list.
				if (kept.size() == 0) {
					back(kept);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.photo_bt_enter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(kept);
			}
		});
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(all);
			}
		});
	}

	private void back(List<String> paths) {
		// Appends rather than replaces, so entries already in Bimp.drr stay ahead of these paths.
		Bimp.drr.addAll(paths);
		finish();
	}

	@Override
	public void onBackPressed() {
		back(all);
	}
}
