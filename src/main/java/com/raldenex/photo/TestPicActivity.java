/*
 * Runs a two-level picker inside one activity by swapping layouts: showBuckets lists albums built
 * once from MediaStore, and showImages shows one album for ticking. The selection lives both in
 * chosen and in each ImageItem's isSelected flag, and survives moving between albums because
 * buckets is built only once per activity. The limit is read once at start; the finish button
 * copies chosen into Bimp.drr. Both grids load thumbnails through one small LRU cache.
 */
package com.raldenex.photo;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.uitils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：先列出手机里的相册，点开一个相册勾选图片，"完成"把选中的路径放进 Bimp.drr 后返回。
 * 可选张数是调用方剩下的张数：ConfirmActivity 的执业证书(count=2)用 wk_rests，其余用 sn_rests。
 */
public class TestPicActivity extends Activity {
	private List<ImageBucket> buckets;
	private List<ImageItem> chosen = new ArrayList<ImageItem>();
	private int limit;
	private boolean inBucket;
	private Button bt;
	/**
	 * sizeOf is not overridden, so the limit counts entries: up to 60 thumbnails whatever their
	 * size.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean wk = "ConfirmActivity".equals(SharedPreferencesUtils.getString(this, "whichActivity"))
				&& SharedPreferencesUtils.getInt(this, "count") == 2;
		limit = SharedPreferencesUtils.getInt(this, wk ? "wk_rests" : "sn_rests");
		buckets = getBuckets();
		// With no images the toast shows, but the empty album list is still drawn.
		if (buckets.size() == 0) {
			ToastUtils.show(this, getString(R.string.no_photo));
		}
		showBuckets();
	}

	/** 按所在文件夹把 MediaStore 里的图片分成相册 */
	private List<ImageBucket> getBuckets() {
		// LinkedHashMap keeps albums in the order their first image appears in the cursor, so with
		// the newest-first sort the album holding the most recently modified picture comes first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// query can return null; then no albums are built and the list is empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Images are grouped by folder display name, so two folders with the same name
				// merge into one album.
				ImageBucket bucket = map.get(cursor.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(1);
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucket.bucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(0);
				bucket.imageList.add(item);
				// count always equals imageList.size(); it is kept for the label.
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(map.values());
	}

	private void showBuckets() {
		// inBucket tells onBackPressed which level is on screen.
		inBucket = false;
		// setContentView replaces the whole view tree, so the title and listeners are wired again
		// each time the album list is shown.
		setContentView(R.layout.activity_image_bucket);
		((TextView) findViewById(R.id.titlebar_title_tv)).setText("相册");
		findViewById(R.id.titlebar_back_ib).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return buckets.size();
			}

			public Object getItem(int position) {
				return buckets.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
				}
				// An album is created only while an image is being added to it, so
				// imageList.get(0) always finds a cover.
				ImageBucket bucket = buckets.get(position);
				((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumb(bucket.imageList.get(0).imagePath));
				((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
				((TextView) convertView.findViewById(R.id.count)).setText("(" + bucket.count + ")");
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImages(buckets.get(position));
			}
		});
	}

	private void showImages(final ImageBucket bucket) {
		inBucket = true;
		setContentView(R.layout.activity_image_grid);
		bt = (Button) findViewById(R.id.bt);
		showCount();
		findViewById(R.id.photo_back_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBuckets();
			}
		});
		findViewById(R.id.photo_cancel_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Paths go in the order they were ticked, across albums.
				for (ImageItem item : chosen) {
					Bimp.drr.add(item.imagePath);
				}
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return bucket.imageList.size();
			}

			public Object getItem(int position) {
				return bucket.imageList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
				}
				ImageItem item = bucket.imageList.get(position);
				((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumb(item.imagePath));
				convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// Unticking is always allowed; a new tick at the limit only shows a toast and
				// changes nothing, e.g. with limit 2 and two chosen, a third tap just toasts.
				if (item.isSelected) {
					chosen.remove(item);
				} else if (chosen.size() >= limit) {
					ToastUtils.show(TestPicActivity.this, getString(R.string.only_choose_num, limit));
					return;
				} else {
					chosen.add(item);
				}
				// The flag flips only after chosen changes, so the list and the flags stay in
				// step.
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
	}

	private void showCount() {
		bt.setText(getString(R.string.finish) + "(" + chosen.size() + "/" + limit + ")");
	}

	/** 边长不超过 200 像素的缩略图 */
	private Bitmap thumb(String path) {
		Bitmap bm = thumbs.get(path);
		if (bm == null) {
			try {
				bm = Bimp.scaled(path, 200);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm != null) {
				thumbs.put(path, bm);
			}
		}
		return bm;
	}

	@Override
	public void onBackPressed() {
		// Back steps from an album to the album list before leaving the activity.
		if (inBucket) {
			showBuckets();
		} else {
			super.onBackPressed();
		}
	}
}
