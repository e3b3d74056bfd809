/*
 * Lets the signed-in user edit birthday, signature, city and avatar, and sends each accepted
 * change to the server straight away. onCreate takes clone() of the session's current user into
 * userInfo and fills the text views from it. Taps open a date dialog (request 43), a text dialog
 * (45), a city picker or an image picker. Their callbacks write the new value into the view and
 * into userInfo, then submit it. Profile updates use request id 100 and avatar uploads use id 101.
 * onRequestResult stores the user the server returns into UserSession on success.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.compoent.dialogs.DatePickerDialogFragment;
import com.jalroVia.compoent.dialogs.DatePickerListener;
import com.jalroVia.compoent.dialogs.InputDialogFragment;
import com.jalroVia.compoent.dialogs.InputDialogListener;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.logging.LoadingDialog;
import com.jalroVia.logging.NetworkUtil;
import com.jalroVia.logging.ToastUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.widget.CircleImageView;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.network.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldetia.takephoto.SelectPicPopupWindow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity to edit and submit user profile changes.
 */
public class UserInfoActivity extends FactoryBaseActivity implements
		View.OnClickListener, DatePickerListener, InputDialogListener,
		ResponseListener {
	public final static int REQUEST_TAG_ONE = 1;
	public final static int REQUEST_TAG_TWO = 2;
	/**
	 * Request code for the image picker; onActivityResult treats its result as a new avatar.
	 */
	public final static int REQUEST_PICK_AVATAR = 3;
	public final static int REQUEST_TAG_FOUR = 4;
	public final static int REQUEST_TAG_FIVE = 5;
	public final static int REQUEST_TAG_200 = 200;
	/**
	 * Request code for the city picker, checked first in onActivityResult; it has the same value
	 * as REQUEST_TAG_ONE.
	 */
	public static final int REQUEST_PICK_CITY = 1;
	/**
	 * Working profile edited here and sent by submitUserInfo; UserSession changes only when a
	 * server response is saved.
	 */
	private FactoryBaseUserBean userInfo;

	public static final int REQUEST_AVATAR_ERROR_CODE = 400;
	public static final int REQUEST_AVATAR_ALT_CODE = 401;

	/**
	 * Request id of submitUserInfo's update call, matched in onRequestResult; avatar uploads use
	 * 101 instead.
	 */
	public static final int ACTION_UPDATE_INFO = 100;

	private TextView nicknameText;
	private TextView uidText;
	private TextView birthdayText;
	protected TextView genderText;
	private TextView cityText;
	private TextView signatureText;
	private CircleImageView avatarImage;
	private LoadingDialog loadingHelper;
	/**
	 * Passed as the request tag for both the update and the upload calls.
	 */
	public static final String REQUEST_TAG = "UserInfoActivity";

	private UserInfoDao apiRequest;
	/**
	 * Starts at the current time and keeps the last date set on it, so a birthday dialog opened
	 * while the text is empty shows that date.
	 */
	private Calendar birthCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		setBanner(getString(R.string.edit_personal_info), this);

		loadingHelper = new LoadingDialog(this);
		// Edits go into the object clone() returns, not into the session user itself.
		userInfo = (FactoryBaseUserBean) UserSession.getCurrentUser().clone();
		apiRequest = new UserInfoDao();
		apiRequest.setListener(this);
		bindViews();
		fillFields();
	}

	private void bindViews() {
		birthdayText = (TextView) findViewById(R.id.personal_birthday_tv);
		genderText = (TextView) findViewById(R.id.personal_sex_tv);
		cityText = (TextView) findViewById(R.id.personal_city_tv);
		signatureText = (TextView) findViewById(R.id.personal_signature_tv);
		avatarImage = (CircleImageView) findViewById(R.id.personal_avatar_iv);
		nicknameText = (TextView) findViewById(R.id.personal_nickname_tv);
		uidText = (TextView) findViewById(R.id.personal_uid_tv);

		// Only these four rows react to taps; nickname, sex and id are shown but not edited here.
		findViewById(R.id.personal_city_layout).setOnClickListener(this);
		findViewById(R.id.personal_birthday_layout).setOnClickListener(this);
		findViewById(R.id.personal_avatar_layout).setOnClickListener(this);
		findViewById(R.id.personal_signature_layout).setOnClickListener(this);
	}

	private void fillFields() {
		birthdayText.setText(userInfo.getBirth());
		// "1" shows 男, "0" shows 女, and anything else leaves the text blank. getSex() must not be
		// null.
		if (userInfo.getSex().equals("1")) {
			genderText.setText("男");
		} else if (userInfo.getSex().equals("0")) {
			genderText.setText("女");
		} else {
			genderText.setText("");
		}
		cityText.setText(userInfo.getCity());
		signatureText.setText(userInfo.getSignature());
		nicknameText.setText(userInfo.getNickname());
		uidText.setText(userInfo.getId());
		ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImage);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.personal_birthday_layout) {
			showBirthdayDialog();

		} else if (id == R.id.personal_signature_layout) {
			showSignatureDialog();

		} else if (id == R.id.personal_city_layout) {
			Intent intent = new Intent(this, LocationCityActivity.class);
			startActivityForResult(intent, REQUEST_PICK_CITY);

		} else if (id == R.id.personal_avatar_layout) {
			Intent takePhotoIntent = new Intent(this,
					SelectPicPopupWindow.class);
			// The picker's result comes back under REQUEST_PICK_AVATAR.
			ActivityUtil.startActivityForResult(getTopActivity(), takePhotoIntent,
					REQUEST_PICK_AVATAR);

		} else if (id == R.id.banner_back) {
			ActivityUtil.finishActivity(this);

		}
	}

	public void showSignatureDialog() {
		// Prefilled with the signature on screen; request code 45 routes the OK button to
		// onPositiveButtonClicked.
		InputDialogFragment.InputDialogBuilder builder = (InputDialogFragment.InputDialogBuilder) InputDialogFragment
				.newBuilder(this, getSupportFragmentManager())
				.setTitle("输入个性签名")
				.setMessage(signatureText.getText()).setPositiveButton(R.string.positive_button)
				.setNegativeButton(R.string.negative_button).setRequestCode(45);
		builder.setFlag(2);
		builder.show();

	}

	public void showBirthdayDialog() {
		DatePickerDialogFragment.Builder builder = DatePickerDialogFragment.newBuilder(this,
				getSupportFragmentManager());
		// Set current time

		Date currentTime = new Date();
		try {
			String birthstr = birthdayText.getText().toString();
			// An empty or all-zero birthday leaves the calendar unchanged
			if (!TextUtils.isEmpty(birthstr) && !birthstr.equals("0000-00-00")) {
				// The parsed birthday becomes the dialog's starting date; if parsing fails, the
				// catch resets it to now.
				currentTime = new SimpleDateFormat("yyyy-MM-dd").parse(birthstr);
				birthCalendar.setTime(currentTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			birthCalendar.setTime(new Date());
		}
		builder.setTitle("设置生日");
		builder.setDate(birthCalendar.getTime());
		builder.setPositiveButtonText("确认");
		builder.setNegativeButtonText("取消");
		// Request code 43 is what onDateSet matches.
		builder.setRequestCode(43);
		builder.show();
	}

	@Override
	public void onDateSet(int requestCode, Date date) {
		switch (requestCode) {
		case 43:
			// birthCalendar takes the picked date even when it is then refused.
			birthCalendar.setTime(date);
			// A birthday later than now is refused with a toast, and nothing is saved or sent.
			if (birthCalendar.after(Calendar.getInstance())) {
				ToastUtil.showShort(this, "生日不能在未来");
			} else {
				// Stored and sent as yyyy-MM-dd, the same format showBirthdayDialog parses back.
				String birth = new SimpleDateFormat("yyyy-MM-dd")
						.format(birthCalendar.getTime());
				birthdayText.setText(birth);
				userInfo.setBirth(birth);
				submitUserInfo();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDateCancel(int requestCode, Date date) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String input) {
		switch (requestCode) {
		// Any input, empty text included, is taken and sent at once.
		case 45:
			signatureText.setText(input);
			userInfo.setSignature(input);
			submitUserInfo();
			break;
		default:
			break;
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode, String input) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode, String input) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_CITY) {
			// A result with data submits even without a city extra, resending the current fields.
			if (data != null) {
				String distric = data.getStringExtra("city");
				if (distric != null) {
					cityText.setText(distric);
					userInfo.setCity(distric);

				}
				submitUserInfo();
			}

		} else if (requestCode == REQUEST_PICK_AVATAR && data != null) {
			// Without a network the picked image is neither shown nor uploaded.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				NetworkUtil.showNoNetworkTip(this);
			} else {
				Uri picUri = data.getData();
				if (picUri != null) {
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A sample size of 4 decodes a quarter of each side, so 4000×3000 becomes
						// 1000×750. This branch only shows the preview and starts no upload.
						opts.inSampleSize = 4;
						AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(picUri, "r");
						Bitmap bm = BitmapFactory.decodeFileDescriptor(
								afd.getFileDescriptor(), null, opts);
						afd.close();
						if (bm != null) {
							avatarImage.setImageBitmap(bm);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						// Without a URI, the picker's path extra is decoded at full size and
						// shown, then uploaded if a user is logged in.
						String filePath = data.getStringExtra("CROP_IMAGE_URL");
						Bitmap bm = BitmapFactory.decodeFile(filePath);
						avatarImage.setImageBitmap(bm);
						if (UserManager.isLogin()) {
							uploadAvatar(filePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void uploadAvatar(String path) {
		File avatarFile = new File(path);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "update");
		params.put("user_id", userInfo.getId());
		// Id 101 makes onRequestStart show the loading dialog, and the result or error branch
		// dismisses it.
		apiRequest.uploadUserAvatar(101, avatarFile, params,
				REQUEST_TAG);
	}

	private void submitUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "update");
		params.put("user_id", userInfo.getId());
		// Only non-null fields are sent; nickname and sex are never part of this update.
		if (userInfo.getBirth() != null)
			params.put("birth", userInfo.getBirth());
		if (userInfo.getCity() != null)
			params.put("city", userInfo.getCity());
		if (userInfo.getSignature() != null)
			params.put("signature", userInfo.getSignature());
		apiRequest.updateUserInfo(ACTION_UPDATE_INFO, params, REQUEST_TAG);
	}

	@Override
	public void onRequestResult(int id, BaseBean result) {
		switch (id) {
		case ACTION_UPDATE_INFO:
			FactoryUserBean node = (FactoryUserBean) result;
			// On success the server's user replaces the session user; userInfo is not refreshed
			// from it.
			if (node != null && node.getData() != null
					&& node.getData().getUser_info() != null) {
				ToastUtil.showShort(this, "修改成功");
				UserSession.saveUser(node.getData().getUser_info());
			} else {
				ToastUtil.showShort(this, "修改失败");
			}
			break;
		case 101:
			FactoryUserBean avatarNode = (FactoryUserBean) result;
			if (avatarNode != null && avatarNode.getData() != null
					&& avatarNode.getData().getUser_info() != null) {
				ToastUtil.showShort(this, "上传头像成功");
				// The new avatar URLs also go into userInfo, so a later failed upload falls back
				// to them.
				userInfo.setAvatar(avatarNode.getData().getUser_info()
						.getAvatar());
				userInfo.setAvatar_small(avatarNode.getData().getUser_info()
						.getAvatar_small());
				ImageLoader.getInstance()
						.displayImage(userInfo.getAvatar_small(), avatarImage);
				UserSession.saveUser(avatarNode.getData().getUser_info());
			} else {
				ToastUtil.showShort(this, "上传头像失败");
				// On failure the previous avatar replaces the local preview.
				ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImage);
			}
			// Dismissed in both cases, closing the dialog that onRequestStart opened.
			loadingHelper.dismiss();
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {

		// Only uploads show the loading dialog; profile updates run without it.
		switch (requestCode) {
		case 101:
			loadingHelper.show();
			break;
		}
	}

	@Override
	public void onRequestError(VolleyError error, int requestCode) {
		// Only upload failures are handled: the dialog closes, a toast shows, and the previous
		// avatar is restored.
		switch (requestCode) {
		case 101:
			loadingHelper.dismiss();
			ToastUtil.showShort(getTopActivity(), "上传头像失败");
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImage);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity through ActivityUtil instead of the default handling;
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityUtil.finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
