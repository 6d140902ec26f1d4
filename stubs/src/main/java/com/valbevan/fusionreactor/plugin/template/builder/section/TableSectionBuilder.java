// Stand-in for the host agent's API: a table of a page or an email, kept as JSON.
package com.valbevan.fusionreactor.plugin.template.builder.section;

import com.valbevan.fusionreactor.plugin.template.builder.RowBuilder;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class TableSectionBuilder {

	private final JSONObject section = new JSONObject();
	private final JSONArray rows = new JSONArray();

	public TableSectionBuilder(String id, String title) {
		section.put("type", "table");
		section.put("id", id);
		section.put("title", title);
		section.put("rows", rows);
	}

	public void setShowHeader(boolean showHeader) {
		section.put("showHeader", showHeader);
	}

	public void setHeaders(String[] headers, double[] widths) {
		JSONArray widthList = new JSONArray();
		for (double width : widths) {
			widthList.add(width);
		}
		section.put("headers", list(headers));
		section.put("widths", widthList);
	}

	public RowBuilder addRow() {
		JSONArray cells = new JSONArray();
		rows.add(cells);
		return new RowBuilder(cells);
	}

	public void addRow(String[] cells) {
		rows.add(list(cells));
	}

	static JSONArray list(Object[] items) {
		JSONArray list = new JSONArray();
		list.addAll(Arrays.asList(items));
		return list;
	}

	/** The section, with its rows as lists of cells. */
	public JSONObject toJSON() {
		return section;
	}
}
