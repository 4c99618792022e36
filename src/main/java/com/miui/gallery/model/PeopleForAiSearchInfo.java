/*
 * Holds the type, group id, face name and pet flag of one search entry in public fields set by the
 * constructor.
 */
package com.miui.gallery.model;

public class PeopleForAiSearchInfo {
    public String type;
    public String groupId;
    public String faceName;
    public boolean isPet;

    public PeopleForAiSearchInfo(String type, String groupId, String faceName, boolean isPet) {
        this.type = type;
        this.groupId = groupId;
        this.faceName = faceName;
        this.isPet = isPet;
    }
}
