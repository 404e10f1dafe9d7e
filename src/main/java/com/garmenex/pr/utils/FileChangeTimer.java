package com.garmenex.pr.utils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * Polls one folder, not its subfolders, for files ending in "." + extension. The files present
 * when the timer is created are the starting point, so they are not reported. Each run reports a
 * new file as "add", a changed last-modified time as "modify" and a vanished file as "delete".
 */
public abstract class FileChangeTimer extends TimerTask {

	private final File folder;
	private final String extension;
	/** Last-modified time of every watched file, keyed by its name. */
	private final Map<String, Long> files = new HashMap<>();

	public FileChangeTimer(String dirPath, String extension) {
		this.folder = new File(dirPath);
		this.extension = extension;
		for (File file : listFiles()) {
			files.put(file.getName(), file.lastModified());
		}
	}

	@Override
	public final void run() {
		Set<String> checked = new HashSet<>();
		for (File file : listFiles()) {
			String name = file.getName();
			checked.add(name);
			Long lastModified = files.get(name);
			if (lastModified == null) {
				files.put(name, file.lastModified());
				onChange(file, "add");
			} else if (lastModified != file.lastModified()) {
				files.put(name, file.lastModified());
				onChange(file, "modify");
			}
		}

		Set<String> removed = new HashSet<>(files.keySet());
		removed.removeAll(checked);
		for (String name : removed) {
			files.remove(name);
			onChange(new File(folder, name), "delete");
		}
	}

	/**
	 * A missing or unreadable folder gives no files, so every known file is then reported as
	 * deleted.
	 */
	private File[] listFiles() {
		File[] found = folder.listFiles(file -> file.isFile() && file.getName().endsWith("." + extension));
		return found != null ? found : new File[0];
	}

	protected abstract void onChange(File file, String action);
}
