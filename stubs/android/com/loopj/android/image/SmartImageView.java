/*
 * Stand-in for SmartImageView (com.loopj.android.image.SmartImageView), which no reachable
 * registry serves: an ImageView whose setImageUrl downloads the image on a background thread and
 * shows it on the main thread, unless another URL was set meanwhile.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

	private String url = null;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Downloads the image again on every call, without the memory and disk cache that
	 * SmartImageView keeps.
	 */
	public void setImageUrl(final String url) {
		this.url = url;
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.w("SmartImageView", "imagem não carregada: " + url, e);
				}
				final Bitmap imagem = bitmap;
				if (imagem != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (url.equals(SmartImageView.this.url)) {
								setImageBitmap(imagem);
							}
						}
					});
				}
			}
		}).start();
	}

}
