// Stand-in for the host agent's API: builds a plugin page as the JSON that the host's UI draws.
package com.valbevan.fusionreactor.plugin.template.builder.page;

import com.valbevan.fusionreactor.plugin.template.builder.section.FormSectionBuilder;
import com.valbevan.fusionreactor.plugin.template.builder.section.TableSectionBuilder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class PageBuilder {

	public enum RefreshValue {
		None
	}

	private final JSONObject page = new JSONObject();
	private final JSONArray sections = new JSONArray();
	private final JSONArray topButtons = new JSONArray();

	public PageBuilder(String id, String title) {
		page.put("id", id);
		page.put("title", title);
		page.put("sections", sections);
		page.put("topButtons", topButtons);
	}

	public TableSectionBuilder addTableSection(String id, String title) {
		TableSectionBuilder section = new TableSectionBuilder(id, title);
		sections.add(section.toJSON());
		return section;
	}

	public FormSectionBuilder addFormSection(String id, String title, String description) {
		FormSectionBuilder section = new FormSectionBuilder(id, title, description);
		sections.add(section.toJSON());
		return section;
	}

	public void addTopButton(String id, String label, String link) {
		JSONObject button = new JSONObject();
		button.put("id", id);
		button.put("label", label);
		button.put("link", link);
		topButtons.add(button);
	}

	public void addSetHomePageButton() {
		page.put("setHomePageButton", true);
	}

	public void addRefreshControl(RefreshValue refresh) {
		page.put("refresh", refresh.name());
	}

	public String toJSONString() {
		return page.toJSONString();
	}
}
