/*
 * Pages through six full-screen guide images; only the last page reacts to a click, which stores
 * that the guide was seen and replaces this screen with login.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.raldenex.R;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.SharedPreferencesUtils;

/**
 * 首次启动的引导页；点击最后一页后记下已看过引导并进入登录。
 */
public class GuideActivity extends BaseOffActivity {
	/**
	 * The page count and order both come from this array, so adding an image adds a page.
	 */
	private int[] pics = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4,
			R.drawable.guide_5, R.drawable.guide6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager guide_vp = (ViewPager) findViewById(R.id.guide_vp);
		guide_vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GuideActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pics[position]);
				// Only the final image gets a listener; earlier pages can only be swiped.
				if (position == pics.length - 1) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The key is WelcomeActivity's constant, so both screens use the same
							// preference; it is written before leaving.
							SharedPreferencesUtils.putBoolean(GuideActivity.this, WelcomeActivity.ISHAVESHOWGUIDE, true);
							IntentUtils.startActivityAndFinish(GuideActivity.this, LoginActivity.class);
						}
					});
				}
				// The pager expects instantiateItem to add the view itself; destroyItem removes it
				// once the page leaves the pager's kept range.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
