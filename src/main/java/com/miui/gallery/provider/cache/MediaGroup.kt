package com.miui.gallery.provider.cache

/**
 * A burst (or a time burst) that a list shows as one item: its cover, the first of its medias,
 * gives the item's fields (id, files, burst group key, time burst flag ...), and medias holds every
 * shot of the burst, the cover included.
 */
class MediaGroup(val medias: List<IMediaSnapshot>) : IMediaSnapshot by medias[0]
