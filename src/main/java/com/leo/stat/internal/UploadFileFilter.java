/*
 * Accepts files in the store's own directory whose names contain the upload prefix. That includes
 * the temp file, which uploadFormerFiles skips by name.
 */
package com.leo.stat.internal;

import java.io.File;
import java.io.FilenameFilter;

class UploadFileFilter implements FilenameFilter {

	final DataStore owner;
	final File dir;

	UploadFileFilter(DataStore owner, File dir) {
		this.owner = owner;
		this.dir = dir;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return dir.compareTo(this.dir) == 0
				&& filename.contains("__leostat_upload_package_");
	}
	
}
