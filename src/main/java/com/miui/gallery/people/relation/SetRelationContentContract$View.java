/*
 * Declares the calls a presenter makes on the relation picker screen: get the host activity, fill
 * and check default and custom relation rows, and decide whether the myself row stays.
 */
package com.miui.gallery.people.relation;

import android.app.Activity;

import java.util.List;

public interface SetRelationContentContract$View {
    Activity getFragmentActivity();

    void isDisPlayMyselfRelation(boolean nameIsHiddenStatus);

    void showDefaultData(List<String> defaultDataList);

    void updateCustomRelation(List<String> customRelationList, String relation, boolean builtInsureFaceMenNameIsHidden);

    void updateDefaultRelation(List<String> faceMenList, String builtInsureFaceMenName, boolean builtInsureFaceMenNameIsHidden);
}
