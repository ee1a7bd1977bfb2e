/*
 * Full-screen pager over every image of one album, starting at the tapped index. Here the user can
 * toggle the shown photo in or out of the selection and switch the original-size option. initView
 * reads the album, selection, limit and index from the intent and builds allPaths; initData then
 * builds the pager from them, so initView must run first. The page-scroll listener keeps
 * currentPath, the choose icon and the size text in step with the page in view, and the click
 * handlers act on currentPath. The back key, the back button or a single tap return the selection
 * and flag with RESULT_OK, while commit broadcasts them instead.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumInfoObj;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.view.TouchImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_photo_show)
public class PhotoShowActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @LKViewInject(R.id.tv_commit)
    private TextView commitView;
    @LKViewInject(R.id.iv_old_photo)
    private ImageView oldPhotoIcon;
    @LKViewInject(R.id.iv_choose)
    private ImageView chooseIcon;
    @LKViewInject(R.id.tv_photo_size)
    private TextView sizeView;

    /**
     * Paths of every image in the album, in album order, so a pager position indexes straight into
     * it.
     */
    private ArrayList<String> allPaths = new ArrayList<>();
    /**
     * This empty list is replaced in initView by the intent's CURRENT_PHOTOLIST, which must be
     * present.
     */
    private ArrayList<String> selectedPaths=new ArrayList<>();

    private int totalNum;
    
    /**
     * Starting page: the tapped grid position, which lines up with allPaths because both follow
     * the album's imageList order.
     */
    private int index;
    /**
     * Path of the page in view. It is assigned only by onPageScrolled, so the choose and size
     * actions depend on that callback having run.
     */
    private String currentPath;
    private boolean sendBig;

    @LKEvent(value = {R.id.ll_back, R.id.tv_commit, R.id.ll_old_photo, R.id.ll_choose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finishWithResult();
                break;
            case R.id.tv_commit:
                Intent intent = new Intent("BROADCAST_PHOTOLIST");
                intent.putStringArrayListExtra("CURRENT_PHOTOLIST", selectedPaths);
                intent.putExtra("ISSENDBIG", sendBig);
                sendBroadcast(intent);
                // After the broadcast, the application instance is asked to exit(3) rather than
                // this screen calling finish().
                RedPacketApplication.getInstance().exit(3);
                break;
            case R.id.ll_old_photo:
                // Toggles original-size sending; when turned on, the current file's size is shown
                // beside the option.
                if (sendBig) {
                    sendBig = false;
                    oldPhotoIcon.setBackgroundResource(R.mipmap.icon_selected_no);
                    sizeView.setVisibility(View.INVISIBLE);
                } else {
                    sendBig = true;
                    oldPhotoIcon.setBackgroundResource(R.mipmap.icon_selected);
                    String textLength = getPhotoSizeText();
                    sizeView.setText("(" + textLength + ")");
                    sizeView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_choose:
                // Removing a selected photo is always allowed. Adding one is refused with a toast
                // once the list holds totalNum entries, so with a limit of 9 the tenth add is
                // blocked.
                if (selectedPaths.contains(currentPath)){
                    selectedPaths.remove(currentPath);
                    chooseIcon.setBackgroundResource(R.mipmap.icon_photo_select_no);
                }else {
                    if (totalNum<=selectedPaths.size()){
                        LKToastUtil.showToastShort(this,"数量已达上限");
                        return;
                    }
                    selectedPaths.add(currentPath);
                    chooseIcon.setBackgroundResource(R.mipmap.icon_photo_select);
                }
                updateCommitButton();
                break;
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("CURRENT_PHOTOLIST", selectedPaths);
        intent.putExtra("ISSENDBIG", sendBig);
        // RESULT_OK with request code 100 is what PhotoAlbumInfoActivity accepts.
        setResult(RESULT_OK, intent);
        finish();
    }

    @NonNull
    private String getPhotoSizeText() {
        File file = new File(currentPath);
        long textLength = file.length() / 1024;
        if (textLength > 1 && textLength < 1024) {
            return textLength + "KB";
        } else if (textLength >= 1024) {
            // "#.##" keeps at most two decimals and drops trailing zeros.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            return decimalFormat.format(textLength / 1024.0) + 'M' + "B";
        } else {
            return textLength * 1024 + "B";
        }
    }

    private void updateCommitButton() {
        if (selectedPaths.size()==0){
            commitView.setTextColor(getResources().getColor(R.color.color_A1A1A1));
            commitView.setClickable(false);
        }else {
            commitView.setTextColor(getResources().getColor(R.color.color_434343));
            commitView.setClickable(true);
        }
        commitView.setText("("+selectedPaths.size()+"/"+totalNum+")确定");
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
    }

    @Override
    protected void initData() {
        // allPaths is passed by reference, so the adapter counts and reads the list filled in
        // initView.
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(allPaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void initView() {
        super.initView();
        selectedPaths=getIntent().getStringArrayListExtra("CURRENT_PHOTOLIST");
        totalNum=getIntent().getIntExtra("PHOTO_TOTALNUM",1);
        index=getIntent().getIntExtra("PHOTO_INDEX",0);
        PhotoAlbumObj albumObj = (PhotoAlbumObj) getIntent().getSerializableExtra("PHOTOALBUMOBJ");
        if (albumObj != null) {
            ArrayList<PhotoAlbumInfoObj> infoObjList = albumObj.imageList;
            // An album with no images leaves allPaths empty and the pager with no pages.
            if (null != infoObjList && infoObjList.size() > 0) {
                allPaths.clear();
                for (int i = 0; i < infoObjList.size(); i++) {
                    PhotoAlbumInfoObj info = infoObjList.get(i);
                    String path = info.imagePath;
                    allPaths.add(path);
                }
            }
        }
        updateCommitButton();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private List<String> paths;
        /**
         * Overwritten by every instantiateItem, so it holds the last page created, which the pager
         * may have built ahead of the visible one.
         */
        private TouchImageView currentImageView;

        public PhotoPagerAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so existing pages are kept on
            // notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = paths.get(position);
            View view = LayoutInflater.from(PhotoShowActivity.this).inflate(R.layout.activity_photo_shower, null);
            currentImageView = (TouchImageView) view.findViewById(R.id.iv_show);
            LK.image().bind(currentImageView, url);
            // The inflated page itself is returned as the key object, which isViewFromObject
            // compares by identity and destroyItem removes.
            container.addView(view);
            // Only the single-tap callback acts; both double-tap callbacks return false and do
            // nothing here.
            currentImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // A single tap closes the viewer and returns the selection like back does.
                    finishWithResult();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return false;
                }
            });
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // Recycles the bitmap of the page being removed.
            Drawable drawable = ((ImageView) ((View) object).findViewById(R.id.iv_show)).getDrawable();
            // Only a BitmapDrawable exposes a bitmap, and the isRecycled check avoids recycling
            // one twice.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if ((null != bmp) && (!bmp.isRecycled())) {
                    bmp.recycle();
                }
            }
            // Asks for a collection after freeing the bitmap; the VM may ignore the request.
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public int getCount() {
            // Zero when the album had no images.
            return paths.size();
        }
    }

    /**
     * Tracks the page in view through onPageScrolled, since onPageSelected is left empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the position of the leftmost page currently shown. During a swipe it names
            // the left-hand of the two visible pages, and it lands on the shown page once
            // scrolling settles.
            currentPath=allPaths.get(arg0);
            if (selectedPaths.contains(currentPath)){
                chooseIcon.setBackgroundResource(R.mipmap.icon_photo_select);
            }else {
                chooseIcon.setBackgroundResource(R.mipmap.icon_photo_select_no);
            }

            // Recomputes the size for the new page on every scroll callback, so the shown size
            // follows the page while the original option is on.
            if (sendBig){
                String textLength = getPhotoSizeText();
                sizeView.setText("(" + textLength + ")");
                sizeView.setVisibility(View.VISIBLE);
            }else {
                sizeView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}
