/*
 * Keeps the logged-in user as a static FactoryBaseUserBean and mirrors it into the
 * SharedPreferences inherited from UserManager. restoreUser rebuilds it from preferences, saveUser
 * replaces and persists it, and clearUser wipes both the stored keys and the in-memory user.
 * getRegisteredDays derives account age from the stored creation time.
 */
package com.jalvonex.zbzfactory.base;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalroVia.UserManager;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserSession extends UserManager {
	/**
	 * Null means logged out or not yet restored; getCurrentUser returns it as it is.
	 */
	private static FactoryBaseUserBean currentUser = null;

	private static final String attentionsKey = "attentions";
	private static final String fansKey = "fans";
	private static final String photosKey = "photos";
	private static final String notifyTypeKey = "notify_type";
	private static final String phoneKey = "phone";

	public static final String sexKey = "sex";
	/**
	 * Stored under cmax but read and written through the bean's Smax field.
	 */
	private static final String cmaxKey = "cmax";
	private static final String privilegeKey = "privilege";

	private static final String strangerSettingKey = "stranger_setting";
	private static final String disturbSettingKey = "disturb_setting";

	private static final String thirdLoginKey = "third_login";
	private static final String createTimeKey = "create_time";

	private static final String qqKey = "qq";
	private static final String birthDayKey = "birth_day";
	private static final String cityKey = "city";
	private static final String gpsKey = "gps";
	private static final String signatureKey = "signature";

	private static final String publishKey = "publish";


	/**
	 * A user is rebuilt only when both userid and token are stored; if either is missing,
	 * clearUser wipes any leftover keys, and other missing keys simply become null fields.
	 */
	public static void restoreUser() {
		String id = preferences.getString("userid", null);
		String token = preferences.getString("token", null);
		if (id != null && token != null) {
			currentUser = new FactoryBaseUserBean();
			currentUser.setId(id);
			currentUser.setToken(token);
			currentUser.setNickname(preferences.getString("nickname", null));
			currentUser.setAvatar(preferences.getString("avatar", null));
			currentUser.setAvatar_small(preferences.getString("avatar_small", null));

			currentUser.setCreated(preferences.getString(createTimeKey, null));
			currentUser.setSex(preferences.getString(sexKey, null));
			currentUser.setBirth(preferences.getString(birthDayKey, null));
			currentUser.setCity(preferences.getString(cityKey, null));
			currentUser.setSignature(preferences.getString(signatureKey, null));
			currentUser.setPublishes(preferences.getString(publishKey, null));
			currentUser.setAttentions(preferences.getString(attentionsKey, null));
			currentUser.setFans(preferences.getString(fansKey, null));
			currentUser.setPhotos(preferences.getString(photosKey, null));
			currentUser.setNotify_type(preferences.getString(notifyTypeKey, null));

			currentUser.setSmax(preferences.getString(cmaxKey, null));
			currentUser.setReject_stranger_msg(preferences.getString(strangerSettingKey, null));

			currentUser.setThirdPlatformUser(preferences.getString(thirdLoginKey, null));
			currentUser.setPhone(preferences.getString(phoneKey, null));
		} else {
			clearUser();
		}

	}


	public static FactoryBaseUserBean getCurrentUser() {
		return currentUser;
	}

	/**
	 * The user goes to UserManager.setUser first; a bean with an empty token takes the token the
	 * base class already holds. Passing null sets currentUser to null, but writeUserToPrefs then
	 * writes nothing, so stored values stay until clearUser runs.
	 */
	public static void saveUser(FactoryBaseUserBean user) {
		setUser(user);

		if (user != null && TextUtils.isEmpty(user.getToken()))
			user.setToken(getToken());

		currentUser = user;
		writeUserToPrefs();
	}

	/**
	 * Writes nothing when there is no current user; a null getter value removes its key, since
	 * SharedPreferences treats putString with null as remove.
	 */
	public static void writeUserToPrefs() {
		if (currentUser != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("userid", currentUser.getId());
			editor.putString("token", currentUser.getToken());
			editor.putString("nickname", currentUser.getNickname());
			editor.putString("avatar", currentUser.getAvatar());
			editor.putString("avatar_small", currentUser.getAvatar_small());

			editor.putString(createTimeKey, currentUser.getCreated());
			editor.putString(sexKey, currentUser.getSex());
			editor.putString(birthDayKey, currentUser.getBirth());
			editor.putString(cityKey, currentUser.getCity());
			editor.putString(signatureKey, currentUser.getSignature());
			editor.putString(publishKey, currentUser.getPublishes());
			editor.putString(attentionsKey, currentUser.getAttentions());
			editor.putString(fansKey, currentUser.getFans());
			editor.putString(photosKey, currentUser.getPhotos());
			editor.putString(notifyTypeKey, currentUser.getNotify_type());

			editor.putString(cmaxKey, currentUser.getSmax());

			editor.putString(strangerSettingKey, currentUser.getReject_stranger_msg());
			editor.putString(thirdLoginKey, currentUser.getThirdPlatformUser());
			editor.putString(phoneKey, currentUser.getPhone());

			// commit writes synchronously and blocks the calling thread until the preferences file
			// is saved.
			editor.commit();
		}
	}

	public static void clearUser() {

		// Base-class state is cleared first; the removals then cover every key this class writes,
		// plus qq, gps, privilege, disturb_setting and UCM_USER_NOTIFI.
		UserManager.clearUser();

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("userid")
				.remove("token")
				.remove("nickname")
				.remove("avatar")
				.remove("avatar_small")

				.remove(createTimeKey)
				.remove(sexKey)
				.remove(qqKey)
				.remove(birthDayKey)

				.remove(cityKey)
				.remove(gpsKey)
				.remove(signatureKey)
				.remove(publishKey)
				.remove(attentionsKey)
				.remove(fansKey)
				.remove(photosKey)
				.remove(privilegeKey)
				.remove(notifyTypeKey)
				.remove(cmaxKey)
				.remove(strangerSettingKey)
				.remove(disturbSettingKey)
				.remove(thirdLoginKey)
				.remove(phoneKey)
				.remove("UCM_USER_NOTIFI");

		editor.commit();

		currentUser = null;

	}

	// whole days between the account's creation time and now; 0 when logged out or unknown
	public static long getRegisteredDays() {
		Date createdDate = null;
		Date nowDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (!isLogin()) {
			return 0;
		}

		// Formatting now and parsing it back with the same pattern drops milliseconds, so both
		// dates have second precision.
		String nowString = sdf.format(new Date());
		String creatAt = UserSession.getCurrentUser().getCreated();
		if (TextUtils.isEmpty(creatAt)) {
			return 0;
		}
		System.out.println("creat" + creatAt);
		try {
			// The creation time must match yyyy-MM-dd HH:mm:ss exactly; any other text returns 0.
			createdDate = sdf.parse(creatAt);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		try {
			nowDate = sdf.parse(nowString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar createdCalendar = new GregorianCalendar();
		GregorianCalendar nowCalendar = new GregorianCalendar();

		createdCalendar.setTime(createdDate);
		nowCalendar.setTime(nowDate);

		// Integer division truncates to whole days: 36 hours is 129600000 ms, and dividing by
		// 86400000 gives 1. A creation time in the future gives a negative count.
		return (nowCalendar.getTimeInMillis() - createdCalendar.getTimeInMillis())
				/ (1000 * 60 * 60 * 24);
	}

}
