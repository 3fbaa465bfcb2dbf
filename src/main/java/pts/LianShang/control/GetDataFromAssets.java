/*
 * Opens an asset, decodes it with a subsampling factor and wraps the bitmap in a BitmapDrawable
 * bound to the context's resources; an open, decode or close failure yields null.
 */
package pts.LianShang.control;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 读取assets中的资源
 */
public class GetDataFromAssets {

	/**
	 * 读取assets中的图片
	 * 
	 * @param fileName 文件名
	 * @param inSampleSize 缩小倍数，1为原图
	 * @return 读不到时为null
	 */
	public static Drawable getDrawableFromAssets(Context context,
			String fileName, int inSampleSize) {
		try {
			InputStream is = context.getAssets().open(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// An inSampleSize of 2 decodes half the width and half the height, a quarter of the
			// pixels; BitmapFactory treats values below 1 as 1.
			options.inSampleSize = inSampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap != null ? new BitmapDrawable(context.getResources(),
					bitmap) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
