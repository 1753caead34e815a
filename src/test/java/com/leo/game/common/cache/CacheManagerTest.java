/*
 * Checks CacheManager against a temporary directory in three ways. Bytes and a bitmap written
 * through one instance are read by a new instance over the same directory. Values too large to
 * keep in memory come back from disk. Fifty overwrites of one key open fewer than ten extra files.
 * Bitmap writes finish in the background, so bitmap reads are polled until a value appears.
 */
package com.leo.game.common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bytesAndBitmapAreReadBackByANewInstanceOverTheSameDisk() throws Exception {
        File dir = folder.newFolder("cache");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        CacheManager.create(dir).put("http://host/data", new byte[] {1, 2, 3});
        CacheManager.getInstance().putBitmap("http://host/icon.png", bitmap);

        Bitmap read = null;
        // Up to 100 tries 50 ms apart, about five seconds, each through a fresh instance over the
        // directory, until the bitmap can be read.
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(50);
            read = CacheManager.create(dir).getBitmap("http://host/icon.png");
        }

        // The bytes written with put are read only after the bitmap loop, through getInstance.
        assertArrayEquals(new byte[] {1, 2, 3}, CacheManager.getInstance().get("http://host/data"));
        assertEquals(4, read.getWidth());
        assertEquals(3, read.getHeight());
        assertEquals(Color.RED, read.getPixel(1, 1));
    }

    @Test
    public void valuesTooLargeForMemoryAreReadBackFromDisk() throws Exception {
        File dir = folder.newFolder("cache");
        // Ten mebibytes, and a 1620 by 1620 ARGB_8888 bitmap of 1620 × 1620 × 4 = 10,497,600
        // bytes: the sizes the comment below treats as too large for memory.
        byte[] large = new byte[10 * 1024 * 1024];
        // A single non-zero byte lets the array comparison catch data read back as all zeros.
        large[1] = 7;
        Bitmap bitmap = Bitmap.createBitmap(1620, 1620, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        CacheManager cache = CacheManager.create(dir);
        cache.put("http://host/large", large);
        cache.putBitmap("http://host/large.png", bitmap);

        // Neither is kept in memory, so both are read from disk. The same instance is asked: a
        // new one over the directory would drop the bitmap's write while it is still running.
        Bitmap read = null;
        // Up to 600 tries at 50 ms, about thirty seconds, for the large bitmap write.
        for (int i = 0; i < 600 && read == null; i++) {
            Thread.sleep(50);
            read = cache.getBitmap("http://host/large.png");
        }

        assertArrayEquals(large, cache.get("http://host/large"));
        assertEquals(1620, read.getWidth());
        assertEquals(Color.BLUE, read.getPixel(5, 5));
    }

    @Test
    public void overwritingAValueLeavesNoFileOpen() throws Exception {
        CacheManager cache = CacheManager.create(folder.newFolder("cache"));
        cache.put("http://host/data", new byte[] {0});
        // Counts the process's open descriptors in /proc/self/fd after the first write, so only
        // the overwrites are measured; this needs a Linux host.
        int open = new File("/proc/self/fd").list().length;

        for (int i = 1; i <= 50; i++) {
            cache.put("http://host/data", new byte[] {(byte) i});
        }

        // A margin under ten allows for descriptors the JVM opens meanwhile, while fifty left-open
        // files would exceed it.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
