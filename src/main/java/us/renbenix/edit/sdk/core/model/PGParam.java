package us.renbenix.edit.sdk.core.model;

/**
 * One parameter of an effect command: its key, the GPU command it belongs to and its value, written as
 * the engine reads it (a number, a list or a tagged curve such as "<A>127=40</A>").
 */
public class PGParam {
    public String param_key;
    public String eft_gpu_cmd;
    public String val;
    public String eft_key;
    public String def_val;
    public String max;
    public String min;
    public String step;
    public String no_eft_val;
    public String param_type;
    public PGParamDispInfo param_disp_info;

    @Override
    public String toString() {
        return param_key + "@" + eft_gpu_cmd + "=" + val;
    }
}
