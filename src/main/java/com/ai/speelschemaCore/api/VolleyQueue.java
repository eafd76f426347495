/*
 * Lazily built holder of one started Volley RequestQueue, which caches responses on disk under the
 * app's cache directory, and of an ImageLoader whose memory cache keeps the latest bitmaps by URL.
 * The queue is started in the constructor, so a request added through getRequestQueue is sent at
 * once.
 */
package com.ai.speelschemaCore.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The app's one Volley queue, with an image loader that keeps recent bitmaps in memory.
 */
public class VolleyQueue
{
	/**
	 * LruCache's default sizeOf counts each entry as 1, so this bounds the number of bitmaps,
	 * whatever their size.
	 */
	private static final int	CACHED_BITMAPS	= 20;

	private static VolleyQueue	instance		= null;

	private RequestQueue		requestQueue;
	private ImageLoader			imageLoader;

	private VolleyQueue(Context context)
	{
		// Built here rather than by Volley.newRequestQueue, which links Apache's HttpClient.
		File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache()
		{
			private final LruCache<String, Bitmap>	cache	= new LruCache<String, Bitmap>(CACHED_BITMAPS);

			@Override
			public Bitmap getBitmap(String url)
			{
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap)
			{
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyQueue getInstance(Context context)
	{
		if (instance == null)
			instance = new VolleyQueue(context);
		return instance;
	}

	public RequestQueue getRequestQueue()
	{
		return requestQueue;
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}
}
