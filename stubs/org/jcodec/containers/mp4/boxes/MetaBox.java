// Stand-in for jcodec's MetaBox, as in the vendor's jcodec build (see MP4Util here): the keyed metadata
// of an MP4 file's 'meta' atom, key name to value.
package org.jcodec.containers.mp4.boxes;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaBox {
    private final Map<String, MetaValue> keyedMeta = new LinkedHashMap<>();

    public Map<String, MetaValue> getKeyedMeta() {
        return keyedMeta;
    }
}
