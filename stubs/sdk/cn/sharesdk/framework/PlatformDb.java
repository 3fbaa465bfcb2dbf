/*
 * Stand-in for ShareSDK: a platform's stored account. No account is ever authorised here.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserName() {
		return "";
	}
}
