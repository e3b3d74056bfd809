/*
 * Shows a full-width sheet pinned to the bottom of the screen with take-photo, pick-photo and
 * cancel buttons, and turns the chosen image into a cropped result. A button tap hands the launch
 * to the BitmapLoader singleton. Results whose request code is BitmapLoader.SOURCE_CAMERA or
 * SOURCE_GALLERY pass from onActivityResult to handleCustomImageResult, which resolves a uri and
 * opens PhotoCropActivity with a circle mask. A result with request code 3 is passed back to the
 * caller as result code 100, and the activity closes. Further helpers launch camera and gallery
 * intents, recover a captured image's uri, decode a downscaled bitmap and map a uri to a file
 * path.
 */
package com.veldetia.takephoto;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalroVia.config.AppConfig;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.LogUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.ui.BaseActivity;
import com.veldetia.takephoto.imagecrop.BitmapLoader;
import com.veldetia.takephoto.imagecrop.PhotoCropActivity;

import java.io.File;
import java.io.IOException;

/**
 * Photo selecting, camera, gallery
 * 
 */
public class SelectPicPopupWindow extends BaseActivity implements
		View.OnClickListener {

	/**
	 * startPickPhoto and startCamera take their request code as a parameter, while
	 * onActivityResult routes on BitmapLoader.SOURCE_CAMERA, BitmapLoader.SOURCE_GALLERY and the
	 * literal 3.
	 */
	public final static int REQUEST_CAPTURE = 201; // camera
	public final static int REQUEST_GALLERY = 202; // gallery
	public final static int REQUEST_CROP = 102;

	public final static String EXTRA_IMAGE_URI = "image_uri";
	/**
	 * handleCropResult reads the cropped image uri from the result intent under this key.
	 */
	public final static String EXTRA_CROP_IMAGE_URI = "crop_image_uri";

	public static final String TAG = SelectPicPopupWindow.class.getSimpleName();
	private Button takePhotoButton, pickPhotoButton, cancelButton;
	private int cropType = 0;

	public SelectPicPopupWindow() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sel_pic_popup);

		// Defaults to 0 when the launching intent has no "cropType" extra.
		cropType = getIntent().getIntExtra("cropType", 0);
		
		// 绑定布局和数据
		// 为按钮绑定点击事件监听器
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		
		// Runs on every onCreate, including when the activity is recreated, so files left in the
		// image folder from earlier runs are removed before a new pick starts.
		clearImageFolder();

		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.setGravity( Gravity.BOTTOM | Gravity.LEFT);
		// Together with bottom-left gravity, a width equal to the screen width lets the sheet span
		// the bottom edge.
		params.width = ViewUtils.getScreenWidthOrZero(this);
		win.setAttributes(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the sheet; returning true marks the event
		// as handled.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_take_photo) {
			// The activity stays open so that the camera or gallery result can come back through
			// onActivityResult.
			BitmapLoader.getInstance(SelectPicPopupWindow.this).startImageSource(BitmapLoader.SOURCE_CAMERA);
		} else if (id == R.id.btn_pick_photo) {
			BitmapLoader.getInstance(SelectPicPopupWindow.this).startImageSource(BitmapLoader.SOURCE_GALLERY);
		} else if (id == R.id.btn_cancel) {
			finish();
		}
	}

	/**
	 * Tries three sources in order: the temp file at AppConfig.photoTmpFile inserted into
	 * MediaStore, then the result intent's data uri, then its "data" thumbnail bitmap inserted
	 * into MediaStore. When all three yield nothing, it returns a plain file uri of the temp file,
	 * whether or not that file exists. Exceptions and Errors from each insert are caught, so a
	 * failed insert just moves on to the next source.
	 */
	private Uri resolveCapturedUri(Intent data) {
		Uri sourceImageUri = null;

		Log.i(TAG, "dispatchTakePhoto");
		File sourceImage = new File(AppConfig.photoTmpFile);
		if(sourceImage.exists()) {
			try {
				sourceImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sourceImage.getAbsolutePath(), null, null));
				Log.i(TAG, "dispatchTakePhoto EXTRA_OUTPUT");
			} catch (Exception e) {
				Log.e("TAG",
						"SelectPicPopupWindow:dispatchTakePhoto()",
						e);
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		//if no expected save file, try others
		if(sourceImageUri == null && data != null){
			sourceImageUri = data.getData();
			if(sourceImageUri == null){
				Bundle dataBundle = data.getExtras();
				if (dataBundle != null) {
					Bitmap thumbnail = (Bitmap) dataBundle.getParcelable("data");
					if (thumbnail != null) {
						try {
							sourceImageUri = Uri
									.parse(MediaStore.Images.Media.insertImage(
											getContentResolver(), thumbnail, null, null));
							Log.i(TAG, "dispatchTakePhoto data");
						} catch (Exception e) {
							Log.e("TAG",
									"SelectPicPopupWindow:dispatchTakePhoto()",
									e);
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		//last way, if not help, use local folder
		if (sourceImageUri == null) {
			//this is only local uri, not content uri.
			sourceImageUri = Uri.fromFile(sourceImage);
		}
		
		return sourceImageUri;
	}

	/**
	 * 从相册中选取图片
	 */
	public void startPickPhoto(int requestCode) {
		try {
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			ActivityUtil.startActivityForResult(getTopActivity(), albumIntent, requestCode);
		} catch (Exception e) {
			try {
				Intent albumIntent = new Intent();
				albumIntent.setType("image/*");
				albumIntent.setAction(Intent.ACTION_GET_CONTENT);
				ActivityUtil.startActivityForResult(getTopActivity(), albumIntent,requestCode);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 启动拍照图片
	 */
	public void startCamera(int requestCode) {
		// With external storage mounted, the camera is told to write a full-size image to
		// AppConfig.photoTmpFile, which resolveCapturedUri checks first. Without it, no
		// EXTRA_OUTPUT is set, and the camera returns only a thumbnail in the "data" extra.
		try {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File destImage = new File(AppConfig.photoTmpFile);
				// Deleting an existing file keeps an image from an earlier capture from being
				// taken for the new one; otherwise the parent folders are created so the camera
				// can write there.
				if(destImage.exists()){
					destImage.delete();
				}else {
					destImage.getParentFile().mkdirs();
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
			}
			ActivityUtil.startActivityForResult(getTopActivity(), cameraIntent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the files in the image folder.
	 */
	private void clearImageFolder(){

		// 图片存放绝对路径
		String folderPath = Environment.getExternalStorageDirectory()
				.getPath() + "/MyFolder/Images";
		File path = new File(folderPath);
		if(path.exists()) {
			// listFiles returns null when the path is not a directory or cannot be read. Only
			// direct children are deleted, and a subfolder that still has files in it stays.
			File[] files = path.listFiles();
			if(files == null || files.length==0)return;
			for(File file : files) {
				file.delete();
			}
		}
	}
	
	/**
	 * @param data
	 */
	private void handleCropResult(Intent data) {
		// Decodes the cropped image first as a readability check. Only when that works does it
		// return result code 1 with the incoming extras and data uri copied over; otherwise it
		// shows a toast and stays open. Null data does nothing.
		if (data != null) {
			Uri uri = data.getParcelableExtra(EXTRA_CROP_IMAGE_URI);
			Log.d("lzc", "readCropImage_uri========>" + uri.toString());
			Bitmap bmp = decodeSampledBitmap(uri);
			if (bmp != null) {
				Intent mData = new Intent();
				mData.setType("image/*");
				Bundle extras = data.getExtras();
				if (extras != null) {
					mData.putExtras(extras);
				}
				Uri originUri = data.getData();
				if (originUri != null) {
					mData.setData(originUri);
				}

				setResult(1, mData);
				finish();
			} else {
				ToastUtil.showShort(getApplicationContext(), getString(R.string.load_local_photo_error));
			}
		}
	}

	/**
	 * @param uri
	 * @return
	 */
	private Bitmap decodeSampledBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each dimension is divided by 4, so a 4000x3000 image decodes to 1000x750, one
			// sixteenth of the pixels. Any failure is logged and yields null.
			options.inSampleSize = 4;
			AssetFileDescriptor afd = getContentResolver()
					.openAssetFileDescriptor(uri, "r");
			bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(),
					null, options);
			afd.close();
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为" + uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * return uri of the duplicate file
	 * 
	 * @param sourceUri
	 * @param videoPath
	 * @return
	 */

	private Uri prepareRotatedUri(Uri sourceUri, String videoPath) {
		Uri newUri = null;
		// A null videoPath makes the path come from sourceUri through getFilePathFromUri; either
		// way makeRotatedCopy builds the result.
		if (null == videoPath) {
			newUri = copyRotatedFromUri(sourceUri);
		} else {
			newUri = makeRotatedCopy(sourceUri, videoPath);
		}
		return newUri;
	}

	/**
	 * duplicate uri of the uri's file
	 * 
	 * @param sourceUri
	 * @return
	 */
	private Uri copyRotatedFromUri(Uri sourceUri) {
		String destPath = getFilePathFromUri(this, sourceUri);
		return makeRotatedCopy(sourceUri, destPath);
	}

	/**
	 * duplicate uri of the os file
	 * 
	 * @param sourceUri
	 * @param destPath
	 * @return
	 */
	private Uri makeRotatedCopy(Uri sourceUri, String destPath) {
		// String.replace swaps every dot, not just the extension's: "/sdcard/a.jpg" becomes
		// "/sdcard/a_duplicate.jpg", but "/x.y/a.jpg" becomes "/x_duplicate.y/a_duplicate.jpg".
		// The EXIF step works on destPath in place.
		String newPath = destPath.replace(".", "_duplicate.");
		correctExifOrientation(destPath);
		return Uri.fromFile(new File(newPath));
	}

	/**
	 * set exif orientation
	 * 
	 * @param destPath
	 */
	private void correctExifOrientation(String destPath) {
		try {
			ExifInterface exif = new ExifInterface(destPath);
			// A missing orientation tag reads as ORIENTATION_NORMAL. Only the 90, 180 and 270
			// rotations lead to a write and a save of the file.
			int orientationValue = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if((orientationValue == ExifInterface.ORIENTATION_ROTATE_90 )
					|| (orientationValue == ExifInterface.ORIENTATION_ROTATE_180 )
					|| (orientationValue == ExifInterface.ORIENTATION_ROTATE_270 )
					){
				exif.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(orientationValue));
				exif.saveAttributes();
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * return file path of uri
	 * 
	 * @param uri
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getFilePathFromUri(Context context, Uri uri) {
		String filePath = null;
		// A null uri returns null.
		if (null != uri) {
			String scheme = uri.toString();
			if (scheme.startsWith("file")) {
				filePath = scheme.substring(7, scheme.length());
			} else {
				// Content uris are queried with every column, and the path is taken from column
				// index 1 of the first row.
				Cursor cursor = context.getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(1);
				cursor.close();
			}
		}
		return filePath;
	}

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BitmapLoader.SOURCE_CAMERA:
		case BitmapLoader.SOURCE_GALLERY:
			handleCustomImageResult(requestCode, resultCode, data);
			break;
		// The crop result is passed through unchanged as result code 100, and the sheet then
		// closes.
		case 3:// crop picture
			setResult(100, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleCustomImageResult(int requestCode, int resultCode, Intent data) {
		// resultCode is only logged here; routing depends on requestCode and on whether a file or
		// uri exists.
		LogUtil.debugTagged(TAG, "onCustomerImageResult" + requestCode + " " + resultCode + " data:" + data);

		switch (requestCode) {
		case BitmapLoader.SOURCE_CAMERA:
			// Prefers the file at BitmapLoader.captureImagePath and falls back to the intent's
			// data uri only when that file is missing. If resolveImageUri returns null, no crop
			// starts and no message is shown.
			File file = new File(BitmapLoader.captureImagePath);
			Uri modifyImageUri = null;
			if(!file.exists())
			{
				if(null != data)
				{
					modifyImageUri = data.getData();
				}
			}
			else
			{
				modifyImageUri = Uri.fromFile(file);
			}
			Uri cameraImageUri = BitmapLoader.resolveImageUri(modifyImageUri);
			if(null != cameraImageUri)
			{
				LogUtil.debugTagged(TAG, "showCrop1" + requestCode + " " + resultCode + " data:" + data);

				PhotoCropActivity.startCrop(this, cameraImageUri.getPath(), 0, 0, PhotoCropActivity.MASK_TYPE_CIRCLE, 0);
			}

			break;
		case BitmapLoader.SOURCE_GALLERY:
			// Null data skips the gallery branch silently, while a uri that cannot be resolved
			// shows a toast and starts no crop.
			if (data != null)
			{
				Uri galleryImageUri = BitmapLoader.resolveImageUri(data.getData());
				if(galleryImageUri==null){
					ToastUtil.showShort(this,"获取图片出错");
					break;
				}
				LogUtil.debugTagged(TAG, "showCrop2" + requestCode + " " + resultCode + " data:" + data);

				PhotoCropActivity.startCrop(this, galleryImageUri.getPath(), 0, 0, PhotoCropActivity.MASK_TYPE_CIRCLE, 0);
			}
			break;
		default:
			break;
		}
	}
}
