/*
 * Holds process-wide switches for debug output and data updates, and the API version string, which
 * starts as "2", as static fields with plain getters and setters.
 */
package com.jalroVia.config;

public class AppState {
	public static boolean debugMode = false;
	public static boolean toastDebugMode = false;
	
	public static boolean dataUpdateEnabled = false;
	public static String apiVersion = "2";
	
	public static boolean isDataUpdateEnabled() {
		return dataUpdateEnabled;
	}
	
	public static void setDataUpdateEnabled(boolean dataUpdateEnabled) {
		AppState.dataUpdateEnabled = dataUpdateEnabled;
	}
	
	public static void setApiVersion(String aApiVersion) {
		apiVersion = aApiVersion;
	}
	
	public static String getApiVersion() {
		return apiVersion;
	}
}
