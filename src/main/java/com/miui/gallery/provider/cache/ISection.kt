/*
 * A record type that adds no members beyond those of IRecord.
 */
package com.miui.gallery.provider.cache

interface ISection : IRecord
