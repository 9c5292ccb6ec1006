/*
 * Runs a camera screen that previews through a SurfaceView, captures a JPEG and builds a shareable
 * image that includes the latest temperature reading and a located address. In the TakePhoto
 * state, a center-button click captures a picture. The picture callback decodes and rotates it on
 * a worker thread, then posts shareResultBitmap back through myHandler. shareResultBitmap
 * snapshots the canvas layout, combines it through PhotoView, halves it and hands it to ShareView.
 * mStatus toggles between TakePhoto and Preview, and updateView restyles the buttons to match.
 * reset, always posted on the handler, recycles the bitmaps and restarts the preview; the camera
 * lives from surfaceCreated to surfaceDestroyed.
 */
package com.evsavo.project.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.PhotoView;
import com.evsavo.project.ui.view.ShareView;
import com.evsavo.project.ui.view.ShareView.OnChooseShareTypedListener;
import com.evsavo.project.utils.ALocationManager;
import com.evsavo.project.utils.LocationResultEntry;
import com.evsavo.project.utils.OnLocationListener;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.zalvelio.bbq.ble.BLEManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class TakePhotoFragment extends BaseFragment implements OnClickListener, Callback, OnChooseShareTypedListener {
	private ImageView mCenterView;
	private SurfaceView mSurfaceView;
	private ImageView mBackView;
	private Camera mCamera;
	private TextView mLocationView;
	private ShareView mShareView;
	/**
	 * Rotated capture, written on the capture thread and read on the main thread by
	 * shareResultBitmap; reset and release recycle it and set it to null.
	 */
	private Bitmap mPhotoBitmap;
	private Bitmap mBgBitmap;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment, so runnables posted from the capture thread run there.
	 */
	private MyHandler myHandler = new MyHandler(getActivity());
	private TextView mTemperatureView;
	private PhotoView mTackpicView;
	private View mCanvasView;
	/**
	 * Cached final share image; while it is non-null, shareResultBitmap reuses it instead of
	 * rebuilding from the canvas.
	 */
	private Bitmap mShareBitmap;
	private ProgressDialog dialog;
	private View rootView;
	/**
	 * Set to true only by a successful location result and never cleared here; it decides whether
	 * the address text appears in the snapshot.
	 */
	private boolean hasLocation = false;
	private Status mStatus = Status.TakePhoto;
	/**
	 * BitmapFactory sample factor chosen by getBestSupportedSize; 1 decodes at full resolution, 2
	 * halves each dimension.
	 */
	private int inSampleSize =  1;
	public enum Status {TakePhoto, Preview}

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("onAttach");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("onDetach");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
		// Refreshes the temperature each time the fragment returns to the foreground, not only on
		// first creation.
		updateTem();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");
	}



	@Override
	protected void initView(View root) {
		initActionBar(root);
		this.dialog= new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.share_photo_creating));
		rootView = root;
		this.mCanvasView =root.findViewById(R.id.take_canvas_layout);
		// The drawing cache must be enabled here because shareResultBitmap snapshots this layout
		// as the base of the share image.
		this.mCanvasView.setDrawingCacheEnabled(true);
		this.mCenterView = (ImageView) root.findViewById(R.id.takephone_center_btn);
		this.mTackpicView= (PhotoView) root.findViewById(R.id.takephone_iv);
		this.mBackView = (ImageView) root.findViewById(R.id.takephone_back_btn);
		this.mSurfaceView = (SurfaceView) root.findViewById(R.id.takephone_surfaceview);
		this.mTemperatureView = (TextView) root.findViewById(R.id.photo_temperature_text);
		this.mLocationView= (TextView) root.findViewById(R.id.photo_location_text);
		this.mShareView = (ShareView) root.findViewById(R.id.share_view);
		this.mCenterView.setOnClickListener(this);
		this.mBackView.setOnClickListener(this);
		// Registers the surface callbacks so that opening, configuring and releasing the camera
		// follow the surface lifecycle.
		this.mSurfaceView.getHolder().addCallback(this); 
		this.mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT); 
		this.mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.mShareView.setOnChooseShareTypedListener(this);
		this.setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		
		this.setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.take_actionbar_text));
		this.setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showOrHideMenu();
			}
		});
		// Tapping the address text restarts locating, which lets the user retry after a failed
		// result.
		this.mLocationView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLocation();
				
			}
		});
		getLocation();
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		updateTem();
	}
	
	public void updateTem( ){
		// Guard for calls that arrive before initView has bound the views.
		if(null == mTemperatureView){
			return;
		}
		String unit = RunningPool.getInstance().getTemUnix(getActivity());
		TempInfo tempInfo = MainApplication.getInstance().getLastTemp();
		
		// A live reading is shown only when a last temperature exists and the BLE channel is
		// writable; otherwise the placeholder "--°" plus the preferred unit is shown.
		if(null != tempInfo && BLEManager.getInstance().isChannelWriteEnable()){
			String temUnit = tempInfo.getUnit();
			// A reading whose unit is "U" takes the app-wide unit from RunningPool; any other unit
			// is shown as is, so a reading of 72 with unit "C" shows "72°C".
			mTemperatureView.setText(tempInfo.getTemp()+"°" + ("U".equals(temUnit)?unit:temUnit));
		}else{
			mTemperatureView.setText("--°" + unit);
		}
	}
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_takephone;
	}

	@Override
	protected boolean isActionBar() {
		return false;
	}

	private void updateView() {
		// TakePhoto shows the yellow camera button and hides back; Preview shows the red share
		// button and reveals back.
		switch (mStatus) {
		case TakePhoto:
			this.mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_yellow);
			this.mCenterView.setImageResource(R.drawable.icon_takephotos_photo);
			this.mBackView.setVisibility(View.INVISIBLE);
			break;
		case Preview:
			this.mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_red);
			this.mCenterView.setImageResource(R.drawable.icon_takephotos_share);
			this.mBackView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void getLocation(){
		// The view stays disabled until onResult re-enables it; stop is called only after a
		// successful result.
		mLocationView.setEnabled(false);
		ALocationManager.getInstance(getActivity()).setOnLocationListener(new OnLocationListener() {

					@Override
					public void onResult(boolean hasResult,LocationResultEntry addressresult) {
						mLocationView.setEnabled(true);
						System.out.println("hasResult :"+ hasResult);
						if(hasResult){
							hasLocation = true;
							System.out.println("entry.getAddress() ="+addressresult.getAddress());
							mLocationView.setText(addressresult.getAddress());
							ALocationManager.getInstance(getActivity()).stop();
						}else{
							mLocationView.setText(R.string.get_location);
						}
					}
				});
		ALocationManager.getInstance(getActivity()).startLocation();
	}
	
	private void shareResultBitmap(){
		// If a share image already exists, it is shown again without another snapshot.
		if(mShareBitmap != null){
			this.mShareView.setVisibility(View.VISIBLE);
			this.mShareView.startShare(mShareBitmap);
		}else{
			if(!dialog.isShowing()){
				dialog.show();
			}
			// With no address, the location text is hidden so it is left out of the snapshot;
			// onPostExecute makes it visible again afterwards.
			if(!hasLocation){
				mLocationView.setVisibility(View.INVISIBLE);
			}else{
				mLocationView.setVisibility(View.VISIBLE);
			}
			System.out.println("hasLocation :"+ hasLocation);
			
			mTackpicView.setActivity(getActivity());
			mTackpicView.setBitmap(mPhotoBitmap);
			this.mTackpicView.setVisibility(View.VISIBLE);
			// The 200 ms sleep runs off the main thread; onPostExecute then runs on the main
			// thread, after PhotoView has been made visible with the new photo.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					// Turning the cache off, destroying it and turning it back on forces
					// buildDrawingCache to render the current layout instead of returning an
					// earlier snapshot.
					mCanvasView.setDrawingCacheEnabled(false);  
					mCanvasView.destroyDrawingCache();
					mCanvasView.setDrawingCacheEnabled(true);  
					mCanvasView.buildDrawingCache(false);
					rootView.invalidate();
					final Bitmap drawingCache =  mCanvasView.getDrawingCache(false);
					// The snapshot and the height of mDefaultLayout, inherited from BaseFragment,
					// go to PhotoView, which composes the image that gets shared.
					Bitmap resultBitmap = mTackpicView.getShareImageView(drawingCache,mDefaultLayout.getHeight());
					// The composed bitmap is scaled by a factor of 0.5f; the scaled result is what
					// ShareView receives and what later clicks reuse.
					mShareBitmap = BitmapUtils.scaleBitmap(resultBitmap,0.5f);
					
					if(resultBitmap !=null){
						resultBitmap.recycle();
					}
					
					mLocationView.setVisibility(View.VISIBLE);
					mShareView.setVisibility(View.VISIBLE);
					mShareView.startShare(mShareBitmap);
					dialog.cancel();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	
	@Override
	public void onClick(View v) {
		// The back button hides the preview overlay, releases PhotoView, drops the cached share
		// image and returns to capture mode via reset.
		switch (v.getId()) {
		case R.id.takephone_back_btn:
			this.mShareView.setVisibility(View.GONE);
			this.mTackpicView.setVisibility(View.GONE);
			mTackpicView.release();
			if(mShareBitmap != null){
				mShareBitmap.recycle();
				mShareBitmap=null;
			}
			reset();
			break;
		case R.id.takephone_center_btn:
			switch (mStatus) {
			case TakePhoto:
				if (mCamera != null) {
					// Discards the previous share image so the next shareResultBitmap rebuilds it
					// from the new capture.
					if(mShareBitmap != null){
						mShareBitmap.recycle();
						mShareBitmap=null;
					}
					if(!dialog.isShowing()){
						dialog.show();
					}
					// Only the JPEG callback is passed. Android stops the preview after
					// takePicture, so reset calls startPreview again.
					mCamera.takePicture(null, null, new PictureCallback() {  
						@Override
						public void onPictureTaken(final byte[] data, Camera camera) {
							// Decoding and rotating run on a new thread, and the UI work is posted
							// back through myHandler.
							new Thread(){
								@SuppressWarnings("deprecation")
								@Override
								public void run() {
									System.out.println("mCanvasView.getHeight() :"+mCanvasView.getHeight()+",w :"+mCanvasView.getWidth());
									System.out.println("mSurfaceView.getHeight() :"+mSurfaceView.getHeight()+",w :"+mSurfaceView.getWidth());
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = inSampleSize;
									final Bitmap bitmap =  BitmapFactory.decodeByteArray(data, 0, data.length,options);
									// Rotates by 90 degrees to match the portrait display
									// orientation set in surfaceCreated; the unrotated decode is
									// then recycled.
									mPhotoBitmap = BitmapUtils.rotaingImageView(90, bitmap);
									if(bitmap != null){
										bitmap.recycle();
									}
									 
									myHandler.post(new Runnable() {
										@Override
										public void run() {
											shareResultBitmap();
										}
									});
								}
							}.start();
							
						}
					});
				}
				mStatus = Status.Preview;
				break;
			case Preview://生成分享图片
				// In Preview, the center button shares, reusing mShareBitmap when it still exists.
				shareResultBitmap();
				break;
			default:
				break;
			}
			updateView();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Returns an exact screen match first, then the first integer multiple of the screen,
	 * otherwise the largest area. Throws if the list is empty. The method also writes inSampleSize
	 * as a side effect (1 unless the multiple matches), so the last call in initCamera decides the
	 * decode scale.
	 */
	private Size getBestSupportedSize(List<Size> sizes) {
		inSampleSize = 1;
		Size bestSize = sizes.get(0);
		int largestArea = sizes.get(0).height * sizes.get(0).width;
		System.out.println("size.......................................");
		for (Size s : sizes) {
			int area = s.width * s.height;
			System.out.println("size w:"+s.width+",h:"+s.height);
			// Camera sizes are landscape, so width is compared with screen height and height with
			// screen width. On a 1080x1920 screen, 1920x1080 matches exactly.
			if(s.width == ViewUtils.getScreenHeight(getActivity()) && s.height == ViewUtils.getScreenWidth(getActivity())){
				return s;
			}
			// Integer division gives the whole multiple. On a 1080x1920 screen, 3840x2160 gives 2
			// and 2, so inSampleSize becomes 2; 1280x720 gives 0 and is only considered for
			// largest area.
			if(s.width/ViewUtils.getScreenHeight(getActivity())>0 && (s.width/ViewUtils.getScreenHeight(getActivity()) ==s.height/ViewUtils.getScreenWidth(getActivity()))){
				inSampleSize =   s.width/ViewUtils.getScreenHeight(getActivity());
				return s;
			}
				
			if (area > largestArea) {
				bestSize = s;
				largestArea = area;
			}
		}
		return bestSize;
	}
	
	public class MyHandler extends Handler {
		private WeakReference<Context> wr;

		public MyHandler(Context context) {
			wr = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message with what equal to 1 dismisses the progress dialog if one exists.
			if (msg.what == 1 && dialog!=null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Recycles the held bitmaps before the view hierarchy is torn down.
		release();
		super.onDestroyView();
	}
	
	private void release(){
		if(mPhotoBitmap != null){
			mPhotoBitmap.recycle();
			mPhotoBitmap=null;
		}
		
		if(mBgBitmap != null){
			mBgBitmap.recycle();
			mBgBitmap =null;
		}
		
		if(mShareBitmap != null){
			mShareBitmap.recycle();
			mShareBitmap=null;
		}
	}

	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens camera id 0 and rotates its display by 90 degrees for portrait.
		mCamera = Camera.open(0);
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			initCamera();//实现自动对焦
		} catch (IOException e) {
			e.printStackTrace();
			// On a preview-display failure the camera is released and set to null; surfaceChanged
			// then leaves it alone.
			if(null != mCamera){
				mCamera.release();
				mCamera=null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Skipped when surfaceCreated failed and left the camera null.
		if (mCamera == null) {
			return;
		}
		// Reapplies the parameters and restarts the preview for the new surface. A successful
		// autofocus applies them once more and then cancels the autofocus.
		initCamera();
		mCamera.autoFocus(new AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if(success){
					initCamera();
		            camera.cancelAutoFocus();
		        }
			}
		});
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before release, and the field is set to null so later surface
		// callbacks and clicks see no camera.
		if(null != mCamera){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	private void initCamera()  {
		// Requires a non-null mCamera; preview and picture sizes both come from
		// getBestSupportedSize, and the picture-size call sets the final inSampleSize.
		Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		Size size = getBestSupportedSize(params.getSupportedPreviewSizes());
		params.setPreviewSize(size.width, size.height);
		Size bestSupportedSize = getBestSupportedSize(params
				.getSupportedPictureSizes());
		params.setPictureSize(bestSupportedSize.width,
				bestSupportedSize.height);
		// Sizes are applied before the focus mode; continuous-picture focus is only asked for when
		// the camera lists it, since setParameters throws on an unsupported mode.
		mCamera.setParameters(params);
		if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(params);
		// Starts the preview and then cancels any autofocus still in progress.
		mCamera.startPreview();
		mCamera.cancelAutoFocus();
	}
	
	private boolean isActivityResult = false;
	
	@Override
	public void onChooseShareTyped() {
		// Swaps the action bar for a bar with cancel and share buttons; reset later restores the
		// default bar.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.layout_takephoto_actionbar, null);
		TextView cancel = (TextView) v.findViewById(R.id.share_cancel_tv);
		TextView share = (TextView) v.findViewById(R.id.share_submit_tv);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		
		
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to ShareView, which reports back through onSuccess, onFail, onCancel,
				// showDialog and showToast.
				mShareView.share();
			}
		});
		
		
		enableCustomActionBar(v);
	}
	
	
	private void reset(){
		// All work is posted to myHandler so it runs on the handler's looper whichever thread
		// calls reset. It clears the bitmaps, dialog and overlay, returns to TakePhoto and
		// restarts the preview.
		this.myHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mPhotoBitmap != null){
					mPhotoBitmap.recycle();
					mPhotoBitmap=null;
				}
				if(mShareBitmap != null){
					mShareBitmap.recycle();
					mShareBitmap = null;
				}
				
				if(null != dialog && dialog.isShowing()){
					dialog.dismiss();
				}
				mTackpicView.setVisibility(View.GONE);
				mShareView.cancel();
				mStatus = Status.TakePhoto;
				if(mCamera != null){
					mCamera.startPreview();
				}
				updateView();
				enableDefaultActionBar();
			}
		});
	}

	
	
	
	@Override
	public void onSuccess() {
		// reset is posted first, so the handler queue runs it before the success toast.
		this.reset();
		this.myHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
			}
		});
		
		
		
	}

	

	@Override
	public void onCancel() {
		// Dismisses the dialog at once; reset, posted later, dismisses it again only if it is
		// still showing.
		if(null != dialog){
			dialog.dismiss();
		}
		reset();
	}

	@Override
	public void onFail() {
		// Same order as onSuccess: the reset runnable is queued before the failure toast.
		this.reset();
		this.myHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showDialog() {
		// Shows the spinner only when it is not already visible, as every other dialog.show call
		// here does.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public void showToast() {
		// Posted to myHandler so ShareView may call it from any thread.
		this.myHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), getString(R.string.pls_add_content), Toast.LENGTH_SHORT).show();

			}
		});
	}

	public boolean isActivityResult() {
		return isActivityResult;
	}

}
