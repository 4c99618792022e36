/*
 * String constants naming edit parameters: preview and screen geometry, offset, mirroring,
 * orientation, output size and longest-side limit, input cropping and mirroring, background color,
 * and the input and output data forms (file path, JPEG or YUV420SP bytes, int color array,
 * Bitmap), plus the valid-area Rect and a texture id.
 */
package us.renbenix.edit.sdk.core;

/**
 * Holds constants only. The input and output keys pair a data form with the type noted beside it,
 * for example KEY_INPUT_FORMAT_BYTES_JPEG with byte[] and KEY_OUTPUT_FORMAT_OBJECT_BITMAP with
 * Bitmap, so whoever writes and reads a value must agree on that type.
 */
public class EditParamKeys {

    /** 预览图宽度 */
    public static final String KEY_PREVIEW_WIDTH = "preview_width";

    /** 预览图高度 */
    public static final String KEY_PREVIEW_HEIGHT = "preview_height";

    /** 屏幕宽度 */
    public static final String KEY_SCREEN_WIDTH = "screen_width";

    /** 屏幕高度 */
    public static final String KEY_SCREEN_HEIGHT = "screen_height";

    /**
     * 预览区域距离顶部的偏移
     */
    public static final String KEY_TOP_OFFSET = "top_offset";

    /**
     * 镜像
     */
    public static final String KEY_MIRROR = "mirror";

    /**
     * 图像格式
     */
    public static final String KEY_IMAGE_FORMAT = "image_format";

    /** 预览图方向 */
    public static final String KEY_ORIENTATION = "orientation";

    /** 最终输出宽度 */
    public static final String KEY_WIDTH = "width";

    /** 最终输出高度 */
    public static final String KEY_HEIGHT = "height";

    /** 制作时最大边长限制 */
    public static final String KEY_MAX_LENGTH = "max_length";
    
    /**
     * 输入进行裁剪
     */
    public static final String KEY_INPUT_ADJUST_RECT = "input_adjust_rect";

    /**
     * 进行输入裁剪时，对图片进行X轴镜像
     */
    public static final String KEY_INPUT_MIRROR_X = "input_mirror_x";
    
    /**
     * 进行输入裁剪时，对图片进行Y轴镜像
     */
    public static final String KEY_INPUT_MIRROR_Y = "input_mirror_y";
    
    /**
     * 图片背景色
     */
    public static final String KEY_IMAGE_BACKGROUND = "image_background";

    /** 输入文件路径格式，路径 */
    public static final String KEY_INPUT_FORMAT_FILE_PATH = "input_format_file_path";

    /** 输入JPEG格式 byte[] */
    public static final String KEY_INPUT_FORMAT_BYTES_JPEG = "input_format_bytes_jpeg";

    /** 输入YUV420SP格式 byte[] */
    public static final String KEY_INPUT_FORMAT_BYTES_YUV420SP = "input_format_bytes_yuv420sp";

    /** 输入像素整型数组 int[] */
    public static final String KEY_INPUT_FORMAT_INTEGERS_COLORS = "input_format_integers_colors";

    /** 输入BITMAP */
    public static final String KEY_INPUT_FORMAT_OBJECT_BITMAP = "input_format_object_bitmap";

    /** 输出文件路径格式，路径 */
    public static final String KEY_OUTPUT_FORMAT_FILE_PATH = "output_format_file_path";

    /** 输出像素整型数组 int[] */
    public static final String KEY_OUTPUT_FORMAT_INTEGERS_COLORS = "output_format_integers_colors";

    /** 输出BITMAP Bitmap */
    public static final String KEY_OUTPUT_FORMAT_OBJECT_BITMAP = "output_format_object_bitmap";

    /** 处理后有效区域，Rect */
    public static final String KEY_OUTPUT_FORMAT_OBJECT_RECT = "output_format_object_rect";

	/** 纹理ID */
	public static final String KEY_TEXTURE_ID = "texture_id";
}
