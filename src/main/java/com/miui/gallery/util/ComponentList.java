/*
 * Holds an ordered list of share-target activities, each an Android ComponentName paired with an
 * integer order. ShareComponents is built either from a built-in table chosen by
 * BuildUtil.isInternational(), or from a JSON array of objects with the package-name, class-name
 * and order keys. Only the JSON path sorts, using ComponentItem.compareTo; the built-in tables are
 * written in ascending order already. Callers read the result only through the read-only view from
 * getComponents.
 */
package com.miui.gallery.util;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentList {
    private static final String TAG_PACKAGENAME = "package-name";
    private static final String TAG_CLASSNAME = "class-name";
    private static final String TAG_ORDER = "order";

    /**
     * Ordering uses mOrder alone, so two items with the same order compare equal whatever their
     * components are.
     */
    public static class ComponentItem implements Comparable<ComponentItem>{
        private ComponentName mComponent;
        private int mOrder;

        ComponentItem(String packageName, String className, int order){
            mComponent = new ComponentName(packageName, className);
            mOrder = order;
        }

        public String getPackageName() {
            return mComponent.getPackageName();
        }

        public String getClassName() {
            return mComponent.getClassName();
        }

        public int getOrder() {
            return mOrder;
        }

        @Override
        public int compareTo(ComponentItem o) {
            // A null argument compares as equal instead of throwing.
            if(o == null){
                return 0;
            }
            // Negative when this order is lower, e.g. 1 against 3 gives -2, so lower orders sort
            // first.
            return getOrder() - o.getOrder();
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "ComponentName[%s], order[%d]", mComponent, mOrder);
        }
    }

    public static class ShareComponents {
        private List<ComponentItem> mComponents = new ArrayList<>();

        /**
         * Starts from an empty list and fills one of two fixed tables whose orders count up from 0
         * in insertion order, so no sort is needed here.
         */
        public ShareComponents() {
            reset();
            if(BuildUtil.isInternational()){
                mComponents.add(new ComponentItem("com.twitter.android", "com.twitter.android.composer.ComposerActivity", 0));
                mComponents.add(new ComponentItem("com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity", 1));
                mComponents.add(new ComponentItem("com.whatsapp", "com.whatsapp.ContactPicker", 2));
                mComponents.add(new ComponentItem("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", 3));
                mComponents.add(new ComponentItem("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler", 4));
                mComponents.add(new ComponentItem("org.telegram.messenger", "org.telegram.ui.LaunchActivity", 5));
                mComponents.add(new ComponentItem("com.bsb.hike", "com.bsb.hike.ui.ComposeChatActivity", 6));
                mComponents.add(new ComponentItem("com.twitter.android", "com.twitter.android.DMActivity", 7));
                mComponents.add(new ComponentItem("com.xiaomi.midrop", "com.xiaomi.midrop.sender.ui.TransmissionActivity", 8));
            }else {
                mComponents.add(new ComponentItem("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", 0));
                mComponents.add(new ComponentItem("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", 1));
                mComponents.add(new ComponentItem("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", 2));
                mComponents.add(new ComponentItem("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", 3));
                mComponents.add(new ComponentItem("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", 4));
            }
        }

        /**
         * A null array returns early and leaves the list empty, since the field initializer
         * already created it. Every element must be an object with all three keys of the right
         * type, or org.json throws JSONException and construction fails.
         */
        private ShareComponents(JSONArray jArray) throws JSONException {
            if(jArray == null){
                return;
            }
            reset();
            int length = jArray.length();
            for(int i=0; i<length; i++){
                JSONObject jObject = jArray.getJSONObject(i);
                mComponents.add(new ComponentItem(jObject.getString(TAG_PACKAGENAME),
                        jObject.getString(TAG_CLASSNAME), jObject.getInt(TAG_ORDER)));
            }
            // Collections.sort is stable, so orders 3,1,1 become 1,1,3 with the two 1s kept in
            // array order.
            Collections.sort(mComponents);
        }

        /**
         * The only public way to build from JSON; a null array gives an empty instance.
         */
        public static ShareComponents from(JSONArray jArray)throws JSONException{
            return new ShareComponents(jArray);
        }

        private void reset(){
            mComponents.clear();
        }

        public List<ComponentItem> getComponents(){
            // A read-only view over the live list; any attempt to modify it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(mComponents);
        }

        @Override
        public String toString() {
            // Puts each item on its own line; an empty list gives an empty string.
            StringBuilder builder = new StringBuilder();
            for(ComponentItem item : mComponents){
                builder.append("\nComponentItem ").append(item);
            }
            return builder.toString();
        }
    }
}
