/*
 * Caches byte arrays and bitmaps in two tiers: an in-memory LruCache bounded by byte size and an
 * optional DiskLruCache in a given directory. One shared instance is built by create and then
 * fetched through getInstance. Writes hash the caller's key with Utility.MD5 and keep the value in
 * memory only when it is under the memory limit; they also write it to disk, with bitmaps
 * compressed on a background thread. Reads check memory first, then disk, and put what the disk
 * yields back into memory when it fits. Bytes and bitmaps share one key space, so reading a key
 * held in memory with the other getter returns null.
 */
package com.leo.game.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.imageloader.LeoImageLoader;
import com.leo.game.common.utils.ThreadManager;
import com.leo.game.common.utils.Utility;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class CacheManager implements LeoImageLoader.LeoImageCache {

    private static final String TAG = "CacheManager";

    /**
     * One value per disk entry, so every stream uses index 0.
     */
    private static final int DEFAULT_VALUES_COUNT = 1;

    /**
     * Counted in bytes because sizeOf returns byte counts: 10 MiB is 10485760.
     */
    private static final int CACHE_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * Passed to DiskLruCache.open as the app version. A different value on a later open makes the
     * library discard the existing disk entries.
     */
    private static final int DEFAULT_APP_VERSION = 100;

    private static final int DISK_CACHE_MAX_SIZE = 30 * 1024 * 1024;

    private static CacheManager mInstance;

    private DiskLruCache mDiskLruCache;

    private LruCache<String, Object> mLruCache;

    /**
     * Soft-reference tier keyed by the unhashed key. create passes null, so instances made by
     * create skip this tier.
     */
    private LinkedHashMap<String, SoftReference<Object>> mSoftBitmapCache;

    /**
     * Throws instead of creating lazily, because building the cache needs a directory; create must
     * run first.
     */
    public synchronized static CacheManager getInstance() {
        if (mInstance == null) {
            throw new NullPointerException("CacheManager has not been created");
        }
        return mInstance;
    }

    /**
     * Each call replaces the shared instance. If the disk cache cannot be opened, the IOException
     * is logged and the instance works from memory only, since every disk path checks for null.
     */
    public synchronized static CacheManager create(File dir) {
        DiskLruCache diskLruCache = null;
        try {
            diskLruCache = DiskLruCache.open(dir, DEFAULT_APP_VERSION, DEFAULT_VALUES_COUNT, DISK_CACHE_MAX_SIZE);
        } catch (IOException e) {
            LogEx.e(TAG, "create " + e.getLocalizedMessage());
        }
        LruCache<String, Object> lruCache = new LruCache<String, Object>(CACHE_MAX_SIZE) {

            @Override
            protected int sizeOf(String key, Object value) {
                int size = 0;
                if (value instanceof ByteHolder) {
                    ByteHolder byteHolder = (ByteHolder) value;
                    if (byteHolder.bytes != null) {
                        size = byteHolder.bytes.length;
                    }
                } else if (value instanceof BitmapHolder) {
                    BitmapHolder bitmapHolder = (BitmapHolder) value;
                    if (bitmapHolder.bitmap != null) {
                        size = bitmapHolder.bitmap.getByteCount();
                    }
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {

            }

        };
        mInstance = new CacheManager(diskLruCache, lruCache, null);
        return mInstance;
    }

    private CacheManager(DiskLruCache diskLruCache, LruCache<String, Object> lruCache, LinkedHashMap<String, SoftReference<Object>> softBitmapCache) {
        mDiskLruCache = diskLruCache;
        mLruCache = lruCache;
        mSoftBitmapCache = softBitmapCache;
    }

    public void setMaxSize(long maxSize) {
        // Evicts least recently used entries until the total is at most maxSize, which is cast to
        // int.
        mLruCache.trimToSize((int) maxSize);
    }

    public void setDiskMaxSize(long maxSize) {
        if (mDiskLruCache != null) {
            mDiskLruCache.setMaxSize(maxSize);
        }
    }

    /**
     * Throws on a null key or value. The value is written to disk synchronously on the caller's
     * thread, even when it is too large to keep in memory.
     */
    public void put(String key, byte[] value) {
        if (key == null || value == null) {
            throw new NullPointerException("key=null or value=null");
        }
        key = Utility.MD5(key);
        if (isSmaller(value.length)) {
            ByteHolder byteHolder = new ByteHolder();
            byteHolder.bytes = value;
            mLruCache.put(key, byteHolder);
        }
        save(key, value);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key=null or bitmap=null");
        }
        String hashedKey = Utility.MD5(key);
        if (isSmaller(bitmap.getByteCount())) {
            BitmapHolder bitmapHolder = new BitmapHolder();
            bitmapHolder.bitmap = bitmap;
            mLruCache.put(hashedKey, bitmapHolder);
        }
        // The format follows the extension of the original key
        asyncSaveToDisk(hashedKey, bitmap, key.endsWith(".png") || key.endsWith(".PNG") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    /**
     * Strict less-than against the limit: with 10 MiB, a 10485759-byte value is kept in memory but
     * a 10485760-byte one goes to disk only.
     */
    private boolean isSmaller(int size) {
        return size < mLruCache.maxSize();
    }

    /**
     * Removes any existing entry before editing, so the new value replaces it. edit returns null
     * while another edit of the key is open, and then nothing is written. IO errors are logged,
     * not thrown.
     */
    private void save(String key, byte[] value) {
        if (mDiskLruCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if (snapshot != null) {
                    snapshot.close();
                    mDiskLruCache.remove(key);
                }
                DiskLruCache.Editor e = mDiskLruCache.edit(key);
                if (e != null) {
                    OutputStream os = e.newOutputStream(0);
                    os.write(value);
                    os.close();
                    e.commit();
                }
            } catch (IOException e) {
                LogEx.e(TAG, "save " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Skips empty keys and null or recycled bitmaps. Compression at quality 100 and the disk write
     * run on the shared executor, so a read made right after this returns may not find the entry
     * on disk yet.
     */
    public final void asyncSaveToDisk(final String key, final Bitmap bitmap, final Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(key) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        ThreadManager.getExecutorInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(format, 100, baos);
                    save(key, baos.toByteArray());
                    baos.close();
                } catch (IOException e) {

                }
            }
        });
    }

    /**
     * Returns null when nothing is found, or when the key holds a bitmap in memory.
     */
    public byte[] get(String key) {
        if (key == null) {
            throw new NullPointerException("key=null");
        }
        key = Utility.MD5(key);
        ByteHolder byteHolder = null;
        try {
            byteHolder = (ByteHolder) mLruCache.get(key);
        } catch (ClassCastException e) {
            LogEx.e(TAG, "get " + e.getLocalizedMessage());
            return null;
        }
        // An empty holder stands in for a miss, so the disk path below can fill it.
        if (byteHolder == null) {
            byteHolder = new ByteHolder();
        }
        if (byteHolder.bytes != null) {
            return byteHolder.bytes;
        } else {

            if (mDiskLruCache != null) {
                try {
                    // Reads the whole entry in 1024-byte chunks. The result is cached in memory
                    // only if it is under the limit, but it is returned either way.
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        InputStream is = snapshot.getInputStream(0);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, n);
                        }
                        byte[] b = baos.toByteArray();
                        byteHolder.bytes = b;
                        if (isSmaller(b.length)) {
                            mLruCache.put(key, byteHolder);
                        }
                        is.close();
                        baos.close();
                    }
                } catch (IOException e) {
                    LogEx.e(TAG, "get disk " + e.getLocalizedMessage());
                }
            }

            return byteHolder.bytes;
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        if (key == null) {
            throw new NullPointerException("key=null");
        }
        String hashedKey = Utility.MD5(key);
        BitmapHolder bitmapHolder = null;
        try {
            bitmapHolder = (BitmapHolder) mLruCache.get(hashedKey);
        } catch (ClassCastException e) {
            LogEx.e(TAG, "getBitmap " + e.getLocalizedMessage());
            return null;
        }
        // The soft lookup uses the raw key and drops references whose holder has been
        // garbage-collected.
        if (bitmapHolder == null && mSoftBitmapCache != null) {
            synchronized (mSoftBitmapCache) {
                SoftReference<Object> reference = mSoftBitmapCache.get(key);
                if (reference != null) {
                    bitmapHolder = (BitmapHolder) reference.get();
                    if (bitmapHolder == null) {
                        mSoftBitmapCache.remove(key);
                    }
                }
            }
        }
        if (bitmapHolder == null) {
            bitmapHolder = new BitmapHolder();
        }
        // A recycled bitmap in memory counts as a miss, and the bitmap is decoded again from disk.
        if (bitmapHolder.bitmap != null && !bitmapHolder.bitmap.isRecycled()) {
            return bitmapHolder.bitmap;
        }
        if (mDiskLruCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hashedKey);
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    try {
                        Bitmap b = BitmapFactory.decodeStream(is);
                        if (b != null) {
                            // Like bytes, a bitmap at or above the memory limit is returned but
                            // not kept in memory.
                            bitmapHolder.bitmap = b;
                            if (isSmaller(b.getByteCount())) {
                                mLruCache.put(hashedKey, bitmapHolder);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        LogEx.e(TAG, "get disk " + e.getLocalizedMessage());
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            } catch (IOException e) {
                LogEx.e(TAG, "getBitmap disk" + e.getLocalizedMessage());
            }
        }

        return bitmapHolder.bitmap;
    }

    /**
     * Empties the memory tiers. With removeDisk true it also deletes the disk cache and its files,
     * and DiskLruCache.delete closes the cache as well.
     */
    public void clear(boolean removeDisk) {
        mLruCache.evictAll();
        if (mSoftBitmapCache != null) {
            mSoftBitmapCache.clear();
        }
        if (removeDisk && mDiskLruCache != null) {
            try {
                mDiskLruCache.delete();
            } catch (IOException e) {
                LogEx.e(TAG, "clear " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The holders let one LruCache map store both kinds of value, and sizeOf tells them apart by
     * type.
     */
    private static class BitmapHolder {
        Bitmap bitmap;
    }

    private static class ByteHolder {
        byte[] bytes;
    }

}
