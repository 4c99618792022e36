package us.renbenix.edit.sdk.core;

/**
 * onResult receives the value of needEnableHighPerformance for the current GPU.
 */
public interface EditPerformanceListener {

    /**
     * 测试结果
     * 
     * @param result 结果
     */
    public void onResult(int result);
}
