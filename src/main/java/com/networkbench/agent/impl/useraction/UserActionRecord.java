/*
 * Holds one user action: name, group, timestamp, category, detail and a property map. The
 * constructor takes its own copy of common map kinds. Getters return an empty string in place of
 * null group, category and detail and -1 for a null timestamp, while the name and the property map
 * come back as stored, possibly null.
 */
package com.networkbench.agent.impl.useraction;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class UserActionRecord {
    private String name;
    private String group;
    private Long timestamp;
    private String category;
    private String detail;
    private Map<String, Object> properties;

    public UserActionRecord(String name, String group, Long timestamp, String category, String detail, Map<String, Object> maps) {
        super();

        this.name = name;
        this.group = group;
        this.timestamp = timestamp;
        this.category = category;
        this.detail = detail;

        if (maps != null) {
            // Copy the map into a new map of the same kind; other map types are kept as given.
            Map<String, Object> propertiesCopy = null;
            // LinkedHashMap extends HashMap, so it must be tested before HashMap or its insertion
            // order would be lost in the copy. The new TreeMap uses natural key ordering.
            if (maps instanceof TreeMap) {
                propertiesCopy = new TreeMap<String, Object>();
            } else if (maps instanceof LinkedHashMap) {
                propertiesCopy = new LinkedHashMap<String, Object>();
            } else if (maps instanceof Hashtable) {
                propertiesCopy = new Hashtable<String, Object>();
            } else if (maps instanceof HashMap) {
                propertiesCopy = new HashMap<String, Object>();
            } else {
                // Any other map kind is stored by reference, so later changes the caller makes to
                // it show up here.
                this.properties = maps;
                return;
            }
            this.properties = propertiesCopy;
            // Shallow copy: keys and values are the same objects as in the caller's map, but
            // adding or removing entries there later does not affect this record.
            for (String key : maps.keySet()) {
                this.properties.put(key, maps.get(key));
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public String getGroup() {
        return this.group == null ? "" : this.group;
    }

    public Long getTimestamp() {
        // -1 marks a missing timestamp.
        return this.timestamp == null ? -1l : this.timestamp;
    }

    public String getCategory() {
        return this.category == null ? "" : this.category;
    }

    public String getDetail() {
        return this.detail == null ? "" : this.detail;
    }

    /**
     * Hands out the internal map itself, or null when none was given.
     */
    public Map<String, Object> getProperties() {
        return this.properties;
    }
}
