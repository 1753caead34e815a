package standin;

import android.content.pm.PackageInfo;

import com.morgoo.droidplugin.pm.PluginManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for Android's reading of a plugin archive (PackageManager.getPackageArchiveInfo): a
 * DroidPlugin stand-in archive (a zip with plugin.properties) is read as that stand-in reads it;
 * any other path goes to Robolectric's own answer. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowPluginArchives extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = PluginManager.readArchive(archiveFilePath);
        return info != null ? info : super.getPackageArchiveInfo(archiveFilePath, flags);
    }
}
