/*
 * Buffers statistics events for each named store on a background worker thread, writes a batch as
 * a gzipped file passed through AesCipher under the store's directory, and posts those files over
 * HTTP from a separate upload thread. DataStoreGlobal.initialize must run on the main thread
 * before any store calls start(). start() registers the store by name, resolves its storage path
 * and starts the worker thread, whose looper setup then starts the upload thread. Record calls
 * build an event on the caller's thread and post a task that adds it to a package chosen by the
 * subclass. Subclasses decide when to call zipCachedPackage, uploadFile or uploadFormerFiles, and
 * how to react to network changes.
 */
package com.leo.stat.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.leo.stat.StatService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.NoSuchPaddingException;

public abstract class DataStore {

	/**
	 * Supplies the retry policy and HTTP settings. The retry interval goes to Thread.sleep and
	 * both timeouts go to HttpURLConnection, so all three are in milliseconds.
	 */
	public interface DataStoreConfig {
		int getRetryCount();

		int getRetryInterval();

		int getConnectTimeout();

		int getReadTimeout();

		URL getUploadUrl();
	}

	/**
	 * Process-wide singleton holding the application context, the list of started stores and its
	 * own creation time. It also owns the receiver that fans network changes out to those stores.
	 */
	public static class DataStoreGlobal {
		/**
		 * Prefixes keys with the store name so stores sharing the global do not collide. For a
		 * store named "a", key "x" becomes "a:x" and its files live under filesDir/leostat/a.
		 */
		public class StoreNamespace {
			private final String storeName;

			public StoreNamespace(String storeName) {
				this.storeName = storeName;
			}

			public String qualifyPrefKey(String key) {
				return storeName + ":" + key;
			}

			public String getFilePath() {
				return context.getFilesDir().getPath() + "/leostat/" + storeName;
			}

			public String qualifyKey(String key) {
				return storeName + ":" + key;
			}
		}

		private Context context;

		private static DataStoreGlobal instance;

		/**
		 * Built during field initialization, before the constructor body runs, and given this
		 * global so it can read dataStores and createdNanos.
		 */
		private BroadcastReceiver receiver = new ConnectivityReceiver(this);

		/**
		 * Monotonic creation time, which ConnectivityReceiver uses to drop broadcasts in the first
		 * second.
		 */
		long createdNanos;

		private DataStoreGlobal(Context context) {
			this.context = context;
			this.dataStores = new ArrayList<DataStore>();
			this.createdNanos = System.nanoTime();

			// Broadcasts can arrive as soon as initialize runs, which is why the receiver checks
			// createdNanos.
			context.registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		}

		/**
		 * Returns null until initialize has run, so calling start() before that throws a
		 * NullPointerException.
		 */
		public static DataStoreGlobal getInstance() {
			return instance;
		}

		/**
		 * Raw list of DataStore, cast at each use. register adds to it, and both register and the
		 * receiver iterate it.
		 */
		ArrayList dataStores;

		/**
		 * Names must be unique. A second store with an existing name fails the check, which throws
		 * only in debug mode, and otherwise gets null; start() reports that as false.
		 */
		public StoreNamespace register(DataStore store) {

			for (DataStore dataStore : (ArrayList<DataStore>)dataStores) {
				if (dataStore.getName().equals(store.getName())) {
					StatLog.checkCondition(false, "com.leo.stat.internal.DataStore", "dumplicated named data store " + store.getName());
					return null;
				}
			}

			dataStores.add(store);
			return new StoreNamespace(store.getName());
		}

		/**
		 * Must run on the main thread, and before any store's start().
		 */
		public static void initialize(Context context) {
			StatLog.checkMainThread("com.leo.stat.internal.DataStore", "DataStoreGlobal.initialize");
			instance = new DataStoreGlobal(context);
		}
	}

	protected String storagePath;
	final protected DataStoreConfig config;
	protected DataStoreGlobal.StoreNamespace namespace;
	/**
	 * This device info is attached only to the first package zipped after start; deviceInfoAttached
	 * records that it has been sent.
	 */
	private DeviceInfo deviceInfo;
	private boolean deviceInfoAttached;
	final protected StatPackage.PackageFactory packageCreator;

	/**
	 * Set in start(). zipCachedPackage and putEvent check that they run on this thread.
	 */
	protected HandlerThread workerThread;
	protected Handler workerHandler;
	/**
	 * Created and started during the worker's looper setup, so this and uploadHandler are null
	 * until the worker runs. uploadFile asserts that it runs on this thread.
	 */
	protected HandlerThread uploadThread;
	protected Handler uploadHandler;
	/**
	 * Read by sendUploadFile. It is assigned on the upload thread once that thread's looper is
	 * prepared.
	 */
	URL uploadUrl;
	protected final Context context;
	private final String name;

	/**
	 * The checks throw only in debug mode. The store does no work until start() is called.
	 */
	public DataStore(Context context, String name,
			DataStoreConfig config, StatPackage.PackageFactory pkgCreator) {
		StatLog.checkMainThread("com.leo.stat.internal.DataStore", "DataStore init");
		StatLog.checkCondition(name != null, "com.leo.stat.internal.DataStore",
				"name should not be null");
		StatLog.checkCondition(config != null, "com.leo.stat.internal.DataStore",
				"config should not be null");
		StatLog.checkCondition(pkgCreator != null, "com.leo.stat.internal.DataStore",
				"pkgCreator should not be null");

		this.context = context;
		this.name = name;
		this.config = config;
		this.packageCreator = pkgCreator;
	}

	/**
	 * Called on the worker thread for each posted event; returns the package that the event's
	 * cache key maps to.
	 */
	protected abstract StatPackage createEventCache(String cacheKey);

	// returns null if the cache is empty, the package file can't be opened or closed or it can't be renamed
	protected final UploadFile zipCachedPackage(StatPackage savePackage) {
		// Worker thread only, because it mutates the package and deviceInfoAttached.
		StatLog.checkThread(workerThread, logTag(), "zipCachedPackage");
		UploadFile ret = null;

		if (savePackage.getEventCount() == 0) {
			StatLog.logDebug(logTag(), "no new event in cache, skip upload");
		} else {
			savePackage.updateTimeStamp();
			if (!deviceInfoAttached) {
				savePackage.attachDeviceInfo(this.deviceInfo);
				deviceInfoAttached = true;
			}

			// The serialized string is what gets compressed and passed to the cipher stream.
			String content = savePackage.toString();
			
			// Taken before writing so the final name carries the zip time, for example
			// __leostat_upload_package_123456789, which UploadFile parses back into a long.
			long timeStamp = System.currentTimeMillis();
			// Writing under a fixed temp name and renaming afterwards keeps a half-written file
			// from ever having a numeric upload name. uploadFormerFiles skips this exact name.
			String tmpFileName = "__leostat_upload_package_tmp";
			File tmpFile = new File(storagePath, tmpFileName);
			
			// init dir anyway
			if (!tmpFile.getParentFile().exists()) {
				tmpFile.getParentFile().mkdirs();
			}

			BufferedWriter writer = null;
			try {
				// Characters are gzipped, then passed through AesCipher.encryptStream on the way
				// to the file, so a reader must decrypt first and gunzip second.
				writer = new BufferedWriter(new OutputStreamWriter(
						new GZIPOutputStream(AesCipher.encryptStream(new FileOutputStream(tmpFile)))));
				writer.write(content);
			} catch (IOException e) {
				StatLog.checkCondition(false, logTag(), "can't open unupload file to write");
				return ret;
			} catch (NoSuchAlgorithmException e) {
				StatLog.logException(e, logTag(), "invalid leo crypto");
			} catch (NoSuchPaddingException e) {
				StatLog.logException(e, logTag(), "invalid leo crypto");
			} catch (InvalidKeyException e) {
				StatLog.logException(e, logTag(), "invalid leo crypto");
			} catch (InvalidAlgorithmParameterException e) {
				StatLog.logException(e, logTag(), "invalid leo crypto");
			} finally {
				if (writer != null) {
					try {
						// Closing flushes the buffer and writes the gzip trailer, so the file is
						// complete only after this.
						writer.close();
					} catch (IOException e) {
						StatLog.logError(logTag(), "can't close unupload");
						return ret;
					}
				}
			}

			String fileName = "__leostat_upload_package_" + timeStamp;
			File file = new File(storagePath, fileName);
			// The boolean from renameTo is not used; success is judged by whether the target
			// exists.
			tmpFile.renameTo(file);

			if (file.exists()) {
				StatLog.logDebug(logTag(), "write " + savePackage.getEventCount()
						+ " events to file : " + file.getName() + " with time : " + StatLog.formatTime(timeStamp));
				try {
					ret = new UploadFile(file);
				} catch (NumberFormatException e) {
					// will not happen
					StatLog.checkCondition(false, logTag(), "upload content file name invalid " + file.getName());
					file.delete();
				}
			} else {
				StatLog.checkCondition(false, logTag(), "rename tmp file to " + file.getName() + " failed ");
			}
		}

		return ret;
	}

	/**
	 * Status codes: 0 means uploaded and the file is deleted; 1 means no network or a non-200
	 * reply; 2 means an IOException during the request; 3 means the file could not be opened or
	 * read, and it is deleted. uploadFile retries only on 2.
	 */
	private int sendUploadFile(UploadFile uploadFile) {
		int ret = 1;
		int readResult = 0;

		if (!StatUtils.isNetworkAvailable(context)) {
			StatLog.logDebug(logTag(),
					"upload file failed for network not available, break upload and wait next timer trigger or network changed");
			ret = 1;
		} else {
			FileInputStream stream = null;

			try {
				stream = new FileInputStream(uploadFile.getFile());
			} catch (FileNotFoundException e) {
				StatLog.logErrorWithTrace(logTag(), "open upload file for read failed ", e);
				uploadFile.dumpAndDelete();
				// Returning 3 tells the caller the file is gone and the loop should move on.
				return 3;
			}

			HttpURLConnection conn = null;
			OutputStream writter = null;

			try {
				conn = (HttpURLConnection) uploadUrl.openConnection();
				conn.setConnectTimeout(config.getConnectTimeout());
				conn.setReadTimeout(config.getReadTimeout());
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(false);
				conn.setRequestProperty("Content-Type", "gzip");

				// add android id md5
				try {
					MessageDigest mdInst = MessageDigest.getInstance("MD5");
					// The header carries the MD5 hex digest of the Android ID, not the ID itself.
					// If MD5 is unavailable, the request is sent without this header.
					String md5 = StatUtils.digestStringToHex(mdInst,
							StatUtils.getAndroidId(context));
					conn.setRequestProperty("Leostat-Package-User", md5);
					StatLog.logDebug(logTag(), " package header Leostat-Package-User = " + md5);
				} catch (NoSuchAlgorithmException e) {
					StatLog.logException(e, logTag(), "can't md5");
				}

				// add timestamp
				String timeString = "" + uploadFile.getTimestamp();
				conn.setRequestProperty("Leostat-Package-Time", timeString);
				StatLog.logDebug(logTag(), " package header Leostat-Package-Time = " + timeString);

				conn.connect();
				writter = conn.getOutputStream();

				// Streams the file in 1024-byte chunks until read returns -1. A read failure sets
				// readResult to 3 and stops sending.
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while (bytesRead != -1) {
					try {
						bytesRead = stream.read(buffer);
					} catch (IOException e) {
						StatLog.logErrorWithTrace(logTag(), "read upload file failed ", e);
						readResult = 3;
						break;
					}

					if (bytesRead > 0) {
						writter.write(buffer, 0, bytesRead);
					}
				}

				// close the request body before reading the response
				try {
					writter.close();
				} catch (IOException e) {
					StatLog.logErrorWithTrace(logTag(), "close upload stream writter failed ", e);
				}
				writter = null;

				if (readResult == 0) {
					// Any IOException from getResponseCode or the earlier steps becomes status 2
					// in the catch below.
					int statusCode = conn.getResponseCode();
					if (statusCode != HttpURLConnection.HTTP_OK) {
						// ret stays 1, so the upload is not retried
						StatLog.logDebug(logTag(), "upload to server failed with status code " + statusCode);
					} else {
						ret = 0;
						StatLog.logDebug(logTag(), "upload to server success with status code "
								+ HttpURLConnection.HTTP_OK);
					}
				} else {
					// Here status 3 means the file became unreadable partway through.
					ret = readResult;
				}

			} catch (IOException e) {
				StatLog.logDebug(logTag(), "upload to server failed " + e.getMessage());
				ret = 2;
			} finally {

				// writter is set to null after the explicit close, so this runs only when an
				// exception skipped that close.
				if (writter != null) {
					try {
						writter.close();
					} catch (IOException e) {
						StatLog.logErrorWithTrace(logTag(), "close upload stream writter failed ", e);
					}
				}

				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						StatLog.logErrorWithTrace(logTag(), "close upload file reader failed ", e);
					}
				}

				if (conn != null) {
					conn.disconnect();
				}

			}

			// Files with status 1 or 2 are kept so a later pass can send them again.
			if (ret == 0 || ret == 3) {
				uploadFile.dumpAndDelete();
			}

		}

		return ret;
	}

	/**
	 * Per-store tag; for example, store "main" logs as
	 * instance:main:com.leo.stat.internal.DataStore.
	 */
	protected String logTag() {
		return "instance:" + getName() + ":com.leo.stat.internal.DataStore";
	}

	/**
	 * Called from ConnectivityReceiver.onReceive for each registered store, once more than one
	 * second has passed since the global was created.
	 */
	protected abstract void onNetworkChanged();

	/**
	 * Hooks in call order: onBeforeStart and onStarted run on the thread calling start();
	 * onWorkerPrepared and onWorkerReady run on the worker thread; onEventCached runs on the
	 * worker thread after each event is added.
	 */
	protected void onBeforeStart() {
	}

	protected void onStarted() {
	}

	protected void onWorkerPrepared() {
	}

	protected void onWorkerReady() {
	}

	protected void onEventCached() {
	}

	/**
	 * Pairs an upload file with the timestamp in its name. Ordering compares timestamps, so a
	 * TreeSet of these iterates oldest first and keeps only one of any files sharing a timestamp.
	 */
	protected static class UploadFile implements Comparable {
		private long timestamp;
		private File file;

		/**
		 * Throws NumberFormatException when the text after the prefix is not a long, for example
		 * __leostat_upload_package_tmp.
		 */
		public UploadFile(File file) throws NumberFormatException {
			String name = file.getName();
			timestamp = Long
					.valueOf(name.substring("__leostat_upload_package_".length()));
			this.file = file;
		}

		public int compareByTime(UploadFile f) {
			return timestamp > f.timestamp ? 1 : (timestamp < f.timestamp ? -1 : 0);
		}

		public File getFile() {
			return file;
		}

		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * In debug mode, it first copies the raw file to the external leostat folder and logs its
		 * decrypted, gunzipped content. In every mode the file is then deleted.
		 */
		public void dumpAndDelete() {

			if (StatService.isDebugOn()) {
				final String externalRoot = "/mnt/sdcard/leostat/";
				File root = new File(externalRoot);
				if (!root.exists()) {
					root.mkdirs();
				}

				try {
					FileInputStream is = new FileInputStream(file);
					File dstFile = new File(root, file.getName());
					FileOutputStream fos = new FileOutputStream(dstFile);
					byte[] buff = new byte[1024];
					int read = 0;
					while ((read = is.read(buff)) > 0) {
						fos.write(buff, 0, read);
					}
					is.close();
					fos.close();
				} catch (IOException e) {
					StatLog.logException(e, "com.leo.stat.internal.DataStore", "move zip file to sd root failed");
				}

				StatLog.logDebug("com.leo.stat.internal.DataStore", "move zip file to sd root");

				try {
					// Decrypts, then gunzips: the reverse of the order used when zipping.
					GZIPInputStream in = new GZIPInputStream(AesCipher.decryptStream(new FileInputStream(file)));
					byte[] buff = new byte[1024];
					int read = 0;
					StringBuilder builder = new StringBuilder();

					while ((read = in.read(buff)) > 0) {
						builder.append(new String(buff, 0, read));
					}

					StatLog.logDebug("com.leo.stat.internal.DataStore",
							"content in zip file " + file.getName() + " is : \n" + builder.toString());
					in.close();
				} catch (Exception e) {
					StatLog.logException(e, "com.leo.stat.internal.DataStore",
							"get content in zip file " + file.getName() + " failed ");
				}
			}

			file.delete();
		}

		@Override
		public int compareTo(Object another) {
			return compareByTime((UploadFile) another);
		}
	}

	/**
	 * Hands the event to the worker thread. workerHandler exists only after start() has succeeded.
	 */
	private void postEvent(String eventCacheKey, StatPackage.StatEvent event, int profileType, String profileName) {
		PutEventTask task = new PutEventTask(this, eventCacheKey, event, profileType, profileName);
		StatLog.checkCondition(workerHandler != null, logTag(), "worker thread not intialized");
		workerHandler.post(task);
	}

	/**
	 * An event whose profile type has no list is dropped after the failed check. onEventCached
	 * fires only for events actually added.
	 */
	void putEvent(StatPackage savePackage, StatPackage.StatEvent event, int profileType, String profileName) {
		StatLog.checkThread(workerThread, logTag(), "putEvent");
		StatLog.logDebug(logTag(), "put new event " + event.toJson().toString() + " with time : "
				+ StatLog.formatTime(event.getTime()));
		StatPackage.EventList eventList = savePackage.getEventList(profileType, profileName);
		StatLog.checkCondition(eventList != null, logTag(), "undefined event type ");
		if (eventList != null) {
			eventList.addEvent(event);
			StatLog.logDebug(logTag(), "finish put event, cur cached event size is " + savePackage.getEventCount());
			onEventCached();
		}
	}

	public final void recordEventWithValue(String eventCacheKey, String eventId, String eventLabel, int duration,
			int profileType, String profileName, Map attributes) {
		StatPackage.StatEvent event = new StatPackage.StatEvent(eventId, eventLabel);
		// The duration argument is stored through setAccuracy.
		event.setAccuracy(duration);
		event.setExtras(attributes);
		// The time is stamped on the caller's thread, so it reflects when the event was recorded,
		// not when the worker adds it.
		event.setTimestamp();
		postEvent(eventCacheKey, event, profileType, profileName);
	}

	public final void recordEvent(String eventCacheKey, String eventId, String eventLabel, int profileType,
			String profileName, Map attributes) {
		StatPackage.StatEvent event = new StatPackage.StatEvent(eventId, eventLabel);
		event.setExtras(attributes);
		event.setTimestamp();
		postEvent(eventCacheKey, event, profileType, profileName);
	}

	public final void recordEventWithCount(String eventCacheKey, String eventId, String eventLabel, int counter,
			int profileType, String profileName, Map attributes) {
		StatPackage.StatEvent event = new StatPackage.StatEvent(eventId, eventLabel);
		// The counter is stored through setDuration.
		event.setDuration(counter);
		event.setExtras(attributes);
		event.setTimestamp();
		postEvent(eventCacheKey, event, profileType, profileName);
	}

	/**
	 * Runs on the upload thread, since uploadFile checks it. Sends pending packages oldest first
	 * and returns false at the first file uploadFile reports as failed. true means every file was
	 * sent or dropped as unreadable, or there was nothing to send.
	 */
	protected final boolean uploadFormerFiles() {
		if (!StatUtils.isNetworkAvailable(context)) {
			StatLog.logDebug(logTag(), "upload former failed for network not available");
			return false;
		}

		File dir = new File(storagePath);
		// listFiles returns null when the directory does not exist yet, which is handled as no
		// files.
		File[] fs = dir.listFiles(new UploadFileFilter(this, dir));
		TreeSet<UploadFile> unuploaded = new TreeSet<UploadFile>();

		if (fs != null) {
			for (File f : fs) {
				try {
					if (f.getName().equals("__leostat_upload_package_tmp")) {
						continue;
					}
					UploadFile file = new UploadFile(f);
					unuploaded.add(file);

				} catch (NumberFormatException e) {
					StatLog.logError(logTag(), "invalid unupload file : " + f.getName());
					// A prefixed name without a numeric suffix can never be uploaded, so it is
					// deleted.
					f.delete();
				}
			}
		}

		if (unuploaded.size() == 0) {
			StatLog.logDebug(logTag(), "no former files to upload, skip");
		} else {
			// TreeSet iteration is ascending, so each timestamp should be at least the previous
			// one; the check below guards that order.
			long minTime = 0;
			for (UploadFile uploadFile : unuploaded) {
				if (minTime > uploadFile.getTimestamp()) {
					StatLog.checkCondition(false, logTag(), "upload former wrong time spec");
				}
				minTime = uploadFile.getTimestamp();
				if (!uploadFile(uploadFile)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Status 0 or 3 returns true at once, and status 1 returns false with no retry. Status 2 is
	 * retried up to getRetryCount() - 1 more times, sleeping getRetryInterval() ms before each
	 * try; with a retry count of 3, a file that keeps hitting IOExceptions is tried 3 times in
	 * all.
	 */
	protected final boolean uploadFile(UploadFile uploadFile) {
		StatLog.checkThread(uploadThread, logTag(), "uploadFile");
		boolean ret = false;
		StatLog.logDebug(logTag(), "begin upload file with time stamp " + StatLog.formatTime(uploadFile.getTimestamp()));
		int status = sendUploadFile(uploadFile);

		// if success, or, content cannot be read break loop
		if (status == 0 || status == 3) {
			ret = true;
		} else {
			if (status != 1) {
				for (int i = 0; i < config.getRetryCount() - 1; ++i) {
					StatLog.logDebug(logTag(), "upload file failed with break, retry it");

					try {
						Thread.sleep(config.getRetryInterval());
					} catch (InterruptedException e) {
						StatLog.checkCondition(false, logTag(),
								"upload load thread interepted when sleeping " + e.getMessage());
					}

					status = sendUploadFile(uploadFile);

					if (status == 0 || status == 3) {
						ret = true;
						break;
					} else if (status == 1) {
						break;
					}
				}

				// Logged only when the retries run out on status 2, not when a retry hits status
				// 1.
				if (!ret && status != 1) {
					StatLog.logDebug(logTag(), "upload file failed " + config.getRetryCount() + " times, break upload");
				}

			}
		}

		return ret;
	}

	public boolean start() {
		namespace = DataStoreGlobal.getInstance().register(this);
		if (namespace != null) {
			deviceInfoAttached = false;
			deviceInfo = new DeviceInfo(context);
			storagePath = namespace.getFilePath();
			// The worker's looper setup reads namespace to name the upload thread, so namespace
			// and storagePath must be set before workerThread.start().
			workerThread = new DataStoreWorkerThread(this, namespace.qualifyKey("com.leo.stat.datastore.worker"), Process.THREAD_PRIORITY_BACKGROUND);

			onBeforeStart();
			workerThread.start();
			// getLooper waits until the worker's looper exists, so events posted after start()
			// returns are queued on it.
			workerHandler = new Handler(workerThread.getLooper());
			onStarted();

			StatLog.logDebug(logTag(), "worker thread handler initialized");
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}

}
