/*
 * Shows an advertisement image in a dialog and reacts to taps on it. The four-argument constructor
 * stores the context, size and advertisement record that onCreate and onClick later read. onCreate
 * inflates the layout, sizes the image from the given width, loads the advertisement picture and
 * registers this dialog as click listener for both the image and the close button. Tapping the
 * image opens the advertisement's link page when one exists and closes the dialog either way.
 */
package cc.vv.lkdouble.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.lkbase.LK;

public class AdvertiseDialog extends AlertDialog implements android.view.View.OnClickListener {
    private Context context;
    private ImageView imageView , cancelButton;
    private AdvertiseObj.AdvertiseDatasObj advertise;
    private int imageWidth , imageHeight ;
	protected AdvertiseDialog(Context context) {
		super(context);
	}

	public AdvertiseDialog(Context context,int width,int height,AdvertiseObj.AdvertiseDatasObj advertise) {
		// Only this constructor fills context, advertise and the sizes; the other constructors
		// leave them unset, so onCreate and onClick depend on it.
		super(context, R.style.dialog);
		this.imageWidth = width;
		this.imageHeight = height;
		this.context = context;
		this.advertise = advertise;
	}

	protected AdvertiseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected AdvertiseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.iv_redpacket_image://广告界面
			// With an empty or null link no page is opened, but the dialog is still dismissed
			// below.
			if(!TextUtils.isEmpty(advertise.advOutLink)){
				 intent = new Intent(context, ADVWebViewActivity.class);
				 intent.putExtra("ADVWEB_TITLE", advertise.advTitle);
				 intent.putExtra("ADV_WEB_URL", advertise.advOutLink);
				 intent.putExtra("ADV_ID", advertise.advId);
				 intent.putExtra("ADV_LOCATION", "4");
				 intent.putExtra("IS_SPLASH_ADV", false);//是否是开屏广告
				 context.startActivity(intent);
			}
			dismiss();
			break;
		case R.id.iv_cancel:
			dismiss();
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_redpacket_adv);
		// A touch outside the dialog does not close it; the close button or a tap on the image
		// does.
		setCanceledOnTouchOutside(false);
		imageView = (ImageView) findViewById(R.id.iv_redpacket_image);
		cancelButton = (ImageView) findViewById(R.id.iv_cancel);
		cancelButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		
		// Both dimensions derive from the width: for imageWidth 900 the image becomes 600 wide and
		// 800 high.
		linearParams.width = imageWidth*2/3;
		linearParams.height = imageWidth*8/9;
		imageView.setLayoutParams(linearParams);
		// 加载图片
		ImageOptions imageOptions = new ImageOptions.Builder()
			.setCrop(true)
			.setFailureDrawableId(R.mipmap.icon_loading_fail).build();
		LK.image().bind(imageView, advertise.advLink,imageOptions ,new Callback.CommonCallback<Drawable>() {

				@Override
				public void onCancelled(Callback.CancelledException cancelledException) {
					
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(Drawable drawable) {
					// The close button is made visible only after the picture loads successfully;
					// on error or cancel it keeps whatever visibility the layout gives it.
					cancelButton.setVisibility(View.VISIBLE);
				}

			}
		);
		
	}


	
}
