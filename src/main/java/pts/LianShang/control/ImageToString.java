/*
 * Turns the bitmap shown in an ImageView into single-line Base64 text of a JPEG at quality 80; the
 * view's drawable must be a BitmapDrawable, or the cast throws.
 */
package pts.LianShang.control;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 图片转成字符串（JPEG 的 Base64）上传
 */
public class ImageToString {

	public static String sendPhoto(ImageView imageView) {
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
