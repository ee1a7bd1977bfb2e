/*
 * Shows the images of one album in a grid and lets the user pick them, within the limit passed
 * from the album list. The album, the current selection and the limit arrive as intent extras, and
 * each image's isSelected flag is seeded from the selection. The adapter edits the selection
 * directly and reports changes through photoAdd and photoDelete, which refresh the commit label.
 * Tapping an image opens PhotoShowActivity for full-size viewing; its RESULT_OK answer replaces
 * the selection and resynchronises the flags. Going back returns the selection with result code
 * 10024, while commit broadcasts it instead.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumInfoObj;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.listener.PhotoChangeListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.PhotoAlbumInfoAdapter;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_photoalbuminfo)
public class PhotoAlbumInfoActivity extends WhiteSBBaseActivity implements PhotoChangeListener {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.gv_photoAlbum)
    private GridView gridView;
    @LKViewInject(R.id.tv_commit)
    private TextView commitView;
    private PhotoAlbumObj album;
    /**
     * Taken from the launching intent's CURRENT_PHOTOLIST and used without a null check, so the
     * caller must supply it. It is also handed to the adapter, which changes it in place.
     */
    private ArrayList<String> selectedPaths;
    private int totalNum;
    private PhotoAlbumInfoAdapter photoAdapter;
    /**
     * Original-size flag; changed only by the viewer's result.
     */
    private boolean sendBig=false;

    @LKEvent(value = {R.id.ll_back,R.id.tv_commit})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.ll_back:
                finishWithResult();
                break;
            case R.id.tv_commit:
                Intent intent=new Intent("BROADCAST_PHOTOLIST");
                intent.putStringArrayListExtra("CURRENT_PHOTOLIST",selectedPaths);
                intent.putExtra("ISSENDBIG",sendBig);
                sendBroadcast(intent);
                // Instead of finish(), the application instance is asked to exit(2) after the
                // broadcast.
                RedPacketApplication.getInstance().exit(2);
                break;
        }
    }

    @LKEvent(value = R.id.gv_photoAlbum, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // album is null when the intent lacked PHOTOALBUMOBJ, and then taps do nothing.
        if (album!=null){
            Intent intent=new Intent(this,PhotoShowActivity.class);
            intent.putExtra("PHOTOALBUMOBJ",album);
            intent.putExtra("PHOTO_TOTALNUM",totalNum);
            intent.putExtra("PHOTO_INDEX",position);
            intent.putStringArrayListExtra("CURRENT_PHOTOLIST",selectedPaths);
            // Request code 100 is the one onActivityResult accepts, together with RESULT_OK.
            startActivityForResult(intent,100);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("CURRENT_PHOTOLIST", selectedPaths);
        intent.putExtra("ISSENDBIG",sendBig);
        // Result code 10024 is what PhotoAlbumActivity checks for; it does not look for RESULT_OK.
        setResult(10024,intent);
        finish();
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
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        selectedPaths=getIntent().getStringArrayListExtra("CURRENT_PHOTOLIST");
        totalNum=getIntent().getIntExtra("PHOTO_TOTALNUM",1);
        album=(PhotoAlbumObj) getIntent().getSerializableExtra("PHOTOALBUMOBJ");
        // Runs before the album check, so the label is set even without an album.
        updateCommitButton();
        if (album!=null){
            if (!TextUtils.isEmpty(album.bucketName)){
                titleView.setText(album.bucketName);
                titleView.setVisibility(View.VISIBLE);
            }
            // For each selected path, scans every image and marks matches; for example, 3 selected
            // paths over 50 images make 150 comparisons. Flags are only set to true here, and
            // paths from other albums simply find no match.
            for (int i = 0; i < selectedPaths.size(); i++) {
                String path=selectedPaths.get(i);
                for (int j = 0; j < album.imageList.size(); j++) {
                    PhotoAlbumInfoObj photoAlbumInfoObj=album.imageList.get(j);
                    if (path.equals(photoAlbumInfoObj.imagePath)){
                        photoAlbumInfoObj.isSelected=true;
                    }
                }
            }
            photoAdapter = new PhotoAlbumInfoAdapter(
                    album.imageList, this,this,selectedPaths);
            photoAdapter.setTotalNum(totalNum);
            // The adapter gets the commit view and this activity as listener, so both its own
            // toggles and updateCommitButton drive the label.
            photoAdapter.setTextView(commitView);
            gridView.setAdapter(photoAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null){
            // Other request codes, or a viewer that ended without RESULT_OK, leave the selection
            // untouched.
            if (resultCode==RESULT_OK&&requestCode== 100){
                ArrayList<String> paths=data.getStringArrayListExtra("CURRENT_PHOTOLIST");
                sendBig=data.getBooleanExtra("ISSENDBIG",false);
                selectedPaths.clear();
                selectedPaths.addAll(paths);
                if (album!=null){
                    for (PhotoAlbumInfoObj photoAlbumInfoObj : album.imageList) {
                        // Recomputes every flag from the returned list, so photos deselected in
                        // the viewer are cleared as well as new ones set.
                        photoAlbumInfoObj.isSelected=selectedPaths.contains(photoAlbumInfoObj.imagePath);
                    }
                    // photoAdapter exists whenever album is non-null, because initView sets both
                    // together.
                    photoAdapter.notifyDataSetChanged();
                }
                updateCommitButton();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result before super handles the key, so the album list receives the
            // selection when back is pressed.
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void photoAdd(String path) {
        updateCommitButton();
    }

    @Override
    public void photoDelete(String path) {
        updateCommitButton();
    }
}
