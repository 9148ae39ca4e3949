/*
 * RecyclerView adapter that renders one chat row per ChitchatBean. An isSend of "0" shows a left
 * bubble with the other party's avatar, and "1" shows a right bubble with the user's own avatar;
 * either bubble holds text or an image. Image rows add their big-image address to listurl, a list
 * shared by all rows, and a tap opens GetPicShowActivity with that list and the index of the
 * tapped entry. getImageURI downloads a remote file to external storage and records its path in
 * localpath, which AsyncImageTask then adds to paths and hands to PhotoActivity. The context must
 * be a VideoChitchatActivity, because the click handlers cast it to reach ll_btns.
 */
package com.raldenex.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.bean.ChitchatBean;
import com.raldenex.configure.Configure.HTTP;
import com.raldenex.photo.PhotoActivity;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.GetPicShowActivity;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.ytx.VideoChitchatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChitchatAdapter extends RecyclerView.Adapter<ChitchatAdapter.MyViewHolder> {
	private List<ChitchatBean> msgs;
	private Context mContext;
	/**
	 * mphotopath is the avatar path for the right (sent) side and photopath is the avatar path for
	 * the left (received) side. Both are relative and get HTTP.URL prefixed. localpath holds the
	 * last file written by getImageURI.
	 */
	private String mphotopath, photopath,localpath;
	/**
	 * De-duplicated local image paths, filled by sent image rows and by AsyncImageTask, and passed
	 * to PhotoActivity together with an index into the list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Maps an adapter position to its downloaded local path; it is written in
	 * AsyncImageTask.onPostExecute.
	 */
	private Map<Integer, String> mappaths = new HashMap<Integer, String>();

	/**
	 * Collects every image view on each bind, including re-binds of recycled holders, so the same
	 * view can appear more than once.
	 */
	private List<View> listView;
	/**
	 * De-duplicated big-image addresses, kept in the order their rows were first bound; the
	 * viewer's start position comes from indexOf on this list.
	 */
	private ArrayList<String> listurl;

	public ChitchatAdapter(Context context, List<ChitchatBean> lists, String mPhotoPath, String photopath) {
		this.mContext = context;
		msgs = lists;
		this.mphotopath = mPhotoPath;
		this.photopath = photopath;
		listView = new ArrayList<View>();
		listurl = new ArrayList<String>();
	}

	/**
	 * Swaps in the new list reference instead of copying it, then redraws every row. listurl,
	 * paths and listView are not cleared.
	 */
	public void refreshData(List<ChitchatBean> lists) {
		msgs = lists;
		this.notifyDataSetChanged();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView receiveTime;
		public LinearLayout chitchatLeft;
		public CircleImageView picImageLeft;
		public TextView receiveMsg;
		public ImageView image_left;
		public TextView sendTime;
		public RelativeLayout chitchatRight;
		public CircleImageView picImageRight;
		public TextView sendMsg;
		public ImageView image_right;

		public MyViewHolder(View view) {
			super(view);
			receiveTime = (TextView) view.findViewById(R.id.receive_time);
			chitchatLeft = (LinearLayout) view.findViewById(R.id.chitchat_left);
			picImageLeft = (CircleImageView) view.findViewById(R.id.pic_image_left);
			receiveMsg = (TextView) view.findViewById(R.id.receive_msg);
			image_left=(ImageView) view.findViewById(R.id.image_left);
			sendTime = (TextView) view.findViewById(R.id.send_time);
			chitchatRight = (RelativeLayout) view.findViewById(R.id.chitchat_right);
			picImageRight = (CircleImageView) view.findViewById(R.id.pic_image_right);
			sendMsg = (TextView) view.findViewById(R.id.send_msg);
			image_right =(ImageView) view.findViewById(R.id.image_right);
		}
	}

	@Override
	public int getItemCount() {
		return msgs.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final ChitchatBean msg = msgs.get(position);
		// Both time labels are hidden on every bind; nothing in this adapter makes them visible
		// again.
		holder.receiveTime.setVisibility(View.GONE);
		holder.sendTime.setVisibility(View.GONE);
		// If isSend is empty, or holds a value other than "0" or "1", the recycled holder's
		// bubbles keep whatever visibility they were last given.
		if (!TextUtils.isEmpty(msg.getIsSend())) {
			if (msg.getIsSend().equals("0")){
				// The avatar loads only when a path was supplied; otherwise the view keeps its
				// layout default or the image from its previous binding.
				if (!TextUtils.isEmpty(photopath)){
					VolleyRequest.RequestDiaplayImg(HTTP.URL+photopath, holder.picImageLeft, R.drawable.my_head_portrait,
							R.drawable.my_head_portrait);
					}
				// An isImage of "0" means text; any other value is treated as an image. Each
				// branch sets all four visibilities because a holder can be recycled between sent
				// and received, text and image rows.
				if (msg.getIsImage().equals("0")) {
					holder.chitchatRight.setVisibility(View.GONE);
					holder.chitchatLeft.setVisibility(View.VISIBLE);
					holder.image_left.setVisibility(View.GONE);
					holder.receiveMsg.setVisibility(View.VISIBLE);
					holder.receiveMsg.setText(msg.getMsg());
				}else {
					holder.chitchatRight.setVisibility(View.GONE);
					holder.chitchatLeft.setVisibility(View.VISIBLE);
					holder.image_left.setVisibility(View.VISIBLE);
					holder.receiveMsg.setVisibility(View.GONE);
					// A received image is displayed from its thumbnail address, while the viewer
					// is given the big-image address.
					VolleyRequest.RequestDiaplayImg(msg.getThumbnailImageUrl(), holder.image_left, 0,0);
					
					listView.add(holder.image_left);
					// The contains check keeps each address only once, so indexOf at tap time
					// finds that single entry. For example, with listurl [a, b], tapping b's row
					// opens position 1.
					if(!listurl.contains(msg.getBigImageUrl())){
						listurl.add(msg.getBigImageUrl());
					}
					
					holder.image_left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							((VideoChitchatActivity)mContext).ll_btns.setVisibility(View.GONE);
							// listurl is read when the row is tapped, not when it is bound, so
							// images bound later are also included in the viewer.
							Intent intent = new Intent(mContext, GetPicShowActivity.class);
							intent.putStringArrayListExtra("urllist",listurl);
							intent.putExtra("position", listurl.indexOf(msg.getBigImageUrl()));
							mContext.startActivity(intent);
						}
					});
							
				}
				
			}
			else if (msg.getIsSend().equals("1")){
				if (!TextUtils.isEmpty(mphotopath)){
				VolleyRequest.RequestDiaplayImg(HTTP.URL+mphotopath, holder.picImageRight,
						R.drawable.doctor_detile, R.drawable.doctor_detile);
				}
				if (msg.getIsImage().equals("0")) {
					holder.chitchatLeft.setVisibility(View.GONE);
					holder.chitchatRight.setVisibility(View.VISIBLE);
					holder.image_right.setVisibility(View.GONE);
					holder.sendMsg.setVisibility(View.VISIBLE);
					// msgs.get(position) is the same object as msg here.
					holder.sendMsg.setText(msgs.get(position).getMsg());
					
				}else{ 
					holder.chitchatLeft.setVisibility(View.GONE);
					holder.chitchatRight.setVisibility(View.VISIBLE);
					holder.image_right.setVisibility(View.VISIBLE);
					holder.sendMsg.setVisibility(View.GONE);
					
					// Sent images are local files; hide the bubble if the file is gone
					File s=new File(msg.getBigImageUrl());
					if(s.exists()){
						// 90x160 is the thumbnail size in pixels; getImageThumbnail decodes the
						// file twice, first for its bounds and then scaled.
						holder.image_right.setImageBitmap(getImageThumbnail(msg.getBigImageUrl(), 90, 160));	
					}else{
						holder.chitchatRight.setVisibility(View.GONE);
					}
					
					// Sent images are also added to paths, so a PhotoActivity opened by
					// AsyncImageTask lists these local files alongside the downloaded ones.
					if(!paths.contains(msg.getBigImageUrl())){
						paths.add(msg.getBigImageUrl());
					}
					listView.add(holder.image_right);
					if(!listurl.contains(msg.getBigImageUrl())){
						listurl.add(msg.getBigImageUrl());
					}
					holder.image_right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							((VideoChitchatActivity)mContext).ll_btns.setVisibility(View.GONE);
							Intent intent = new Intent(mContext, GetPicShowActivity.class);
							intent.putStringArrayListExtra("urllist",listurl);
							intent.putExtra("position", listurl.indexOf(msg.getBigImageUrl()));
							mContext.startActivity(intent);
						}
					});
					
				}
			}
		}
	}
	
	/**
	 * 获取指定大小的图片的缩略图
	 * @param imagePath 图片路径
	 * @param targetWidth 目标宽
	 * @param targetHeight 目标高
	 * @return  Bitmap
	 */
	private Bitmap getImageThumbnail(String imagePath, int targetWidth, int targetHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; no pixels are allocated and the
		// returned bitmap is null.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false; // 设为 false
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		// Example: a 1080x1920 image with target 90x160 gives beWidth 12 and beHeight 12, so be is
		// 12. A 400x300 image gives 4 and 1, and taking the smaller factor, 1, keeps both sides at
		// or above the target before cropping.
		int beWidth = w / targetWidth;
		int beHeight = h / targetHeight;
		int be;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// An image smaller than the target on a side gives a factor of 0 for that side; for
		// example, 60x100 gives 0 and 0. Clamping to 1 decodes the image at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// extractThumbnail scales and centre-crops the image to exactly targetWidth x
		// targetHeight, and OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
		Bitmap ThumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return ThumbnailBitmap;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.chitchat_item, parent, false));
		return holder;
	}
	
	/**
	 * Performs blocking network and file I/O, so it must run off the main thread, as
	 * AsyncImageTask.doInBackground does. The file is named with the current millisecond plus the
	 * extension after the last '.' in path; a path without a '.' makes substring(-1) throw. Only a
	 * 200 response writes the file and sets localpath, and any exception propagates to the caller.
	 */
	public void getImageURI(String path) throws Exception {
		File cache;
			cache = new File(Environment.getExternalStorageDirectory()+"/raldenex/cache", "cache");
		// mkdirs also creates every missing parent directory on the way to the nested cache
		// folder.
		if (!cache.exists()) {
			cache.mkdirs();
		}
		final File file = new File(cache, System.currentTimeMillis() + path.substring(path.lastIndexOf(".")));
		// 1.找到指定的服务器,获取连接对象
		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		//2. 设置超时时间
		conn.setConnectTimeout(5000);
		//3. 设置客户端请求服务器的方式以及从服务器端所得到的数据类型
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// 4. 接收服务器传递过来的流数据, 获取状态吗 判读是否连接成功
		if (conn.getResponseCode() == 200) {
			// 1. 得到特定服务器返回的字节流
			InputStream is = conn.getInputStream();
			// 2. 创建指定路径,指定文件名称的文件
			/**
			 * 1. 文件路径+文件名称
			 * 2. 要保证外部存储路径 已经创建存在
			 * 3. 权限--用户权限,特殊权限
			 */
			// 开始写入数据
			FileOutputStream fos = new FileOutputStream(file);
			// The stream is copied in 1 KB chunks until read returns -1; writing only len bytes
			// keeps a final partial chunk from being padded.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
			localpath=file.getAbsolutePath();
		}
	}
	
	
	/**
	 * Shows a loading dialog, downloads url through getImageURI in the background, then on the
	 * main thread dismisses the dialog. It then either opens PhotoActivity at the file's index in
	 * paths or shows a failure toast. Exceptions from the download are printed and swallowed, so
	 * the outcome depends only on the state of localpath.
	 */
	private final class AsyncImageTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private int Position;
		
		
		
		private AsyncImageTask(String imageUrl, int position) {
			this.url = imageUrl;
			this.Position = position;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				getImageURI(url);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadingDialogUtils.dissloadingdialog();
			// Success is judged by localpath being non-empty, not by any result returned from the
			// download.
			if(!TextUtils.isEmpty(localpath)){
				mappaths.put(Position, localpath);
				if(!paths.contains(localpath)){
					paths.add(localpath);
				}
				Intent intent = new Intent(mContext, PhotoActivity.class);
				intent.putExtra("ID", paths.indexOf(localpath));
				intent.putStringArrayListExtra("PICLIST", paths);
				mContext.startActivity(intent);
			}else{
				ToastUtils.show(mContext, "图片加载失败");
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showLoadingdialog(mContext);
		}
	}

}
