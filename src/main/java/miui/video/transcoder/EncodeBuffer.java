package miui.video.transcoder;

/**
 * One frame handed from the decoder to the encoder: the frame bytes, its presentation time and the
 * MediaCodec buffer flag (BUFFER_FLAG_END_OF_STREAM marks the end and carries no data).
 */
public class EncodeBuffer {
    public byte[] data;
    public long ptsUs;
    public int flag;
}
