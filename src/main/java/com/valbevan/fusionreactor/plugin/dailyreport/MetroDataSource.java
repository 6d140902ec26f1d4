/*
 * Reads aggregate counts and sums for the SeriesID series from the bound metro service and totals
 * HTTP 5xx status series. getCount and getSum return -1 when the series or its metrics are
 * missing, which callers can tell apart from a real zero. bindMetroService must have run before
 * any read.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.apm.metro.api.AggregatePackage;
import com.valbevan.apm.metro.api.Series;
import com.valbevan.apm.metro.api.osgi.IMetroService;
import com.valbevan.fusionreactor.plugin.ui.helpers.TransitHelper;

import java.util.List;
import java.util.regex.Pattern;

public class MetroDataSource implements IMetroDataSource {

	/**
	 * The instance of the metro service.
	 */
	private IMetroService metroService;

	@Override
	public long getCount(final SeriesID seriesId) {
		final Series series = metroService.service().getSeries(seriesId.getID());
		if (series == null) {
			return -1;
		}
		final AggregatePackage metricSeries = series.getMetrics();
		if (metricSeries == null) {
			return -1;
		}
		return metricSeries.getCount();
	}

	@Override
	public double getSum(SeriesID seriesId) {
		final Series series = metroService.service().getSeries(seriesId.getID());
		if (series == null) {
			// The float -1.0f widens to the double -1.0.
			return -1.0f;
		}
		final AggregatePackage metricSeries = series.getMetrics();
		if (metricSeries == null) {
			return -1.0f;
		}
		return metricSeries.getSum();
	}

	@Override
	public int getErrorCount() {
		final List<Series<?>> series = metroService.service()
				.getSeries(Pattern.compile(TransitHelper.TXN_STATUS_CODE_ROOT + "5.*"));
		int total = 0;
		for (Series<?> statusSeries : series) {
			total += statusSeries.getPostCount();
		}

		return total;
	}

	protected void bindMetroService(IMetroService metroService) {
		this.metroService = metroService;
	}

	protected void unbindMetroService(IMetroService metroService) {
		if (this.metroService == metroService) {
			this.metroService = null;
		}
	}

}
