package town.dataserver.tools;

/**
 * This class contains a generic stopwatch that allows to measure elapsed time.
 */
public class Stopwatch {
	/**
	 * Times are wall-clock milliseconds, so a system clock change can make elapsed values jump or
	 * go negative.
	 */
	private long startTime;
	private long lastTime;

	/** Constructor */
	public Stopwatch() {
		startTime = System.currentTimeMillis();
		lastTime = startTime;
	}

	/** return elapsed time since the last call or the instantiation */
	public long elapsedTime() {
		long now = System.currentTimeMillis();
		// Each call resets the reference point, so consecutive calls give lap times.
		long elapsed = now - lastTime;
		lastTime = now;
		return elapsed;
	}

	/** return elapsed time since class instantiation */
	public long elapsedTimeSinceStart() {
		return System.currentTimeMillis() - startTime;
	}

	public static void main(String argv[]) {

	}
}
