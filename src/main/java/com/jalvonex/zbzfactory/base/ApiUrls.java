/*
 * Relative endpoint paths for the app's server API, kept as public static strings on a subclass of
 * ApiParams so callers can reach them next to whatever that base class provides. None of the
 * fields is final, so any code can reassign a path at run time and every later reader sees the new
 * value.
 */
package com.jalvonex.zbzfactory.base;

import com.jalroVia.config.ApiParams;

public class ApiUrls extends ApiParams {

	/**
	 * Every path has no leading slash and ends with a slash, and its first segment (TempUser,
	 * Menu, User, Comment, System and so on) groups it with related endpoints.
	 */
	public static String accountPath    	= "TempUser/Account/";
	public static String navMenuPath    	= "Menu/GetNavMenu/";
	public static String itemListPath    	= "ItemList/GetItems/";
	public static String gridMenuPath    	= "Menu/GetGridMenu/";
	public static String mobilePagePath    	= "MobilePage/Item/";
	public static String smsCodePath  		= "TempUser/SMSCode/";
	public static String userInfoPath      	= "User/GetInfo/";
	public static String setUserInfoPath  	= "User/SetInfo/";
	public static String itemActionsPath  	= "Item/GetItemActions/";
	public static String addActionPath  	= "UserAction/AddAction/";
	public static String deleteActionPath  	= "UserAction/DeleteAction/";
	public static String myActionObjectsPath = "UserAction/GetMyActionObjects/";
	public static String addCommentPath 	= "Comment/AddComment/";
	public static String objectCommentsPath = "Comment/GetObjectComments/";
	public static String toMyCommentsPath  	= "Comment/GetToMyComments/";
	public static String myCommentsPath 	= "Comment/GetMyComments/";
	public static String othersCommentsPath = "Comment/GetOthersComments/";
	public static String searchPath 		= "ItemList/Search/";
	public static String adsPath 			= "AdList/GetAds/";
	public static String discoveriesPath 	= "DiscoveryList/GetDiscoveries/";
	public static String appConfigsPath 	= "System/GetAppConfigs/";
	public static String systemNotifyPath 	= "System/GetNotify/";
	public static String userNotifyPath 	= "User/GetNotify/";
	public static String setUserAppsPath 	= "User/SetUserApps/";
}
