/*
 * Lists the device's photo albums and keeps the multi-photo selection that the deeper screens
 * build. PhotoAlbumLoader fills albumList asynchronously, and the adapter is refreshed on each
 * callback. Tapping an album opens PhotoAlbumInfoActivity with the current selection and limit,
 * and its result replaces selectedPaths and the original-size flag. The commit button broadcasts
 * the selection on the BROADCAST_PHOTOLIST action and closes the screen. The loader callback uses
 * adapter, so initView must have created it before the loader reports.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.PhotoAlbumAdapter;
import cc.vv.lkdouble.utils.PhotoAlbumLoader;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_photoalbum)
public class PhotoAlbumActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    /**
     * Instance from getInstance(); its context and listener are set again each time this screen
     * opens.
     */
    private PhotoAlbumLoader albumLoader;
    @LKViewInject(R.id.tv_commit)
    private TextView commitView;
    @LKViewInject(R.id.lv_photoAlbum)
    private ListView albumListView;
    
    private ArrayList<PhotoAlbumObj> albumList = new ArrayList<>();
    /**
     * Paths of the chosen photos across all albums; filled only from the album screen's result and
     * sent by the commit button.
     */
    private ArrayList<String> selectedPaths=new ArrayList<>();
    private PhotoAlbumAdapter adapter;
    /**
     * Maximum number of photos that may be chosen, read from PHOTO_TOTALNUM with a default of 1;
     * shown in the label and passed down to the album screen.
     */
    private int totalNum;
    /**
     * Whether originals were requested, as returned by the deeper screens; sent with the
     * broadcast.
     */
    private boolean sendBig;

    @LKEvent(value = {R.id.ll_back,R.id.tv_commit})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_commit:
                Intent intent=new Intent("BROADCAST_PHOTOLIST");
                intent.putStringArrayListExtra("CURRENT_PHOTOLIST",selectedPaths);
                intent.putExtra("ISSENDBIG",sendBig);
                sendBroadcast(intent);
                finish();
                break;
        }

    }

    @LKEvent(value = R.id.lv_photoAlbum, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAlbumObj album = albumList.get(position);
        Intent intent=new Intent(this, PhotoAlbumInfoActivity.class);
        intent.putExtra("PHOTOALBUMOBJ",album);
        intent.putExtra("PHOTO_TOTALNUM",totalNum);
        intent.putExtra("CURRENT_PHOTOLIST",selectedPaths);
        // Uses request code 10024; the album screen also answers with result code 10024, which
        // onActivityResult checks.
        startActivityForResult(intent,10024);
    }

    /**
     * Greys out and disables the commit button while nothing is selected, and otherwise darkens
     * and enables it. The label counts against the limit, so 2 chosen of 9 gives "(2/9)确定".
     */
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
        albumLoader = PhotoAlbumLoader.getInstance();
        albumLoader.setContext(this);
        albumLoader.setAlbumLoadListener(new PhotoAlbumLoader.AlbumLoadListener() {
            @Override
            public void onAlbumLoaded(ArrayList<PhotoAlbumObj> album) {
                // Replaces rather than appends, so a repeated load does not duplicate albums.
                albumList.clear();
                albumList.addAll(album);
                adapter.notifyDataSetChanged();
            }
        });
        albumLoader.execute(false);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("相册");
        titleView.setVisibility(View.VISIBLE);
        totalNum=getIntent().getIntExtra("PHOTO_TOTALNUM",1);
        updateCommitButton();
        adapter = new PhotoAlbumAdapter(albumList, this);
        albumListView.setAdapter(adapter);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code, not the request code, because PhotoAlbumInfoActivity
        // finishes with setResult(10024, ...) when the user goes back.
        if (resultCode == 10024){
            ArrayList<String> paths=data.getStringArrayListExtra("CURRENT_PHOTOLIST");
            sendBig=data.getBooleanExtra("ISSENDBIG",false);
            // Clearing and refilling keeps the same list instance that the next album launch
            // passes on.
            selectedPaths.clear();
            selectedPaths.addAll(paths);
            updateCommitButton();
        }
    }
}
