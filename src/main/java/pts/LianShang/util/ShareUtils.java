/*
 * Opens the one-key share panel with a title, text, link and image, filling in defaults for
 * missing values. showInfo stores the arguments in fields, initialises the share SDK, substitutes
 * the app name for an empty title and the image URL for an empty link, and then calls share. When
 * there is no image URL it writes the launcher icon to a cache file so that a local image path is
 * available. share reads only the fields, so it relies on showInfo having set them first.
 */
package pts.LianShang.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;

import pts.LianShang.pyw2749.R;

public class ShareUtils {
	private static final String FILE_NAME = "/ic_launcher.png";
	private Activity context;
	private String title;
	private String imgUrl;
	private String content;
	private String url;
	private String appName;
	private String imgPath;

	public void showInfo(Activity context, String title, String imgUrl,
			String content, String url) {
		this.context = context;
		this.title = title;
		this.imgUrl = imgUrl;
		this.content = content;
		this.url = url;
		// 初始化ShareSDK
		ShareSDK.initSDK(context);
		this.appName = context.getResources().getString(R.string.app_name);
		if (TextUtils.isEmpty(title))
			this.title = appName;

		if (TextUtils.isEmpty(url))
			this.url = imgUrl;

		// Only when no network image is given does a local icon file get prepared; otherwise
		// imgPath stays as it was.
		if (TextUtils.isEmpty(imgUrl))
			initImagePath();

		share();
	}

	public void share() {

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径
		oks.setImagePath(imgPath);
		// url是分享的链接
		oks.setUrl(url);
		// imageUrl是图片的网络路径
		oks.setImageUrl(imgUrl);
		// comment是对这条分享的评论
		oks.setComment(content);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(context);
	}

	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(context,
					null);
			imgPath = cachePath + FILE_NAME;
			File file = new File(imgPath);
			// The file is rebuilt both when it is missing and when it exists but is empty, so an
			// earlier interrupted write does not leave a blank image behind.
			if (!file.exists() || file.length() == 0) {// 上次没写成的空文件也重新生成
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				// The launcher bitmap is encoded at quality 100.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the local image path is cleared, so the share goes ahead without a
			// local image instead of pointing at a broken file.
			imgPath = null;
		}
	}

}
