/*
 * Reads, writes and removes string values in the app-private LianShang preferences file, using the
 * key constants declared here.
 */
package pts.LianShang.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * 
 * 用户信息的保存于获取
 * 
 */
public class SaveInfoService {
	public static final String KEY_PASSWORD = "password";// 当前用户密码
	public static final String KEY_NAME = "name";// 用户姓名
	public static final String KEY_HOME_TIME = "hometime";// 回家时间
	public static final String KEY_FIRST_LOGIN = "isfirst";// 第一次登陆
	public static final String KEY_TOKEN = "token";// token
	public static final String KEY_THEMECOLOR = "themeColor";// 主题颜色
	private WeakReference<Context> wr;
	private SharedPreferences sharedPreferences;

	public SaveInfoService(Context context) {
		wr = new WeakReference<Context>(context);
		// The context is used only here, to open the preferences; the weak reference is not read
		// afterwards.
		sharedPreferences = wr.get().getSharedPreferences("LianShang", Context.MODE_PRIVATE);
	}

	/**
	 * 存储用户数据信息
	 */
	public void saveData(String key, String value) {
		// commit writes synchronously on the calling thread, so the value is stored before this
		// method returns.
		sharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 获取本地设置信息
	 */
	public String getData(String key) {
		// Missing keys come back as an empty string, never null.
		return sharedPreferences.getString(key, "");
	}
	
	/**
	 * 清除数据
	 */
	public void clean(String key) {
	    // Removes only the given key and commits at once, so a later getData for it returns an
	    // empty string.
	    sharedPreferences.edit().remove(key).commit();
	}

}
