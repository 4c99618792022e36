package us.renbenix.edit.sdk.core.resource.db.table;

/**
 * Writes one kind of model into its table. A writer that implements the raw type takes Objects, and
 * the argument must be the type the implementation casts to.
 */
public interface TableWriter<T> {

    void prepare(T data);

    void insert(T data);

    void update(T data);

    void clear();

}
