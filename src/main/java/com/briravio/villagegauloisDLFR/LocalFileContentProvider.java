/*
 * Serves local files from the storage root path that APlayerGen reports.
 */
package com.briravio.villagegauloisDLFR;

import com.briravio.android.ALocalFileContentProvider;

public class LocalFileContentProvider extends ALocalFileContentProvider {
	@Override
	public String getBasePath() {
		return APlayerGen.getStorageRootPath();
	}	
}
