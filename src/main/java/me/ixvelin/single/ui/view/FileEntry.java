package me.ixvelin.single.ui.view;

/**
 * Natural order is newest modification time first, and equal times compare as 0.
 */
public class FileEntry implements Comparable {
	private String path;
	public long modifiedTime;
	private boolean selected;

	public FileEntry() {
	}

	public int compareByTime(FileEntry other) {
		int i;
		// Compares instead of subtracting, so large time gaps cannot overflow an int.
		if (modifiedTime > other.modifiedTime)
			i = -1;
		else if (modifiedTime == other.modifiedTime)
			i = 0;
		else
			i = 1;

		return i;
	}

	/**
	 * other must be a FileEntry, or this throws ClassCastException.
	 */
	public int compareTo(Object other) {
		return compareByTime((FileEntry) other);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelected(boolean flag) {
		this.selected = flag;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getPath() {
		return this.path;
	}
	
}
