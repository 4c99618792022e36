package org.videolan.libvlc;

import android.util.Log;

import java.io.File;

/**
 * Extracts three 448x448 frames from a video with the bundled ffmpeg and passes their paths to the
 * native scene recogniser. getScene calls both listeners without a null check, so set them before
 * calling it.
 */
public class MIPlayerGetScene {
    private static final String TAG = "MIPlayerGetScene";

    /**Return values of getScene.*/
    public static final int
            ERR_LOAD_SDK = -1,
            ERR_FIND_INTERFACE = -2,
            ERR_PATH = -3,
            ERR_MEMORY = -4,
            ERR_NO_FILE = -5,
            RET_SUCCESS = 0;

    /**
     * Default CTOR
     */
    public MIPlayerGetScene(){
        // strProcess puts this key in place of every space in a path, so splitting a command on
        // spaces keeps each path as one argument.
        spaceKey = "|040";
    }

    /*
     * Interfaces declare
     */
    private onCompletionListener mOnCompletionListener;
    private onErrorListener mOnErrorListener;

    /**
     * Callbacks for completion or error
     */
    public interface onCompletionListener {
        void onCompletion();
    }

    public interface onErrorListener {
        void onError();
    }

    /*
     * Pre-defined variables
     */
    private String mInput;
    private String mCache;
    private final String spaceKey;

    /**
     * set the input and output file path
     * @param input input file path.
     * @param cache external cache path.
     */
    public void setInputOutput(String input, String cache) {
        mInput  = input;
        mCache = cache;
    }

    /**
     * Extracts three preview images from the input and recognises the scene.
     * @return scene index (0 to 15) if successful, a negative error code otherwise.
     */
    public int getScene(){
        //check the input & output path
        if (!fileIsExist(mInput) || !dirIsExist(mCache)) {
            // Checked before any command is built. A null input or cache path throws
            // NullPointerException from File rather than returning ERR_PATH.
            Log.e(TAG, "file and dir don't exist.");
            return ERR_PATH;
        }

        String cmd = null;

        /**choose three preview images*/
        //preview1.bmp
        String  preview1image = mCache + "/preview1.bmp",
                preview1iamge_f = strProcess(preview1image);
        //preview2.bmp
        String  preview2image = mCache + "/preview2.bmp",
                preview2iamge_f = strProcess(preview2image),
                preview2iamge_list = preview1image + "," + preview2image;

        //preview3.bmp
        String  preview3image = mCache + "/preview3.bmp",
                preview3iamge_f = strProcess(preview3image),
                preview3iamge_list = preview2iamge_list;

        //process the input path
        String input  = strProcess(mInput);

        //used to storage scene images path
        String imageList;
        //the return value of native function
        int ret;

        /**choose the video image at 3 seconds to get scene*/
        cmd = String.format("ffmpeg -ss 00:00:03 -i %s -y -frames 1 -s 448x448 -f image2 %s", input, preview1iamge_f);
        // Splitting on single spaces turns the command into argv, so every path in it must already
        // have gone through strProcess.
        String[] cmd_seg1 = cmd.split(" ");

        // A nonzero ffmpeg result is returned as it is, so callers can see codes other than the
        // ERR_ constants.
        ret = ffmpegCore(cmd_seg1.length, cmd_seg1);
        if (ret != RET_SUCCESS){
            Log.e(TAG, "ffmpeg preview1 image got error : " + ret);
            mOnErrorListener.onError();
            return ret;
        }

        // Checked with the unprocessed path. ERR_NO_FILE is returned when ffmpeg reported success
        // but the frame is not there.
        if (!fileIsExist(preview1image)) {
            Log.e(TAG, "ffmpeg preview1 image does not exit");
            mOnErrorListener.onError();
            return ERR_NO_FILE;
        }

        /**choose the video image at 6 seconds to get scene*/
        cmd = String.format("ffmpeg -ss 00:00:06 -i %s -y -frames 1 -s 448x448 -f image2 %s", input, preview2iamge_f);
        String[] cmd_seg2 = cmd.split(" ");

        ret = ffmpegCore(cmd_seg2.length, cmd_seg2);
        if (ret != RET_SUCCESS){
            Log.e(TAG, "ffmpeg preview2 image got error : " + ret);
            mOnErrorListener.onError();
            return ret;
        }

        if (!fileIsExist(preview2image)) {
            Log.e(TAG, "ffmpeg preview2 image does not exit");
            mOnErrorListener.onError();
            return ERR_NO_FILE;
        }

        /**choose the video image one second before the end to get scene*/
        cmd = String.format("ffmpeg -sseof -00:00:01 -i %s -y -frames 1 -s 448x448 -f image2 %s", input, preview3iamge_f);
        // The command above seeks from the end: -sseof -00:00:01 takes the frame one second before
        // the last, not a fixed time.
        String[] cmd_seg3 = cmd.split(" ");

        ret = ffmpegCore(cmd_seg3.length, cmd_seg3);
        if (ret != RET_SUCCESS){
            Log.e(TAG, "ffmpeg preview3 image got error : " + ret);
            mOnErrorListener.onError();
            return ret;
        }

        if (!fileIsExist(preview3image)) {
            Log.e(TAG, "ffmpeg preview3 image does not exit");
            mOnErrorListener.onError();
            return ERR_NO_FILE;
        }

        /** Recognize Scene ---------------------------------------------------------------------*/
        //storage three path in a string split by ','
        imageList = preview3iamge_list + "," + preview3image;

        //call native recogniseScene
        Log.i(TAG, "recognise scene call: " + imageList);
        // imageList holds preview1, preview2 and preview3 in that order, comma-separated, e.g.
        // "<cache>/preview1.bmp,<cache>/preview2.bmp,<cache>/preview3.bmp".
        ret = recogniseScene(imageList, mCache);
        // Only 0 to 15 count as a scene. Any other value, including a positive one, goes to the
        // error listener and is returned.
        if (ret < 0 || ret > 15){
            Log.e(TAG, "recognise scene got error : " + ret);
            mOnErrorListener.onError();
            return ret;
        }

        Log.i(TAG, "recognise scene finished : " + ret);
        mOnCompletionListener.onCompletion();

        return ret;
    }

    /**
     * get the algorithm version.
     * @return version string
     */
    public String getVersion(){
        String ret = sceneVersion();
        Log.i(TAG, "scene version : " + ret);
        return ret;
    }

    /**
     * Callback function will be called after scene recognition finished.
     */
    public void setOnCompletionListener(onCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Callback function will be called after error occurred.
     */
    public void setOnErrorListener(onErrorListener listener) {
        mOnErrorListener = listener;
    }

    //test weather the file is exist.
    private boolean fileIsExist(String strFile) {
        File f = new File(strFile);
        if(!f.exists() || !f.isFile()) {
            return false;
        }

        return true;
    }

    //test weather the dir is exist
    private boolean dirIsExist(String dirs) {
        File f = new File(dirs);
        if(!f.exists() || !f.isDirectory()){
            return false;
        }

        return true;
    }

    //process the string: replace every space with the space key.
    private String strProcess(String path) {
        // Paths without spaces come back unchanged. replaceAll takes a regex, but a single space
        // matches itself literally.
        if (!path.contains(" ")) {
            return path;
        }
        return path.replaceAll(" ", spaceKey);
    }

    /*
     * Load the native libraries.
     * */
    static {
        // A load failure is only logged; the first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("migalleryffmpeg");
            System.loadLibrary("mitranscoder");
            System.loadLibrary("miscene");
        }
        catch (Throwable t) {
            Log.w(TAG, "Unable to load the library: "+t);
        }
    }

    /**
     * native function to ffmpeg
     */
    public static native int ffmpegCore(int argc, String argv[]);

    /**
     * native function to return algorithm version.
     */
    public static native String sceneVersion();

    /*
     * native function to recognise scene.
     * paraList holds the image paths split by ','.
     * cachePath is the cache directory.
     * */
    public static native int recogniseScene(String paraList, String cachePath);
}
