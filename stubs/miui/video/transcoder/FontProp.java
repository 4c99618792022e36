// Stand-in for the vendor's video transcoder SDK (miui.video.transcoder, no registry serves it): the
// subtitle font properties handed to a subtitle-burning job.
package miui.video.transcoder;

public class FontProp {
}
