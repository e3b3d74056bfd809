/*
 * Reads a source image path, clip size and mask shape from the launching intent, then decodes the
 * image on a background task into an inner view that dims everything outside a centred clip
 * rectangle. Touches go to a gesture helper, and buttons rotate or zoom that view. The use button
 * crops on a second background task, writes a JPEG cache file and returns its path with RESULT_OK.
 * The rotation field tracks the current quarter-turn for the sized crop, and the cropping flag
 * keeps onDestroy from recycling the bitmap while a crop reads it. The static startCrop overloads
 * build the launching intent.
 */
package com.veldetia.takephoto.imagecrop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.LogUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.ui.BaseActivity;
import com.veldetia.takephoto.BuildCompat;
import com.veldetia.takephoto.R;
import com.veldetia.takephoto.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片裁剪Activity
 *
 */
public class PhotoCropActivity extends BaseActivity {

	private static final String TAG = "PhotoCropActivity";
	/**
	 * 蒙板向上偏移量
	 */
	private static final int TOP_OFFSET = 36;
	/**
	 * 设置蒙板类型，矩形或椭圆
	 */
	public static final String CLIP_MASK_TYPE = "clip_mask_type";
	/**
	 * Used both ways: as an input extra it carries the source path, and as a result extra it
	 * carries the cropped file path.
	 */
	public static final String CROP_IMAGE_URL_KEY = "CROP_IMAGE_URL";
	public static final String UPLOAD_RSP_DATA_KEY = "upload_rsp_data";
	/**
	  *裁剪宽度（这个值决定裁剪范围时，要比较CLIP_MASK_HORIZONTAL_PADDING以及其他view的宽度）
	 */
	public static final String CROP_IMAGE_WIDTH_KEY = "CROP_IMAGE_WIDTH";
	/**
	 * 裁剪高度
	 */
	public static final String CROP_IMAGE_HEIGHT_KEY = "CROP_IMAGE_HEIGHT";

	/**
	 * Min and max are read only when no crop width is passed; if either is nonzero, cropBitmap
	 * takes its sized square path instead of copying the mask area.
	 */
	public static final String CROP_IMAGE_MIN_SIZE_KEY = "CROP_IMAGE_MIN_SIZE";
	public static final String CROP_IMAGE_MAX_SIZE_KEY = "CROP_IMAGE_MAX_SIZE";
	/**
	 * 裁剪蒙板水平padding
	 */
	public static final String CLIP_MASK_HORIZONTAL_PADDING_KEY = "CLIP_MASK_HORIZATAL_PADDING";
	/**
	 * Subtracted from the display height to get the height the mask may fill, just as the
	 * horizontal padding is subtracted from the width.
	 */
	public static final String CLIP_MASK_VERTICAL_PADDING_KEY = "CLIP_MASK_VERTICAL_PADDING";
	/**
	 * 设置默认图片裁剪大小
	 */
	public static final int DEFAULT_CLIP_SIZE = 240;
	/**
	 * 记录从哪里待开启裁剪界面
	 */
	public static final String FROM_WHERE_KEY = "FROM_WHERE";
	/**
	 * 蒙板类型矩形
	 */
	public static final int MASK_TYPE_RECT = 1;
	/**
	 * 蒙板类型椭圆形
	 */
	public static final int MASK_TYPE_CIRCLE = 2;


	/**
	 * Assigned on the background thread once a cache file exists, and read on the main thread in
	 * afterSave, which puts it in the result only on success.
	 */
	protected String croppedPath;
	/**
	 * Lets dismissDialog run the dismissal on the main looper whichever thread calls it.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	protected LoadingDialog progressDialog;

	private String sourcePath;
	private ClipImageView clipView;

	private MaskType maskType = MaskType.RECT;

	/**
	 * Assigned by the loading task's background thread and shown in its onPostExecute; onDestroy
	 * recycles it unless a crop is in progress.
	 */
	private Bitmap bitmap;
	/**
	 * 截取的图片的宽度,不设置去下面默认值
	 */
	private int clipWidth = DEFAULT_CLIP_SIZE;
	/**
	 * 截取的图片的高度
	 */
	private int clipHeight = DEFAULT_CLIP_SIZE;

	/**
	 * Zero means unset; negative extras are clamped to zero in readIntent.
	 */
	private int minSize = 0;
	private int maxSize = 0;

	private CropGestureHelper gestureHelper;
	/**
	 * Set when the use button is tapped and cleared after cropBitmap returns; onDestroy checks it.
	 */
	private boolean cropping = false;

	/**
	 * Current rotation in degrees; the rotate methods wrap it into 0 to 270, and cropBitmap uses
	 * it to turn the sized output.
	 */
	private int rotation = 0;

	/**
	 * Echoed back in the result intent so the caller can tell which flow opened the crop.
	 */
	protected int fromWhere=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, and initCropView must follow
		// it because it looks up views from this layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_photo_crop);
		fromWhere=getIntent().getIntExtra(FROM_WHERE_KEY,0);
		initRotateAndZoomButtons();
		initCropView();
		LogUtil.debugTagged(TAG,"onCreatePhotoCropActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any dialog still showing so it does not outlive the window once the activity
		// is hidden.
		dismissDialog(progressDialog);
		progressDialog = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A background crop may still be drawing from this bitmap, so it is recycled only when no
		// crop is running.
		if (!cropping && bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * 初始化标题栏以及旋转、缩放按钮
	 */
	private void initRotateAndZoomButtons() {
		initBanner();
		final ExtendImageView rotateBtnRight = (ExtendImageView) this.findViewById(R.id.rotateBtnRight);
		rotateBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateRight();
			}
		});
		rotateBtnRight.setOverlayResource(R.drawable.selector_crop_btn_mask);

		final ExtendImageView zoombtn = (ExtendImageView) this.findViewById(R.id.zoominButton);
		zoombtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
		zoombtn.setOverlayResource(R.drawable.selector_crop_btn_mask);

		final ExtendImageView zoomoutBtn = (ExtendImageView) this.findViewById(R.id.zoomoutButton);
		zoomoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
		zoomoutBtn.setOverlayResource(R.drawable.selector_crop_btn_mask);
	}

	/**
	 * Decodes on a background thread and returns the EXIF rotation as the task result; for an
	 * empty or missing path the bitmap stays unset and onPostExecute returns early.
	 */
	public void loadBitmap(final String path) {
		AsyncTask<Object, Integer, Integer> loadingTask = new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object[] params) {
				Integer rotation  = 0;
				if (TextUtils.isEmpty(path)) {
					rotation = 0;
				} else if(!new File(path).exists()){
					rotation = 0;
				} else {
					try {
						bitmap = BitmapLoader.decode(path);
						if (bitmap != null) {
							rotation = readExifRotation(path);
						}
					}catch (OutOfMemoryError e) {
						ErrorReporter.getInstance().report(e);
						try{
							bitmap = BitmapLoader.decodeWithConfig(path, Bitmap.Config.RGB_565);
							if (bitmap != null) {
								rotation = readExifRotation(path);
							}
						}catch(OutOfMemoryError e2){
							ErrorReporter.getInstance().report(e);
						}catch (Exception e3) {
						}
					}catch (Exception e) {
					}
				}
				return rotation;
			}
			/**
			 * 主线程回调：显示加载的图片并应用EXIF旋转角度
			 * @param rotation 图片的旋转角度
             */
			@Override
			protected void onPostExecute(Integer rotation) {

				// Skips a failed decode and avoids touching the view of an activity that is
				// closing.
				if (bitmap == null || isFinishing()) {
					return;
				}
				clipView.setImageBitmap(bitmap);

				// Storing the EXIF angle lets later button rotations and the sized crop continue
				// from it rather than from zero.
				if (rotation != 0) {
					clipView.rotate(rotation);
					PhotoCropActivity.this.rotation = rotation;
				}

			}

		};
		loadingTask.execute();
	}

	/**
	 * Maps the EXIF orientation tag to degrees: only the three plain rotation values map, so
	 * flips, normal and undefined give 0. A null path, an older platform or a file ExifInterface
	 * cannot open also give 0.
	 */
	public static int readExifRotation(String filePath) {
	
		int exifOrientation = 0;
		
		if (filePath == null) {
			return exifOrientation;
		}
		if (BuildCompat.getSdkVersion()< BuildCompat.Codes.ECLAIR) {
			return exifOrientation;
		}
		int rotation = 0;
		ExifInterface exif = null;
		try{
			exif = new ExifInterface(filePath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int result = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (result) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		}
		return rotation;
	}

	/**
	 * 初始化标题栏和使用按钮
	 *
	 */
	private void initBanner() {
		final TextView title = (TextView) this.findViewById(R.id.banner_title);
		title.setText("编辑图片");
		this.findViewById(R.id.banner_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoCropActivity.this.finish();
					}
				});

		Button operateBtn = (Button) this.findViewById(R.id.operate);
		operateBtn.setText("使用");
		operateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // cropping is set here on the main thread, before the task starts, so onDestroy
				 // cannot recycle the bitmap in the gap before saveCroppedImage runs.
				 progressDialog = new LoadingDialog(PhotoCropActivity.this);
				 progressDialog.show();
				 cropping = true;
				(new AsyncTask<Object, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Object[] params) {
						return saveCroppedImage();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						afterSave(result);
					}

					// On success returns the cropped path and fromWhere and closes; on failure
					// shows a toast only while the activity is still alive.
					protected void afterSave(Boolean result) {
						dismissDialog(progressDialog);
						progressDialog = null;
						if (result) {
							Intent intent = new Intent();
							intent.putExtra(CROP_IMAGE_URL_KEY, croppedPath);
							intent.putExtra(FROM_WHERE_KEY, fromWhere);
							setResult(Activity.RESULT_OK, intent);
							PhotoCropActivity.this.finish();
						} else {
							if(!isFinishing()){
								ToastUtil.showShort(PhotoCropActivity.this, "裁剪失败，请重试!");
							}
						}
					}
				}).execute();
			}

		});
	}
	/**
	 * readIntent must run first: the clip size, min and max, mask type and source path it fills
	 * are used below and in the view's layout.
	 */
	public void initCropView() {
		readIntent();
		gestureHelper = new CropGestureHelper(this, 2);
		FrameLayout root = (FrameLayout) this.findViewById(R.id.rootLayout);
		RelativeLayout cropViewContainer = (RelativeLayout) this.findViewById(R.id.btn_layout);
		clipView = new ClipImageView(this);
		// Inserted at index 0 so the image view lies beneath the banner and buttons already in the
		// root layout.
		root.addView(clipView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		clipView.setAutoFit(true);
		clipView.maskType = maskType;
		//如果有最大最小值设置，那么要设置，给出一个自定义的图片偏移值
		if(minSize != 0 && maxSize != 0){
			clipView.setMatrixProvider(new InitialMatrixCalculator());
		}
		loadBitmap(sourcePath);

		clipView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// Every touch on the image goes to the gesture helper, which also knows the clip
				// rectangle from onLayout.
				return gestureHelper.handleTouch((TransformImageView) v, event);
			}
		});

	}
	/**
	 * 准备裁剪的图片路径和裁剪蒙板
	 */
	private void readIntent() {
		// A data URI takes precedence over the path extra; if neither is present the source path
		// stays null and nothing loads.
		final Intent intent = getIntent();
		Uri uri=getIntent().getData();
		Bundle bToPass=intent.getExtras();

		/**
		 * 初始化源文件路径（可以通过uri或bundle方式传递）
		 */
		if(uri!=null){
			sourcePath=UriUtils.getPath(this, uri);
		}else if(bToPass!=null){
			sourcePath=bToPass.getString(CROP_IMAGE_URL_KEY);
		}
		/**
		 * 图片裁剪蒙板布局
		 */
		final int displayWidth=this.getResources().getDisplayMetrics().widthPixels;
		final int displayHeigth=this.getResources().getDisplayMetrics().heightPixels;

		// Both paddings default to 20 dp; for example 60 px of padding on a 1080 by 1920 display
		// leaves 1020 by 1860 available.
		final int defaultHorizontalPadding = ViewUtils.dpToPxFloatFirst(20, this);
		final int defaultVerticalPadding = ViewUtils.dpToPxFloatFirst(20, this);
		final int hPadding=intent.getIntExtra(CLIP_MASK_HORIZONTAL_PADDING_KEY, defaultHorizontalPadding);
		final int vPadding=intent.getIntExtra(CLIP_MASK_VERTICAL_PADDING_KEY, defaultVerticalPadding);

		final int availableWidth=displayWidth-hPadding;
		final int availableHeight=displayHeigth-vPadding;
		//宽高未设置时，蒙板取可用区域的最小边
		clipWidth=intent.getIntExtra(CROP_IMAGE_WIDTH_KEY, 0);
		clipHeight=intent.getIntExtra(CROP_IMAGE_HEIGHT_KEY, 0);

		// With no width passed, the mask is a square on the shorter available edge: 1020 by 1860
		// available gives a 1020 by 1020 mask.
		if(clipWidth<=0){
			//取可用宽高的最小值
			clipWidth=Math.min(availableWidth,availableHeight);
			clipHeight=clipWidth;
			//取最小
			minSize=intent.getIntExtra(CROP_IMAGE_MIN_SIZE_KEY, 0);
			minSize= Math.max(0,minSize);
			//取最大
			maxSize=intent.getIntExtra(CROP_IMAGE_MAX_SIZE_KEY, 0);
			maxSize= Math.max(0,maxSize);
		}else{
			//1 设置的宽度大于可用区域时要取最小值
			//2 宽度等于传进来的值
			clipWidth= Math.min(clipWidth, Math.min(availableWidth, availableHeight));
			//3 高度没有设置，那么高度等于宽度
			if(clipHeight <= 0){
				clipHeight=clipWidth;
			}
		}

		/**
		 * 图片裁剪蒙板类型设置
		 */
		int maskType = intent.getIntExtra(CLIP_MASK_TYPE, MASK_TYPE_RECT);
		switch (maskType) {
		case MASK_TYPE_RECT:
			this.maskType = MaskType.RECT;
			break;
		case MASK_TYPE_CIRCLE:
			this.maskType = MaskType.CIRCLE;
		}
	}

	/**
	 * Runs on the background task started by the use button. cropping is set on the tap and stays
	 * true while the view is drawn into a new bitmap, so onDestroy leaves the source bitmap alone
	 * during that window.
	 */
	public boolean saveCroppedImage() {
		// Cleared once the view has been drawn into the new bitmap, since after that the source
		// bitmap is no longer read.
		cropping = true;
		Bitmap cropped = null;
		try{
			cropped = clipView.cropBitmap();
		} catch(OutOfMemoryError e) {
			ErrorReporter.getInstance().report(e);
			LogUtil.errorTagged(TAG, e.getMessage());
		}
		cropping = false;
		if (cropped == null)
			return false;
		// A random UUID names the file, so each crop gets a new cache file.
		File file = CacheManager.getInstance(this.getApplicationContext()).getCacheFile(UUID.randomUUID().toString(), true);
		if(file!=null)croppedPath=file.getPath();
		else return false;
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(file);
			// Quality 95 JPEG; the cropped bitmap is recycled right after because only the written
			// file is needed.
			boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			cropped.recycle();
			if (!written) return false;
		}catch(FileNotFoundException e){
			LogUtil.debugTagged(TAG, e.getMessage());
			return false;
		}catch(OutOfMemoryError er){
			ErrorReporter.getInstance().report(er);
			LogUtil.debugTagged(TAG, er.getMessage());
			return false;
		} finally {
			// Closing in finally releases the stream on every return path above.
			try {
				if (fos != null)fos.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * No drawable means loading has not finished or failed, so the zoom buttons do nothing.
	 */
	private void zoomIn() {
		if (clipView != null && clipView.getDrawable() != null) {
			clipView.zoomIn();
		}
	}


	private void zoomOut() {
		if (clipView != null && clipView.getDrawable() != null) {
			clipView.zoomOut();
		}
	}

	/**
	 * Keeps rotation in 0 to 270: 270 plus 90 gives 360, which wraps to 0.
	 */
	private void rotateRight() {
		if(clipView!=null && clipView.getDrawable()!=null){
			clipView.rotate(90.0F);
			rotation= rotation + 90;
			if(rotation == 360){
				rotation = 0;
			}
		}
	}

	/**
	 * The mirror of rotateRight: 0 minus 90 gives -90, which wraps to 270.
	 */
	private void rotateLeft() {
		if (clipView != null && clipView.getDrawable() != null) {
			clipView.rotate(-90.0F);
			rotation = rotation - 90;
			if(rotation < 0){
				rotation = rotation +360;
			}
		}
	}

	/**
	 * Rotates about the centre; division binds before the bitwise and, so 90 and 270 give an odd
	 * quarter count and the last shift swaps width and height, while 0 and 180 do not. cropBitmap
	 * passes a square, so both branches shift equally there.
	 */
	private static void rotateCanvas(Canvas canvas, int w, int h, int rotation) {
		canvas.translate(w / 2, h / 2);
		canvas.rotate(rotation);
		if ((rotation / 90 & 1) == 0) {
			canvas.translate(-w / 2, -h / 2);
		} else {
			canvas.translate(-h / 2, -w / 2);
		}
	}

	protected void dismissDialog(final LoadingDialog dialog) {
		// The dialog is captured as a final parameter, so callers may null the field right after
		// calling; any exception from dismissing is ignored.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
				}
				}catch(Exception e){}
			}

		});
	}

	/**
	 * 所有的图片裁剪统一调用
	 *
	 * @param activity
	 * @param path 原始图片路径
	 * @param clipWidth 裁剪宽度
	 * @param clipHeight 裁剪高度
	 * @param maskType 蒙板形状
	 * @param fromWhere 从哪里开启裁剪界面
     */
	public static void startCrop(Activity activity, String path,int clipWidth, int clipHeight,int maskType, int fromWhere) {
		// Does nothing for a null activity or an empty path; the result arrives under request code
		// 3.
		if (activity == null || TextUtils.isEmpty(path)) {
			return;
		}
		Intent cropIntent = new Intent(activity, PhotoCropActivity.class);
		cropIntent.putExtra(CROP_IMAGE_URL_KEY, path);
		cropIntent.putExtra(CROP_IMAGE_WIDTH_KEY, clipWidth);
		cropIntent.putExtra(CROP_IMAGE_HEIGHT_KEY, clipHeight);
		cropIntent.putExtra(CLIP_MASK_TYPE, maskType);
		cropIntent.putExtra(FROM_WHERE_KEY, fromWhere);
		ActivityUtil.startActivityForResult(activity, cropIntent, 3);
	}
	/**
	 * 默认蒙板形状为矩形
	 *
	 * @param activity
	 * @param path
	 */
	public static void startCrop(Activity activity, String path,int clipWidth, int clipHeight) {
		startCrop(activity, path,clipWidth, clipHeight, MASK_TYPE_RECT, 0);
	}
	/**
	 * 默认蒙板形状为矩形
	 *
	 * @param activity
	 * @param path
	 */
	public static void startCrop(Activity activity, String path,int clipSize) {
		startCrop(activity, path,clipSize, clipSize, MASK_TYPE_RECT, 0);
	}

	private class ClipImageView extends TransformImageView {
		/**
		 * Recomputed on every layout and shared with the gesture helper, so the mask and the
		 * gesture bounds match.
		 */
		final Rect clipRect = new Rect();
		final Paint paint = new Paint();

		/**
		 * Turned off while cropBitmap draws the view, so the mask is not baked into the output.
		 */
		boolean drawMask = true;
		MaskType maskType = MaskType.RECT;

		@SuppressLint("NewApi")
		public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ClipImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ClipImageView(Context context) {
			this(context, null);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			LogUtil.debugTagged(TAG,"WIDTH1: "+ getWidth() +" getHeight()"+ getHeight());

			LogUtil.debugTagged(TAG,"mClipWidth: "+clipWidth +" mClipHeight"+ clipHeight);

			// Centres the clip horizontally and lifts it by TOP_OFFSET; a 1080 by 1700 view with a
			// 1020 clip gives left 30, right 1050, top 304, bottom 1324.
			clipRect.left = (getWidth() - clipWidth) / 2;
			clipRect.right = (getWidth() + clipWidth) / 2;

			clipRect.top = (getHeight() - clipHeight) / 2 - TOP_OFFSET;
			clipRect.bottom = (getHeight() + clipHeight) / 2 - TOP_OFFSET;

			gestureHelper.setClipRect(clipRect);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Dims everything outside the clip area with translucent black, then outlines the area
			// with a 1 dp translucent stroke.
			if (drawMask) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(ViewUtils.dpToPxFloatFirst(1, getContext()));
				paint.setColor(0x66ffffff);

				switch (maskType) {
				case CIRCLE:
					int saveCount = canvas.save();
					Path selectPath = new Path();
					selectPath.addOval(new RectF(clipRect),
							Path.Direction.CCW);
					// If clipping to the oval throws, the view switches to a software layer and
					// retries; if that throws too, or below HONEYCOMB, the dimming falls back to
					// the rectangle.
					try {
						canvas.clipPath(selectPath, Region.Op.DIFFERENCE);
					} catch (Exception e) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							try {
								canvas.clipPath(selectPath, Region.Op.DIFFERENCE);
							} catch (Exception ex) {
								canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
							}
						} else {
							canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
						}
					}
					canvas.drawColor(0x66000000);
					// Restoring before the outline keeps the outline from being clipped away.
					canvas.restoreToCount(saveCount);
					canvas.drawOval(new RectF(clipRect), paint);
					break;
				case RECT:
					int restoreCount = canvas.save();
					canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
					canvas.drawColor(0x66000000);
					canvas.restoreToCount(restoreCount);

					canvas.drawRect(clipRect.left, clipRect.top,
							clipRect.right - 1, clipRect.bottom, paint);
					break;
				}
			}
		}

		public Bitmap cropBitmap() {
			Bitmap cropped = null;
			if (this.getDrawable() == null) {
				return null;
			}
			// 未设置最小最大尺寸时，直接按蒙板区域绘制到新图上
			if(minSize == 0 && maxSize == 0){
				// Draws the whole view into a clip-sized bitmap shifted by the clip origin, so the
				// clip area lands at 0,0; the origin formula must match onLayout, giving a shift
				// of -30, -304 in the example there.
				cropped = Bitmap.createBitmap(clipWidth, clipHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(cropped);
				LogUtil.debugTagged(TAG,"WIDTH2: "+ getWidth() +" getHeight()"+ getHeight());
				int left = (getWidth() - clipWidth) / 2;
				int top = (getHeight() - clipHeight) / 2 - TOP_OFFSET;
				canvas.translate(-left, -top);
				drawMask = false;
				draw(canvas);
				drawMask = true;
				canvas.translate(left, top);
			}else{
				// The sized path maps the clip rectangle through the inverse image matrix to find
				// the matching region of the source bitmap.
				int dWidth = getDrawable().getIntrinsicWidth();
				int dHeight = getDrawable().getIntrinsicHeight();

				int size = minSize;
				Rect mSrcRect = new Rect(0, 0, dWidth, dHeight);
				RectF rect = new RectF(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);

				Matrix inverseMatrix = new Matrix();
				this.getImageMatrix().invert(inverseMatrix);
				inverseMatrix.mapRect(rect);
				
				mSrcRect.set(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
				
				// Clamps the output edge to [minSize, maxSize] from the source width. For example,
				// width 300 with min 200 and max 640 gives 300, and width 900 gives 640. A max of 0
				// sets no upper bound.
				size = Math.min(Math.max(mSrcRect.width(), minSize), maxSize > 0 ? maxSize : Integer.MAX_VALUE);
				
				// The output edge is fixed by the clamp above, so the source region is scaled into
				// a size by size square.
				Rect mDstRect = new Rect(0, 0, size, size);
				BitmapDrawable originDrawable = (BitmapDrawable) this.getDrawable();
				if (originDrawable != null) {
					Bitmap originBitmap = originDrawable.getBitmap();
					if (originBitmap != null && !originBitmap.isRecycled()) {
						cropped = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
						Canvas c = new Canvas(cropped);
						// Normalised only to test for a turn; the stored rotation itself is passed
						// to rotateCanvas.
						int rotation = (PhotoCropActivity.this.rotation + 360) % 360;
						if (rotation != 0) {
							rotateCanvas(c, size, size, PhotoCropActivity.this.rotation);
						}
						// Filtering and dithering smooth the scaling of the source region into the
						// RGB_565 output.
						c.drawBitmap(originBitmap, mSrcRect, mDstRect, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
					}
				}
			}
			return cropped;
		}

	}
	private static enum MaskType {
		RECT, CIRCLE
	}

	/**
	 * Installed only when both min and max are set; it limits the scale range and builds a
	 * scale-then-translate matrix from the canvas and image sizes.
	 */
	public static class InitialMatrixCalculator implements TransformImageView.ImageMatrixProvider{
		public InitialMatrixCalculator() {
		}

		@Override
		public Matrix computeMatrix(TransformImageView view, int canvasWidth, int canvasHeight, int imageWidth,
				int imageHeight, Matrix matrix) {
			view.setScaleRange(1f, 4f);
			float scale = 1f;
			// The scale is the image width over the shorter canvas edge: a 3000 wide image on a
			// 1080 by 1700 portrait canvas gives about 2.78.
			if(canvasHeight > canvasWidth){
				scale = imageWidth / (float)canvasWidth;
			} else{
				scale = imageWidth / (float)canvasHeight;
			}
			matrix.reset();
			matrix.postScale(scale, scale);
			// A 4000 tall image is shorter than 1700 times 2.78, about 4722, so only x is offset,
			// here by 0; a 6000 tall image also gets a y offset of about 639.
			if (canvasHeight * scale > imageHeight){
				matrix.postTranslate((imageWidth - canvasWidth * scale) / 2F, 0);
			} else {
				
				matrix.postTranslate((imageWidth - canvasWidth * scale) / 2F, (imageHeight - canvasHeight * scale) / 2F);
			}
			return matrix;
		}
		
	}

}
