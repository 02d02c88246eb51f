package cn.com.selberel.console;

/**
 * Base of the threads that start or stop a service: callers poll isComplete and then read the
 * result. updatePort marks a restart after a port change; app a service run as an application.
 */
public class StartServiceThread extends Thread {

	private volatile boolean complete = false;

	private volatile int result = 0;

	private boolean updatePort = false;

	private boolean app = false;

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public boolean isUpdatePort() {
		return updatePort;
	}

	public void setUpdatePort(boolean updatePort) {
		this.updatePort = updatePort;
	}

	public boolean isApp() {
		return app;
	}

	public void setApp(boolean app) {
		this.app = app;
	}
}
