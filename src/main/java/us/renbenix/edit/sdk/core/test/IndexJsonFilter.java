/*
 * Accepts only entries named exactly index.json, case-sensitively, ignoring the directory
 * argument.
 */
package us.renbenix.edit.sdk.core.test;

import java.io.File;
import java.io.FilenameFilter;

/**
 * index.json过滤器
 */
class IndexJsonFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.equals("index.json");
	}
}
