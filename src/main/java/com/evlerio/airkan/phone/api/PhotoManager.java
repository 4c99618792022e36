/*
 * Drives photo sharing from the phone to a remote device over two links: a control link through
 * IAirkanClientService (authentication, request, query, show, clean, close) and a data link
 * through a bound IPhotoSendService that carries image bytes. connect leads to postConnect, which
 * registers the control callback, checks the service type, connects, and then DataConnect starts
 * the data link and shows the first file. The request is sent and the offer timer started only
 * once both links report up, whichever callback sees that first. Showing a photo then runs as a
 * callback-driven loop: ask the remote to show a handle, send the file if the remote lacks it,
 * then query and presend neighbouring files; slideshow mode instead serves pull requests from
 * list4Pull. Static lists, waitingShowHandle and serviceHandle are shared state guarded by
 * synchronizing on the lists themselves.
 */
package com.evlerio.airkan.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.ExifInterface;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.photo.MediaFile;
import com.evlerio.airkan.photo.SendoutFileInfo;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoManager extends ConnectionManager{
	/**
	 * buildBufferList loops i from 1 to this value minus one, so at most two neighbours on each
	 * side, four handles in all, are present.
	 */
	private static int Max_Presend_Offset = 3;
	/**
	 * Control-link handle taken from onAuthReqResponse and passed to every IAirkanClientService
	 * call; being static, it is shared by all instances.
	 */
	private static int serviceHandle = 0;
	/**
	 * Handle (with index offset) the remote was asked to show and has not yet confirmed; -1 means
	 * nothing pending, which is what lets buffer queries and presends proceed.
	 */
	public static volatile int waitingShowHandle = -1;
	/**
	 * Neighbour handles queued for presending; only the head is ever queried or sent, and it is
	 * removed once the remote has it or its send completes.
	 */
	public static ArrayList<Integer> bufferHandleList = new ArrayList<Integer>();
	/**
	 * Files the remote pulled during a slideshow; sent one at a time from the head, each removal
	 * in postSendResult triggering the next send.
	 */
	public static ArrayList<SendoutFileInfo> list4Pull = new ArrayList<SendoutFileInfo>();
	
	private String TAG = "PhotoManager";
	private Handler objHandler = new Handler(); 
	/**
	 * Defaults, replaced from the mDNS text in DataConnect; the sizes are handed to the listener
	 * when it supplies or receives image data.
	 */
	private int remoteW = 1920;
	private int remoteH = 1080;
	/**
	 * Defaults used only when no DeviceManager is present; otherwise DataConnect overwrites both
	 * before starting the data link.
	 */
	private String dataip = "10.1.1.104";
	private int tcpport = 6089;
	/**
	 * Set true only when linkConnected and dataConnected are both true, by either connection
	 * callback.
	 */
	volatile private boolean mIsConnected = false;
	volatile private boolean dataConnected = false;
	volatile private boolean linkConnected = false;
	private ArrayList<ParcelSliderType> slidershowtypelist = null;
	/**
	 * Each entry's handle equals its list position, because addList and findFileInList assign the
	 * current size as the handle and the list is only appended to or cleared.
	 */
	private ArrayList<SendoutFileInfo> filelist = new ArrayList<SendoutFileInfo>();
	/**
	 * Handle of the photo being shown, list position plus mCurrentIndexOffset; read by
	 * syncRemoteView, buildBufferList and sendFirstImage.
	 */
	private int index = 0;
	private boolean sliderShow = false;
	/**
	 * Milliseconds per poll; the 30-iteration wait loops below therefore give up after about three
	 * seconds.
	 */
	private int sleepInterval = 100;
	
	InternalListener internalListener = new InternalListener();
	
    private Timer mConnectTimer;
    private ConnectTimerTask mConnectTimerTask;
    private int CONNECT_RSP_TIMER = 10000; //default to 10s
    private Timer mOfferTimer;
    private OfferTimerTask mOfferTimerTask;
    private int OFFER_TIMER = 10000; //default to 10s
	
	/**
	 * Handle currently being sent on the data link; a send for the same handle is skipped, and it
	 * is reset to -1 by a send result outside slideshow mode.
	 */
	volatile private int sendingHandle = -1;
	/**
	 * Last handle the data link reported as sent; ShownImageNotExist compares it with
	 * waitingShowHandle, and each show response resets it to -1.
	 */
	volatile private int lastSentHandle = -1;
	private IPhotoSendService mPhotoSendService=null;
	private boolean mIsPhotoSendServiceBoundSuccess = false;
	private Context mContext = null;
	private boolean isSwitched2Video = false;
	/**
	 * Set by a local Release so the next setConnStatus(false) suppresses onConnectResponse(0) once
	 * and then clears the flag.
	 */
	volatile private boolean mReleaseFromLoc = false;
	/**
	 * While true, showPhoto works before the links are up and postShowPhoto sends the file
	 * directly instead of asking the remote to show it.
	 */
	private boolean mIsFirstPhoto = true;
	private boolean mQuerySlideShowType = false;
	private DeviceManager mDeviceManager = null;
	private String mFirstFileName = null;
	
	/**
	 * True between postConnect and the next onAuthReqResponse; only a response arriving while it
	 * is set updates the link state.
	 */
	private boolean mIs2Connect = false;
	/**
	 * Shared by both connection callbacks so the photo request and offer timer start once per
	 * connect; connect resets it.
	 */
	volatile private boolean mRequestWasSent = false;
	
	/**
	 * Buffer, block count and name for an image arriving in blocks; SaveMultiBlockDataInfo sets
	 * them and savePhotoDataM fills the buffer.
	 */
	private byte[] mImageData = null;
	private int mBlockCounts = 0;
	private String mFileName = null;
	
	/**
	 * Handles sent to the remote are list position plus the current offset, and addList flips the
	 * offset when a new list lacks the current folder photo, so position 5 goes out as 5 under one
	 * list and 30005 under the next.
	 */
	private static int INDEX_OFFSET_A = 0;
	private static int INDEX_OFFSET_B = 30000;
	private int mCurrentIndexOffset = INDEX_OFFSET_A;
	/**
	 * Becomes true 200 ms after the first send result while connected; showType refuses to start a
	 * slideshow before then.
	 */
	private boolean mCanSlideShow = false;
	
	private String mCurrentFolderPhoto = "";

	/**
	 * Data-link callbacks, invoked by the photo send service on binder threads.
	 */
	private IPhotoSendServiceCallback mPhotoSendServiceCallback = new IPhotoSendServiceCallback.Stub()
	{
		@Override
		public void onSendResult(boolean isSuc, int handle){
			Log.d(TAG, "send result, for image Handle: " + handle);
			postSendResult(isSuc, handle);
		}
		
		@Override
		public void onConnected(boolean is_on) {
			Log.d(TAG, "onConnected of data link: " + is_on);
			// Record the data link state first; the checks below combine it with the control link
			// state.
			dataConnected = is_on;
			boolean allConnected = false;
			
			// With data up but control down, poll up to 30 times for linkConnected; on timeout
			// return without changing mIsConnected or reporting anything.
			if(linkConnected && dataConnected){
				allConnected = true;
			}else if(dataConnected){
				int dead_couter = 0;
				while(!linkConnected){
					if((++dead_couter) >= 30){
						Log.e(TAG, "Timeout for control link connecte");
						return;
					}
					try {
						Thread.sleep(sleepInterval);
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
					}
				}
				allConnected = true;
			}
			
			// Only a change of the combined state is acted on, so repeated reports of the same
			// state do not re-send the request or re-notify the listener.
			if(allConnected != mIsConnected)
	        {
				//update mIsConnected 
				mIsConnected = allConnected;
				
				// Whichever of this method and onAuthReqResponse first sees both links up sends
				// the request and starts the offer timer; the flag stops the other from repeating
				// it.
				if(mIsConnected && !mRequestWasSent){
					mRequestWasSent = true;
					postrequest();
			        startOfferTimer();
				}
				
				setConnStatus(mIsConnected);
	        }
			Log.i(TAG, "mIsConnected in onConnected: " + mIsConnected);
		}
		
		@Override
		public void onServiceClosed() {
			Log.d(TAG, "onServiceClosed from photo send service");
		}

		@Override
		public void onError(int error_code) throws RemoteException {
			Log.e(TAG, "received error report: " + error_code);
			errorProcess(error_code);
		}

		@Override
		public int savePhotoData(byte[] photodata, int handle, String filename)
				throws RemoteException {
			// A single-block image goes straight to the listener with the remote screen size; the
			// handle is not used.
			postSavePhotoData(filename, photodata);
			return 0;
		}
		
		@Override
		public int savePhotoDataM(byte[] photodata, int blockorder, int blocklength) throws RemoteException {
			Log.d(TAG, "receive one multi blocks photo: " + blockorder);
			byte[] imageData = mImageData;
			// Each block occupies 262144 bytes, so block 2 starts at 524288; the product is long
			// so a large block order cannot overflow int.
			long offset = 262144L * blockorder;
			// Rejects blocks with no prior SaveMultiBlockDataInfo, negative values, or data past
			// the buffer; for a 600000-byte image, block 2 of length 75712 ends exactly at 600000
			// and is accepted.
			if (imageData == null || photodata == null || blockorder < 0 || blocklength < 0
					|| blocklength > photodata.length
					|| offset + blocklength > imageData.length) {
				Log.e(TAG, "invalid photo block: " + blockorder + " length: " + blocklength);
				return -1;
			}
			System.arraycopy(photodata, 0, imageData, (int) offset, blocklength);
			// Delivery is triggered only by the block whose order is blockcounts - 1, for three
			// blocks the one with order 2.
			if((mBlockCounts == (blockorder+1))){
				postSavePhotoData(mFileName, mImageData);
				Log.d(TAG, "receive one multi blocks photo");
			}
			return 0;
		}

		@Override
		public void SaveMultiBlockDataInfo(String filename, int blockcounts,
				int handle, int length) throws RemoteException {
			// The name is stored even for invalid info, while the buffer and count are cleared so
			// later blocks are rejected.
			mFileName = filename;
			if (length < 0 || blockcounts < 0) {
				Log.e(TAG, "invalid multi block info, length: " + length + " blocks: " + blockcounts);
				mImageData = null;
				mBlockCounts = 0;
				return;
			}
			// The buffer holds the whole image; savePhotoDataM copies each block into it at its
			// offset.
			mImageData = new byte[length];
			mBlockCounts = blockcounts;
		}	
	};
	
	/**
	 * Binding is asynchronous: the proxy is only usable after onServiceConnected, and it is
	 * cleared again if the service process goes away.
	 */
	private ServiceConnection mPhotoSendServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mPhotoSendService = IPhotoSendService.Stub.asInterface(service);
			mIsPhotoSendServiceBoundSuccess = true;
			// Registration reads mPhotoSendService, so it must follow the assignment above.
			registerPhotoSendServiceCallback();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "photo send service disconnected");
			removePhotoSendServiceCallback();
			mIsPhotoSendServiceBoundSuccess = false;
			mPhotoSendService = null;
		}
	};


	/**
	 * Control-link callbacks from the client service.
	 */
	private IPhotoServiceCallback mCallback = new IPhotoServiceCallback.Stub() 
	{
		@Override
		public void onAuthReqResponse(int handle,int errCode)
				throws RemoteException {
			// When switched to video, or when no photo connect is pending, only the handle is
			// recorded and the link state is left alone.
			if(isSwitched2Video){
				serviceHandle = handle;
			}else if(!mIs2Connect){
				serviceHandle = handle;
				Log.d(TAG, "request is not from photo");
			}else{
				// Consume the pending flag so a later response is not treated as this one; the
				// link is marked down and set up again only for errCode 0.
				mIs2Connect = false;
				linkConnected = false;
				String msg = "";
				
				if(0 == errCode){
			    	msg = "Authentication Success. Handle: " + handle + "ret: ";
					serviceHandle = handle;	
					// onAuthPassed is given the new handle before linkConnected is set, so the
					// request sent below uses it.
					onAuthPassed(true, serviceHandle);
					linkConnected = true;
				}else if(-1 == errCode){
			    	msg = "Authentication Failed. Ret: ";
				}else if(-2 == errCode){
					msg = "Authentication init Failed. Ret: ";
				}else if(-3 == errCode){
			    	msg = "Connection Failed. Ret: ";
				}else{
			    	msg = "Authentication Failed. Ret: ";
			    }
				Log.i(TAG, (msg+errCode));
				boolean allConnected = false;
				
				// Mirror of onConnected: with control up but data down, poll up to 30 times for
				// dataConnected and return on timeout.
				if(linkConnected && dataConnected){
					allConnected = true;
				}else if(linkConnected){
					int dead_couter = 0;
					while(!dataConnected){
						if((++dead_couter) >= 30){
							Log.e(TAG, "Timeout for data link connecte");
							return;
						}
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception ex) {
							Log.e(TAG, ex.toString());
						}
					}
					allConnected = true;
				}
				
				// Reaching here with linkConnected true means the data link is up as well, since a
				// failed wait has already returned.
				if(linkConnected && (!mRequestWasSent)){
					mRequestWasSent = true;
					postrequest();
					startOfferTimer();
				}
				
				// A failed authentication leaves allConnected false; if the manager was connected,
				// that is reported through setConnStatus(false).
				if(allConnected != mIsConnected){
					mIsConnected = allConnected;
					setConnStatus(mIsConnected);
				}	
			}
		}
		
		@Override
		public void onPhotoOffer(int handle,ParcelOfferData offerdata) throws RemoteException
		{
			// The offer ends the offer timeout; the manager then asks only for the slideshow type
			// list.
			cancelOfferTimer("offer received");
			postquery(true,false,false,(short)0);
		}

		@Override
		public void onDisconnected() throws RemoteException
		{
			Log.i(TAG, "disConnected, mReleaseFromLoc: " + mReleaseFromLoc);
			// Remote-side disconnect and release both tear down locally before notifying the
			// listener.
			Release(false);
			photoListener.onDisconnected();
		}

		@Override
		public void onReleased() throws RemoteException
		{
			Log.i(TAG, "released from box side");
			Release(false);
			photoListener.onReleased();
		}

		@Override
		public void onPhotoControlResponse(int handle, byte type, int result,
				String filename) throws RemoteException 
		{
			String msg = "response handle:" + handle
					+ "code: " + type
					+ " result:" + result
					+ " msg:" + filename;
			Log.d(TAG,msg);
			// 4: show photo; result 0: success, 2: image not on the remote side
			if(4 == type){
				// On a successful show outside slideshow mode, the pending show is cleared and
				// presending of neighbours begins with the buffer head.
				if(result == 0){
					if(!sliderShow){
						waitingShowHandle = -1;
						queryNextBufferImage();
					}
				}else if(result == 2){
					ShownImageNotExist();
				}
				// Any show response resets lastSentHandle, so ShownImageNotExist later compares
				// against a fresh send.
				lastSentHandle = -1;
			}		
		}

		@Override
		public void onPhotoQueryResult(int handle,
				ParcelPhotoQueryData photoQueryData, ParcelSliderType[] sstl)
				throws RemoteException 
		{
			String msg = "query handle:" + photoQueryData.showinghandle
					+ " checking handle:" + photoQueryData.checkinghandle
					+ " status:" + photoQueryData.status;
			Log.d(TAG,msg);
			queryResult(photoQueryData,sstl);
		}
		
		@Override
		public void onPhotoPull(int[] handlelist) throws RemoteException
		{
			// Pull requests list the handles the remote wants next during a slideshow.
			send4Pull(handlelist);
		}
	};
	
	private OnPhotoEventListener photoListener;
	
	/**
	 * The control callback is registered and the device manager's close listener installed before
	 * the send service is bound; binding completes later through mPhotoSendServiceConnection.
	 */
	public PhotoManager(Context context, String appName, DeviceManager deviceManager,
			OnPhotoEventListener listener) {
		super(appName, deviceManager);
		Log.setLevel(4);
		photoListener = listener;
		registerCallback();
		if(deviceManager != null){
			deviceManager.setInternalListenerPhoto(internalListener);
			mDeviceManager = deviceManager;
		}

		mIsConnected = false;
		linkConnected = false;
		dataConnected = false;
		mIsFirstPhoto = true;
		mIs2Connect = false;
		mContext = context;
		mBlockCounts = 0;
		mImageData = null;
		mFileName = null;
		bindPhotoSendService();
	}
	
	/**
	 * After a video switch the connection is reported as up without new links; otherwise
	 * per-session flags are reset and a new connection starts. postConnect's AirkanException is
	 * caught and printed here, so callers see no exception from it.
	 */
	public void connect(String servicename, String FirstFile) throws AirkanException {
		Log.i(TAG, "New connect coming, mIsConnected: " + mIsConnected);
		mFirstFileName = FirstFile;
		mCurrentFolderPhoto = FirstFile;
		mCanSlideShow = false;
		if(isSwitched2Video){
			isSwitched2Video = false;
			photoListener.onConnectResponse(1);
		}else{
			mIsFirstPhoto = true;
			mQuerySlideShowType = true;
			mReleaseFromLoc = false;
			lastSentHandle = -1;
			mRequestWasSent = false;
			try {
				postConnect(servicename);
			} catch (AirkanException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns -1 when a slideshow is requested before mCanSlideShow, else 0. A slide request is
	 * always forwarded, so sst can change mid-show; a non-slide request is forwarded only when it
	 * changes the mode, and only after authentication.
	 */
	public int showType(boolean slider, int sst) {
		int result = 0;
		if(slider){
			Log.e(TAG, "call to slide show");
		}
		if(!mCanSlideShow && slider){
			Log.e(TAG, "can't slide yet");
			result = -1;
		}else if((sliderShow != slider) || slider){ 
			sliderShow = slider;
			if (mIsAuthPassed) {
				postPhotoShow(sst);
			}
		}
		return result;
	}

	/**
	 * Appends each existing file of a supported type with handles continuing from the list size: a
	 * list of 3 plus two valid files gives handles 3 and 4, and a rejected file consumes no
	 * handle. Always returns 0.
	 */
	public int addList(ArrayList<String> files) {
		int size = files.size();
		synchronized(filelist){
			short fileHandle = 0;
			if(filelist.size() > 0){
				fileHandle = (short) filelist.size();
			}
			for (int j = 0; j < size; j++) {
				SendoutFileInfo sfi = addFile(files.get(j),fileHandle);
				if(sfi!=null){
					fileHandle++;
					filelist.add(sfi);
				}
			}
		}
		// A list without the current folder photo is treated as a new folder: the first entry
		// becomes current and the offset flips so the new handles differ from those of the old
		// list.
		if(!findFileInList2(mCurrentFolderPhoto)){
			if(filelist.size() > 0){
				mCurrentFolderPhoto = filelist.get(0).filename;
			}
			if(mCurrentIndexOffset == INDEX_OFFSET_A){
				mCurrentIndexOffset = INDEX_OFFSET_B;
			}else{
				mCurrentIndexOffset = INDEX_OFFSET_A;
			}
		}	
		return 0;
	}

	/**
	 * Returns -2 for a missing or unsupported file, -3 for a null name (new File(null) throws
	 * NullPointerException), -1 when not connected and past the first photo, 0 otherwise.
	 */
	public int showPhoto(String file, boolean changed) {
		int result=0;
		try {
			File fileImage = new File(file);
			if (!fileImage.exists()) {
				Log.d(TAG, "in showPhoto, file not exist :" + file);
				return -2;
			}
		} catch (NullPointerException ex) {
			Log.e(TAG, " show photo file name is null");
			ex.printStackTrace();
			return -3;
		}
		

		// The first photo is allowed before the links are up, which is how DataConnect shows
		// mFirstFileName while the connection is still completing.
		if (mIsConnected | mIsFirstPhoto) {
			Log.d(TAG, "in showPhoto, show file: " + file);
			index = findFileInList(file);
			if (index < 0) {
				Log.d(TAG, "in showPhoto, file type not supported: " + file);
				return -2;
			}
			// Convert the list position into the handle the remote knows by adding the current
			// offset.
			index = index + mCurrentIndexOffset;	
			// A changed file is cleaned on the remote first so a stale copy is not shown.
			if (changed) {
				postCleanFile(index);
			}
			postShowPhoto();
		} else if (!mIsConnected) {
			Log.d(TAG, "in showPhoto, data link not connected");
			result=-1;
		}
		
		return result;
	}

	/**
	 * Ends slideshow mode, empties the local list and asks the remote to clean all photos.
	 */
	public int cleanList() {
		sliderShow = false;
		synchronized(filelist){
			filelist.clear();
		}
		postCleanList();
		return 0;
	}

	/**
	 * Returns 1 when both links were already down, 0 otherwise; both timers are cancelled in every
	 * case.
	 */
	public int Release(boolean isSwitch2Video) {
		int result = 1;
		Log.i(TAG, "Release from APP");
		// the switch-to-video path is disabled; the argument is not used
		boolean switchToVideo = false;
		mCanSlideShow = false;
		cancelOfferTimer("released");
		cancelConnectRspTimer("released");
		if(!linkConnected && !dataConnected){
			Log.i(TAG, "already released");
		}else{
			if(switchToVideo){
				this.isSwitched2Video = switchToVideo;	
				result = 0;
			}else{
				// Marks the release as local so setConnStatus skips the disconnect callback, then
				// stops the data link before closing the control link; removeCallback also clears
				// linkConnected.
				mReleaseFromLoc = true;
				synchronized(filelist){
					filelist.clear();
				}
	    		DataDisConnect();
				Log.d(TAG, "to close");
				photoClose();
				removeCallback();
				result = 0;
			}
		}	
		return result;
	}
	
	/**
	 * Returns null for a missing file or unsupported type. The checks run in order, so an SBS file
	 * gets format 4 before the video check, and GIF refines the image format 1 to 2.
	 */
	private SendoutFileInfo addFile(String file, short handle) {
		SendoutFileInfo sfi = null;
		File fileImage = new File(file);
		if (fileImage.exists()) {
			sfi = new SendoutFileInfo();
			sfi.filename = file;
			sfi.handle = handle;
			sfi.lastModifiedTime = fileImage.lastModified();
			sfi.changed = false;
			if (MediaFile.isXMFSBSFileType(file)){
				sfi.format = 4;
			}else if (MediaFile.isVideoFileType(file)) {
				sfi.format = 3;
			} else if (MediaFile.isImageFileType(file)) {
				sfi.format = 1;
				if (MediaFile.isGIF(file))
					sfi.format = 2;
			}else{
				sfi = null;
			}
		}
		return sfi;
	}
	
	/**
	 * Floats are truncated to int in the order centre x, centre y, screen width, screen height,
	 * photo width, photo height, and sent for the current index; nothing is sent while
	 * disconnected.
	 */
	public void syncRemoteView(float fcenterPointX, float fcenterPointY, 
			float fscreenWidth, float fscreenHeight, float fphotoWidth, 
			float fphotoHeight, float centerScale) {
		if (mIsConnected) {
			try {
				IAirkanClientService myService = mAirkanDeviceManager.getService();
				if (myService != null) {
					int[] centerPoint = new int[6];
					centerPoint[0] = (int) fcenterPointX;
					centerPoint[1] = (int) fcenterPointY;
					centerPoint[2] = (int) fscreenWidth;
					centerPoint[3] = (int) fscreenHeight;
					centerPoint[4] = (int) fphotoWidth;
					centerPoint[5] = (int) fphotoHeight;
					int ret = myService.photoViewSync(serviceHandle, index, centerPoint, centerScale);
					if(ret==0){
						Log.d(TAG, "Sync remote view by reset success");
					}else{
						Log.d(TAG, "Sync remote view by reset failed!");
					}
				} else {
					Log.e(TAG, "Service not bounded.");
				}
			} catch (Exception ex) {
				Log.e(TAG, "SyncRemoteViewByReset error: " + ex.toString());
			}
		}
	}

	/**
	 * Called from the constructor and again from postConnect, so a callback missed because the
	 * service was not yet available can still be registered.
	 */
	void registerCallback() {
		try {
			Log.d(TAG, "registerCallback");
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (myService != null) {
				myService.registerPhotoCallback(mCallback);
				Log.d(TAG, "register callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "register callback error. " + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * linkConnected is cleared whether or not the removal call succeeds.
	 */
	private void removeCallback() {
		try {
			Log.d(TAG, "removeCallback");
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (myService != null) {
				myService.removePhotoCallback();
				Log.d(TAG, "remove callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Remove callback error. " + ex.toString());
			ex.printStackTrace();
		}
		linkConnected = false;
	}
	
	void registerPhotoSendServiceCallback() {
		try {
			Log.d(TAG, "registerPhotoSendServiceCallback");
			if (mPhotoSendService != null) {
				mPhotoSendService.registerCallback(mPhotoSendServiceCallback);
				Log.d(TAG, "register photo send callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "register photo send callback error. " + ex.toString());
			ex.printStackTrace();
		}
	}

	private void removePhotoSendServiceCallback() {
		try {
			Log.d(TAG, "removePhotoSendServiceCallback");
			if (mPhotoSendService != null) {
				mPhotoSendService.removeCallback();
				Log.d(TAG, "remove photo send callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Remove callback error. " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Binds by action string; the proxy arrives later in onServiceConnected, and a second bind is
	 * skipped while bound.
	 */
	private void bindPhotoSendService(){
		Log.d(TAG, "enter bindPhotoSendService");
		if (!mIsPhotoSendServiceBoundSuccess) {
        	boolean mIsBindCallSuccess = mContext.bindService(new Intent("evlerio.airkan.photosend.aidl.IPhotoSendService"), // bind the new Service
        			mPhotoSendServiceConnection, Context.BIND_AUTO_CREATE);
            if(mIsBindCallSuccess){
            	Log.d(TAG, "bind photosendService.");
            }else{
            	Log.e(TAG, "bind photosendService failed.");
            }
		}
	}
	
	/**
	 * Pauses one sleepInterval before teardown, removes the callback only if bound, and unbinds
	 * only if a proxy is held.
	 */
	private void unbindPhotoSendService(){
		Log.d(TAG, "enter unbindPhotoSendService");
		try {
			Thread.sleep(sleepInterval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(mIsPhotoSendServiceBoundSuccess){
			removePhotoSendServiceCallback();
			mIsPhotoSendServiceBoundSuccess = false;
		}else{
			Log.w(TAG, "mPhotoSendService not bound.");
		}
		if(null != mPhotoSendService){
			Log.d(TAG, "to unbind photo send service");
			mContext.unbindService(mPhotoSendServiceConnection);
			mPhotoSendService = null;
		}
	}
	
	/**
	 * Sends the local device name on the current control handle; failures are logged and do not
	 * stop the offer timer started by the caller.
	 */
	void postrequest() {
		try {
			String mDeviceName = mDeviceManager.getLocalDevicename();
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (myService != null) {
				String msg = "To post request, device name: " + mDeviceName;
				Log.i(TAG, msg);
				try {
					myService.photoRequest(serviceHandle, mDeviceName);
					Log.d(TAG, "call photo request success");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "send photo request error. " + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Each requested part is flagged with 1; the checking handle is set only for an availability
	 * check.
	 */
	void postquery(boolean slidertype, boolean isshowing, boolean isavailable,
			short handle) {
		Log.d(TAG, "post query");
		ParcelPhotoQueryData photoQueryData = new ParcelPhotoQueryData();
		if (slidertype)
			photoQueryData.queryslidertype = 1;
		if (isshowing)
			photoQueryData.queryshow = 1;
		if (isavailable) {
			photoQueryData.checkavailability = 1;
			photoQueryData.checkinghandle = handle;
		}
		try {
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (myService != null) {
				myService.photoQuery(serviceHandle, photoQueryData);
				Log.d(TAG, "call success");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If both links are already down, mIsConnected is forced false; otherwise waits up to 30 polls
	 * for the old connection to drop and returns without connecting on timeout.
	 */
	void postConnect(String servicename) throws AirkanException
	{
		if(!linkConnected && !dataConnected){
			Log.i(TAG, "already released");
			mIsConnected = false;
		}
	    int dead_couter=0;
		while(mIsConnected){
			if((++dead_couter) >= 30){
				Log.e(TAG, "Timeout for existing link to disconnecte");
				return;
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
		String deviceType = null;
		// The response timer starts before the lookups, so a connection that fails later,
		// including by the exceptions below, still ends in the timeout path.
		startConnectRspTimer();
		
	    registerCallback();
		deviceType =mAirkanDeviceManager.getType(servicename);
		if (deviceType == null) {
			Log.e(TAG, "device not found");
			throw new AirkanException("Device not found");
		}
		
		// Only services whose type equals "_airkan._tcp.local.", ignoring case, are accepted.
		if(!deviceType.equalsIgnoreCase("_airkan._tcp.local.")){
			Log.e(TAG, "device type is not valid");
			throw new AirkanException("device type is not valid");
		}
		
		super.connect(servicename);
		// Set before DataConnect so the authentication response that follows is treated as this
		// photo connection.
		mIs2Connect = true;
		DataConnect();
	}

	/**
	 * Entering a slideshow drops any pending pulls; the show call passes the current mode, the
	 * type and index 0.
	 */
	void postPhotoShow(int sst) {
		try {
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (myService != null) {
				Log.d(TAG, "To slider show with type: " + sst);
				if(sliderShow){
					synchronized(list4Pull){
						if(list4Pull.size() > 0){
							list4Pull.clear();
						}
					}
				}
				try {
					int ret = myService.photoShow(serviceHandle, sliderShow, sst, 0,
							true);
					if (ret == 0) {
						Log.d(TAG, "send photo show success.");
					}else{
						Log.e(TAG, "send photo show failed.");
					}
				} catch (RemoteException ignored) {
					ignored.printStackTrace();
				}
			} else {
				Log.e(TAG, "Service not bounded, can not photo show.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "photo show error: " + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the neighbour list under its lock, then either sends the first photo directly or
	 * asks the remote to show the handle; the remote answers through onPhotoControlResponse with
	 * result 0 or 2.
	 */
	private void postShowPhoto() {
		
		synchronized(bufferHandleList){
			try {
				bufferHandleList.clear();
				buildBufferList();
				if (mIsFirstPhoto) {
					if (!sliderShow) {
						Log.d(TAG, "send first directly");
						sendFirstImage();
					}
					mIsFirstPhoto = false;
					try {
						Thread.sleep(sleepInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Recorded before the show call so the response and any later send result can
					// be matched to this handle.
					waitingShowHandle = index;
					IAirkanClientService myService = mAirkanDeviceManager
							.getService();
					if (myService != null) {
						Log.d(TAG, "showphoto in postShowPhoto: " + index);
						myService.photoShow(serviceHandle, false, 0, index, false);
					} else {
						Log.e(TAG, "Service not bounded.");
					}
				}
			} catch (RemoteException e ) {
				e.printStackTrace();
			}
		}
	}

	private void photoClose() {
		try {
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (myService != null) {
				myService.photoClose(serviceHandle);
				Log.d(TAG, "closed.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Release error. " + ex.toString());
			ex.printStackTrace();
		}
		// Closing always leaves slideshow mode.
		if (sliderShow)
			sliderShow = false; 
	}

	/**
	 * The handle includes the index offset, as computed in showPhoto.
	 */
	private void postCleanFile(int handle) {
		try {
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (null != myService)
				myService.photoClean(serviceHandle, false, handle);
			else
				Log.w(TAG, "Service not bounded.");
		} catch (RemoteException ignored) {
			ignored.printStackTrace();
		}
	}
	
	private void postCleanList() {
		try {
			IAirkanClientService myService = mAirkanDeviceManager
					.getService();
			if (null != myService) {
				myService.photoClean(serviceHandle, true, 0);
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (RemoteException ignored) {
			ignored.printStackTrace();
		}
	}

	private void postSavePhotoData(String filename,byte[] imageData) 
	{
		photoListener.onSetImageData(filename, imageData, remoteW, remoteH);
	}

	/**
	 * Runs when the remote reports the waiting handle missing; a handle already being sent is
	 * skipped. Listener-supplied data is sent directly, otherwise the service sends the file by
	 * name, and the changed flag is cleared afterwards.
	 */
	private void sendImage() {
		
		int mHandle = waitingShowHandle;
		if(sendingHandle != mHandle){
			Log.i(TAG, "send the inexist image: " + mHandle + " sendingHandle: " + sendingHandle);
			sendingHandle = mHandle;
			
			// handles carry the current index offset; strip it to get the list position
			mHandle = mHandle - mCurrentIndexOffset;
			
			SendoutFileInfo mFileInfo = filelist.get(mHandle);
			byte[] data = photoListener.onGetImageData(mFileInfo.filename,
					remoteW, remoteH);
			synchronized (filelist) {
				if(data == null){
					try {
						if (null == mPhotoSendService) {
							Log.w(TAG, "mPhotoSendService is not available");
							return;
						}
						mPhotoSendService.sendPhoto(mFileInfo.filename, (short)sendingHandle,
								mFileInfo.format, true, mFileInfo.changed);
					} catch (RemoteException ignored) {
						ignored.printStackTrace();
					}
				}else{
					Log.d(TAG, "send image data in sendImage");
					SendImageData(mFileInfo.filename, data, mFileInfo.format, (short)sendingHandle,true, mFileInfo.changed);
				}
				mFileInfo.changed = false;
			}
		}
	}

	/**
	 * Clears waitingShowHandle, so this send's result continues with buffer queries instead of
	 * issuing another show; the showing flag passed with the data is true.
	 */
	private void sendFirstImage() {
		waitingShowHandle = -1;
		
		sendingHandle = index;
		int mHandle = sendingHandle - mCurrentIndexOffset;
		
		SendoutFileInfo mFileInfo = filelist.get(mHandle);
		byte[] data = photoListener.onGetImageData(mFileInfo.filename,
				remoteW, remoteH);
		synchronized (filelist) {
			if(data == null){
				try {
					if (null == mPhotoSendService) {
						Log.w(TAG, "mPhotoSendService is not available");
						return;
					}
					mPhotoSendService.sendPhoto(mFileInfo.filename, (short)sendingHandle,
							mFileInfo.format, true, mFileInfo.changed);
					Log.i(TAG, "sent the first image: " + index + " sendingHandle: " + mHandle);
				} catch (RemoteException ignored) {
					ignored.printStackTrace();
				}
			}else{
				Log.d(TAG, "send image data in sendFirstImage");
				SendImageData(mFileInfo.filename, data, mFileInfo.format, (short)sendingHandle, true, mFileInfo.changed);
			}
			mFileInfo.changed = false;
		}
	}
	
	/**
	 * Called with the buffer head; unlike sendImage, the showing flag is false because this is a
	 * presend.
	 */
	private void sendBufferImage(int handle){
		if(sendingHandle != handle){
			Log.i(TAG, "buffer file not exit, send it: " + bufferHandleList.get(0) + " sendingHandle: " + sendingHandle);
			sendingHandle = handle;
			
			SendoutFileInfo mFileInfo = filelist.get(handle - mCurrentIndexOffset);
			byte[] data = photoListener.onGetImageData(mFileInfo.filename,
					remoteW, remoteH);
			synchronized (filelist) {
				if(data == null){
					try {
						mPhotoSendService.sendPhoto(mFileInfo.filename, (short)handle, mFileInfo.format,
								false, mFileInfo.changed);
					} catch (RemoteException ignored) {
						ignored.printStackTrace();
					}
				}else {
					SendImageData(mFileInfo.filename, data, mFileInfo.format, (short)handle, false, mFileInfo.changed);
				}
				mFileInfo.changed = false;
			}
		}
	}

	/**
	 * Copies slideshow types from sstl, which must hold at least slidertypecount entries, and
	 * hands them to the listener. For availability replies, status 0 leads to sending the buffer
	 * head; any other status drops the head when it matches or the checked handle is -1, then
	 * queries the next if nothing is waiting.
	 */
	private void queryResult(ParcelPhotoQueryData photoQueryData
			,ParcelSliderType[] sstl) {
		if (1 == photoQueryData.queryslidertype) {
			int count = photoQueryData.slidertypecount;
			if (count != 0) {
				if (null == slidershowtypelist) {
					slidershowtypelist = new ArrayList<ParcelSliderType>();
				}
				slidershowtypelist.clear();
				for (int i = 0; i < count; i++) {
					Log.d(TAG,"slider show tpye " + i + "name:" + sstl[i].title);
					slidershowtypelist.add(sstl[i]);
				}
				photoListener.onSlideshowTypeList(sstl);
			}
		}
		if (1 == photoQueryData.queryshow) {

		}
		if (1 == photoQueryData.checkavailability) {
			synchronized(bufferHandleList){
				if (photoQueryData.status == 0) {
					if(bufferHandleList.size() > 0){
						sendBufferImage(bufferHandleList.get(0));
					}
				}else{
					boolean pop_window = false;
					if(bufferHandleList.size() > 0){
						pop_window |= (photoQueryData.checkinghandle == bufferHandleList.get(0).shortValue());
						pop_window  |= (photoQueryData.checkinghandle == -1);
						if(pop_window){
							Log.d(TAG, "remove buffer 0 since exist: " + bufferHandleList.get(0).shortValue());
							bufferHandleList.remove(0);
						}
					}
					if (waitingShowHandle == -1){
						queryNextBufferImage();
					}
				}
			}
		}
	}

	/**
	 * True cancels the connect timeout and reports 1; false reports 0 unless the release was
	 * local, and always leaves slideshow mode.
	 */
	private void setConnStatus(boolean status) {
		Log.d(TAG, "setConnStatus for connection");
	    if (status) {
	        cancelConnectRspTimer("connect status is OK");
	    	photoListener.onConnectResponse(1);
	    } else {
			Log.d(TAG, "in setConnStatus(), mReleaseFromLoc: " + mReleaseFromLoc);
	    	if(!mReleaseFromLoc){
	    	    photoListener.onConnectResponse(0);
	    	}else {
	    		mReleaseFromLoc = false;
			}
	    	
	    	if (sliderShow)
	    		sliderShow = false;
		}
	}

	/**
	 * Ignored while disconnected. Outside slideshow, a result for the waiting handle triggers the
	 * show, and with nothing waiting the head is popped if it matches and the next is queried. In
	 * slideshow, with offset 30000, a result of 30004 matches a pull head with handle 4 and sends
	 * the next pull.
	 */
	private void postSendResult(boolean result, int handle) {
		if(mIsConnected){
			if (!mCanSlideShow) {
				// Scheduled on the handler's thread after 200 ms, so showType can start a
				// slideshow only after the first file has gone out.
				objHandler.postDelayed(new Runnable() {
					public void run() {
						mCanSlideShow = true;
					}
				}, 200);
			}
			lastSentHandle = handle;
			if (!sliderShow) {
				sendingHandle = -1;
				if (waitingShowHandle == handle) {
					try {
						Log.i(TAG, "show image in postSendResult: " + handle);
	
						IAirkanClientService myService = mAirkanDeviceManager
								.getService();
						if (myService != null) {
							Log.d(TAG, "showphoto in postSendResult: " + handle);
							myService.photoShow(serviceHandle, false, 0, handle,false);
						} else {
							Log.e(TAG, "Service not bounded.");
						}
					} catch (RemoteException ignored) {
						ignored.printStackTrace();
					}
				}else if(-1 == waitingShowHandle ){
					synchronized(bufferHandleList){
						if(bufferHandleList.size() > 0){
							Log.d(TAG, "file send ok, try to query next");	
							if(handle == bufferHandleList.get(0)){
								bufferHandleList.remove(0);
							}
						}
						queryNextBufferImage();
					}
				}
			}else{
				Log.i(TAG, "slide show send ok: " + handle);
				synchronized(list4Pull){
					if(list4Pull.size() > 0){
						if(handle == (list4Pull.get(0).handle + mCurrentIndexOffset)){
							Log.d(TAG, "pull file sendok, remove it: " + handle);
							list4Pull.remove(0);
							sendPhoto4Pull();
						}else{
							Log.i(TAG, "pull file sendok, handle not the sent one: " + handle);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A null IP or text, or text that fails to parse, returns before the data link starts and
	 * before the first file is shown; without a DeviceManager the default IP, port and size are
	 * used.
	 */
	private void DataConnect() {
		if(mDeviceManager!=null){
			dataip = mDeviceManager.getConnectDeviceIP();
			String packets = mDeviceManager.getConnectDeviceText();
			if ((dataip == null) || (packets == null)) {
				if(dataip == null){
					Log.e(TAG, "device info error exception, dataip is null");
				}else{
					Log.e(TAG, "device info null exception");
				}
				return;
			}else{
				Log.i(TAG, dataip+" : "+packets);
			}
			
			MdnsExtraData mdnstxt = new MdnsExtraData();
			if (mdnstxt.parse(packets)) {
				tcpport = mdnstxt.getPhotoSendPort();
				remoteW = mdnstxt.getRemoteScreenWidth();
				remoteH = mdnstxt.getRemoteScreenHeight();
				Log.d(TAG, "ip: " + dataip + " port: " + tcpport + " w: " + remoteW + " h: " + remoteH);
			}else{
				return;
			}
		}

		if(mPhotoSendService!=null){
			try {
				mPhotoSendService.startPhotoSend(dataip, tcpport, remoteW, remoteH);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			Log.w(TAG, "mPhotoSendService is not available");
		}
	
		// mIsFirstPhoto is still true here, so showPhoto sends the first file directly even though
		// the links may not both be up.
		if(null != mFirstFileName){
			showPhoto(mFirstFileName, false);
		}

	}
	
	/**
	 * dataConnected is cleared here only when stopping fails or no service is bound; otherwise
	 * onConnected(false) is expected to clear it.
	 */
	private void DataDisConnect() {
		if (mPhotoSendService != null) {
			try {
				mPhotoSendService.stopPhotoSend();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(TAG, "data link is disconnected already");
				dataConnected = false;
			}
		}else{
			Log.d(TAG, "data link is disconnected already");
			dataConnected = false;
		}
	}

	/**
	 * Pulls replace presending, so the buffer is emptied. Sending starts only if the queue was
	 * empty; otherwise the chain in postSendResult picks up the new entries. The clone keeps the
	 * caller's array unchanged.
	 */
	private void send4Pull(int[] handlelist) {
		boolean start2send = false;
		synchronized(bufferHandleList){
			bufferHandleList.clear();
		}
		int[] tmplist = handlelist.clone();
		synchronized(list4Pull){
			if(list4Pull.size() <= 0){
				start2send = true;
			}
		}
		buildlist4Pull(tmplist);
		if (start2send) {
			sendPhoto4Pull();
		}
	}

	/**
	 * round is the list position of the shown photo. With index 30005, offset 30000 and ten files,
	 * it adds 30006, 30004, 30007, 30003 in that order, skipping positions that are out of range
	 * or missing on disk.
	 */
	private void buildBufferList()
	{
		synchronized(filelist){
			int round = index - mCurrentIndexOffset;
			int size = filelist.size();
			if(size > 1){
				for(int i = 1; i < Max_Presend_Offset; ++i){
					if(fileExist(round + i)){
						bufferHandleList.add(index + i);
					}
					if(fileExist(round - i)){
						bufferHandleList.add(index - i);
					}
				}
			}
			Log.d(TAG, "bufferhandlelist size: " + bufferHandleList.size() + "index: " + index
					+ "filelist size: " + filelist.size());
		}
	}
	
	/**
	 * False for a position outside the list or a file no longer on disk.
	 */
	private boolean fileExist(Integer index_offset)
	{
		if(index_offset > -1 && index_offset < this.filelist.size()){
			String file = this.filelist.get(index_offset).filename;
			File fileImage = new File(file);
			return fileImage.exists();
		}
		return false;
	}
	
	/**
	 * Offsets are stripped, and positions beyond the list wrap modulo its size: with ten files and
	 * offset 0, handle 12 becomes 2. Each position is then matched by handle to an entry still on
	 * disk; repeats are queued again.
	 */
	private void buildlist4Pull(int[] handlelist) {
		synchronized(filelist){
			int size = filelist.size();
			int handlelist_size = handlelist.length;
			for (int j = 0; j < handlelist_size; j++) {
				if(size > 0 && (handlelist[j] - mCurrentIndexOffset) >= size){
					handlelist[j] = (handlelist[j] - mCurrentIndexOffset)%size;
				}else{			
					handlelist[j] = handlelist[j] - mCurrentIndexOffset;
				}
			}
			Log.d(TAG, "add pull image :" + handlelist_size);
			synchronized(list4Pull){
				for (int i = 0; i < handlelist_size; ++i) {
					int size2 = filelist.size();
					for (int j = 0; j < size2; ++j) {
						SendoutFileInfo sfi = filelist.get(j);
						int cmp = sfi.handle;
						if (cmp == handlelist[i]) {
							File fileImage = new File(sfi.filename);
							if (fileImage.exists()) {
								Log.d(TAG, "add pull image handle:" + handlelist[i]);
								list4Pull.add(sfi);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Exact name match; a found entry has its changed state refreshed, and a changed file is
	 * cleaned on the remote at once. An unknown supported file is appended with handle equal to
	 * the old size; -1 means missing or unsupported.
	 */
	private short findFileInList(String filename) {
		int size = 0;
		
		synchronized(filelist){
			size = filelist.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (filename.compareTo(filelist.get(i).filename) == 0) {
						updateFileInfo(i);
						if(filelist.get(i).changed){
							Log.d(TAG, "photo changed, clean it before to show");
							// We can clean it immediately.
							cleanOneImage(filelist.get(i).handle);
						}
						return filelist.get(i).handle;
					}
				}
			}

			SendoutFileInfo sfi = addFile(filename, (short) size);
			if (sfi != null) {
				filelist.add(sfi);
				return (short) size;
			}
		}
		return -1;
	}
	
	/**
	 * Only tests membership by name; unlike findFileInList it neither refreshes file info nor adds
	 * entries.
	 */
	private boolean findFileInList2(String filename) {
		synchronized(filelist){
			int size = filelist.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (filelist.get(i).filename.equals(filename)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * changed ends up true when the modification time or the EXIF orientation differs from the
	 * stored value; both stored values are updated.
	 */
	private void updateFileInfo(int index) {
		Log.d(TAG, "enter updateFileInfo" );
		String filename = filelist.get(index).filename;
		filelist.get(index).changed = false;
		File f = new File(filename);
		long lmt = f.lastModified();
		if (lmt != filelist.get(index).lastModifiedTime) {
			filelist.get(index).lastModifiedTime = lmt;
			filelist.get(index).changed = true;
			Log.d(TAG, "last modified time changed");
		}

		try {
			ExifInterface exif = new ExifInterface(filename);
			String trot = exif.getAttribute(ExifInterface.TAG_ORIENTATION);				
			// A missing orientation tag yields null, which Integer.parseInt rejects with
			// NumberFormatException, so the rotation check is skipped.
			int rot = Integer.parseInt(trot);
			if (rot != filelist.get(index).rotation) {
				filelist.get(index).rotation = rot;
				filelist.get(index).changed = true;
				Log.d(TAG, "exif check rotation changed");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// no or malformed orientation tag, e.g. images without EXIF data
			Log.d(TAG, "no exif orientation");
		}
		return;
	}
	
	private void cleanOneImage(short handle){
		IAirkanClientService myService = mAirkanDeviceManager.getService();
		if(myService != null){
			try {
				Log.d(TAG, "send photoclean: " + handle);
				myService.photoClean(serviceHandle, false, handle);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Asks the remote whether it holds the buffer head; the reply in queryResult sends it or moves
	 * on. An empty buffer ends the presend chain.
	 */
	public void queryNextBufferImage(){
		if(bufferHandleList.size() > 0){
			ParcelPhotoQueryData photoQueryData = new ParcelPhotoQueryData();
			Log.d(TAG, "Query next buffer image: " + bufferHandleList.get(0).shortValue());
			photoQueryData.checkavailability = 1;
			photoQueryData.checkinghandle = bufferHandleList.get(0).shortValue();
			try {
				IAirkanClientService myService = mAirkanDeviceManager.getService();
				if (myService != null) {
					myService.photoQuery(serviceHandle, photoQueryData);
				} else {
					Log.e(TAG, "Service not bounded.");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * If the waiting file was the last one sent, it is already on the remote, so only the show is
	 * repeated; otherwise the file is sent first and shown from postSendResult.
	 */
	private void ShownImageNotExist() {
		if(!sliderShow){
			if(lastSentHandle == waitingShowHandle){
				IAirkanClientService myService = mAirkanDeviceManager
						.getService();
				if (myService != null) {
					try {
						Log.d(TAG, "showphoto in ShownImageNotExist: " + waitingShowHandle);
						myService.photoShow(serviceHandle, false, 0, waitingShowHandle, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG, "Service not bounded.");
				}
			}else{
				sendImage();
			}
		}
	}
	
	/**
	 * Sends only the head; it is removed when its send result arrives, which sends the next.
	 * Nothing is sent outside slideshow mode.
	 */
	public void sendPhoto4Pull(){
		if(sliderShow){
			synchronized(list4Pull){
				if (list4Pull.size() > 0) {
					byte[] data = photoListener.onGetImageData(list4Pull.get(0).filename, 
							remoteW, remoteH);
					if(data == null){
						try {
							mPhotoSendService.sendPhoto(
									list4Pull.get(0).filename, list4Pull.get(0).handle + mCurrentIndexOffset,
									list4Pull.get(0).format, false, list4Pull.get(0).changed);
						} catch (RemoteException ignored) {
							ignored.printStackTrace();
						}
					}else{
						SendImageData(list4Pull.get(0).filename, data, 
								list4Pull.get(0).format, list4Pull.get(0).handle + mCurrentIndexOffset, 
								false, list4Pull.get(0).changed);
					}
					Log.i(TAG, "send pull image: " + (list4Pull.get(0).handle + mCurrentIndexOffset));					
				}
			}
		}
	}
	
	private void postConnectResult(int value) {
		if (null != photoListener) {
			photoListener.onConnectResponse(value);
		}
	}
	
	/**
	 * Data under 262144 bytes goes in one call; larger data announces its block count and length
	 * first, then sends numbered blocks. 600000 bytes makes 3 blocks: two of 262144 and one of
	 * 75712.
	 */
	void SendImageData(String filename, byte[] data, int format,int handle,
			boolean isShowing,boolean isChanged)
	{
		Log.i(TAG, "send image from gallery cache, length: " + data.length + " handle: " + handle);
		try{
			// data of 256 KiB or more goes over aidl in blocks
			if (data.length < 262144) {
				if(mPhotoSendService != null){
					mPhotoSendService.sendPhotoData(filename,
							data, handle,format, isShowing, isChanged);
				}else{
					Log.i(TAG, "photo send service not exist");
				}
			} else{
				int blockcounts = data.length/262144;
				if((data.length % 262144) != 0){
					blockcounts += 1;
				}
				
				int photo_length = data.length;
				
				Log.d(TAG, "send photo data in blocks on aidl: " + blockcounts);
				if(mPhotoSendService != null){
					mPhotoSendService.MultiBlockDataInfo(filename, format, blockcounts
							,handle, photo_length, isShowing, isChanged);
				}else{
					Log.i(TAG, "photo send service not exist");
				}

			    byte[] photodataBlock = null;
				for(int i=0; i<blockcounts; i++){
					// photo_length counts bytes still to send, so an exactly full last block of
					// 262144 takes the else branch at full size.
					if(photo_length > 262144){
						photodataBlock = new byte[262144];
						System.arraycopy(data,
								i*262144, photodataBlock, 0, 262144); 
						if(mPhotoSendService != null){
							mPhotoSendService.sendPhotoDataM(photodataBlock, i, 262144);
						}else{
							Log.i(TAG, "photo send service not exist");
						}
					}else {
						photodataBlock = new byte[photo_length];
						System.arraycopy(data,
								i*262144, photodataBlock, 0, photo_length); 
						if(mPhotoSendService != null){
							mPhotoSendService.sendPhotoDataM(photodataBlock, i, photo_length);
						}else{
							Log.i(TAG, "photo send service not exist");
						}
					}
					photo_length = photo_length - 262144;
				}
			}
		} catch(DeadObjectException e) {
			// A dead service drops the proxy, so the null checks in later sends skip it.
			Log.w(TAG, "mPhotoSendService dead:" + e.toString());
			mPhotoSendService	= null;
	    } catch (RemoteException ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * onGetImageData may return null, in which case the send service reads the file by name.
	 */
	public interface OnPhotoEventListener extends ConnectionManager.OnConnectionStatusChangeListener {		
		void onSetImageData(String file, byte[] picture, int pictureWidth, int pictureHeight);
		byte[] onGetImageData(String file, int width, int height);
		void onSlideshowTypeList(ParcelSliderType[] sstlist);
		void onConnectResponse(int value);
		void onError(int e);
	}
	
	/**
	 * Reuses an existing Timer after cancelling its previous task, or creates one, then schedules
	 * a single run after CONNECT_RSP_TIMER ms.
	 */
	public void startConnectRspTimer() {
		if (mConnectTimer != null) {
			Log.d(TAG, "connect timer start");
			if (mConnectTimerTask != null){
				mConnectTimerTask.cancel();
			}
		} else {
			Log.d(TAG, "start new connect timer");
		    mConnectTimer = new Timer();
		}
		
		// schedule a timer task
		mConnectTimerTask = new ConnectTimerTask();
		mConnectTimer.schedule(mConnectTimerTask, CONNECT_RSP_TIMER);
	}
	
	
    /**
     * Discards the whole Timer; the next start creates a new one.
     */
    public void cancelConnectRspTimer(String reason) {
		if (mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer.purge(); // remove the canceled tasks from the task queue
			mConnectTimer = null;
		}
		Log.d(TAG, "connect respond timer is canceled. " + reason);
    }
	
	/**
	 * Runs on the Timer thread: reports -4 to the listener, then errorProcess(-8) releases and
	 * reports the error.
	 */
	class ConnectTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.w(TAG, "connect timeout");
			postConnectResult(-4);
			errorProcess(-8);
		}
	}
	
	/**
	 * Same reuse pattern as the connect timer, firing once after OFFER_TIMER ms unless an offer
	 * arrives first.
	 */
	public void startOfferTimer() {
		if (mOfferTimer != null) {
			Log.d(TAG, "Offer timer start");
			if (mOfferTimerTask != null){
				mOfferTimerTask.cancel();
			}
		} else {
			Log.d(TAG, "start new Offer timer");
		    mOfferTimer = new Timer();
		}
		
		// schedule a timer task
		mOfferTimerTask = new OfferTimerTask();
		mOfferTimer.schedule(mOfferTimerTask, OFFER_TIMER);
	}
	
	
    public void cancelOfferTimer(String reason) {
		if (mOfferTimer != null) {
			mOfferTimer.cancel();
			mOfferTimer.purge(); // remove the canceled tasks from the task queue
			mOfferTimer = null;
		}
		Log.d(TAG, "Offer timer is canceled. " + reason);
    }
	
	/**
	 * Fires when no offer has arrived; errorProcess(-7) releases the links and reports the code.
	 */
	class OfferTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.w(TAG, "Offer timeout");
			errorProcess(-7);
		}
	}
	
	/**
	 * Tears down before notifying, so the listener sees the manager already released.
	 */
	public void errorProcess(int errorCode){
    	Release(false);
    	photoListener.onError(errorCode);
    }
	
	/**
	 * When the device manager closes, the photo send service is unbound.
	 */
	class InternalListener implements DeviceManager.IInternalListener{
		@Override
		public void onClosed() {
			Log.d(TAG, "in onClosed from device Mangager");
			unbindPhotoSendService();
		}
	}

}
