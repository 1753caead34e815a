package com.leo.game.common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(50);
            read = CacheManager.create(dir).getBitmap("http://host/icon.png");
        }

        assertArrayEquals(new byte[] {1, 2, 3}, CacheManager.getInstance().get("http://host/data"));
        assertEquals(4, read.getWidth());
        assertEquals(3, read.getHeight());
        assertEquals(Color.RED, read.getPixel(1, 1));
    }
}
