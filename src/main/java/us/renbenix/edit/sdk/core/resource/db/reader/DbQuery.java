/*
 * Read contract: filters passed as ContentValues yield either one result object or a list.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;

import java.util.List;

public interface DbQuery {
    public abstract Object queryObject(ContentValues params);

    public abstract List queryList(ContentValues params);
}
