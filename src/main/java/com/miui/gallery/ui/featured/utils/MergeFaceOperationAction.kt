package com.miui.gallery.ui.featured.utils

import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.people.operation.MergeOperation
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData
import kotlin.jvm.internal.Ref

internal fun runMergeFaceOperation(
    fragment: GalleryFragment,
    localId: Ref.ObjectRef<String>,
    serverId: Ref.ObjectRef<String>,
    groupId: Ref.ObjectRef<String>,
    itemData: BaseChildItemData,
    isPet: Ref.BooleanRef
) {
    // The fragment must also be a BaseFragment or the cast throws; each Ref element is read once,
    // when the operation is built.
    MergeOperation(
        fragment as BaseFragment,
        localId.element,
        serverId.element,
        groupId.element,
        itemData.albumName,
        PeopleAndPetUtil.getFaceType(isPet.element),
        null
    ).operate()
}
