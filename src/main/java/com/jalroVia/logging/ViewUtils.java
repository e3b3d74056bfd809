/*
 * Static view helpers for the soft keyboard, screen size, dp/px/sp conversion, file checks, a
 * click throttle, speed formatting, bitmap capture of views, and list-item lookup. Only
 * speedFormat and lastClickTime keep state between calls, and lastClickTime makes isFastClick
 * depend on earlier calls.
 */
package com.jalroVia.logging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * 视图工具类的综合类。
 */
public class ViewUtils {
	/**
	 * One decimal place with an optional integer part; formatSpeed feeds it only values of at
	 * least 1.
	 */
	private static DecimalFormat speedFormat = new DecimalFormat("#.0");


	/** 在输入框中得到焦点的时候，隐藏输入法 */
	public static void hideKeyboard(View v,Context activity) {
		if (v != null) {
			// The service comes from the view's own context, and hiding uses that view's window
			// token.
			InputMethodManager inputmanger = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 在输入框中得到焦点的时候，显示输入法 */
	public static void showKeyboard(View v,Context activity) {
		if (v != null) {
			InputMethodManager inputmanger = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputmanger.showSoftInput(v, 0);
		}
	}

	public static final int getScreenWidth(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static final int getScreenHeight(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getInnerWidth(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Full width minus 100 dp: at 1080 px and density 3.0 this is 1080 - 300 = 780.
		return metrics.widthPixels - dpToPx(context, 100);
	}

	public static int dpToPxInt(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dpToPxFloatFirst(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int pxToDp(float pxValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 45 px at density 3.0 gives 15 + 0.5 = 15.5, truncated to
		// 15.
		return (int) (pxValue / scale + 0.5f);
	}

	public static float spToPx(int sp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context
				.getResources().getDisplayMetrics());
	}

	/** 获取屏幕宽度, 如果获取失败, 则返回0 */
	public static int getScreenWidthOrZero(Activity context) {
		int width = 0;
		// A null activity gives 0 instead of throwing.
		if (context != null) {
			Display display = context.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			width = metrics.widthPixels;
		}
		return width;
	}

	/** 读取屏幕高度 */
	public static int getDisplayHeight(Activity context) {
		int Height = 0;
		if (context != null) {
			WindowManager windowManager = context.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			Height = outMetrics.heightPixels;
		}
		return Height;
	}

	public static boolean fileExists(String path) {
		boolean exists = false;
		if (!TextUtils.isEmpty(path)) {
			//删除路径中的file://
			path = path.replace("file://", "");
			try{
				File file = new File(path);
				exists = file.exists();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return exists;
	}

	private static long lastClickTime;
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Returns true for a call within 200 ms of the last accepted click and does not move the
		// timestamp. With a click accepted at 1000 ms, a call at 1150 is rejected and one at 1250
		// is accepted. A zero gap counts as not fast.
		if (0 < timeD && timeD < 200) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 将网络传输速度(B/s)格式化
	 * @param speed
	 * @return
	 */
	public static String formatSpeed(long speed) {
		// Thresholds are 1024 and 1048576 bytes: 2097152 gives "2.0MB/s", 1536 gives "1.5KB/s" and
		// 500 gives "500B/s".
		String unitSpeed = "";

		// Negative input is clamped to 0, giving "0B/s".
		if (speed < 0) {
			speed = 0;
		}

		/** 获取短时文件传输的速度显示信息 */
		if (speed >= 1024*1024) {
			double mSpeed = speed / 1048576.0;
			unitSpeed = speedFormat.format(mSpeed) + "MB/s";
		} else if (speed >= 1024 && speed < 1024*1024) {
			double kSpeed = speed / 1024.0;
			unitSpeed = speedFormat.format(kSpeed) + "KB/s";
		} else {
			unitSpeed = speed + "B/s";
		}
		return unitSpeed;
	}

	/**
	 * 获得webView的截图
	 * 
	 * @param webView
	 * @return
	 */
	public static Bitmap captureWebView(WebView webView) {
		Bitmap screenshot;
		if (webView == null) {
			return null;
		} else {
			// The bitmap is 2000 px taller than the reported content height. If the view is
			// scrolled, the rows above scrollY are cut off: content 3000 scrolled 500 draws 5000
			// rows and keeps the 4500 rows starting at y 500.
			int height = webView.getContentHeight() + 2000;
			screenshot = Bitmap.createBitmap(webView.getWidth(), height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(screenshot);

			webView.draw(c);
			try {
				int scrollY = webView.getScrollY();
				if (scrollY > 0) {
					// 去掉滚动位置以上的部分
					screenshot = Bitmap.createBitmap(screenshot, 0, scrollY,
							webView.getWidth(), height - scrollY);
				}
			} catch (Exception e) {
				// If the crop fails, it is logged and the uncropped bitmap is returned.
				Log.e("PercolateAndroidUtils",
						"Could not remove top part of the webview image.  ex="
								+ e);
			}
		}
		return screenshot;
	}

	/**
	 * 获得ViewGroup的截图
	 * 
	 * @param viewGroup
	 * @return
	 */
	public static Bitmap captureViewGroup(ViewGroup viewGroup) {
		int h = 0;
		// The bitmap height is the sum of the children's heights, not the group's own height. With
		// no children it is 0, createBitmap throws, and null is returned.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			h += viewGroup.getChildAt(i).getHeight();
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(viewGroup.getWidth(), h,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			viewGroup.draw(canvas);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On out-of-memory the bitmap stays null and a garbage collection is requested.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 从view对象中找到View对象(对v.findViewById()方法的转发, 为能在view[@id/..]中找到View对象而已)
	 * 
	 * @param <T>
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
		// The cast is unchecked, so a wrong target type throws ClassCastException where the result
		// is assigned.
		return (T) view.findViewById(id);
	}

	/**
	 * 从activity对象中找到View对象(对v.findViewById()方法的转发, 为能在activity[@id/..]中找到View对象而已)
	 * 
	 * @param <T>
	 * 
	 * @param activity
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findActivityView(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	public static void disableMenuKey(Context context) {
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			// Reads the named hidden field by reflection and sets it to false on the shared
			// configuration. Any failure, such as the field being absent, is only printed.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
	/**
	 * 根据需要显示的列数，计算每一列的宽度
	 * @param context Context
	 * @param columnSize int：显示的列数
	 * @return int：计算出的每一列的宽度
	 */
	public static int getColumnWidth(Context context,int columnSize){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Integer division drops the remainder, so 1080 px over 7 columns gives 154. A columnSize
		// of 0 throws ArithmeticException.
		return dm.widthPixels/columnSize;
		
	}
	
	
	public static View getListItemView(int index, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		// Visible rows map to children offset by the first visible position: with first at 5 and 4
		// children, positions 5..8 are covered, so index 7 is child 2. Other positions are built
		// fresh by the adapter with no recycled view and are not attached to the list.
		int last = first + listView.getChildCount() - 1;

		if (index >= first && index <= last) {
			return listView.getChildAt(index - first);
		} else {
			return listView.getAdapter().getView(index, null, listView);
		}
	}
	
}
