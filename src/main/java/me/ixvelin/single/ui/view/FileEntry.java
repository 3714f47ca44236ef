/*
 * Holds a file path, its modification time and a selection flag. Natural ordering sorts entries
 * newest first.
 */
package me.ixvelin.single.ui.view;

public class FileEntry implements Comparable {
	private String path;
	public long modifiedTime;
	private boolean selected;

	public FileEntry() {
	}

	public int compareByTime(FileEntry other) {
		int result;
		// A later time returns -1, so an entry modified at 200 sorts before one at 100.
		if (modifiedTime > other.modifiedTime)
			result = -1;
		else if (modifiedTime == other.modifiedTime)
			result = 0;
		else
			result = 1;

		return result;
	}

	public int compareTo(Object other) {
		return compareByTime((FileEntry) other);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getPath() {
		return this.path;
	}
	
}
