// Stand-in for the host agent's API: the base of a plugin page. The host registers no page of its
// own; it looks pages up as services of this type and calls getPage with a request's parameters.
package com.valbevan.fusionreactor.plugin.ui.extendables;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

public abstract class PageContributorImpl {

	/** The parameters of the request being served. */
	protected Map parameters;

	protected ComponentContext context;

	private String pageString;

	protected void activate(ComponentContext context) {
		this.context = context;
	}

	/** Builds the page for the current parameters and hands it to setPageString. */
	protected abstract void doCommand() throws Exception;

	protected void setPageString(String pageString) {
		this.pageString = pageString;
	}

	public synchronized String getPage(Map parameters) throws Exception {
		this.parameters = parameters;
		pageString = null;
		doCommand();
		return pageString;
	}
}
