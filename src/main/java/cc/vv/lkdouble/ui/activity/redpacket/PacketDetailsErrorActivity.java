/*
 * Shows a fixed error screen for the lucky-packet details page: the layout is bound through
 * LKContentView, initView fills in and reveals the shared title bar, and the back control closes
 * the screen. The base-class data and request callbacks are all left empty, so no request result
 * changes what this screen shows.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 手气红包详情页异常页面
 */
@LKContentView(R.layout.activity_packet_details_error)
public class PacketDetailsErrorActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandTypeIcon;


    @LKEvent({R.id.ll_back})
    private void onViewClicked(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            // Only the back control is registered in LKEvent, so this is the one branch that can
            // run.
            case R.id.ll_back:
                finish();
                break;
        }

    }


    @Override
    protected void initView() {
        super.initView();
        titleView.setText(getResources().getString(R.string.string_label_packetdetails_title));
        titleView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void requestFail(Message error) {

    }

    @Override
    protected void dataUpdating(Message msg) {

    }
}
