// Stand-in for the host agent's API: a form of a page, kept as JSON.
package com.valbevan.fusionreactor.plugin.template.builder.section;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class FormSectionBuilder {

	public enum Position {
		Bottom
	}

	private final JSONObject section = new JSONObject();
	private final JSONArray fields = new JSONArray();

	public FormSectionBuilder(String id, String title, String description) {
		section.put("type", "form");
		section.put("id", id);
		section.put("title", title);
		section.put("description", description);
		section.put("fields", fields);
	}

	public void addDropDownSelector(String name, String label, String description, String[] values, String selected) {
		JSONObject field = new JSONObject();
		field.put("type", "select");
		field.put("name", name);
		field.put("label", label);
		field.put("description", description);
		field.put("options", TableSectionBuilder.list(values));
		field.put("value", selected);
		fields.add(field);
	}

	public void setSubmitButton(String label, String link, Position position) {
		JSONObject button = new JSONObject();
		button.put("label", label);
		button.put("link", link);
		button.put("position", position.name());
		section.put("submit", button);
	}

	public JSONObject toJSON() {
		return section;
	}
}
