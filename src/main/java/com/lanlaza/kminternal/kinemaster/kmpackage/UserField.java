/*
 * Holds one user-editable field built from element attributes, along with its localized labels and
 * its list of choice options. Options are built in the order beginOption, then any putLocalized
 * calls, then endOption. While an option is open, putLocalized attaches the label to that option;
 * otherwise it attaches it to the field. Labels are resolved per context through LocalizedStrings,
 * with the plain label stored under the empty key.
 */
package com.lanlaza.kminternal.kinemaster.kmpackage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserField {
	public static class UserFieldOption {
		private String value;
		private String icon;
		private Map<String,String> labels = new HashMap<String, String>();
		protected UserFieldOption(ElementAttributes attrs) {
			value = attrs.get("value");
			icon = attrs.get("icon");
			// The empty key holds the fallback label, and putLocalized adds locale-keyed entries
			// beside it.
			labels.put("", attrs.get("label"));
		}
		public String getLabel(Context context) {
			return LocalizedStrings.getLocalized(context, labels);
		}
		public String getValue() {
			return value;
		}
	}
	
	private UserFieldType type;
	private String key;
    private String defaultValue;
	private int maxLines;
    private String editor;
	
	private Map<String,String> labels = new HashMap<String, String>();
	private List<UserFieldOption> options = new ArrayList<UserFieldOption>();
	
	/**
	 * This is a read-only view over options, so options that endOption adds later show up in
	 * getOptions while callers cannot change the list.
	 */
	private List<UserFieldOption> publicOptions = Collections.unmodifiableList(options);
	private boolean valid;
	
	protected UserField(ElementAttributes attrs) {
		String labelTag = attrs.get("label");
        try {
            type = UserFieldType.valueOf(attrs.get("type"));
        } catch (IllegalArgumentException e) {
            // A type name not found in UserFieldType leaves the field invalid, with key, labels
            // and default unset and maxLines at 0.
            valid = false;
            return;
        }
		// The key combines type and id; for example, a type named X with id title gives X:title.
		key = type.name()+":"+attrs.get("id");
        defaultValue = attrs.getOrDefault("default", "");
		maxLines = attrs.getInt("maxlines", 1 );
        labels.put("", labelTag);
        editor = attrs.getOrDefault("editor", "");
		valid = true;
	}
    
    protected boolean isValid() {
        return valid;
    }
    
	protected void putLocalized(ElementAttributes attrs) {
		if (currentOption != null) {
			// The locale is lowercased with English rules so the map key does not depend on the
			// device's default locale.
			currentOption.labels.put(attrs.get("locale").toLowerCase(Locale.ENGLISH), attrs.get("value"));
		} else {
			labels.put(attrs.get("locale").toLowerCase(Locale.ENGLISH), attrs.get("value"));			
		}
	}
	
	
	public String getKey() {
		return key;
	}
	
    public String getDefaultValue() {
        return defaultValue;
    }
    
	public int getMaxLines() {
		return maxLines;
	}
	
	public UserFieldType getType() {
		return type;
	}
	
	public List<UserFieldOption> getOptions() {
		return publicOptions;
	}
	
	public String getLabel(Context context) {
		return LocalizedStrings.getLocalized(context, labels);
	}
	
	private UserFieldOption currentOption;
	protected void beginOption(ElementAttributes attrs) {
		// A second beginOption before endOption is ignored, so the option already open keeps its
		// attributes.
		if (currentOption == null) {
			currentOption = new UserFieldOption(attrs);
		}
	}
	protected void endOption() {
		if (currentOption != null) {
			// Clearing currentOption sends later localized labels back to the field itself.
			options.add(currentOption);
			currentOption = null;
		}
	}
}
