/*
 * Models one package's adaptation settings as a tree. The package holds a list of ActivityRule
 * entries, each activity holds a list of ViewRule entries, and each view holds a list of
 * ViewAttribute objects such as column or margin attributes. Every level is Parcelable: each
 * writeToParcel writes its own fields and then its child list with writeList. The matching Parcel
 * constructor reads that list back into a new ArrayList using the child type's class loader. The
 * package and each activity can be tested against a default policy value with isDefaultPolicy.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件适配配置数据模型。
 */
public class PackageRule2 extends BasePackageRule implements Parcelable {

    /**
     * Shared by the package and by every ActivityRule; a policy counts as default only when it
     * equals this string exactly.
     */
    private static final String DEFAULT_POLICY = "0";
    /**
     * 软件适配的策略
     */
    private String mPackagePolicy = null;

    /**
     * 用于描述软件信息。
     */
    private String mDescribe;

    /**
     * 用于保存软件的Activity规则列表
     */
    private List<ActivityRule> mActivityRules;

    /**
     * 软件的版本号。
     */
    public String mVersionCode;

    /**
     * Leaves every field declared in this class null, so getActivityRules returns null until
     * setActivityRules is called.
     */
    public PackageRule2() {
    }

    /**
     * Reads the base fields first, then the description and the activity list, matching
     * writeToParcel. The list is created here, so it is a non-null ArrayList afterwards. The
     * version code and package policy are not read, so they stay null on the rebuilt copy.
     */
    protected PackageRule2(Parcel in) {
        super(in);
        mDescribe = in.readString();
        mActivityRules = new ArrayList<>();
        in.readList(mActivityRules, ActivityRule.class.getClassLoader());
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show through
     * getActivityRules.
     */
    public PackageRule2(String mPackageName, String mEnable, String mOptimizeWebView,
                        String mDescribe, List<ActivityRule> mActivityRules, String versionCode) {
        super(mPackageName, mEnable, mOptimizeWebView);
        this.mDescribe = mDescribe;
        this.mActivityRules = mActivityRules;
        this.mVersionCode = versionCode;
    }

    /**
     * 获取软件的版本号
     *
     * @return 当前软件的版本号
     */
    public String getVersionCode() {
        return mVersionCode;
    }


    /**
     * mPackagePolicy starts null and only this method assigns it, so isDefaultPolicy returns false
     * until it has been called.
     */
    public void setDefaultPackagePolicy() {
        mPackagePolicy = DEFAULT_POLICY;
    }

    /**
     * Calls equals on the constant, so a null mPackagePolicy gives false rather than throwing.
     */
    public boolean isDefaultPolicy() {
        return DEFAULT_POLICY.equals(mPackagePolicy);
    }

    /**
     * 获取描述。
     *
     * @return 返回描述的字符串。
     */
    public String getDescribe() {
        return mDescribe;
    }

    /**
     * 设置描述。
     *
     * @param describe 要设置的描述。
     */
    public void setDescribe(String describe) {
        this.mDescribe = describe;
    }

    /**
     * Returns the stored list itself; adding or removing rules through it changes this object.
     */
    public List<ActivityRule> getActivityRules() {
        return mActivityRules;
    }

    public void setActivityRules(List<ActivityRule> mActivityRules) {
        this.mActivityRules = mActivityRules;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then the description, then the activity list, with each
        // ActivityRule writing itself through writeList. The Parcel constructor must read in this
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mDescribe);
        dest.writeList(this.mActivityRules);
    }

    /**
     * Rebuilds a package rule from a Parcel, and through it every nested activity and view rule.
     */
    public static final Creator<PackageRule2> CREATOR = new Creator<PackageRule2>() {
        @Override
        public PackageRule2 createFromParcel(Parcel source) {
            return new PackageRule2(source);
        }

        @Override
        public PackageRule2[] newArray(int size) {
            return new PackageRule2[size];
        }
    };

    @Override
    public String toString() {
        // Debug text only; the version code and package policy are not included.
        return "PackageRule2{" +
                "mDescribe='" + mDescribe + '\'' +
                ", mActivityRules=" + mActivityRules +
                ", mPackageName='" + mPackageName + '\'' +
                ", mEnable='" + mEnable + '\'' +
                ", mOptimizeWebView='" + mOptimizeWebView + '\'' +
                '}';
    }

    /**
     * 该类用于定义 Activity 的适配策略。
     *
     * 属性说明：
     * - mActivityName: 类名
     * - mActivityPolicy: 适配策略
     * - mViewRules: 视图规则
     */
    public static class ActivityRule implements Parcelable {
        /**
         * mActivityName是该类的Activity名称。
         * 该字段用于标识该Activity类的名称。
         */
        private String mActivityName;

        /**
         * 适配策略
         */
        private String mActivityPolicy;

        /**
         * 视图规则列表。
         */
        private List<ViewRule> mViewRules;

        @Override
        public String toString() {
            return "ActivityRule{" +
                    "mActivityName='" + mActivityName + '\'' +
                    ", mActivityPolicy='" + mActivityPolicy + '\'' +
                    ", mViewRules=" + mViewRules +
                    '}';
        }

        /**
         * Keeps the given list reference as is, so the caller and this rule share it.
         */
        public ActivityRule(String mActivityName, String mActivityPolicy, List<ViewRule> mViewRules) {
            this.mActivityName = mActivityName;
            this.mActivityPolicy = mActivityPolicy;
            this.mViewRules = mViewRules;
        }

        /**
         * 获取Activity名称。
         *
         * @return 返回 Activity 名称
         */
        public String getActivityName() {
            return mActivityName;
        }

        /**
         * 设置Activity名称。
         *
         * @param activityName 要设置的 Activity 名称
         */
        public void setActivityName(String activityName) {
            this.mActivityName = activityName;
        }

        /**
         * 获取Activity适配策略。
         *
         * @return 返回 Activity 适配策略
         */
        public String getActivityPolicy() {
            return mActivityPolicy;
        }

        /**
         * 是否是默认适配策略。
         *
         * @return 是否是默认适配策略
         */
        public boolean isDefaultPolicy() {
            // True only for the exact string "0"; null or any other text such as "00" counts as
            // non-default.
            return DEFAULT_POLICY.equals(mActivityPolicy);
        }

        /**
         * 设置Activity适配策略。
         *
         * @param activityPolicy 要设置的 Activity 适配策略
         */
        public void setActivityPolicy(String activityPolicy) {
            this.mActivityPolicy = activityPolicy;
        }

        /**
         * 获取与该Activity相关的视图规则。
         *
         * @return 返回与该 Activity 相关的视图规则
         */
        public List<ViewRule> getViewRules() {
            // Returns the live list, so edits through it change this activity rule.
            return mViewRules;
        }

        /**
         * 设置与该Activity相关的视图规则。
         *
         * @param viewRules 要设置的与该 Activity 相关的视图规则
         */
        public void setViewRules(List<ViewRule> viewRules) {
            this.mViewRules = viewRules;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name, policy and then the view-rule list; the Parcel constructor reads them
            // in the same order.
            dest.writeString(this.mActivityName);
            dest.writeString(this.mActivityPolicy);
            dest.writeList(this.mViewRules);
        }

        /**
         * Leaves name, policy and view rules null.
         */
        public ActivityRule() {
        }

        /**
         * The list is allocated before readList fills it with ViewRule entries, so it is never
         * null on a rebuilt rule.
         */
        protected ActivityRule(Parcel in) {
            this.mActivityName = in.readString();
            this.mActivityPolicy = in.readString();
            this.mViewRules = new ArrayList<>();
            in.readList(this.mViewRules, ViewRule.class.getClassLoader());
        }

        /**
         * Used when the parent's readList rebuilds each ActivityRule element.
         */
        public static final Creator<ActivityRule> CREATOR = new Creator<ActivityRule>() {
            @Override
            public ActivityRule createFromParcel(Parcel source) {
                return new ActivityRule(source);
            }

            @Override
            public ActivityRule[] newArray(int size) {
                return new ActivityRule[size];
            }
        };

        /**
         * 该类是一个视图规则，它表示一个特定的视图定位到视图的属性的关系。类中的属性包括：
         * <p>
         * - mPath：视图的路径，表示视图在 Activity 中的位置。
         * - mId：视图的 ID。
         * - mViewName：视图的类名称，表示视图的类型。
         * - mViewPolicies：视图的策略列表，表示该视图的适配策略集合。
         */
        public static class ViewRule implements Parcelable {

            /**
             * 视图相对 Activity 的路径
             */
            private String mPath;

            /**
             * 视图的 ID
             */
            private String mId;

            /**
             * 视图类名
             */
            private String mViewName;

            /**
             * 描述信息，用于描述策略的内容。
             */
            private String mDescribe;
            /**
             * 用于存储该视图的规则列表。
             * 该属性是一个 ViewAttribute 类的列表。
             */
            private List<ViewAttribute> mViewPolicies;

            @Override
            public String toString() {
                return "ViewRule{" +
                        "mPath='" + mPath + '\'' +
                        ", mId='" + mId + '\'' +
                        ", mViewName='" + mViewName + '\'' +
                        ", mDescribe='" + mDescribe + '\'' +
                        ", mViewPolicies=" + mViewPolicies +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes four strings in a fixed order, then the attribute list. writeList records
                // each element together with its Parcelable class so that it can be recreated.
                dest.writeString(this.mPath);
                dest.writeString(this.mId);
                dest.writeString(this.mViewName);
                dest.writeString(this.mDescribe);
                dest.writeList(this.mViewPolicies);
            }

            public ViewRule() {
            }

            /**
             * Reads in the same order as writeToParcel. The attribute elements come back as
             * whatever concrete Parcelable classes were written, each built through its own
             * CREATOR.
             */
            protected ViewRule(Parcel in) {
                this.mPath = in.readString();
                this.mId = in.readString();
                this.mViewName = in.readString();
                this.mDescribe = in.readString();
                this.mViewPolicies = new ArrayList<>();
                in.readList(this.mViewPolicies, ViewAttribute.class.getClassLoader());
            }

            public static final Creator<ViewRule> CREATOR = new Creator<ViewRule>() {
                @Override
                public ViewRule createFromParcel(Parcel source) {
                    return new ViewRule(source);
                }

                @Override
                public ViewRule[] newArray(int size) {
                    return new ViewRule[size];
                }
            };

            /**
             * 构造函数
             *
             * @param mPath         视图路径
             * @param mId           视图的 id
             * @param mViewName     对应类名称
             * @param describe      描述
             * @param viewPolicies  具体对视图属性的修改
             */
            public ViewRule(String mPath, String mId, String mViewName, String describe, List<ViewAttribute> viewPolicies) {
                // Stores the attribute list by reference without checking it, so a null list stays
                // null until setViewPolicies is called.
                this.mPath = mPath;
                this.mId = mId;
                this.mViewName = mViewName;
                this.mDescribe = describe;
                this.mViewPolicies = viewPolicies;
            }

            /**
             * 返回视图的属性策略列表
             *
             * @return 视图的属性策略列表
             */
            public List<ViewAttribute> getViewPolicies() {
                // Returns the live list; changes made through it alter this rule.
                return mViewPolicies;
            }

            /**
             * 设置视图的属性策略列表
             *
             * @param viewPolicies 视图的属性策略列表
             */
            public void setViewPolicies(List<ViewAttribute> viewPolicies) {
                this.mViewPolicies = viewPolicies;
            }

            /**
             * 返回视图的描述信息
             *
             * @return 视图的描述信息
             */
            public String getDescribe() {
                return mDescribe;
            }

            /**
             * 设置视图的描述信息
             *
             * @param describe 视图的描述信息
             */
            public void setDescribe(String describe) {
                this.mDescribe = describe;
            }


            /**
             * 返回视图相对 Activity 的路径
             *
             * @return 视图相对 Activity 的路径
             */
            public String getPath() {
                return mPath;
            }

            public void setPath(String mPath) {
                this.mPath = mPath;
            }

            /**
             * 返回视图 id
             *
             * @return 视图 id
             */
            public String getId() {
                return mId;
            }

            public void setId(String mId) {
                this.mId = mId;
            }

            /**
             * 返回对应的视图类名称
             *
             * @return 视图类名称
             */
            public String getViewName() {
                return mViewName;
            }

            public void setViewName(String viewName) {
                this.mViewName = viewName;
            }

        }
    }

}
