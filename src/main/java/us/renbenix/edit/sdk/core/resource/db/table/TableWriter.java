package us.renbenix.edit.sdk.core.resource.db.table;

/**
 * Writes one kind of model into its table. The Object argument must be the type the implementation
 * casts to.
 */
public interface TableWriter {

    void prepare(Object data);

    void insert(Object data);

    void update(Object data);

    void clear();

}
