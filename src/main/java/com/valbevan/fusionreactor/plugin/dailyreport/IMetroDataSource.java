package com.valbevan.fusionreactor.plugin.dailyreport;

/**
 * Reads aggregate counts and sums of metric series.
 */
public interface IMetroDataSource {
	/**
	 * Get the count of a series
	 * 
	 * @param seriesId
	 *            the series to read
	 * @return the count of the series
	 */
	long getCount(SeriesID seriesId);

	/**
	 * Get the sum of a series
	 * 
	 * @param seriesId
	 *            the series to read
	 * @return the sum of the series
	 */
	double getSum(SeriesID seriesId);

	/**
	 * Get the total count of HTTP 5xx status codes
	 * 
	 * @return the error count
	 */
	int getErrorCount();

}
