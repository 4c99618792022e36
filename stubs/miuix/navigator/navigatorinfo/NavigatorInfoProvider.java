package miuix.navigator.navigatorinfo;

/**
 * Stand-in for the vendor UI SDK's lookup of a navigation target by its navigation id (null: none).
 */
public interface NavigatorInfoProvider {
    NavigatorInfo getNavigatorInfo(int navigationId);
}
