/*
 * Shows one image from the url extra full screen, loading it with Universal Image Loader, and lets
 * the user drag it, pinch-zoom it and save it to the download directory. Once loaded, the bitmap
 * is scaled to fit the display and centred. Every later change goes through imageMatrix, which is
 * copied to savedMatrix when a gesture starts and rebuilt from it on each move. onTouch tracks a
 * NONE, DRAG or ZOOM mode, and after each event clampScale limits the zoom and translateToBounds
 * keeps the image centred or pinned to the display edges. A touch before the bitmap has loaded
 * closes the activity, as does a release after a drag whose last move had no horizontal change.
 */
package com.jalvonex.zbzfactory.ui.activity.news;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.ToastUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 浏览 图片。
 * 
 */
public class ShowImageActivity extends FactoryBaseActivity implements View.OnTouchListener{
	
	private LoadingDialog loadingDialog;
	private String imageUrl;
	
	private Button saveButton;
	private String fileName;
	
	/**
	 * Upper zoom limit, checked against the matrix's x scale. A pinch that exceeds it is reset to
	 * savedMatrix.
	 */
	private static final float MAX_SCALE = 100f;  

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
      
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Set by a drag move with zero horizontal change and cleared by any other drag or zoom move.
     * It is read on ACTION_UP to decide whether to close the viewer.
     */
    private boolean closeOnRelease = false;
    private int touchMode = NONE;
    
    // Remember some things for zooming
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second pointer went down. Each zoom move scales by the new distance
     * divided by this one.
     */
    private float oldDistance = 1f;
    /**
     * Lowest allowed zoom: the fit-to-screen scale, or 1 when fitting would enlarge the image
     * beyond its natural size.
     */
    private float minScale;
      
    private Bitmap bitmap;
	private DisplayMetrics displayMetrics;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.global_show_image_activity);
		
		imageUrl = getIntent().getExtras().getString("url");
		//这个标识是这个图片的名字
		if (imageUrl == null) {
			finish();
			return;
		}
		
		// Joins the last segment before the final slash, taken from a prefix one character
		// shorter, with the final segment. For a/bcd/e.jpg the first substring is a/bc, whose last
		// segment is bc, giving bc_e.jpg.
		fileName = imageUrl.substring(0, imageUrl.lastIndexOf("/") -1);
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1) + "_" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		
		imageView = (ImageView) findViewById(R.id.iv);
		
		saveButton = (Button) findViewById(R.id.save_pic);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
				// Fitting and centring happen only once the bitmap and the display size are known,
				// and the save button is shown only then.
				if(loadedImage!=null){
					bitmap = loadedImage;
					imageView.setImageBitmap(loadedImage);
					
					displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					
					fitToScreen();
					alignImage();
					imageView.setImageMatrix(imageMatrix);

					saveButton.setVisibility(View.VISIBLE);
				}

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingDialog = new LoadingDialog(ShowImageActivity.this);
				loadingDialog.show();
			}
		});
		imageView.setOnTouchListener(this);
		
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					// An empty string from saveBitmap means the save failed. Any other result is
					// shown as the saved path, and the button is then hidden.
					String result = AssetUtil.saveBitmap(bitmap, AppConfig.downloadDir, fileName + ".jpg");
					if (result.equals("")) {
						ToastUtil.showShort(ShowImageActivity.this, "保存图片出错，请重试");
					}else {
						ToastUtil.showLong(ShowImageActivity.this, "图片已下载到:" + result);
						saveButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	  

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if (bitmap == null) {
            finish();
        } else {
            // Masking drops the pointer index from the action, so second-finger events match
            // POINTER_DOWN and POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:    // 第一个点触摸屏幕
                    savedMatrix.set(imageMatrix);
                    lastPoint.set(event.getX(), event.getY());
                    touchMode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:   //另外的点按下
                    // Zoom starts only when the fingers are more than 10 px apart, which keeps a
                    // tiny starting distance from producing a huge scale ratio.
                    oldDistance = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(imageMatrix);
                        midPointOf(midPoint, event);
                        touchMode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_UP:   // 最后一个点抬起
                	// A release closes the viewer only after a drag whose last move had no
                	// horizontal change. After a pinch the viewer stays open.
                	if (closeOnRelease && touchMode != ZOOM) {
                		finish();
                	}
                // ACTION_UP has no break and falls through here, so the mode is reset to NONE for
                // both kinds of release.
                case MotionEvent.ACTION_POINTER_UP:	//另外一个点抬起
                    touchMode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:	//点触屏幕移动
                    if (touchMode == DRAG) {    // 拖动
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(event.getX() - lastPoint.x,
                                event.getY() - lastPoint.y);
                        //如果没有移动，当抬起时应该关闭
                        if (event.getX() - lastPoint.x == 0) {
                        	// Only the horizontal change is compared, so a purely vertical drag
                        	// also sets closeOnRelease.
                        	closeOnRelease = true;
						} else {
							closeOnRelease = false;
						}
                    } else if (touchMode == ZOOM) {	// 缩放
                        float newDistance = spacing(event);
                        if (newDistance > 10f) {
                            imageMatrix.set(savedMatrix);
                            // Scale is relative to the gesture start. Fingers moving from 100 px
                            // to 150 px apart give 1.5 times savedMatrix, centred on the midpoint.
                            float scale = newDistance / oldDistance;
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        closeOnRelease = false;
                    }
                    break;
            }
            imageView.setImageMatrix(imageMatrix);
            clampScale();
        }
        return true;
    }
      
	private void clampScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        if (touchMode == ZOOM) {	//缩放时
            // Below minScale the scale is reset with setScale, which also drops any translation;
            // alignImage then recentres the image.
            if (values[Matrix.MSCALE_X] < minScale) {
                imageMatrix.setScale(minScale, minScale);
            }
            // Above MAX_SCALE the matrix goes back to its state at the start of the gesture.
            if (values[Matrix.MSCALE_X] > MAX_SCALE) { 
                imageMatrix.set(savedMatrix);
            }
        }
        alignImage();
    }
      
    private void fitToScreen() {
        // Takes the smaller of the width and height ratios so the whole image fits. A 2000x1000
        // bitmap on a 1080x1920 display gives min(0.54, 1.92) = 0.54.
        float scale = Math.min((float) displayMetrics.widthPixels / (float) bitmap.getWidth(),
                (float) displayMetrics.heightPixels / (float) bitmap.getHeight());
        imageMatrix.postScale(scale, scale);
        if (scale>1) {
        	minScale = 1f; 
		}else {
			minScale = scale;
		}
    }
      
    private void alignImage() {
        if (bitmap != null) {
            translateToBounds(true, true);
        }
    }
      
    protected void translateToBounds(boolean alignHorizontal, boolean alignVertical) {
        float dx = 0f;
        float dy = 0f;
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        // Maps the bitmap's bounds through the current matrix to get its rectangle on screen.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float height = bounds.height();
        float width = bounds.width();
        //如果高度小于屏幕则进行居中处理
        if (alignVertical) {
        	//头部偏移
        	int heightSize = displayMetrics.heightPixels;
        	
			// An image shorter than the display is centred. Height 800 on a 1920 display with top
			// 100 gives dy = (1920 - 800) / 2 - 100 = 460.
			if (height < heightSize) {
				//保证居中，需要偏移的距离
				dy = ((heightSize - height) / 2f) - bounds.top;
			} else if (bounds.top > 0) { 	// 上面位置下来
                dy = -bounds.top;
            } else if (bounds.bottom < heightSize) {	//上面很大,下面拉上去
                dy = imageView.getHeight() - bounds.bottom;
            }
		}else {	//每次改变都重新设置为0
			dy = 0;
		}
        //放大或者缩小,如果应该小于屏幕，整体居中，
        if (alignHorizontal) {
        	int widthSize = displayMetrics.widthPixels;
        	// An image narrower than the display is centred. Width 540 on a 1080 display with left
        	// 0 gives dx = 270.
        	if (width < widthSize) {	// 图片小于屏幕大小，则居中显示
                dx =  ((widthSize - width) / 2f) - bounds.left; 
            } else if (bounds.left > 0) {	// 太靠右
                dx = -bounds.left;
            } else if (bounds.right < widthSize) { // 太靠左
                dx = widthSize - bounds.right;
            }
        }
        
        // A single translation applies both the horizontal and the vertical correction.
        imageMatrix.postTranslate(dx, dy);
    }
      
    // 两指间的距离
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it must only run while two fingers are down. ZOOM mode holds
        // only between POINTER_DOWN and the next pointer release.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
      
    // 两指间中点
    private void midPointOf(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
