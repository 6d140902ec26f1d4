// Stand-in for the host agent's API: the count and sum of a series' samples.
package com.valbevan.apm.metro.api;

public final class AggregatePackage {

	private final long count;
	private final double sum;

	public AggregatePackage(long count, double sum) {
		this.count = count;
		this.sum = sum;
	}

	public long getCount() {
		return count;
	}

	public double getSum() {
		return sum;
	}
}
