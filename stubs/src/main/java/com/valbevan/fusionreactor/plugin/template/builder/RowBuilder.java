// Stand-in for the host agent's API: one row of a table section.
package com.valbevan.fusionreactor.plugin.template.builder;

import java.util.List;

public class RowBuilder {

	private final List<Object> cells;

	public RowBuilder(List<Object> cells) {
		this.cells = cells;
	}

	public void addCell(String cell) {
		cells.add(cell);
	}
}
