// Stand-in for play-services-base's image manager, which needs Google Play services on the device:
// it decodes the image at a URI through the ContentResolver and reports it on the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;

public class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context;

	private ImageManager(Context context) { this.context = context; }

	public static ImageManager create(Context context) { return new ImageManager(context); }

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Bitmap bitmap = null;
			if (uri != null)
				try (InputStream in = context.getContentResolver().openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException | SecurityException e) {
					Log.w("ImageManager", "cannot read " + uri, e);
				}
			if (bitmap != null)
				listener.onImageLoaded(uri, new BitmapDrawable(context.getResources(), bitmap), true);
			else
				listener.onImageLoaded(uri, null, false);
		});
	}
}
