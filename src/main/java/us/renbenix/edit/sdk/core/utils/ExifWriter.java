/*
 * Parses the TIFF data that follows a 10-byte segment header into a tree of IfdEntry objects, lets
 * callers overwrite or add orientation, size, date, GPS, make, model and software tags, and
 * serializes the tree back into a full segment. The constructor keeps the header and parses the
 * first IFD plus the Exif, GPS and interoperability sub-IFDs it points to. Setters change the
 * shared entries list. The littleEndian flag sets the byte order for both reading and writing.
 * Call toBytes after the setters; it returns an empty array when there are no entries.
 */
package us.renbenix.edit.sdk.core.utils;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExifWriter {
    private String TAG = ExifWriter.class.getSimpleName();

    /**
     * Pointer tags whose 4-byte field is an offset to a sub-IFD are 0xA005, 0x8825 and 0x8769;
     * parseIfd never stores these inline.
     */
    private static final int TAG_INTEROP_IFD = 0xA005;
    private static final int TAG_MAKER_NOTE = 0x927C;
    private static final int TAG_RESERVED_2000 = 0x2000;
    private static final int TAG_MAKE = 0x010F;
    private static final int TAG_MODEL = 0x0110;
    private static final int TAG_ORIENTATION = 0x0112;
    private static final int TAG_SOFTWARE = 0x0131;
    private static final int TAG_IMAGE_WIDTH = 0x0100;
    private static final int TAG_IMAGE_LENGTH = 0x0101;
    private static final int TAG_DATETIME_ORIGINAL = 0x9003;
    private static final int TAG_DATETIME_DIGITIZED = 0x9004;
    private static final int TAG_PIXEL_X_DIMENSION = 0xA002;
    private static final int TAG_PIXEL_Y_DIMENSION = 0xA003;

    private static final int TAG_GPS_IFD = 0x8825;

    private static final int TAG_EXIF_IFD = 0x8769;

    /**
     * Tag numbers inside the GPS sub-IFD. Tag 0 is skipped when parsing any IFD, so a GPS version
     * entry exists only if setGpsLocation writes one.
     */
    private static final int GPS_VERSION_ID = 0x00;
    private static final int GPS_LATITUDE_REF = 0x01;
    private static final int GPS_LATITUDE = 0x02;
    private static final int GPS_LONGITUDE_REF = 0x03;
    private static final int GPS_LONGITUDE = 0x04;
    private static final int GPS_ALTITUDE_REF = 0x05;
    private static final int GPS_ALTITUDE = 0x06;
    private static final int GPS_TIMESTAMP = 0x07;
    private static final int GPS_DATESTAMP = 0x1D;

    /**
     * Byte size of one component of each TIFF field type, indexed by type code 1 to 12, with slot
     * 0 unused. An entry's data length is TYPE_SIZES[type] * count; for example, type 5 with count
     * 3 gives 24 bytes.
     */
    private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    /**
     * The 10 input bytes before the TIFF header; toBytes reuses them and rewrites only the 2-byte
     * length at offset 2.
     */
    private byte[] exifHeader = null;
    /**
     * Root IFD entries; entries added by setters go at their ascending-tag position via
     * findInsertIndex.
     */
    private List<IfdEntry> entries = new ArrayList<IfdEntry>();
    /**
     * Byte order read from the TIFF header. It stays false (big-endian) when nothing was parsed
     * and is used for every value written later.
     */
    private boolean littleEndian = false;

    /**
     * Number of bytes before the TIFF header. Offsets stored inside the TIFF data count from the
     * header start, so parsing adds this to reach an array index.
     */
    private static final int HEADER_LENGTH = 10;

    /**
     * A null or shorter-than-10-byte array leaves exifHeader null and entries empty; the object
     * can still be filled by the setters and serialized with a default header.
     */
    public ExifWriter(byte[] bytes) {
        if (parseHeader(bytes)) {
            parseExifBytes(bytes);
        }
    }

    /**
     * Reads the IFD at array index offset into list, one 12-byte entry at a time (2-byte tag,
     * 2-byte type, 4-byte count, 4-byte value or offset). Returns the index just past the last
     * entry, or -1 when a field would run past size. The 4-byte next-IFD link after the entries is
     * not read. Entries already added stay in list on a -1 return.
     */
    private int parseIfd(byte[] bytes, int size, int offset, boolean little_endian, List<IfdEntry> list) {
        int entry_count;
        int entry_offset;
        int val0;
        int type;
        int count;
        int value;
        IfdEntry entry;

        if (offset + 2 >= size) {
            return -1;
        } else {
            entry_count = (int) Exif.pack(bytes, offset, 2, little_endian);
            // A count above 1024 is treated as corrupt input.
            if (entry_count > 1024) {
                return -1;
            }
            entry_offset = offset + 2;
            for (int i = 0; i < entry_count; i++) {
                if (entry_offset + 2 >= size) {
                    return -1;
                }
                val0 = (int) Exif.pack(bytes, entry_offset, 2, little_endian);

                // Maker notes, tag 0x2000 and tag 0 are dropped by skipping all 12 bytes of the
                // entry.
                if (val0 == TAG_MAKER_NOTE || val0 == TAG_RESERVED_2000 || val0 == GPS_VERSION_ID) {
                    entry_offset += 12;
                    continue;
                }

                entry_offset += 2;
                if (entry_offset + 2 >= size) {
                    return -1;
                }

                type = (int) Exif.pack(bytes, entry_offset, 2, little_endian);
                // Unknown type codes would index past TYPE_SIZES, so the remaining 10 bytes of the
                // entry are skipped.
                if (type < 1 || type >= 13) {
                    entry_offset += 10;
                    continue;
                }

                entry_offset += 2;
                if (entry_offset + 4 >= size) {
                    return -1;
                }

                count = (int) Exif.pack(bytes, entry_offset, 4, little_endian);
                entry_offset += 4;
                if (entry_offset + 4 >= size) {
                    return -1;
                }

                entry = new IfdEntry();
                entry.tag = val0;
                entry.type = type;
                entry.count = count;
                entry.length = TYPE_SIZES[type] * count;

                // Data of 4 bytes or less sits in the field itself and is copied raw, still in the
                // input byte order. Pointer tags are excluded so their field is followed as an
                // offset.
                if (entry.length <= 4 /* 4 bytes */ &&
                        val0 != TAG_GPS_IFD && val0 != TAG_EXIF_IFD && val0 != TAG_INTEROP_IFD) {
                    entry.inlineValue = new byte[]{bytes[entry_offset], bytes[entry_offset + 1], bytes[entry_offset + 2], bytes[entry_offset + 3]};
                    list.add(entry);
                } else {
                    // Otherwise the field is an offset from the TIFF header start, and the entry
                    // is kept only if its data or sub-IFD could be read.
                    value = (int) Exif.pack(bytes, entry_offset, 4, little_endian);
                    if (parseEntryValue(bytes, size, entry, value)) {
                        list.add(entry);
                    }
                }

                entry_offset += 4;
            }
        }
        return entry_offset;
    }

    /**
     * Linear search that returns the first entry with the tag, or null; later duplicates are never
     * reached.
     */
    private IfdEntry findEntry(int tag, List<IfdEntry> list) {
        int count = list.size();

        for (int i = 0; i < count; i++) {
            IfdEntry entry = list.get(i);
            if (entry.tag == tag) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Stores the time as a 20-byte ASCII value: the 19 characters of yyyy:MM:dd HH:mm:ss plus a
     * zero terminator. It is formatted in the default time zone, unlike the GPS date stamp, which
     * uses UTC. At more than 4 bytes, it goes in value and is written after the IFD.
     */
    private void writeDateTag(long dateTaken, int tag) {
        IfdEntry entry = getOrCreateEntry(tag);
        if (entry == null) {
            return;
        }
        entry.type = 2;
        entry.count = 20;

        SimpleDateFormat s = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        final String date_string = s.format(new Date(dateTaken));

        byte[] date_bytes;
        try {
            date_bytes = date_string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            date_bytes = date_string.getBytes();
        }

        byte[] bytes = new byte[20];
        // Copying at most 20 bytes keeps the array size fixed, and any unfilled tail stays zero.
        copyBytes(bytes, date_bytes, date_bytes.length < 20 ? date_bytes.length : 20, 0);
        entry.value = bytes;
    }

    private static void copyBytes(byte[] dst, byte[] src, int length, int offset) {
        System.arraycopy(src, 0, dst, offset, length);
    }

    /**
     * Keeps the first 10 bytes verbatim; returns false for null or shorter input.
     */
    private boolean parseHeader(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return false;
        }

        exifHeader = new byte[HEADER_LENGTH];
        System.arraycopy(bytes, 0, exifHeader, 0, HEADER_LENGTH);

        return true;
    }

    /**
     * Resolves an out-of-line entry. The offset is relative to the TIFF header and is
     * range-checked before HEADER_LENGTH is added. Pointer tags are parsed recursively into
     * subEntries and succeed only when at least one sub-entry was read. Other tags copy
     * entry.length bytes into value.
     */
    private boolean parseEntryValue(byte[] bytes, int length, IfdEntry entry, int offset) {
        boolean success = true;
        if (offset <= 0 || offset >= length || entry.inlineValue != null) {
            return false;
        }
        offset += HEADER_LENGTH;

        switch (entry.tag) {
            case TAG_EXIF_IFD:
                entry.subEntries = new ArrayList<IfdEntry>();
                // Uses the field littleEndian, which parseExifBytes sets before the root IFD is
                // parsed.
                parseIfd(bytes, length, offset, littleEndian, entry.subEntries);
                success = entry.subEntries.size() > 0;
                break;
            case TAG_INTEROP_IFD:
                entry.subEntries = new ArrayList<IfdEntry>();
                parseIfd(bytes, length, offset, littleEndian, entry.subEntries);
                success = entry.subEntries.size() > 0;
                break;
            case TAG_GPS_IFD:
                entry.subEntries = new ArrayList<IfdEntry>();
                parseIfd(bytes, length, offset, littleEndian, entry.subEntries);
                success = entry.subEntries.size() > 0;
                break;
            default:
                // Rejects data that would run past the end of the array.
                if (entry.length < 0 || entry.length > length - offset) {
                    success = false;
                    break;
                }
                try {
                    byte[] d = null;
                    // For ASCII data whose last counted byte is not zero but the next byte is, the
                    // terminator is included and value grows to length + 1. Otherwise exactly
                    // length bytes are copied.
                    if (entry.type == 2) {
                        if (bytes[offset + entry.length - 1] == 0) {
                            d = new byte[entry.length];
                            System.arraycopy(bytes, offset, d, 0, entry.length);
                        } else if (bytes[offset + entry.length] == 0) {
                            d = new byte[entry.length + 1];
                            System.arraycopy(bytes, offset, d, 0, entry.length + 1);
                        } else {
                            d = new byte[entry.length];
                            System.arraycopy(bytes, offset, d, 0, entry.length);
                        }
                    } else {
                        d = new byte[entry.length];
                        System.arraycopy(bytes, offset, d, 0, entry.length);
                    }
                    entry.value = d;
                } catch (Exception e) {
                    success = false;
                }

                break;
        }

        return success;
    }

    /**
     * Serializes a list as one IFD followed directly by its out-of-line values and sub-IFDs.
     * allOffset is where this IFD will start, measured from the TIFF header, so each stored offset
     * is allOffset + ifdSize + bytes already queued. For example, three entries at allOffset 8
     * give ifdSize 42, so the first out-of-line value sits at offset 50. Returns an empty array
     * for a null or empty list.
     */
    private byte[] buildIfdBytes(List<IfdEntry> entry_list, int allOffset) {
        if (entry_list == null) {
            return new byte[0];
        }
        int entry_count = entry_list.size();

        if (entry_count == 0) {
            return new byte[0];
        }

        //first two bytes are the entry count, then 12 * entry_count, and then the 4 byte next offset that should be 0.
        int ifdSize = 2 + entry_count * 12 + 4;
        // Zeroed so the trailing next-IFD link is 0 and any unused value field stays zero.
        byte[] ifdBytes = newZeroedBytes(ifdSize);
        Exif.unpack(ifdBytes, entry_count, 2, 0, littleEndian);

        ByteArrayOutputStream valuesOutStream = new ByteArrayOutputStream(256);

        int offsetValueIfd = 0;

        for (int i = 0; i < entry_count; i++) {
            IfdEntry e = entry_list.get(i);
            int toff = i * 12 + 2;
            Exif.unpack(ifdBytes, e.tag, 2, toff, littleEndian);
            Exif.unpack(ifdBytes, e.type, 2, toff + 2, littleEndian);
            Exif.unpack(ifdBytes, e.count, 4, toff + 4, littleEndian);
            // Inline data takes priority over value and subEntries, which is why the string
            // setters clear inlineValue.
            if (e.inlineValue != null) {
                byte[] inlineBytes = e.inlineValue;
                toff += 8;
                copyBytes(ifdBytes, inlineBytes, 4, toff);
            } else if (e.value != null) {
                toff += 8;
                Exif.unpack(ifdBytes, allOffset + ifdSize + offsetValueIfd, 4, toff, littleEndian);
                valuesOutStream.write(e.value, 0, e.value.length);
                offsetValueIfd += e.value.length;
            } else if (e.subEntries != null) {
                // The sub-IFD is built with the offset it will occupy in the values area, so its
                // own value offsets are correct once it is appended.
                byte[] subIfd = buildIfdBytes(e.subEntries, allOffset + ifdSize + offsetValueIfd);
                // An empty sub-IFD adds nothing to the values area, and its slot keeps a zero
                // value field.
                if (subIfd.length == 0) {
                    continue;
                }
                toff += 8;
                Exif.unpack(ifdBytes, allOffset + ifdSize + offsetValueIfd, 4, toff, littleEndian);
                valuesOutStream.write(subIfd, 0, subIfd.length);
                offsetValueIfd += subIfd.length;
            }
        }

        byte[] values = valuesOutStream.toByteArray();

        byte[] result = new byte[ifdSize + values.length];

        System.arraycopy(ifdBytes, 0, result, 0, ifdSize);
        System.arraycopy(values, 0, result, ifdSize, values.length);

        return result;
    }

    /**
     * Returns the index of the first entry whose tag is greater than or equal to tag, or the list
     * size. Inserting there keeps an already sorted list in ascending tag order.
     */
    private int findInsertIndex(int tag, List<IfdEntry> entries) {
        int count = entries.size();
        for (int i = 0; i < count; ++i) {
            IfdEntry ent = entries.get(i);
            if (ent.tag >= tag) {
                return i;
            }
        }
        return count;
    }

    /**
     * Finds or adds the entry for a supported tag at its sorted place, and returns null for any
     * other tag. Root tags live in entries and the two date tags in the Exif sub-IFD. The GPS
     * pointer lives in entries with an empty subEntries list for setGpsLocation to fill. The
     * caller sets type and count of plain entries.
     */
    private IfdEntry getOrCreateEntry(int tag) {
        IfdEntry entry = null;
        switch (tag) {
            case TAG_ORIENTATION:
            case TAG_MODEL:
            case TAG_SOFTWARE:
            case TAG_MAKE:
                entry = findEntry(tag, entries);
                if (entry == null) {
                    entry = new IfdEntry();
                    entry.tag = tag;
                    entries.add(findInsertIndex(tag, entries), entry);
                }
                break;

            case TAG_DATETIME_DIGITIZED:
            case TAG_DATETIME_ORIGINAL:

                // When no Exif pointer exists, one is created as a single LONG (type 4). It is
                // seeded with an entry 0x9000 holding four undefined (type 7) bytes inline.
                IfdEntry exif_ifd_entry = findEntry(TAG_EXIF_IFD, entries);
                if (exif_ifd_entry == null) {
                    exif_ifd_entry = new IfdEntry();
                    exif_ifd_entry.tag = TAG_EXIF_IFD;
                    exif_ifd_entry.count = 1;
                    exif_ifd_entry.type = 4;
                    exif_ifd_entry.subEntries = new ArrayList<IfdEntry>();

                    entries.add(findInsertIndex(TAG_EXIF_IFD, entries), exif_ifd_entry);

                    IfdEntry exif_ver = new IfdEntry();
                    exif_ver.tag = 0x9000;
                    exif_ver.type = 7;
                    exif_ver.count = 4;
                    exif_ver.inlineValue = new byte[4];
                    exif_ver.inlineValue[0] = '0';
                    exif_ver.inlineValue[1] = '2';
                    exif_ver.inlineValue[2] = '2';
                    exif_ver.inlineValue[3] = '0';

                    exif_ifd_entry.subEntries.add(findInsertIndex(0x9000, exif_ifd_entry.subEntries), exif_ver);
                }

                entry = findEntry(tag, exif_ifd_entry.subEntries);

                if (entry == null) {
                    entry = new IfdEntry();
                    entry.tag = tag;
                    exif_ifd_entry.subEntries.add(findInsertIndex(tag, exif_ifd_entry.subEntries), entry);
                }

                break;

            case TAG_GPS_IFD:
                entry = findEntry(TAG_GPS_IFD, entries);
                if (entry == null) {
                    entry = new IfdEntry();
                    entry.tag = TAG_GPS_IFD;
                    entry.count = 1;
                    entry.type = 4;
                    entry.subEntries = new ArrayList<IfdEntry>();
                    entries.add(findInsertIndex(TAG_GPS_IFD, entries), entry);
                }
                break;
        }
        return entry;
    }

    /**
     * Needs the byte-order mark right after the header and a first-IFD offset of exactly 8,
     * meaning the IFD directly follows the 8-byte TIFF header. Any other layout leaves entries
     * empty.
     */
    private void parseExifBytes(byte[] bytes) {
        int size = bytes.length;
        if (HEADER_LENGTH + 4 >= size) {
            return;
        }

        // The mark is read big-endian so the two constants match the raw bytes in either byte
        // order.
        long val0 = Exif.pack(bytes, HEADER_LENGTH, 4, false);
        if (val0 != 0x4D4D002A && val0 != 0x49492A00) {
            return;
        }

        littleEndian = (val0 == 0x49492A00) ? true : false;
        if (HEADER_LENGTH + 4 + 4 < size) {
            long offset = Exif.pack(bytes, HEADER_LENGTH + 4, 4, littleEndian);
            if (offset == 8L) {
                int used = parseIfd(bytes, size, HEADER_LENGTH + 4 + 4, littleEndian, entries);
                // A malformed root IFD discards everything, including entries read before the
                // failure.
                if (used == -1) {
                    entries = new ArrayList<IfdEntry>();
                }
            }
        }
    }

    private byte[] newZeroedBytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = 0;
        }
        return bytes;
    }

    /**
     * Writes the value from Exif.getOrientationFlag as a SHORT (type 3) in the first two bytes of
     * the 4-byte inline field, in the current byte order. The root entry is created if needed.
     */
    public void setOrientation(int orientation) {
        int flag = Exif.getOrientationFlag(orientation);
        IfdEntry ie0 = getOrCreateEntry(TAG_ORIENTATION);
        if (ie0 == null) {
            return;
        }
        ie0.type = 3;
        ie0.count = 1;

        ie0.inlineValue = newZeroedBytes(4);

        Exif.unpack(ie0.inlineValue, flag, 2, 0, littleEndian);
    }

    /**
     * Updates only width/length and pixel X/Y entries that already exist, each pair as a whole,
     * rewriting each as an inline LONG. Nothing is created, so input without these tags stays
     * without them.
     */
    public void setDimensions(int width, int height) {
        IfdEntry ie0 = findEntry(TAG_IMAGE_WIDTH, entries);
        IfdEntry ie1 = findEntry(TAG_IMAGE_LENGTH, entries);
        if (ie0 != null && ie1 != null) {
            ie0.type = 4;
            ie0.count = 1;
            ie0.inlineValue = Exif.unpack(width, 4, littleEndian);

            ie1.type = 4;
            ie1.count = 1;
            ie1.inlineValue = Exif.unpack(height, 4, littleEndian);
        }

        IfdEntry exif = findEntry(TAG_EXIF_IFD, entries);
        if (exif == null || exif.subEntries == null) {
            return;
        }

        ie0 = findEntry(TAG_PIXEL_X_DIMENSION, exif.subEntries);
        ie1 = findEntry(TAG_PIXEL_Y_DIMENSION, exif.subEntries);
        if (ie0 == null || ie1 == null) {
            return;
        }

        ie0.type = 4;
        ie0.count = 1;
        ie0.inlineValue = Exif.unpack(width, 4, littleEndian);

        ie1.type = 4;
        ie1.count = 1;
        ie1.inlineValue = Exif.unpack(height, 4, littleEndian);
    }

    /**
     * Writes the same instant to both the original and the digitized date tags; the Exif sub-IFD
     * is created if needed.
     */
    public void setDateTime(long time) {
        long dateTaken = time;
        writeDateTag(dateTaken, TAG_DATETIME_ORIGINAL);
        writeDateTag(dateTaken, TAG_DATETIME_DIGITIZED);
    }

    /**
     * Creates or overwrites the version, latitude, longitude and altitude entries in the GPS
     * sub-IFD, each at its sorted place. Time and date stamps are added when the location carries
     * a positive time. A null location changes nothing.
     */
    public void setGpsLocation(Location location) {
        if (location == null) {
            return;
        }

        IfdEntry ie0 = getOrCreateEntry(TAG_GPS_IFD);
        if (ie0 == null) {
            return;
        }

        IfdEntry version = findEntry(GPS_VERSION_ID, ie0.subEntries);
        if (version == null) {
            version = new IfdEntry();
            version.tag = GPS_VERSION_ID;
            ie0.subEntries.add(findInsertIndex(GPS_VERSION_ID, ie0.subEntries), version);
        }
        // Version is four BYTE values held inline; since the parser drops tag 0, it is set on
        // every call.
        version.type = 1;
        version.count = 4;

        version.inlineValue = new byte[4];
        version.inlineValue[0] = 2;
        version.inlineValue[1] = 2;
        version.inlineValue[2] = 0;
        version.inlineValue[3] = 0;

        IfdEntry lat_ref = findEntry(GPS_LATITUDE_REF, ie0.subEntries);
        if (lat_ref == null) {
            lat_ref = new IfdEntry();
            lat_ref.tag = GPS_LATITUDE_REF;
            ie0.subEntries.add(findInsertIndex(GPS_LATITUDE_REF, ie0.subEntries), lat_ref);
        }
        // The reference is ASCII with count 2: one letter and a zero byte, held inline.
        lat_ref.type = 2;
        lat_ref.count = 2;
        lat_ref.inlineValue = newZeroedBytes(4);

        double latitude = location.getLatitude();

        if (latitude > 0) {
            lat_ref.inlineValue[0] = 'N';
        } else {
            lat_ref.inlineValue[0] = 'S';
        }
        if (latitude < 0) {
            latitude = -latitude;
        }

        IfdEntry lat = findEntry(GPS_LATITUDE, ie0.subEntries);
        if (lat == null) {
            lat = new IfdEntry();
            lat.tag = GPS_LATITUDE;
            ie0.subEntries.add(findInsertIndex(GPS_LATITUDE, ie0.subEntries), lat);
        }
        lat.type = 5;
        lat.count = 3;
        lat.value = newZeroedBytes(24);


        // Degrees, minutes and seconds become three RATIONALs: d0/1, m0/1 and seconds*10000/10000.
        // For example, 37.7749 gives 37, then 46 (0.7749 * 60 = 46.494), then 29.64 seconds stored
        // as about 296400/10000. The floor drops anything finer than 1/10000 second.
        int d0 = (int) Math.floor(latitude);
        int m0 = (int) Math.floor((latitude - d0) * 60);
        int m1 = (int) Math.floor((((latitude - d0) * 60) - m0) * 60 * 10000);

        Exif.unpack(lat.value, d0, 4, 0, littleEndian);
        Exif.unpack(lat.value, 1, 4, 4, littleEndian);
        Exif.unpack(lat.value, m0, 4, 8, littleEndian);
        Exif.unpack(lat.value, 1, 4, 12, littleEndian);
        Exif.unpack(lat.value, m1, 4, 16, littleEndian);
        Exif.unpack(lat.value, 10000, 4, 20, littleEndian);

        IfdEntry lng_ref = findEntry(GPS_LONGITUDE_REF, ie0.subEntries);
        if (lng_ref == null) {
            lng_ref = new IfdEntry();
            lng_ref.tag = GPS_LONGITUDE_REF;
            ie0.subEntries.add(findInsertIndex(GPS_LONGITUDE_REF, ie0.subEntries), lng_ref);
        }
        lng_ref.type = 2;
        lng_ref.count = 2;
        lng_ref.inlineValue = newZeroedBytes(4);
        double longitude = location.getLongitude();
        if (longitude > 0) {
            lng_ref.inlineValue[0] = 'E';
        } else {
            lng_ref.inlineValue[0] = 'W';
        }
        if (longitude < 0) {
            longitude = -longitude;
        }

        IfdEntry lng = findEntry(GPS_LONGITUDE, ie0.subEntries);
        if (lng == null) {
            lng = new IfdEntry();
            lng.tag = GPS_LONGITUDE;
            ie0.subEntries.add(findInsertIndex(GPS_LONGITUDE, ie0.subEntries), lng);
        }
        lng.type = 5;
        lng.count = 3;
        lng.value = newZeroedBytes(24);

        // Same degree, minute and second split as for latitude.
        d0 = (int) Math.floor(longitude);
        m0 = (int) Math.floor((longitude - d0) * 60);
        m1 = (int) Math.floor((((longitude - d0) * 60) - m0) * 60 * 10000);

        Exif.unpack(lng.value, d0, 4, 0, littleEndian);
        Exif.unpack(lng.value, 1, 4, 4, littleEndian);
        Exif.unpack(lng.value, m0, 4, 8, littleEndian);
        Exif.unpack(lng.value, 1, 4, 12, littleEndian);
        Exif.unpack(lng.value, m1, 4, 16, littleEndian);
        Exif.unpack(lng.value, 10000, 4, 20, littleEndian);

        IfdEntry alt_ref = findEntry(GPS_ALTITUDE_REF, ie0.subEntries);
        if (alt_ref == null) {
            alt_ref = new IfdEntry();
            alt_ref.tag = GPS_ALTITUDE_REF;
            ie0.subEntries.add(findInsertIndex(GPS_ALTITUDE_REF, ie0.subEntries), alt_ref);
        }
        alt_ref.type = 1;
        alt_ref.count = 1;
        alt_ref.inlineValue = newZeroedBytes(4);
        double altitude = location.getAltitude();
        // Reference byte 1 marks an altitude below sea level. The magnitude is stored in
        // millimetres over 1000; for example, -12.5 m becomes ref 1 and 12500/1000.
        if (altitude < 0) {
            alt_ref.inlineValue[0] = 1;
        }
        if (altitude < 0) {
            altitude = -altitude;
        }

        IfdEntry alt = findEntry(GPS_ALTITUDE, ie0.subEntries);
        if (alt == null) {
            alt = new IfdEntry();
            alt.tag = GPS_ALTITUDE;
            ie0.subEntries.add(findInsertIndex(GPS_ALTITUDE, ie0.subEntries), alt);
        }
        alt.type = 5;
        alt.count = 1;
        alt.value = newZeroedBytes(8);

        Exif.unpack(alt.value, (int) (altitude * 1000), 4, 0, littleEndian);
        Exif.unpack(alt.value, 1000, 4, 4, littleEndian);

        long timeStamp = location.getTime();

        // Time and date stamps are written only for a positive fix time, in milliseconds since the
        // epoch.
        if (timeStamp > 0) {
            IfdEntry time_ref = findEntry(GPS_TIMESTAMP, ie0.subEntries);
            if (time_ref == null) {
                time_ref = new IfdEntry();
                time_ref.tag = GPS_TIMESTAMP;
                ie0.subEntries.add(findInsertIndex(GPS_TIMESTAMP, ie0.subEntries), time_ref);
            }
            time_ref.type = 5;
            time_ref.count = 3;
            time_ref.value = newZeroedBytes(24);

            long timestamp = timeStamp / 1000;

            // Splits seconds since the epoch into total hours, minutes and seconds, then reduces
            // the hour modulo 24 to the UTC hour of day. For example, 90061000 ms gives 90061 s:
            // hour 25, min 1, sec 1, written as 1:01:01.
            long hour = (timestamp / 60) / 60;
            long min = (timestamp / 60) - hour * 60;
            long sec = timestamp - hour * 60 * 60 - min * 60;

            Exif.unpack(time_ref.value, (int) (hour - ((hour / 24) * 24)), 4, 0, littleEndian);
            Exif.unpack(time_ref.value, 1, 4, 4, littleEndian);
            Exif.unpack(time_ref.value, (int) min, 4, 8, littleEndian);
            Exif.unpack(time_ref.value, 1, 4, 12, littleEndian);
            Exif.unpack(time_ref.value, (int) sec, 4, 16, littleEndian);
            Exif.unpack(time_ref.value, 1, 4, 20, littleEndian);

            IfdEntry data_entry = findEntry(GPS_DATESTAMP, ie0.subEntries);
            if (data_entry == null) {
                data_entry = new IfdEntry();
                data_entry.tag = GPS_DATESTAMP;
                ie0.subEntries.add(findInsertIndex(GPS_DATESTAMP, ie0.subEntries), data_entry);
            }
            // ASCII count 11 holds the 10-character yyyy:MM:dd UTC date plus the zero that new
            // byte[11] leaves at index 10.
            data_entry.type = 2;
            data_entry.count = 11;
            data_entry.value = new byte[11];

            SimpleDateFormat s = new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH);
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = s.format(new Date(timeStamp));
            byte[] date_bytes = null;
            try {
                date_bytes = dateString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                date_bytes = dateString.getBytes();
            }
            System.arraycopy(date_bytes, 0, data_entry.value, 0, 10);
        }

    }

    /**
     * Stores the model as a zero-terminated ASCII value kept out of line; null or empty input is
     * ignored. The bytes use the platform default charset, and count includes the terminator. A
     * string of 3 bytes or fewer is padded, so 3 bytes become count 5.
     */
    public void setModel(String model) {
        if (model == null || "".equals(model)) {
            return;
        }
        IfdEntry ie0 = getOrCreateEntry(TAG_MODEL);
        if (ie0 == null) {
            return;
        }

        ie0.type = 2;
        byte[] strings = model.getBytes();
        int length = strings.length + 1;
        if (length <= 4) {  // keep the string out of the IFD entry itself
            length = 5;
        }
        byte[] string_bytes = newZeroedBytes(length);
        System.arraycopy(strings, 0, string_bytes, 0, strings.length);
        ie0.count = length;
        ie0.value = string_bytes;
        // Clearing inline data matters because buildIfdBytes prefers inlineValue over value.
        ie0.inlineValue = null;
    }

    /**
     * Assembles the segment: the 10-byte header, then the 8-byte TIFF header (byte-order mark and
     * first-IFD offset 8), then the root IFD with everything it references. Entries are serialized
     * with allOffset 8 because stored offsets count from the TIFF header start.
     */
    public byte[] toBytes() {
        if (entries.size() == 0) {
            return new byte[0];
        }
        // Without a parsed header, a default one is built: two marker bytes, a length filled in
        // below, a 4-byte identifier constant and two zero bytes.
        if (exifHeader == null) {
            exifHeader = newZeroedBytes(HEADER_LENGTH);
            exifHeader[0] = (byte) 0xFF;
            exifHeader[1] = (byte) 0xE1;
            Exif.unpack(exifHeader, 0x45786966, 4, 4, false);
        }

        byte[] exif_ifd = newZeroedBytes(4 + 4);
        // The mark constant is written big-endian so its raw bytes come out in order; the offset
        // that follows uses the data byte order.
        Exif.unpack(exif_ifd, littleEndian ? 0x49492A00 : 0x4D4D002A, 4, 0, false);
        Exif.unpack(exif_ifd, 8, 4, 4, littleEndian);
        byte[] entry_bytes = buildIfdBytes(entries, exif_ifd.length);
        if (entry_bytes.length == 0) {
            return new byte[0];
        }

        // For example, 100 bytes of IFD data give headerSize 108 and a stored length of 10 + 108 -
        // 2 = 116. This overwrites any length copied from the input header.
        int headerSize = exif_ifd.length + entry_bytes.length;
        // segment length excludes the two marker bytes
        Exif.unpack(exifHeader, HEADER_LENGTH + headerSize - 2, 2, 2, false);

        byte[] result = new byte[HEADER_LENGTH + headerSize];
        System.arraycopy(exifHeader, 0, result, 0, HEADER_LENGTH);
        System.arraycopy(exif_ifd, 0, result, HEADER_LENGTH, exif_ifd.length);
        System.arraycopy(entry_bytes, 0, result, HEADER_LENGTH + exif_ifd.length, entry_bytes.length);

        return result;
    }

    /**
     * Same encoding and padding as setModel, for the make tag in the root IFD.
     */
    public void setMake(String make) {
        if (make == null || "".equals(make)) {
            return;
        }
        IfdEntry ie0 = getOrCreateEntry(TAG_MAKE);
        if (ie0 == null) {
            return;
        }
        ie0.type = 2;
        byte[] strings = make.getBytes();
        int length = strings.length + 1;
        if (length <= 4) {
            length = 5;
        }
        byte[] string_bytes = newZeroedBytes(length);
        System.arraycopy(strings, 0, string_bytes, 0, strings.length);
        ie0.count = length;
        ie0.value = string_bytes;
        ie0.inlineValue = null;
    }

    /**
     * Same encoding and padding as setModel, for the software tag in the root IFD.
     */
    public void setSoftware(String software) {
        if (software == null || "".equals(software)) {
            return;
        }
        IfdEntry ie0 = getOrCreateEntry(TAG_SOFTWARE);
        if (ie0 == null) {
            return;
        }
        ie0.type = 2;
        byte[] strings = software.getBytes();
        int length = strings.length + 1;
        if (length <= 4) {
            length = 5;
        }
        byte[] string_bytes = newZeroedBytes(length);
        System.arraycopy(strings, 0, string_bytes, 0, strings.length);
        ie0.count = length;
        ie0.value = string_bytes;
        ie0.inlineValue = null;
    }
}
