/*
 * Static, stateless helpers for string cleanup and validation, MD5 hashing, rounding, and lookups
 * of device and package data. Most device and package lookups catch their failures and return an
 * empty string, null or zero instead of throwing, so callers must check those values. Several
 * helpers read BaseApplication.appContext, which must be set before they run. copyToClipboard
 * reports its result through ToastUtil.
 */
package com.jalroVia.logging;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalroVia.BaseApplication;
import com.obveren.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * 过滤【】！：
	 * 
	 * @param desc
	 * @return
	 */
	public static String normalizeFullWidth(String desc) {
		// Maps the full-width brackets, exclamation mark and colon to their ASCII forms, then
		// deletes the corner-bracket pair, so "【新】『版』" becomes "[新]版". A null argument throws.
		String str = desc.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		Pattern p = Pattern.compile("[『』]");
		str = p.matcher(str).replaceAll("");
		str = str.trim();
		return str;
	}

	/**
	 * 验证邮箱地址是否有效
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isEmpty(String in) {
		if (in == null || "".equals(in)) {
			return true;
		}
		return false;
	}

	public static boolean checkNickname(EditText editText) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		// The checks run in this order and stop at the first hit: forbidden punctuation, trimmed
		// length under 3, all digits, trimmed length over 10. For example, "12345" passes the
		// first two and fails as all digits. Only text that passes all four returns true.
		if (p.matcher(editText.getText().toString()).find()) {
			editText.setError("昵称不能包含奇怪的字符");
		} else if (editText.getText().toString().trim().length() < 3) {
			editText.setError("昵称太短小(3~10个字符)");
		} else if (isAllDigits(editText.getText().toString())) {
			editText.setError("用户名不允许输入纯数字符号！");
		} else if (editText.getText().toString().trim().length() > 10) {
			editText.setError("当超出10个字时，输入无效");
		} else {
			if (editText.getText() == null
					|| editText.getText().toString().equals("")) {
				editText.setError("没有昵称怎么一起玩耍");
			}
			return true;
		}
		return false;
	}

	public static boolean isAllDigits(String content) {
		Pattern p = Pattern.compile("[0-9]+");
		// matches() needs the whole string to be digits, so "" and "12a" both give false.
		return p.matcher(content).matches();
	}

	public static String md5(String pwd) {

		MessageDigest md = null;
		// If no MD5 provider exists, the whole process exits instead of returning.
		try {
			md = MessageDigest.getInstance("MD5"); // md 对象实例化
			md.reset(); // md对象重置
			md.update(pwd.getBytes("UTF-8")); // md 对象 获得更新
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteDigest = md.digest(); // 获得最终的字节数组
		StringBuffer buf = new StringBuffer("");
		// Each byte is masked to 0..255 and written as two hex digits, with a single digit padded
		// by a leading zero (0x0A becomes "0a"). The result is a 32-character lowercase string.
		for (int offset = 0; offset < byteDigest.length; offset++) {
			if (Integer.toHexString(byteDigest[offset] & 0xFF).length() == 1) {
				buf.append("0").append(Integer.toHexString(byteDigest[offset] & 0xFF));
			} else {
				buf.append(Integer.toHexString(byteDigest[offset] & 0xFF));
			}
		}
		return buf.toString().toLowerCase();
	}

	public static double roundDouble(double value, int places) {
		// new BigDecimal(double) keeps the exact binary value before rounding half-up. So
		// roundDouble(2.675, 2) gives 2.67, because 2.675 is stored slightly below itself.
		BigDecimal b = new BigDecimal(value);
		b = b.setScale(places, BigDecimal.ROUND_HALF_UP);
		return b.doubleValue();
	}

	public static float roundFloat(float value, int places) {
		BigDecimal b = new BigDecimal(value);
		b = b.setScale(places, BigDecimal.ROUND_HALF_UP);
		return b.floatValue();
	}

	public static int safeLength(String str) {
		return str == null || str.length() <= 0 ? 0 : str.length();
	}

	public static String trimWhitespace(String str) {
		if (str != null) {
			// Removes leading and then trailing runs of the character class, leaving inner spaces
			// in place. Null is returned unchanged.
			Pattern pattern = Pattern.compile("^[\\s|\t|\r|\n]*");
			String s = pattern.matcher(str).replaceAll("");
			pattern = Pattern.compile("[\\s|\t|\r|\n]*$");
			s = pattern.matcher(s).replaceAll("");
			return s;
		}
		return str;
	}

	public static String nullToEmpty(String input) {
		if (input == null) {
			return "";
		}
		input.trim();
		return input;
	}

	public static String getPhoneNumber(Context context) {
		String PhoneNumber = "";
		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Gives an empty string when the service or the number is unavailable or any exception
			// is thrown. Otherwise every "+86" occurrence is removed from the number.
			PhoneNumber = (tel == null || tel.getLine1Number() == null) ? ""
					: tel.getLine1Number().replace("+86", "");
		} catch (Exception e) {
		}
		return PhoneNumber;
	}

	public static boolean isMobileNumber(String phoneNumber) {
		// Accepts exactly eleven digits starting with 1. Null or empty input gives false without
		// running the regex.
		return TextUtils.isEmpty(phoneNumber) ? false : phoneNumber
				.matches("[1]\\d{10}");
	}

	public static String removeWhitespace(String text) {
		if (text != null) {
			// The first alternative \\s* matches every whitespace run, so all whitespace anywhere
			// is removed: " a b\n" becomes "ab". Null gives an empty string.
			String pat = "\\s*|\t|\r|\n";
			Pattern p = Pattern.compile(pat);
			Matcher m = p.matcher(text);
			return m.replaceAll("");
		}
		return "";
	}

	public static String maskPhone(String phone) {
		// Keeps the first seven characters and puts four asterisks in place of the rest, so
		// "13812345678" becomes "1381234****". A string shorter than seven characters throws.
		return new StringBuffer().append(phone.substring(0, 7)).append("****")
				.toString();
	}

	public static Object parseJson(String json, Class<?> clazz) {
		Object object = null;
		try {
			// Any fastjson parse failure is printed and yields null.
			object = JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public static String getDeviceId() {
		String devId = "";
		// Tries the telephony device id first and falls back to the Wi-Fi MAC address when that is
		// null or empty. The result is never null.
		if (devId.equals("")) {
			devId = getTelephonyDeviceId();
			if (devId == null || devId.equals("")) {
				devId = getMacAddress();
			}
		}
		if (devId == null) {
			devId = "";
		}
		return devId;
	}

	/**
	 * 获取设备的 device id 。
	 * <p>
	 * Requires Permission: READ_PHONE_STATE。
	 * 
	 * @return
	 */
	public static String getTelephonyDeviceId() {
		String ret = null;
		try {
			// Any exception, including a missing service or permission, is swallowed and null is
			// returned.
			TelephonyManager tm = (TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
		} catch (Exception e) {
		}

		return ret;
	}

	/** 获取 mac address */
	public static String getMacAddress() {
		String ret = null;
		try {
			WifiManager wm = (WifiManager) BaseApplication.appContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// Null when the Wi-Fi service has no connection info or when any exception occurs.
			ret = info != null ? info.getMacAddress() : null;
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * get app version name
	 * 
	 * @return
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo pInfo = BaseApplication.appContext.getPackageManager().getPackageInfo(BaseApplication.appContext.getPackageName(), 0);
			versionName = pInfo.versionName;
			// A missing or empty name returns an empty string. Otherwise the name gets a "v"
			// prefix, so "1.4.2" becomes "v1.4.2".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		versionName = "v" + versionName;
		return versionName;
	}

	/**
	 * 获取渠道号
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context) {
		ApplicationInfo appInfo;
		String channelId= "";
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. The resulting exception is
			// caught and an empty string is returned. A missing key gives null.
			channelId = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pInfo;
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Stays 0 when the package lookup fails.
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * append app user agent
	 * 
	 * @param userAgent
	 * @return
	 */
	public static String appendUserAgent(String userAgent) {
		// Appends " <fixed tag> <package>/<versionCode>" to the given agent. A null agent is
		// appended as the text "null".
		return new StringBuffer().append(userAgent).append(buildUserAgent()).toString();
	}

	/**
	 * build app user agent
	 * 
	 * @return
	 */
	private static String buildUserAgent() {
		return new StringBuffer().append(" ").append("examplecorp/2015").append(" ").append(BaseApplication.appContext.getPackageName()).append("/").append(getVersionCode(BaseApplication.appContext)).toString();
	}

	/**
	 * 将字符串复制到剪贴板
	 * 
	 * @param context
	 * @param text
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(Context context, String text) {
		try {
			// API 11 and later use the ClipData clipboard; older levels fall back to the text-only
			// clipboard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager vcm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				vcm.setPrimaryClip(ClipData.newPlainText("label", text));
			} else {
				android.text.ClipboardManager vcm = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				vcm.setText(text);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The success toast shows even when copying threw.
		ToastUtil.showShort(context, context.getString(R.string.copy_success));
	}

	public static String getInstalledPackageNames(Context context) {
		String installedPackages = "";
		List<ApplicationInfo> packages = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		// Builds one semicolon-terminated string such as "com.a;com.b;". With no packages the
		// result is empty.
		for (Iterator<ApplicationInfo> iterator = packages.iterator(); iterator
				.hasNext();) {
			ApplicationInfo packageInfo = iterator.next();
			installedPackages += packageInfo.packageName + ";";
		}
		return installedPackages;
	}

}
