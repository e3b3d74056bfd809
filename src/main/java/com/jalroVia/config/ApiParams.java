/*
 * Holds the name of the API request parameter and a shared, mutable API prefix.
 */
package com.jalroVia.config;

public class ApiParams {
	public static final String KEY_API = "api"; //请求api参数名称
	
	public static String apiPrefix = "";
}
