/*
 * Shows chat images full screen and lets the user save the one on screen. When the JUMP_SOURCE
 * extra is true, initView sets up a ViewPager and initData builds one page for each image message
 * in the conversation, opening on the message whose id was passed in. Otherwise a single
 * TouchImageView shows the IMAGEPATH extra. Both modes share currentUrl, which saveImage reads: an
 * http address is downloaded into the camera folder and dataUpdating reports the result, while a
 * local path only produces a toast. initData uses state that initView sets, so initView must run
 * first.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.net.Uri;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.view.TouchImageView;
import cc.vv.lkdouble.utils.ChatUtils;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKDownloadRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

@LKContentView(R.layout.activity_imageshow)
public class ImageShowActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.iv_show)
    private TouchImageView imageView;

    // 当前显示图片的地址
    private String currentUrl;

    private ImageAdapter pagerAdapter;
    @LKViewInject(R.id.vp_iamge)
    private ViewPager viewPager;
    /**
     * views and messages are parallel lists, so views.get(i) is the page for messages.get(i);
     * onPageSelected relies on this to map a page index back to its message.
     */
    ArrayList<View> views = new ArrayList<>();
    ArrayList<EMMessage> messages = new ArrayList<>();
    /**
     * Set once from the JUMP_SOURCE extra in initView; true chooses pager mode and false chooses
     * single-image mode.
     */
    private boolean jumpSource;

    private ImageOptions imageOptions;

    @LKViewInject(R.id.btn_save)
    private Button saveButton;

    @LKViewInject(R.id.ll_loading)
    private LKLoadingView loadingView;

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            // 10031 is the what value that saveImage puts on the download message, so this branch
            // handles that download when it finishes.
            case 10031:
                if (msg.obj instanceof File) {
                    String path = ((File) msg.obj).getAbsolutePath();
                    // Keeps the folder part with its trailing slash, so "/sd/DCIM/a.jpg" gives
                    // "/sd/DCIM/".
                    String temp = path.substring(0, path.lastIndexOf("/") + 1);
                    LKToastUtil.showToastLong(this, "图片已保存至" + temp + "文件夹");
                }
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
    }

    @Override
    protected void initData() {
        if (jumpSource) {
            String msgId = getIntent().getStringExtra("MSG_ID");
            String imTag = getIntent().getStringExtra("IM_TAG");
            // The returned messages are copied into the field, replacing anything already there,
            // so that page indices and message indices match.
            ArrayList<EMMessage> tempList = MessageManager.getInstance().getMessagesByType(imTag, 3);
            messages.clear();
            messages.addAll(tempList);
            int position = 0;
            for (int i = 0; i < messages.size(); i++) {
                EMMessage emMessage = messages.get(i);
                View convertView = LayoutInflater.from(this).inflate(R.layout.view_imageshow, null);
                TouchImageView ivPhoto = (TouchImageView) convertView.findViewById(R.id.iv_show);
                EMImageMessageBody body = (EMImageMessageBody) emMessage.getBody();
                String tempUrl;
                // Uses the local file when it exists on disk and the remote URL otherwise.
                // onPageSelected applies the same rule, so both places give the same currentUrl
                // for the same message.
                if (new File(body.getLocalUrl()).exists()) {
                    tempUrl = body.getLocalUrl();
                    LK.image().bind(ivPhoto, tempUrl, imageOptions);
                } else {
                    tempUrl = body.getRemoteUrl();
                    LK.image().bind(ivPhoto, tempUrl, imageOptions);
                }
                ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
                views.add(convertView);
                // When no message has the passed id, position stays 0.
                if (emMessage.getMsgId().equals(msgId)) {
                    currentUrl = tempUrl;
                    position = i;
                }
            }
            // Called after every page view has been added, so that getCount sees the full list.
            pagerAdapter.notifyDataSetChanged();
            showPage(position);
        }
    }

    private void showPage(int position) {
        viewPager.setCurrentItem(position);
        // The listener is attached after setCurrentItem, so the starting page's currentUrl comes
        // from the loop in initData rather than from onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                String tempUrl;
                EMMessage emMessage = messages.get(i);
                EMImageMessageBody body = (EMImageMessageBody) emMessage.getBody();
                if (new File(body.getLocalUrl()).exists()) {
                    tempUrl = body.getLocalUrl();
                    currentUrl = tempUrl;
                } else {
                    tempUrl = body.getRemoteUrl();
                    currentUrl = tempUrl;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @LKEvent({R.id.btn_save, R.id.iv_show})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_show:
                finish();
                break;
            case R.id.btn_save:
                saveImage();
                break;
        }
    }

    private void saveImage() {
        String temp, path;
        // Addresses starting with http are downloaded; anything else is treated as a file that is
        // already on disk.
        if (currentUrl.startsWith("http")) {
            Uri uri = Uri.parse(currentUrl);
            temp = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(temp)) {
                // A last path segment without a dot gets ".jpg" appended, so "…/abc" becomes
                // "abc.jpg", while "x.png" is kept as it is.
                if (!temp.contains(".")) {
                    temp = temp + ".jpg";
                }
            } else {
                // When the URL has no last path segment, a generated name is used instead.
                temp = ChatUtils.createFileName() + ".jpg";
            }
            path = AppConfig.CAMERA_DIR + "/" + temp;
            Message msg = new Message();
            msg.what = 10031;
            // The download reports back through mHandler with msg, which reaches the 10031 case in
            // dataUpdating.
            LKDownloadRequest.downloadImg(mHandler, msg, currentUrl, path, false, 0);
        } else {
            // The image is already stored locally, so this only tells the user which folder holds
            // it.
            LKToastUtil.showToastLong(this, "图片已保存至" + currentUrl.substring(0, currentUrl.lastIndexOf("/") + 1) + "文件夹");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        jumpSource = getIntent().getBooleanExtra("JUMP_SOURCE", false);
        imageOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.icon_loading_fail)
                .build();
        // Pager mode shows the ViewPager in place of the single image view. Its pages are filled
        // later, in initData.
        if (jumpSource) {
            imageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            pagerAdapter = new ImageAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            saveButton.setClickable(true);
            currentUrl = getIntent().getStringExtra("IMAGEPATH");
            // With no path, the save button is hidden and the failure icon is shown in place of
            // the image.
            if (TextUtils.isEmpty(currentUrl)) {
                saveButton.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.icon_loading_fail);
            } else {
                LK.image().bind(imageView, currentUrl, imageOptions);
            }
        }
    }

    /**
     * Serves the views built in initData. Each view is also its own page key, so isViewFromObject
     * compares by identity.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in views so the page can be added
            // again later.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }
}
