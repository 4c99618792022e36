package android.content.res;

/**
 * Stand-in for the vendor framework's extra part of a Configuration (theme and font settings; vendor framework,
 * which can't be had). The framework hooks that compile here only name the type; none reads a member.
 */
public class MiuiConfiguration {
    public MiuiConfiguration() {
    }
}
