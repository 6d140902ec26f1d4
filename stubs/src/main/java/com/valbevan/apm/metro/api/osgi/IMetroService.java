// Stand-in for the host agent's API: the service that hands out the host's series.
package com.valbevan.apm.metro.api.osgi;

import com.valbevan.apm.metro.api.SeriesStore;

public interface IMetroService {

	SeriesStore service();
}
