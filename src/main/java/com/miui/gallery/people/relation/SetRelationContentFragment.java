/*
 * Shows a preference screen where the user picks a relation from a default single-choice group or
 * a custom one, or creates a new custom relation through a dialog. onCreatePreferences inflates
 * the layout, builds a SetRelationContentPresenter bound to this fragment and fills the default
 * titles. A later updateData call hands the full relation list to the presenter, which calls back
 * updateDefaultRelation, isDisPlayMyselfRelation and updateCustomRelation to check one row and add
 * the custom rows. Tapping a row in one group clears the checked row of the other group, and the
 * tap is then passed to the listener stored by updateData.
 */
package com.miui.gallery.people.relation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ui.BasePreferenceFragment;
import com.miui.gallery.ui.PeopleRelationCreatorDialogFragment;

import java.util.List;

import miuix.preference.SingleChoicePreference;
import miuix.preference.SingleChoicePreferenceCategory;
import miuix.preference.TextPreference;

public class SetRelationContentFragment extends BasePreferenceFragment implements SetRelationContentContract$View {
    /**
     * Set only in updateData; the click handlers call it without a null check, so updateData must
     * run before the user can tap a row.
     */
    public SetRelationContentListener mSetRelationContentListener;
    /**
     * Group that receives one generated row per custom relation; found in onCreatePreferences and
     * set to null in onDestroy.
     */
    public SingleChoicePreferenceCategory singleChoiceCustomRelationCategory;
    /**
     * Group of built-in relation rows from the XML layout, whose children showDefaultData relabels
     * by position; set to null in onDestroy.
     */
    public SingleChoicePreferenceCategory singleChoiceDefaultRelationCategory;
    public SetRelationContentContract$Presenter mPresenter;
    public TextPreference textPreferenceCustomerRelation;
    /**
     * Animator the RecyclerView had before onCreateRecyclerView removed it.
     */
    public RecyclerView.ItemAnimator mItemAnimator;

    /**
     * Host callbacks for a picked relation, a tap on the add-custom row, and the name entered in
     * the creation dialog.
     */
    public interface SetRelationContentListener {
        void clickAddCustomContent();

        void clickContent(String relation);

        void confirmAddCustomContent(String relation);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtraHorizontalPaddingEnable(false);
    }

    /**
     * Must run after onCreatePreferences, because it uses the mPresenter created there. The
     * presenter splits the list into default and custom relations and checks newRelation in
     * whichever group contains it; the listener is stored only after that.
     */
    public void updateData(List<String> updateData, String newRelation, String deleteRelation, boolean builtInsureFaceMenNameIsHidden, SetRelationContentListener listener) {
        this.mPresenter.assembledDefaultAndCustomData(updateData, newRelation, builtInsureFaceMenNameIsHidden);
        this.mSetRelationContentListener = listener;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.layout_set_relation_content, rootKey);
        // The presenter is created before the lookups below, but it is used only after them:
        // showDefaultData skips its work while the default group is still null.
        this.mPresenter = new SetRelationContentPresenter(this);
        this.singleChoiceDefaultRelationCategory = (SingleChoicePreferenceCategory) findPreference("single_choice_default_relation_category");
        this.singleChoiceCustomRelationCategory = (SingleChoicePreferenceCategory) findPreference("single_choice_display_custom_relation_category");
        this.textPreferenceCustomerRelation = (TextPreference) findPreference("text_preference_custom_relation");
        // Passes null as the checked row of both groups, so the screen starts with no selection
        // until updateData picks one.
        this.mPresenter.clearDefaultAndCustomerCheckedStatus(this.singleChoiceDefaultRelationCategory, this.singleChoiceCustomRelationCategory);
        this.mPresenter.setDefaultData();
        initClick();
    }

    public final void initClick() {
        // Default group tap: the custom group's check is cleared first so that only one group
        // shows a selection, then the group's value, if non-empty, goes to clickContent. Every
        // branch returns false, so the click is reported as not handled.
        this.singleChoiceDefaultRelationCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override // androidx.preference.Preference.OnPreferenceClickListener
            public boolean onPreferenceClick(Preference preference) {
                SetRelationContentFragment.this.mPresenter.clearCustomerCheckedStatus(SetRelationContentFragment.this.singleChoiceCustomRelationCategory);
                String deleteRelation = ((SingleChoicePreferenceCategory) preference).getValue();
                if (!TextUtils.isEmpty(deleteRelation)) {
                    SetRelationContentFragment.this.mSetRelationContentListener.clickContent(deleteRelation);
                    return false;
                }
                return false;
            }
        });
        // Mirrors the default group handler with the groups swapped: the default check is cleared
        // before the custom value is reported.
        this.singleChoiceCustomRelationCategory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override // androidx.preference.Preference.OnPreferenceClickListener
            public boolean onPreferenceClick(Preference preference) {
                SetRelationContentFragment.this.mPresenter.clearDefaultCheckedStatus(SetRelationContentFragment.this.singleChoiceDefaultRelationCategory);
                String deleteRelation = ((SingleChoicePreferenceCategory) preference).getValue();
                if (!TextUtils.isEmpty(deleteRelation)) {
                    SetRelationContentFragment.this.mSetRelationContentListener.clickContent(deleteRelation);
                    return false;
                }
                return false;
            }
        });
        // Add-custom row: notifies the listener first, then opens a
        // PeopleRelationCreatorDialogFragment and forwards the relation it creates to
        // confirmAddCustomContent. showAllowingStateLoss lets the dialog open even after the
        // activity has saved its state.
        this.textPreferenceCustomerRelation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override // androidx.preference.Preference.OnPreferenceClickListener
            public boolean onPreferenceClick(Preference preference) {
                SetRelationContentFragment.this.mSetRelationContentListener.clickAddCustomContent();
                PeopleRelationCreatorDialogFragment relationCreatorDialogFragment = new PeopleRelationCreatorDialogFragment();
                relationCreatorDialogFragment.setOnCreatedListener(new PeopleRelationCreatorDialogFragment.OnRelationCreatedListener() {

                    @Override // com.miui.gallery.ui.PeopleRelationCreatorDialogFragment.OnRelationCreatedListener
                    public void onRelationCreated(String relation) {
                        SetRelationContentFragment.this.mSetRelationContentListener.confirmAddCustomContent(relation);
                    }
                });
                relationCreatorDialogFragment.showAllowingStateLoss(SetRelationContentFragment.this.getActivity().getSupportFragmentManager(), "PeopleRelationCreatorDialogFragment");
                return false;
            }
        });
    }

    /**
     * Keeps the default item animator in mItemAnimator and removes it from the list, so rows that
     * updateData adds or checks appear without item animations.
     */
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        this.mItemAnimator = recyclerView.getItemAnimator();
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$View
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$View
    public void showDefaultData(List<String> defaultDataList) {
        // Entry i of the list sets both the title and the value of child i of the default group,
        // so the group needs at least that many children, each a SingleChoicePreference. An empty
        // list, which setDefaultData sends when the resource size is unexpected, changes nothing.
        if (this.singleChoiceDefaultRelationCategory != null) {
            for (int i = 0; i < defaultDataList.size(); i++) {
                SingleChoicePreference preference = (SingleChoicePreference) this.singleChoiceDefaultRelationCategory.getPreference(i);
                preference.setTitle(defaultDataList.get(i));
                preference.setValue(defaultDataList.get(i));
            }
        }
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$View
    public void updateDefaultRelation(List<String> faceMenList, String builtInsureFaceMenName, boolean builtInsureFaceMenNameIsHidden) {
        // The first position whose name equals builtInsureFaceMenName picks the child at the same
        // position. For example, list [default, A, B] with name A checks child 1. If no entry
        // matches, the group is left unchanged.
        for (int i = 0; i < faceMenList.size(); i++) {
            if (faceMenList.get(i).equals(builtInsureFaceMenName)) {
                if (this.singleChoiceDefaultRelationCategory != null) {
                    this.singleChoiceDefaultRelationCategory.setCheckedPreference(this.singleChoiceDefaultRelationCategory.getPreference(i));
                }
                return;
            }
        }
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$View
    public void isDisPlayMyselfRelation(boolean nameIsHiddenStatus) {
        // When the flag is false, the myself row is removed from the default group; when it is
        // true, the row stays. The card style is enabled either way.
        if (!nameIsHiddenStatus) {
            SingleChoicePreference meSingleChoicePreference = (SingleChoicePreference) findPreference("preference_default_set_relation_content_myself");
            if (!(meSingleChoicePreference == null || this.singleChoiceDefaultRelationCategory == null)) {
                this.singleChoiceDefaultRelationCategory.removePreference(meSingleChoicePreference);
            }
        }
        SingleChoicePreferenceCategory singleChoicePreferenceCategory = this.singleChoiceDefaultRelationCategory;
        if (singleChoicePreferenceCategory != null) {
            singleChoicePreferenceCategory.enableCardGroup(true);
        }
    }

    @Override // com.miui.gallery.people.relation.SetRelationContentContract$View
    public void updateCustomRelation(List<String> customRelationList, String relation, boolean builtInsureFaceMenNameIsHidden) {
        // Appends one row per custom relation, in list order, after any rows the group already
        // holds. When the relation was found among the defaults, the custom check is cleared.
        // Otherwise the default check is cleared and the matching custom row, if any, is checked.
        if (this.singleChoiceCustomRelationCategory != null) {
            for (int i = 0; i < customRelationList.size(); i++) {
                addSingleChoicePreference(customRelationList.get(i), i);
            }
            this.singleChoiceCustomRelationCategory.enableCardGroup(true);
            if (builtInsureFaceMenNameIsHidden) {
                this.mPresenter.clearCustomerCheckedStatus(this.singleChoiceCustomRelationCategory);
                return;
            }
            this.mPresenter.clearDefaultCheckedStatus(this.singleChoiceDefaultRelationCategory);
            setCheckedPreferenceForCurrentRelation(customRelationList, relation);
        }
    }

    /**
     * The key is numbered from 1, so index 0 gives display_custom_set_relation_single_button_1.
     * Title and value are both the relation text, and setPersistent(false) keeps the choice out of
     * stored preferences.
     */
    public final void addSingleChoicePreference(String title, int index) {
        SingleChoicePreference singleChoicePreference = new SingleChoicePreference(getFragmentActivity());
        singleChoicePreference.setKey("display_custom_set_relation_single_button_" + (index + 1));
        singleChoicePreference.setTitle(title);
        singleChoicePreference.setValue(title);
        singleChoicePreference.setPersistent(false);
        this.singleChoiceCustomRelationCategory.addPreference(singleChoicePreference);
    }

    /**
     * Checks the custom child at the first matching list position. That child is the added row
     * only while the group held no rows before this list was appended.
     */
    public final void setCheckedPreferenceForCurrentRelation(List<String> customRelationList, String relation) {
        for (int j = 0; j < customRelationList.size(); j++) {
            if (customRelationList.get(j).equals(relation)) {
                this.singleChoiceCustomRelationCategory.setCheckedPreference(this.singleChoiceCustomRelationCategory.getPreference(j));
                return;
            }
        }
    }

    /**
     * Clears both selections while the references are still set, then sets them to null so that
     * view callbacks arriving later skip their group work.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.mPresenter != null) {
            this.mPresenter.clearDefaultAndCustomerCheckedStatus(this.singleChoiceDefaultRelationCategory, this.singleChoiceCustomRelationCategory);
        }
        this.singleChoiceDefaultRelationCategory = null;
        this.singleChoiceCustomRelationCategory = null;
    }
}
