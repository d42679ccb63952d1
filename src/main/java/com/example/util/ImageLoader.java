/*
 * Shows network images in ImageViews. A cache hit is shown at once. On a miss, Utils.getData
 * fetches the image on one of three shared daemon threads, and the result is posted back to the
 * main looper. cache and pool are static, so all loaders share them, while views belongs to each
 * loader.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：线程池下载，内存缓存，在UI线程中显示
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					// Daemon threads don't keep the process alive while a fetch is still running.
					t.setDaemon(true);
					return t;
				}
			});
	// 每个ImageView最后要求显示的地址，列表行复用时旧的下载不再覆盖它
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so even a cache hit supersedes a download still pending
		// for this view.
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap b;
				try {
					b = (Bitmap) Utils.getData(url, Bitmap.class);
				} catch (Exception e) {
					return; // 加载失败，保留原来的图片
				}
				if (b == null)
					return;
				// Cached before posting, so a later request for the same url from any view is a
				// cache hit.
				cache.put(url, b);
				handler.post(new Runnable() {
					public void run() {
						// Checked on the main thread: if the view has since been given another
						// url, this bitmap is not shown there, though it stays cached.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(b);
					}
				});
			}
		});
	}
}
