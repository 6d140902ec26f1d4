/*
 * Declares the management operations that start, stop and query data gathering.
 */
package com.valbevan.fusionreactor.plugin.dailyreport.management;

public interface DataGathererMXBean {

    public void start();

    public void stop();

    public boolean isRunning();

}
