package com.jalroVia.config;

/**
 * Plain static fields shared by the whole process, with no synchronisation.
 */
public class AppState {
	public static boolean debugMode = false;
	public static boolean toastDebugMode = false;
	
	public static boolean flagEnabled = false;
	public static String apiVersion = "2";
	
	public static boolean isFlagEnabled() {
		return flagEnabled;
	}
	
	public static void setFlagEnabled(boolean flagEnabled) {
		AppState.flagEnabled = flagEnabled;
	}
	
	public static void setApiVersion(String aApiVersion) {
		apiVersion = aApiVersion;
	}
	
	public static String getApiVersion() {
		return apiVersion;
	}
}
