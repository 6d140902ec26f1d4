/*
 * Declares a single management operation that requests an immediate report send.
 */
package com.valbevan.fusionreactor.plugin.dailyreport.management;

public interface EmailSenderMXBean {

    public void sendNow();

}
