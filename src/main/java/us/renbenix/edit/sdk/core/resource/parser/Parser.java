package us.renbenix.edit.sdk.core.resource.parser;

/**
 * 数据解析接口
 *
 */
public interface Parser {

    /**
     * 解析结果
     *
     * @param content 待解析的内容
     * @return 解析后得到的结果
     */
    public Object parse(String content);

}
