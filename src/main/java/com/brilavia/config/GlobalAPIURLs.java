/*
 * Holds one shared base URL string, public and reassignable at runtime.
 */
package com.brilavia.config;

public class GlobalAPIURLs {

	public static String baseurl = "https://mobile.paysvc.example:443/";

}
