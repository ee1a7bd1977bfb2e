/*
 * Drives picking an image from the gallery or the camera and then cropping it through the system
 * crop activity. openGallery or openCamera starts the first activity. The owning Activity must
 * forward its results to onActivityResult or onActivityResultWithView; these pass the picked or
 * captured image to startCrop and, on the crop result, send the BROADCAST_IMAGE_UPSUCCESS
 * broadcast. The request codes tell the three stages apart, and cropOutputFile, set in startCrop,
 * carries the crop destination to the final step.
 */
package cc.vv.lkdouble.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.utils.UriUtils;

import java.io.File;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class PhotoPicker {

	private Activity activity;
	/**
	 * Results are routed by these values alone, so they must not clash with other request codes
	 * the owning Activity uses.
	 */
	public static final int REQUEST_PICK = 108;
	public static final int REQUEST_CAMERA = 109;
	public static final int REQUEST_CROP = 110;
	private File cropOutputFile;

	public PhotoPicker(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 跳转到相册用于选择图片
	 */
	public void openGallery() {

		// The gallery is opened only when external storage is mounted; otherwise nothing happens.
		if (Boolean.valueOf((Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)))) {
			Intent localIntent = new Intent(Intent.ACTION_PICK, null);
			localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			activity.startActivityForResult(localIntent, REQUEST_PICK);
		}

	}

	//选择后的回调
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_PICK) {
			startCrop(data.getData(), REQUEST_CROP, activity);

		} else if (requestCode == REQUEST_CAMERA) {
			startCrop(Uri.fromFile(getCameraFile()), REQUEST_CROP, activity);

		} else if (requestCode == REQUEST_CROP) {

				// 回传一个广播
			activity.sendBroadcast(new Intent("BROADCAST_IMAGE_UPSUCCESS"));
		}

	}
	
	
	
	//选择后的回调
		public void onActivityResultWithView(int requestCode, int resultCode, Intent data,ImageView imageView) {

			switch (requestCode) {
			case REQUEST_PICK:
				Uri uri = data.getData();
				startCrop(UriUtils.convertUri(activity, uri), REQUEST_CROP, activity);
				break;
			case REQUEST_CAMERA:
				Uri cameraUri = Uri.fromFile(getCameraFile());
				startCrop(UriUtils.convertUri(activity, cameraUri), REQUEST_CROP, activity);
				break;
			case REQUEST_CROP:
				// cropOutputFile is set only once startCrop has run on this instance, so a crop
				// result arriving on a fresh instance skips the preview and the broadcast.
				if(cropOutputFile != null){
					imageView.setImageBitmap(BitmapFactory.decodeFile(cropOutputFile.getAbsolutePath()));
					
					// 回传一个广播
					activity.sendBroadcast(new Intent("BROADCAST_IMAGE_UPSUCCESS"));
				}
				break;

			default:
				break;
			}

		}
	
	
	

	/**
	 * 裁剪图片
	 */
	public void startCrop(Uri uri, int requestCode, Activity activity) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a 1:1 crop scaled to 800 by 800 pixels, written as JPEG to cropOutputFile
		// rather than returned in the result intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		File tempDir = new File(AppConfig.IMAGE_CACHE_DIR);
		if (!tempDir.exists()) {

			tempDir.mkdirs();
		}
		cropOutputFile = new File(tempDir, AppConfig.DOUBLE_IMAGE_FILE_NAME);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropOutputFile));
		intent.putExtra("return-data", false);

		activity.startActivityForResult(intent, requestCode);

	}

	// 打开照相机
	public void openCamera() {

		Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		localIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(getCameraFile()));
		activity.startActivityForResult(localIntent, REQUEST_CAMERA);

	}


	/**
	 * 获取照相后的图片
	 */
	public File getCameraFile() {

		File dir = new File(AppConfig.IMAGE_CACHE_DIR);
		if (!dir.isDirectory()) {

			dir.mkdirs();
		}

		// The file name comes from the stored USER_MOBILE preference, so openCamera and the
		// REQUEST_CAMERA result resolve to the same path as long as that value does not change in
		// between.
		return new File(dir, LKPrefUtils.getString("USER_MOBILE",
				"") + ".jpg");

	}

	

}
