package com.miui.gallery.dao.base;

/** One column of an entity's table: its name, SQL type and an optional column constraint. */
public class TableColumn {
    public final String name;
    public final String type;
    public final String constraint;

    public TableColumn(String name, String type, String constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The column's definition in a CREATE TABLE or ALTER TABLE statement. */
    public String toSql() {
        StringBuilder sb = new StringBuilder(name).append(' ').append(type);
        if (constraint != null && !constraint.isEmpty()) {
            sb.append(' ').append(constraint);
        }
        return sb.toString();
    }

    public static class Builder {
        private String mName;
        private String mType;
        private String mConstraint;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setConstraint(String constraint) {
            mConstraint = constraint;
            return this;
        }

        public TableColumn build() {
            return new TableColumn(mName, mType, mConstraint);
        }
    }
}
