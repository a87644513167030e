/*
 * Exponential backoff: each nextDelay returns the current interval spread by jitter, then
 * multiplies the interval by factor up to maxInterval. Elapsed time counts from construction or
 * the last reset through the Clock. Once more than maxElapsed milliseconds have passed, every call
 * returns -1 until reset.
 */
package io.presage.retry;

public class BackoffTimer implements BackoffPolicy{
	
	private final int initialInterval;
	private final double jitter;
	private final double factor;
	private final int maxInterval;
	private final int maxElapsed;
	private final Clock clock;

	private int currentInterval;
	long lastNanos;

	public BackoffTimer() {
		this(new Config());
	}

	protected BackoffTimer(Config config) {
		this.initialInterval = config.initialInterval;
		this.jitter = config.jitter;
		this.factor = config.factor;
		this.maxInterval = config.maxInterval;
		this.maxElapsed = config.maxElapsed;
		this.clock = config.clock;

		reset();
	}

	public final void reset() {
		currentInterval = initialInterval;
		lastNanos = clock.now();
	}

	/**
	 * 获取下次重试的时间间隔
	 */
	@Override
	public long nextDelay() {
		if (getElapsedMillis() > maxElapsed)
			return -1L;

		int delay = randomize(jitter, Math.random(), currentInterval);
		grow();

		return delay;
	}

	// Picks a value between interval * (1 - jitter) and interval * (1 + jitter) + 1
	static int randomize(double jitter, double randomNumber, int interval) {
		// With interval 30000 and jitter 0.5, min is 15000 and max is 45000, so a random number in
		// [0, 1) maps to 15000 through 45000 after truncation.
		double min = interval - (interval * jitter);
		double max = interval + (interval * jitter);
		return (int) ((randomNumber * (max - min + 1)) + min);
	}

	public final int getInterval() {
		return currentInterval;
	}

	public final long getElapsedMillis() {
		long nowNanos = clock.now();
		long deltaNanos = nowNanos - lastNanos;
		return deltaNanos / 1000000L;
	}

	/**
	 * 计算下次请求的时间间隔
	 */
	private void grow() {
		// With the defaults the interval goes 30000, 45000, 67500, 101250, 151875, 227812. It then
		// caps at 240000, since 227812 reaches 240000 / 1.5 = 160000.
		if (currentInterval >= maxInterval/factor)
			currentInterval = maxInterval;
		else
			currentInterval = (int) (currentInterval*factor);
	}

	public static class Config {

		int initialInterval = 30 * 1000;
		double jitter = 0.5;
		double factor = 1.5;
		int maxInterval = 240 * 1000;
		int maxElapsed = 15 * 60 * 1000;
		Clock clock = Clock.SYSTEM;

	}

}
