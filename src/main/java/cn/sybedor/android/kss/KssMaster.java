package cn.sybedor.android.kss;

/**
 * The transfer master that the app's cloud provider drives (upload and download of a bucket). Only
 * its bucket type is called from the compiled code: the master itself is not in this project.
 */
public class KssMaster<T> {
    /** A remote bucket (cloud item) that a requestor asks the store about. */
    public interface IRemote {
    }
}
