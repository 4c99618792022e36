/*
 * Declares what the relation picker's view asks its presenter to do: split a relation list between
 * a default and a custom single-choice group, fill the default titles, and clear the checked row
 * of either group.
 */
package com.miui.gallery.people.relation;

import java.util.List;

import miuix.preference.SingleChoicePreferenceCategory;

public interface SetRelationContentContract$Presenter {
    void assembledDefaultAndCustomData(List<String> updateData, String builtInsureFaceMenName, boolean builtInsureFaceMenNameIsHidden);

    void clearCustomerCheckedStatus(SingleChoicePreferenceCategory singleChoiceCustomRelationCategory);

    void clearDefaultAndCustomerCheckedStatus(SingleChoicePreferenceCategory singleChoiceDefaultRelationCategory, SingleChoicePreferenceCategory singleChoiceCustomRelationCategory);

    void clearDefaultCheckedStatus(SingleChoicePreferenceCategory singleChoiceDefaultRelationCategory);

    void setDefaultData();
}
