/*
 * Shows an image decoded from the byte array passed in the Intent under "bitmap" and lets the user
 * drag it with one finger and pinch-zoom it with two. TouchListener keeps a mode and two matrices:
 * currentMatrix holds the image matrix when a gesture starts, and each move rebuilds matrix from
 * it with a translation or a scale, then applies it to the ImageView. The static distance and mid
 * helpers read pointers 0 and 1 of a multi-touch event.
 */
package com.raldenex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.raldenex.R;

public class DragScaleActivity extends BaseOffActivity {
	private ImageView image_drag_scale;
	private byte[] bitmap ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置view
		setContentView(R.layout.drag_scale);
		
		image_drag_scale=(ImageView) findViewById(R.id.image_drag_scale);
		
		bitmap = getIntent().getByteArrayExtra("bitmap");
		Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmap,0,bitmap.length);
		
		// If the bytes do not decode, no bitmap is set, but the touch listener is still attached
		// below.
		if (mBitmap != null) {
			image_drag_scale.setImageBitmap(mBitmap);
		}
		
		// 使图片可以拖动和双指缩放
		image_drag_scale.setOnTouchListener(new TouchListener());
	}


	/**
	 * 图片移动和缩放监听
	 *
	 */
		private final class TouchListener implements View.OnTouchListener {

			/** * 记录是拖拉照片模式还是放大缩小照片模式 */
			private int mode = 0;// 初始状态 
			/** * 拖拉照片模式 */
			private static final int DRAG = 1;
			/** * 放大缩小照片模式 */
			private static final int ZOOM = 2;
			/** * 用于记录开始时候的坐标位置 */
			private PointF startPoint = new PointF();
			/** * 用于记录拖拉图片移动的坐标位置 */
			private Matrix matrix = new Matrix();
			/** * 用于记录图片要进行拖拉时候的坐标位置 */
			private Matrix currentMatrix = new Matrix();

			/**
			 * * 两个手指的开始距离
			 */
			private float startDis;
			/**
			 * * 两个手指的中间点
			 */
			private PointF midPoint;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					// A single finger starts a drag measured from this point and from the matrix
					// at this moment.
					mode = DRAG;
					// 记录ImageView 当前的移动位置
					currentMatrix.set(image_drag_scale.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					break;
				// 副点按下
				case MotionEvent.ACTION_POINTER_DOWN:
					// 记录ImageView 当前的缩放倍数
					image_drag_scale.setScaleType(ImageView.ScaleType.MATRIX);
					startDis = distance(event);
					// Below 10 px apart the gesture does not become a zoom, so no scale is taken
					// from a near-zero distance or a missing midPoint.
					if (startDis > 10f) {
						mode = ZOOM;
						// 触碰点距离大于10
						midPoint = mid(event);
						// 记录当前的缩放
						currentMatrix.set(image_drag_scale.getImageMatrix());
					}
					break;
				// 主点提离
				case MotionEvent.ACTION_UP:
				// 副点提离
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture; later moves leave matrix unchanged
					// until a new down event sets a mode again.
					mode = 0;
					break;
				// 触碰移动
				case MotionEvent.ACTION_MOVE:
					// MATRIX scale type makes the ImageView draw with the matrix set below rather
					// than its layout scaling.
					image_drag_scale.setScaleType(ImageView.ScaleType.MATRIX);
					if (mode == DRAG) {
						float dx = event.getX() - startPoint.x;// 得到x轴的移动距离
						float dy = event.getY() - startPoint.y;// 得到y轴的移动距离
						// 在没有移动之前的位置上进行移动
						matrix.set(currentMatrix);
						// Offsets are from the touch-down point, not the previous move, so the
						// translation is applied to currentMatrix each time rather than
						// accumulated.
						matrix.postTranslate(dx, dy);
					} 
					else if (mode==ZOOM){
						float endDis = distance(event);// 结束距离
						if (endDis > 10f) {
							// Ratio of the current to the starting finger gap, e.g. 100 px apart
							// at start and 150 px now gives 1.5, scaled around the midpoint fixed
							// when the zoom began.
							float scale = (endDis / startDis);
							// 得到缩放倍数
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
	                break;
				}
				// The matrix is applied on every event, including down and up, so the view always
				// shows the last computed transform.
				image_drag_scale.setImageMatrix(matrix);
				return true;
			}
		}
	
	/**
	 * 计算两个手指间的距离
	 */
	public static float distance(MotionEvent event) {
		// Reads pointers 0 and 1 directly, so it needs two fingers down; offsets of 3 and 4 give a
		// distance of 5.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		/** 使用勾股定理返回两点之间的距离 */
		return FloatMath.sqrt(x * x + y * y);
	}

	
	/**
	 * 计算两个手指间的中间点
	 */
	public static PointF mid(MotionEvent event) {
		// Averages the two pointer positions, e.g. (0,0) and (100,50) give (50,25).
		float midX = (event.getX(1) + event.getX(0)) / 2;
		float midY = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(midX, midY);
	}
}
