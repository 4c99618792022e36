/*
 * Base for pet operations, holding the source pet and SQL filters that select pet-type rows.
 */
package com.miui.gallery.people.pet

abstract class BasePetOperation(val sourcePet: PetOperationModel) {
    fun getClusterFilterSelection(): String {
        return "clusterType = 'PET'"
    }

    fun getFaceFilterSelection(): String {
        return "faceType = 'PET'"
    }
}
