package com.ibm.ts.citi.plugin.hamlet.blobIO;

import com.ibm.ts.citi.model.DataBean;

/**
 * Progress callback of Blob2Report.generateReport. Worker threads call updateGui, outside any
 * lock, with {processing=true} before a file and with the file's result after it; setting
 * cancelled stops the workers after their current file.
 */
public abstract class Blob2ReportUpdateGUI {
	/**
	 * volatile, so workers see a cancel set by another thread without taking a lock.
	 */
	public volatile boolean cancelled = false;

	public abstract void updateGui(int fileIndex, DataBean data);
}
