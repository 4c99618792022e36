/*
 * Removes in place, through the collection's own iterator, each element the predicate accepts; a
 * null or empty collection or a null predicate does nothing.
 */
package com.miui.gallery.carouse.utils

object CollectionUtils {
    @JvmStatic
    fun<T> removeWhen(collection:MutableCollection<T>?, function: ((T) -> Boolean)?){
        if (collection.isNullOrEmpty() || function == null){
            return
        }
        var iterator = collection.iterator();
        while (iterator.hasNext()){
            var t = iterator.next()
            if (function(t)){
                iterator.remove()
            }
        }
    }
}
