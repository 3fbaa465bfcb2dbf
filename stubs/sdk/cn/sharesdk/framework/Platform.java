/*
 * Stand-in for ShareSDK (sign-in and share services that can't be had here): a platform
 * answers as an unreachable service would. It is never authorised, and authorize() reports
 * an error to its listener.
 */
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (listener != null) {
			listener.onError(this, ACTION_AUTHORIZING,
					new java.io.IOException(name + " can't be reached"));
		}
	}

	public void removeAccount() {
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}
}
