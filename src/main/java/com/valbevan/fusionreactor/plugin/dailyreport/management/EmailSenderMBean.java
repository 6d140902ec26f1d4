/*
 * Adapts a daily-report target to the MXBean interface, so that one management operation asks the
 * target to send its report now.
 */
package com.valbevan.fusionreactor.plugin.dailyreport.management;

import com.valbevan.fusionreactor.plugin.dailyreport.IDailyReportTarget;

public final class EmailSenderMBean implements EmailSenderMXBean {

    private final IDailyReportTarget sender;

    public EmailSenderMBean(final IDailyReportTarget sender) {
        this.sender = sender;
    }

    @Override
    public void sendNow() {
        // The call is passed straight through; nothing is queued here.
        sender.send();
    }

}
