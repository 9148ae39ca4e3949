/*
 * Shows a list of image URLs or file paths as a swipeable full-screen pager. It starts at the
 * intent's position and keeps decoded bitmaps in a map keyed by those same strings. The map is
 * taken from MyApplication when one exists and is handed back in onDestroy. getPicList routes each
 * page: cached strings go straight to the pager, strings starting with "http" go to a single
 * background download, and the rest are decoded from disk. Each new bitmap makes the adapter be
 * rebuilt, and selecting an uncached page sends it back through getPicList.
 */
package com.raldenex.raldenex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.raldenex.R;
import com.nineoldandroids.animation.Animator;
import com.raldenex.configure.MyApplication;
import com.raldenex.uitils.LoadingDialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GetPicShowActivity extends Activity implements ViewPager.OnPageChangeListener{
	private Animator mCurrentAnimator;
    private int mShortAnimationDuration =300;
    private View mParentView;
	private SamplePagerAdapter adapter;
	
	HackyViewPager viewPager;
	Rect startBounds;
	float startScale;
	float startScaleFinal;
	
	/**
	 * Bitmaps keyed by URL or path; a key present with a null value still counts as cached, so
	 * that page is not loaded again.
	 */
	private Map<String, Bitmap>listbit;
	private List<String>urllist;
	/**
	 * At most one download runs at a time; while this is non-null, getPicList ignores further
	 * remote requests.
	 */
	private AsyncImageTask ait;
	/**
	 * Stays true until the first onPageSelected; while true, new bitmaps are shown through
	 * zoomImageFromThumb, the only place the page listener is registered.
	 */
	private boolean isFirstShow=true;
	private ImageButton tb_back;
	private RelativeLayout tb_rl;
	private TextView tb_title;
	private LayoutInflater inflater;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphotoview);
		 initView();
	}

	private void initView() {
		//获取脏数据
		if (MyApplication.getShowPicMap()!=null) {
			listbit=MyApplication.getShowPicMap();
		}else {
			listbit = new HashMap<String, Bitmap>();
		}
		int position = getIntent().getIntExtra("position", 0);
		urllist=getIntent().getStringArrayListExtra("urllist");
		mParentView = View.inflate(this, R.layout.showphotoview, null);
		viewPager = (HackyViewPager)findViewById(R.id.expanded_image);
		//标题栏
		tb_rl=(RelativeLayout)findViewById(R.id.titlebar_rl);
		tb_back=(ImageButton)findViewById(R.id.titlebar_back_ib);
		tb_title=(TextView)findViewById(R.id.titlebar_title_tv);
		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
											
				finish();
				
			}
		});
		getPicList(position);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the bitmap map back so a later instance of this screen starts with these bitmaps
		// already cached.
		MyApplication.showpicmap=listbit;
	}
	/**
	 * Sets the one-based "n/total" title, then either shows the page at once or starts loading its
	 * bitmap; Position 2 with five URLs gives "3/5".
	 */
	public void getPicList(int Position){
		tb_title.setVisibility(View.VISIBLE);
		tb_title.setText((Position+1)+"/"+urllist.size());
		if (listbit.keySet().contains(urllist.get(Position))) {
			if (isFirstShow) {
				zoomImageFromThumb(Position);
			}else {
				adapter = new SamplePagerAdapter(Position);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(Position);
			}
		}else {
			// Anything not starting with "http" is taken as a local file path; "https" URLs also
			// start with "http".
			if (urllist.get(Position).startsWith("http")) {
				// A request arriving while another download runs is dropped here; onPostExecute
				// later fetches the page the user has moved to.
				if (ait==null) {
					ait = new AsyncImageTask(urllist.get(Position),Position);
					ait.execute();
				}
			}else{
				showLocalPic(urllist.get(Position),Position);
			}
		}
		
	}
	//显示本地图片
	private void showLocalPic(String path,int position) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;//不取图片的解码边界
		// decodeFile returns null for an unreadable file, and that null is still stored, so the
		// path counts as cached and its page stays empty.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		listbit.put(path, bitmap);
		if (isFirstShow) {
			zoomImageFromThumb(position);
		}else {
			adapter = new SamplePagerAdapter(position);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(position);
		}
	}
	private void zoomImageFromThumb(final int Position) {
		  // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
    	 // A fresh adapter plus setCurrentItem puts the pager back on Position with every cached
    	 // bitmap bound.
    	 adapter = new SamplePagerAdapter(Position);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(Position);
		// Registered only after the first jump, so that initial setCurrentItem does not reach
		// onPageSelected and isFirstShow stays true until the user changes page.
		viewPager.setOnPageChangeListener(this);
	}
	
	//清空map数据
	public void clearMap(){
		listbit.clear();
		listbit = null;
		
	}

	
	class SamplePagerAdapter extends PagerAdapter {
		private int mPosition;

		public SamplePagerAdapter(int Position) {
			super();
			this.mPosition=Position;
		}
		

		@Override
		public int getCount() {
			return urllist.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			//放大效果
			 PhotoView photoview = new PhotoView(container.getContext());
			 if (listbit.keySet().contains(urllist.get(position))) {
				 photoview.setImageBitmap(listbit.get(urllist.get(position)));
			 }
			 container.addView(photoview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Now just add PhotoView to ViewPager and return it
			photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View v, float x, float y) {
					 finish();
				}
			});
			
			return photoview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {	
		  // After any user page change, later loads take the plain adapter-rebuild path.
		  isFirstShow=false;
			 
			 tb_title.setText((position+1)+"/"+urllist.size());
          // Only uncached pages go back through getPicList; cached ones already have their bitmap
          // bound.
          if (!listbit.keySet().contains(urllist.get(position))) {
        	  getPicList(position);
			
		}
		  
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	private final class AsyncImageTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private int Position;

		private AsyncImageTask(String imageUrl,int POsition) {
			this.url = imageUrl;
			this.Position = POsition;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Bitmap bitmap = null;
			URL asyncBitmapUrl = null;
			try {
				asyncBitmapUrl = new URL(url);

				InputStream is = asyncBitmapUrl.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				listbit.put(url, bitmap);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void mbitmap) {
			super.onPostExecute(mbitmap);
			// Closes the dialog opened in onPreExecute, whether or not a bitmap was produced.
			LoadingDialogUtils.dissloadingdialog();
			 if (isFirstShow) {
					zoomImageFromThumb(Position);
				}else {
					// The page the user is on now, which may have changed during the download.
					int current = viewPager.getCurrentItem();
					adapter = new SamplePagerAdapter(current);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(current);
				}

			
			// Cleared before the catch-up below so getPicList may start a new task.
			ait = null;
			// A page reached during the download had its request dropped; fetch it now.
			if (!isFirstShow && viewPager.getCurrentItem() != Position) {
				getPicList(viewPager.getCurrentItem());
			}
			
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showLoadingdialog(GetPicShowActivity.this);
		}
	}
}
