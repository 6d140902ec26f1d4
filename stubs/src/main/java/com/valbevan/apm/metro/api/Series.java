// Stand-in for the host agent's API: one metric series, keeping the count and sum of every sample
// posted since the host started.
package com.valbevan.apm.metro.api;

public final class Series<T extends Number> {

	private long count;
	private double sum;

	public synchronized void post(T sample) {
		count++;
		sum += sample.doubleValue();
	}

	public synchronized AggregatePackage getMetrics() {
		return new AggregatePackage(count, sum);
	}

	public synchronized long getPostCount() {
		return count;
	}
}
