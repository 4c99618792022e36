/*
 * Splits the screen's relation list into a built-in part and a custom part, using the string array
 * relation_with_me as the reference, and drives the view through SetRelationContentContract$View.
 * setDefaultData prepares the default row titles, and assembledDefaultAndCustomData decides which
 * relation is checked and in which group. The clear methods pass null as the checked row of the
 * given groups and skip null groups.
 */
package com.miui.gallery.people.relation;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import miuix.preference.SingleChoicePreferenceCategory;

public class SetRelationContentPresenter implements SetRelationContentContract$Presenter {
    /**
     * View that receives every update; it is set once, at construction.
     */
    public SetRelationContentContract$View mView;

    public SetRelationContentPresenter(SetRelationContentContract$View view) {
        this.mView = view;
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$Presenter
    public void clearDefaultAndCustomerCheckedStatus(SingleChoicePreferenceCategory singleChoiceDefaultRelationCategory, SingleChoicePreferenceCategory singleChoiceCustomRelationCategory) {
        if (singleChoiceDefaultRelationCategory != null) {
            singleChoiceDefaultRelationCategory.setCheckedPreference(null);
        }
        if (singleChoiceCustomRelationCategory != null) {
            singleChoiceCustomRelationCategory.setCheckedPreference(null);
        }
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$Presenter
    public void setDefaultData() {
        // Expects exactly seven entries; any other count sends an empty list, which leaves the
        // default rows untouched.
        List<String> defaultDataList = Arrays.stream(GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.relation_with_me)).collect(Collectors.toList());
        if (defaultDataList == null || defaultDataList.size() != 7) {
            this.mView.showDefaultData(new ArrayList<>());
            return;
        }
        // Removes every entry equal to the last one, duplicates included, then puts the
        // default-relation string first. Seven distinct entries give seven titles: the default
        // string, then entries 0 to 5.
        defaultDataList.removeIf(item -> item.equals(defaultDataList.get(defaultDataList.size() - 1)));
        defaultDataList.add(0, this.mView.getFragmentActivity().getString(R.string.default_set_relation_content));
        this.mView.showDefaultData(defaultDataList);
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$Presenter
    public void assembledDefaultAndCustomData(List<String> updateData, String builtInsureFaceMenName, boolean builtInsureFaceMenNameIsHidden) {
        List<String> defaultRelationNames = Arrays.stream(GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.relation_with_me)).collect(Collectors.toList());
        // Entries up to the second-to-last built-in relation are default ones, the rest are custom
        int index = updateData.indexOf(defaultRelationNames.get(defaultRelationNames.size() - 2));
        // Worked example: with relation_with_me [r0..r6], r5 is the split point, so updateData
        // [r0..r5, X, Y] gives index 5, default list [r0..r5] and custom list [X, Y]. If r5 is
        // absent, index is -1 and every entry becomes custom. The array needs at least two
        // entries.
        List<String> faceMenList = updateData.stream().limit((long) (index + 1)).collect(Collectors.toList());
        List<String> customRelationList = updateData.stream().skip((long) (index + 1)).collect(Collectors.toList());
        // A null or empty name falls back to the default-relation string, which is then matched
        // like any other name.
        if (TextUtils.isEmpty(builtInsureFaceMenName)) {
            builtInsureFaceMenName = this.mView.getFragmentActivity().getString(R.string.default_set_relation_content);
        }
        // This flag ends true only when the name is found in the default part, and it decides
        // which group receives the check.
        boolean builtInsureFaceMenNameIsHidden2 = true;
        int i = 0;
        while (true) {
            if (i >= faceMenList.size()) {
                builtInsureFaceMenNameIsHidden2 = false;
                break;
            } else if (faceMenList.get(i).equals(builtInsureFaceMenName)) {
                break;
            } else {
                i++;
            }
        }
        // Order matters: the default check is set by position before isDisPlayMyselfRelation may
        // remove the myself row. updateCustomRelation receives the found flag, while
        // isDisPlayMyselfRelation receives the caller's flag.
        this.mView.updateDefaultRelation(faceMenList, builtInsureFaceMenName, builtInsureFaceMenNameIsHidden2);
        this.mView.isDisPlayMyselfRelation(builtInsureFaceMenNameIsHidden);
        this.mView.updateCustomRelation(customRelationList, builtInsureFaceMenName, builtInsureFaceMenNameIsHidden2);
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$Presenter
    public void clearDefaultCheckedStatus(SingleChoicePreferenceCategory singleChoiceDefaultRelationCategory) {
        if (singleChoiceDefaultRelationCategory != null) {
            singleChoiceDefaultRelationCategory.setCheckedPreference(null);
        }
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$Presenter
    public void clearCustomerCheckedStatus(SingleChoicePreferenceCategory singleChoiceCustomRelationCategory) {
        if (singleChoiceCustomRelationCategory != null) {
            singleChoiceCustomRelationCategory.setCheckedPreference(null);
        }
    }
}
