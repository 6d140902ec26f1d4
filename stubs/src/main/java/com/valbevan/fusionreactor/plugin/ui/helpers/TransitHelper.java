// Stand-in for the host agent's API: where the host keeps its transaction series.
package com.valbevan.fusionreactor.plugin.ui.helpers;

public final class TransitHelper {

	/** One series per HTTP status code: this root followed by the code, e.g. ".../statuscode/503". */
	public static final String TXN_STATUS_CODE_ROOT = "/transit/txntracker/WebRequest/statuscode/";

	private TransitHelper() {
	}
}
