package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.ui.renameface.FaceAlbumHandlerBase

/**
 * What the people page's "remove from this person" dialog does with the chosen person (none: the faces leave the
 * person): the checked faces move and the choice mode of [listener] ends, as [FaceAlbumListener] does it.
 */
class RemoveFromFaceAlbumCallback(fragment: PeopleAndGroupFragment, listener: PeopleAndGroupActionModeListener) :
    FaceAlbumHandlerBase.FaceAlbumHandlerListener by FaceAlbumListener(fragment, listener)
