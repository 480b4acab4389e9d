/*
 * Accepts only regular files whose names match the wildcard pattern according to
 * FilenameUtils.wildcardMatch; directories are rejected, and the default pattern * accepts every
 * file.
 */
package MelriRo;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

class WildcardFileFilter implements FilenameFilter {

	private String pattern = "*";
	
	public WildcardFileFilter() {
	}
	
	public WildcardFileFilter(String pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		File f = new File(dir.getAbsolutePath(), name);
		
		if(f.isFile()) {
			return FilenameUtils.wildcardMatch(name, this.pattern);
		} else {
			return false;
		}
	}

}
