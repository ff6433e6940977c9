/*
 * Decodes image files from the app's assets on one background thread and hands them back on the
 * main thread. Recent drawables stay in a memory cache that is bounded by size and keyed by asset
 * path. getInstance returns the shared loader. loadDrawable either answers from the cache at once
 * or queues a decode, whose result is cached and then passed to an ImageTarget. Cache writes
 * happen only on the main thread, inside the posted runnable.
 */
package com.syletra.black.sad.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the bundled photos off the main thread and keeps the decoded drawables in memory. One
 * instance serves the whole app.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Context appContext;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * A single worker decodes the requests one at a time, in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.appContext = context.getApplicationContext();
        this.resources = appContext.getResources();
        // A quarter of the heap, counted in kilobytes.
        this.cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 4096)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Entries are sized in kilobytes to match the capacity: with a 256 MB heap the
                // limit is 65536 KB, and a 1080x1920 ARGB_8888 bitmap counts as 8100.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        // A new loader, with an empty cache, replaces the old one when the caller's application
        // context differs.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting a load that hands the
     * drawable to the target on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageTarget target) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed decode posts nothing, so the target is never called for that path.
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(assetPath, drawable);
                            target.onLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
