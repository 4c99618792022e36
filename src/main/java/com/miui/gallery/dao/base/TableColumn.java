/*
 * Describes a column and renders its definition text for table statements; the nested Builder
 * collects the three values in any order and hands them to the constructor as they are, so any
 * value left unset stays null.
 */
package com.miui.gallery.dao.base;

/**
 * One column of a table: its name, SQL type and optional default.
 */
public class TableColumn {
    public final String name;
    public final String type;
    public final String defaultValue;

    public TableColumn(String name, String type, String defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The column as it stands in CREATE TABLE and ALTER TABLE ... ADD COLUMN. */
    public String toSql() {
        // Example: name "size", type "INTEGER", default "0" gives "size INTEGER DEFAULT 0". The
        // default is appended verbatim, so a text default must carry its own quotes, and a null
        // default leaves out the DEFAULT clause.
        StringBuilder sb = new StringBuilder(name).append(' ').append(type);
        if (defaultValue != null) {
            sb.append(" DEFAULT ").append(defaultValue);
        }
        return sb.toString();
    }

    public static class Builder {
        private String mName;
        private String mType;
        private String mDefaultValue;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setDefaultValue(String defaultValue) {
            mDefaultValue = defaultValue;
            return this;
        }

        /**
         * No value is checked here; unset fields reach the column as null.
         */
        public TableColumn build() {
            return new TableColumn(mName, mType, mDefaultValue);
        }
    }
}
