/*
 * Adapts a daily-report gatherer to the MXBean interface, forwarding each start, stop and running
 * query unchanged to the wrapped gatherer.
 */
package com.valbevan.fusionreactor.plugin.dailyreport.management;

import com.valbevan.fusionreactor.plugin.dailyreport.IDailyReportGatherer;

public final class DataGathererMBean implements DataGathererMXBean {

    private final IDailyReportGatherer gatherer;

    public DataGathererMBean(final IDailyReportGatherer gatherer) {
        this.gatherer = gatherer;
    }

    @Override
    public void start() {
        gatherer.start();
    }

    @Override
    public void stop() {
        gatherer.stop();
    }

    @Override
    public boolean isRunning() {
        // The answer comes from the gatherer itself; this class keeps no state.
        return gatherer.isRunning();
    }

}
