package com.miui.gallery.adapter.itemmodel;

import com.miui.gallery.widget.recyclerview.ProportionTagModel;

/** A year of a media list's scroll track (written from its caller, the picker's home page adapter). */
public class MediaTimeProportionTagModel extends ProportionTagModel<Integer> {
}
