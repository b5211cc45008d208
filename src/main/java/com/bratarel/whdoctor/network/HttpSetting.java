/*
 * Holds per-request options: socket timeout in milliseconds, 30000 unless given, and whether a
 * progress dialog is shown, true unless given.
 */
package com.bratarel.whdoctor.network;

public class HttpSetting {

	private int timeout = 30000;
	private boolean showProg = true;

	public HttpSetting(int timeout) {
		this.timeout = timeout;
	}

	public HttpSetting(int timeout, boolean showProg) {
		this.timeout = timeout;
		this.showProg = showProg;
	}

	/**
	 * Keeps the 30000 ms default, so HttpRequest then waits 30000 ms rather than the 15000 ms used
	 * when no setting is passed.
	 */
	public HttpSetting(boolean showProg) {
		this.showProg = showProg;
	}
	
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public boolean isShowProg() {
		return showProg;
	}
	public void setShowProg(boolean showProg) {
		this.showProg = showProg;
	}
	
}
