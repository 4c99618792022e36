/*
 * Declares the three steps every policy kind must support: reading a policy string from cloud
 * data, writing itself to XML, and reading itself back from XML.
 */
package miui.autoui.policy.rule;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 *  修改策略的主接口
 */
public interface ViewAttribute {
    void parsePolicy(String policyType, String policy, int[] ranges); // 解析云端数据，每种子类规则都不同
    void policyToXML(FastXmlSerializer serializer, String tag) throws IOException; // 策略转 XML
    void xmlToPolicy(XmlPullParser parser, String tag); // XML 解析为策略
}
