/*
 * Builds the emoji panel inside a given root view. loadFaces turns FaceData's parallel resIds and
 * texts arrays into FaceItems and splits them into pages. One grid per page then goes into a
 * ViewPager between two blank padding pages, with a row of index dots beneath. A tap looks up the
 * item through the current page's adapter and reports a delete or an emoji span to the listener.
 * currentPage stays one below the pager position because of the leading blank page.
 */
package cc.vv.lkdouble.lib.face;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.vv.lkdouble.R;

import java.util.ArrayList;
import java.util.List;

public class FacePanel implements AdapterView.OnItemClickListener {
    private static final String TAG = "nan";
    private Context context;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> indexDots;

    private List<FaceAdapter> gridAdapters;

    /**
     * Emojis per page; each page also gets one extra delete item, so every grid holds 30 items.
     */
    private int pageSize = 29;
    private List<FaceItem> faces = new ArrayList<FaceItem>();
    /**
     * Filled by loadFaces; each inner list is one grid's items, padding and delete item included.
     */
    public List<List<FaceItem>> pages = new ArrayList<List<FaceItem>>();

    /**
     * Index into pages and gridAdapters, equal to the pager position minus one.
     */
    private int currentPage = 0;

    private View rootView;
    private FaceSelectListener listener;

    public FacePanel(Context context, View rootView) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.rootView = rootView;
        viewPager = (ViewPager) this.rootView
                .findViewById(R.id.face_viewpager);
        indexLayout = (LinearLayout) this.rootView
                .findViewById(R.id.msg_face_index_view);
        // Must run before init, because the grids are built from pages.
        loadFaces();

        init();
    }


    private void init() {
        initGridViews();
        initIndexDots();
        initViewPager();
    }

    /**
     * For 50 faces, page 1 spans indices 29 to 58, clamped to 50, giving 21 faces; 8 blank items
     * pad it to 29 and the delete item makes 30. The size check below always passes, since padding
     * always reaches pageSize.
     */
    private List<FaceItem> getPageFaces(int page) {
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;

        if (endIndex > faces.size()) {
            endIndex = faces.size();
        }

        List<FaceItem> pageFaces = new ArrayList<FaceItem>();
        pageFaces.addAll(faces.subList(startIndex, endIndex));
        // 不足一页时用空表情补齐
        if (pageFaces.size() < pageSize) {
            for (int i = pageFaces.size(); i < pageSize; i++) {
                FaceItem FaceItem = new FaceItem();
                pageFaces.add(FaceItem);
            }
        }

        // 每页最后一个为删除按钮
        if (pageFaces.size() == pageSize) {
            FaceItem FaceItem = new FaceItem();
            FaceItem.setResId(R.drawable.face_delete_select);
            pageFaces.add(FaceItem);
        }

        return pageFaces;
    }

    /**
     * 初始化显示表情的GridViews
     */
    private void initGridViews() {
        pageViews = new ArrayList<View>();
        // A blank page at each end brackets the grids, so pageViews is [blank, grid 0 … grid n-1,
        // blank] and grid i sits at pager position i+1.
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        gridAdapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < pages.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                    R.layout.msg_face_gridview, null);
            GridView grid = (GridView) linearLayout
                    .findViewById(R.id.msg_face_gv);
            FaceAdapter adapter = new FaceAdapter(context, pages.get(i));
            grid.setSelector(R.drawable.transparent_background);
            grid.setAdapter(adapter);
            gridAdapters.add(adapter);
            // All grids share this panel as click listener; onItemClick tells them apart through
            // currentPage, not through the parent view.
            grid.setOnItemClickListener(this);
            pageViews.add(linearLayout);
        }
        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * 初始化显示小圆点
     */
    private void initIndexDots() {

        indexDots = new ArrayList<ImageView>();

        // 每页一个圆点
        for (int i = 0; i < pageViews.size(); i++) {

            ImageView dotImage = new ImageView(context);

            dotImage.setBackgroundResource(R.drawable.icon_jw_face_index_nor);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins and size are raw pixel values, since LayoutParams fields are in pixels.
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.width = 8;
            lp.height = 8;
            indexLayout.addView(dotImage, lp);
            // The blank pages get dots too, so dot indexes match pager positions, but those two
            // dots are hidden; dot 1, the first grid, starts highlighted.
            if (i == 0 || i == pageViews.size() - 1) {
                dotImage.setVisibility(View.GONE);
            }
            if (i == 1) {
                dotImage.setBackgroundResource(R.drawable.icon_jw_face_index_prs);
            }
            indexDots.add(dotImage);
        }

    }

    /**
     * 初始化Viewpager页面切换的效果
     */
    private void initViewPager() {
        viewPager.setAdapter(new FacePagerAdapter(pageViews));
        // Starts on the first grid, past the leading blank page.
        viewPager.setCurrentItem(1);
        currentPage = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
                // state ==1的时候表示正在滑动，state==2的时候表示滑动完毕了，state==0的时候表示什么都没做，就是停在那
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当新的页面被选中时调用
                currentPage = position - 1;
                highlightIndex(position);
                // Landing on a blank end page jumps straight back to the nearest grid and
                // highlights its dot, so swiping past either end shows no empty page.
                if (position == indexDots.size() - 1 || position == 0) {
                    if (position == 0) {
                        viewPager.setCurrentItem(position + 1);// 第二屏
                        indexDots.get(1).setBackgroundResource(
                                R.drawable.icon_jw_face_index_prs);
                    } else {
                        viewPager.setCurrentItem(position - 1);// 倒数第二屏
                        indexDots.get(position - 1).setBackgroundResource(
                                R.drawable.icon_jw_face_index_prs);
                    }
                }
            }
        });
    }

    private void loadFaces() {
        try {

            for (int i = 0; i < FaceData.resIds.length; i++) {
                int res = FaceData.resIds[i];
                // Entries with resource id 0 are skipped. texts must be at least as long as
                // resIds, since it is read at the same index.
                if (res != 0) {
                    FaceItem item = new FaceItem();
                    item.setResId(res);
                    item.setText(FaceData.texts[i]);
                    faces.add(item);
                }

            }

            // For example, 50 faces give ceil(50 / 29) = 2 pages; an empty face list gives none,
            // leaving only the two blank pages.
            int pageCount = (int) Math.ceil(faces.size() / (double) pageSize);
            for (int i = 0; i < pageCount; i++) {
                pages.add(getPageFaces(i));
            }
        } catch (Exception e) {
            // A failure is only logged, so the panel is built from whatever faces and pages were
            // added before it.
            Log.e(TAG, e.toString(), e);
        }
    }

    public void highlightIndex(int position) {
        // Starts at 1 because dot 0 belongs to the hidden leading page; only the dot at position
        // is highlighted and every other one is reset.
        for (int i = 1; i < indexDots.size(); i++) {
            if (position == i) {
                indexDots.get(i).setBackgroundResource(
                        R.drawable.icon_jw_face_index_prs);
            } else {
                indexDots.get(i).setBackgroundResource(
                        R.drawable.icon_jw_face_index_nor);
            }
        }
    }

    public interface FaceSelectListener {
        public void onFaceSelected(SpannableString spannableString);

        public void onDelete();
    }

    public void setListener(FaceSelectListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is relative to the tapped grid, and currentPage picks that grid's adapter.
        FaceItem item = (FaceItem) gridAdapters.get(currentPage).getItem(position);
        // The delete item triggers onDelete; an item with text is then turned into an emoji span
        // through TextEmojiParser and passed to onFaceSelected.
        if (item.getResId() == R.drawable.face_delete_select) {
            if (listener != null) {
                listener.onDelete();
            }
        }
        if (item.getText() != null) {
            String text = TextEmojiParser.getInstance(context).toSpanText(item.getText());
            SpannableString sp = TextEmojiParser.getInstance(context).createFaceSpan(context, item.getResId(), text);
            Log.e(TAG, sp.toString());
            if (listener != null) {
                listener.onFaceSelected(sp);
            }

        }
    }

}
