/*
 * Models card-license groups and their media entries as one item type, so a single list can hold
 * each group followed by its children. A Group is built from a CardLicenseViewBean: it copies the
 * bean's expansion flag and display name and wraps each media bean as a Child. A Child exposes the
 * fields of its media bean. Both types define value equality over those fields, so two snapshots
 * of a list can be compared item by item.
 */
package com.miui.gallery.biz.cardlicense.detail;

import android.text.TextUtils;

import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseMediaViewBean;
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseViewBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Common base so that groups and their children can share one flat list; a group or a child is all it can be.
 */
public abstract sealed class ExpandableFlatItem permits ExpandableFlatItem.Group, ExpandableFlatItem.Child {

    public static final class Group extends ExpandableFlatItem {
        public CardLicenseViewBean data;
        public boolean isExpanded;
        public String typeName;
        /**
         * Children follow the order of the bean's list. The field stays null for a Group made with
         * the no-argument constructor until setChildren is called.
         */
        public List<Child> children;

        public Group(CardLicenseViewBean data) {
            this.data = data;
            this.isExpanded = data.isExpend();
            this.typeName = data.getDisplayName();
            this.children = new ArrayList<>();
            // The bean's media list must be non-null, because iterating null throws
            // NullPointerException. An empty list gives a group with no children.
            for (CardLicenseMediaViewBean child : data.getCardLicenseMediaViewBeanList()) {
                children.add(new Child(child));
            }
        }

        /**
         * Leaves every field at its default, so children is null and getChildrenSize would throw
         * until copy or a setter fills it in.
         */
        public Group() {
        }

        public int getChildrenSize() {
            return children.size();
        }

        /**
         * Builds a new list on each call with ids in child order, for example children with ids 5
         * and 9 give [5, 9].
         */
        public List<Long> getChildrenIds() {
            List<Long> ids = new ArrayList<>();
            for (Child child : children) {
                ids.add(child.getMediaId());
            }
            return ids;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setData(CardLicenseViewBean data) {
            this.data = data;
        }

        public void setChildren(List<Child> children) {
            this.children = children;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        /**
         * Makes a shallow copy: the new Group shares the same data and the very same children
         * list, so editing that list affects both groups. Because equals compares isExpanded, a
         * copy whose expansion is then flipped no longer equals the original.
         */
        public Group copy() {
            Group group = new Group();
            group.setTypeName(typeName);
            group.setData(data);
            group.setChildren(children);
            group.setExpanded(isExpanded);
            return group;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Group)) {
                return false;
            }
            Group group = (Group) o;
            return isExpanded == group.isExpanded && Objects.equals(typeName, group.typeName) &&
                    Objects.equals(data, group.data) &&
                    Objects.equals(children, group.children);
        }

        @Override
        public int hashCode() {
            return Objects.hash(data, children, isExpanded, typeName);
        }
    }

    public static final class Child extends ExpandableFlatItem {
        public CardLicenseMediaViewBean data;

        public Child(CardLicenseMediaViewBean data) {
            this.data = data;
        }

        /**
         * Returns the first non-empty path in the order local, thumbnail, micro. For example, an
         * empty local path with thumbnail "a.jpg" yields "a.jpg", and if all three paths are empty
         * the result is null.
         */
        public String getUri() {
            String uri;
            if (!TextUtils.isEmpty(data.getLocalFilePath())) {
                uri = data.getLocalFilePath();
            } else if (!TextUtils.isEmpty(data.getThumbnailFilePath())) {
                uri = data.getThumbnailFilePath();
            } else if (!TextUtils.isEmpty(data.getMicroFilePath())) {
                uri = data.getMicroFilePath();
            } else {
                uri = null;
            }
            return uri;
        }

        public long getMediaId() {
            return data.getMediaId();
        }

        public String getMimeType() {
            return data.getMimeType();
        }

        public Long getFileSize() {
            return data.getFileLength();
        }

        public String getLocation() {
            return data.getLocation();
        }

        public Long getMixedDateTime() {
            return data.getMixedDataTime();
        }

        public Boolean isFavorite() {
            return data.isFavorite();
        }

        public String getSpecialTypeFlags() {
            return data.getSpecialTypeFlags();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Child)) {
                return false;
            }
            Child child = (Child) obj;
            return data.getCardLicenseId() == child.data.getCardLicenseId() &&
                    data.getMediaId() == child.data.getMediaId() &&
                    Objects.equals(getUri(), child.getUri()) &&
                    Objects.equals(data.getMimeType(), child.data.getMimeType()) &&
                    Long.valueOf(data.getFileLength()).equals(Long.valueOf(child.data.getFileLength())) &&
                    Objects.equals(data.getLocation(), child.data.getLocation()) &&
                    Long.valueOf(data.getMixedDataTime()).equals(Long.valueOf(child.data.getMixedDataTime())) &&
                    Objects.equals(isFavorite(), child.isFavorite()) &&
                    Objects.equals(getSpecialTypeFlags(), child.getSpecialTypeFlags());
        }

        @Override
        public int hashCode() {
            return Objects.hash(data.getCardLicenseId(), data.getMediaId(), getUri(), data.getMimeType(),
                    data.getFileLength(), data.getLocation(), data.getMixedDataTime(), isFavorite(),
                    getSpecialTypeFlags());
        }
    }
}
