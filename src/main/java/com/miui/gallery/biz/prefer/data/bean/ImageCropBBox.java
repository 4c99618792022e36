package com.miui.gallery.biz.prefer.data.bean;

/**
 * The crop boxes that the image preference keeps per image, named by their width to height ratio
 * (1:1, 2:1, 2:3, 4:3); a carousel slot or a card cover picks the box that fits its own shape.
 */
public enum ImageCropBBox {
    CROP_BBOX_1_1,
    CROP_BBOX_2_1,
    CROP_BBOX_2_3,
    CROP_BBOX_4_3
}
