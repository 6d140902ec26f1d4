// Stand-in for the host agent's API: the host's series by path. A series exists from its first
// sample on.
package com.valbevan.apm.metro.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class SeriesStore {

	private final Map<String, Series<Number>> series = new ConcurrentHashMap<String, Series<Number>>();

	public void post(String path, Number sample) {
		series.computeIfAbsent(path, created -> new Series<Number>()).post(sample);
	}

	/** The series at that path, or null before its first sample. */
	public Series<?> getSeries(String path) {
		return series.get(path);
	}

	/** Every series whose whole path matches. */
	public List<Series<?>> getSeries(Pattern paths) {
		List<Series<?>> found = new ArrayList<Series<?>>();
		for (Map.Entry<String, Series<Number>> entry : series.entrySet()) {
			if (paths.matcher(entry.getKey()).matches()) {
				found.add(entry.getValue());
			}
		}
		return found;
	}
}
