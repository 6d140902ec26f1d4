// Stand-in for the host agent's API: builds an HTML email from a title, a header, tables and
// text. The icon is referenced as the inline part with Content-ID "fusionicon".
package com.valbevan.fusionreactor.plugin.template.email;

import com.valbevan.fusionreactor.plugin.template.builder.section.TableSectionBuilder;

import java.util.ArrayList;
import java.util.List;

public class EmailBuilder {

	private final String title;
	private final String subtitle;
	private final String header;
	/** Tables and text, in the order added. */
	private final List<Object> sections = new ArrayList<Object>();

	public EmailBuilder(String title, String subtitle, String header) {
		this.title = title;
		this.subtitle = subtitle;
		this.header = header;
	}

	public TableSectionBuilder addTableSection(String id, String title) {
		TableSectionBuilder table = new TableSectionBuilder(id, title);
		sections.add(table);
		return table;
	}

	public void addTextSection(String id, String text) {
		sections.add(text);
	}

	@Override
	public String toString() {
		StringBuilder html = new StringBuilder("<html><body><img src=\"cid:fusionicon\"/>");
		html.append("<h1>").append(title).append("</h1><h2>").append(subtitle).append("</h2><p>").append(header).append("</p>");
		for (Object section : sections) {
			if (!(section instanceof TableSectionBuilder)) {
				html.append("<div>").append(section).append("</div>");
				continue;
			}
			html.append("<table width=\"100%\">");
			for (Object row : (List<?>) ((TableSectionBuilder) section).toJSON().get("rows")) {
				html.append("<tr>");
				for (Object cell : (List<?>) row) {
					// cells may come as whole <td> elements
					String text = String.valueOf(cell);
					html.append(text.startsWith("<td") ? text : "<td>" + text + "</td>");
				}
				html.append("</tr>");
			}
			html.append("</table>");
		}
		return html.append("</body></html>").toString();
	}
}
