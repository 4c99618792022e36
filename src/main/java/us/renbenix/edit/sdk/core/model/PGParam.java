package us.renbenix.edit.sdk.core.model;

/**
 * One parameter of an effect command: its key, the GPU command it belongs to and its value, written as
 * the engine reads it (a number, a list or a tagged curve such as "<A>127=40</A>").
 */
public class PGParam {
    public String param_key;
    public String eft_gpu_cmd;
    public String val;

    @Override
    public String toString() {
        return param_key + "@" + eft_gpu_cmd + "=" + val;
    }
}
