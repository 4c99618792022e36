/*
 * Pairs a status string with the list of images it covers.
 */
package com.miui.gallery.ai.bean

data class TrainingSet(val status: String, val images: List<TrainImage>)
