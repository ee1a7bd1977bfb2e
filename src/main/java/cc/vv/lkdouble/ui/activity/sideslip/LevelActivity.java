/*
 * Shows the user's level: an experience bar, current and next level labels, and the experience
 * granted for inviting, logging in and the third action type. onResume first draws the level,
 * needed and gained experience stored in preferences. initData sends a GET request, and on a 200
 * reply getData redraws the screen from the server data and writes it back to those preferences. A
 * 505 reply shows the token error and logs out; other failures only show a toast and leave the
 * cached values on screen.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.MyLevelObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 我的等级
 */
@LKContentView(R.layout.activity_mylevel)
public class LevelActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_next_left)
    private TextView nextLevelLeftText;
    @LKViewInject(R.id.tv_next_right)
    private TextView nextLevelRightText;
    @LKViewInject(R.id.tv_fri_addemp)
    private TextView friendBonusText;
    @LKViewInject(R.id.tv_use_addemp)
    private TextView loginBonusText;
    @LKViewInject(R.id.tv_twodays_addemp)
    private TextView doubleBonusText;

    //等级数据
    private MyLevelObj levelData;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeText;
    @LKViewInject(R.id.tv_current_level)
    private TextView currentLevelText;
    @LKViewInject(R.id.tv_shengji_num)
    private TextView expText;
    @LKViewInject(R.id.tv_next_level)
    private TextView nextLevelText;
    @LKViewInject(R.id.pb_level)
    private ProgressBar levelProgress;

    //点击事件
    @LKEvent(value = {R.id.ll_back,R.id.rl_gz})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            //等级规则Web界面
            case R.id.rl_gz:
                //获取用户Token
                String userToken = LKPrefUtils.getString("USER_TOKEN", "");

                //进入等级规则界面
                Intent intent = new Intent(this,WebViewActivity.class);

                //设置标题和api地址
                intent.putExtra("H5_TITLE","等级规则");
                // The token is read at click time and appended as a query parameter, so the rules
                // page gets the current session's token.
                intent.putExtra("H5_URL", ServerUrls.h5LevelRuleUrl+"?token="+userToken);

                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The bar max is needExperience, the progress is getExperience, and the remaining amount is
     * their difference. For example, level 2 with 3 of 10 shows "3/10", "  7" and LV2 to LV3.
     */
    private void showLevel(MyLevelObj.LevelObj levelObj){
        //设置经验条属性
        levelProgress.setMax(levelObj.needExperience);
        levelProgress.setProgress(levelObj.getExperience);

        //当前等级
        currentLevelText.setText("LV"+levelObj.level);

        //已获得经验值
        expText.setText(levelObj.getExperience+"/"+levelObj.needExperience);

        //升级所需经验值
        nextLevelText.setText("  "+(levelObj.needExperience-levelObj.getExperience));

        //显示升级所需经验值
        nextLevelText.setVisibility(View.VISIBLE);

        //设置当前等级以及升级到的等级
        nextLevelLeftText.setText("LV"+levelObj.level);
        nextLevelRightText.setText("LV"+(levelObj.level+1));

        //设置经验值
        friendBonusText.setText("+"+levelObj.invitedEx+" 经验值");
        loginBonusText.setText("+"+levelObj.loginEx+" 经验值");
        doubleBonusText.setText("+"+levelObj.doubleEx+" 经验值");
    }

    /**
     * Stores the level under LEVEL_CURRENT, needExperience under LEVEL_MAX and getExperience under
     * LEVEL_MIN, the same roles showCachedLevel reads back. The three bonus values are not stored.
     */
    private void saveLevel(MyLevelObj.LevelObj levelObj){
        LKPrefUtils.putInt("LEVEL_CURRENT",levelObj.level);
        LKPrefUtils.putInt("LEVEL_MAX",levelObj.needExperience);
        LKPrefUtils.putInt("LEVEL_MIN",levelObj.getExperience);
    }

    /**
     * Mirrors showLevel from preferences without the bonus texts. With nothing stored, the
     * defaults give LV1, "0/5", "  5" remaining and LV1 to LV2.
     */
    private void showCachedLevel(){
        int currents,max,min;
        //获取缓存信息
        currents = LKPrefUtils.getInt("LEVEL_CURRENT",1);
        max = LKPrefUtils.getInt("LEVEL_MAX",5);
        min = LKPrefUtils.getInt("LEVEL_MIN",0);

        //设置经验条属性
        levelProgress.setMax(max);
        levelProgress.setProgress(min);

        //当前等级
        currentLevelText.setText("LV"+currents);

        //已获得经验值
        expText.setText(min+"/"+max);

        //升级所需经验值
        nextLevelText.setText("  "+(max-min));

        //显示升级所需经验值
        nextLevelText.setVisibility(View.VISIBLE);

        //设置当前等级以及升级到的等级
        nextLevelLeftText.setText("LV"+currents);
        nextLevelRightText.setText("LV"+(currents+1));
    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void getData(Message msg) {

        if(msg.obj instanceof MyLevelObj){
            levelData = (MyLevelObj)msg.obj;
            if(levelData.code == 200&&levelData.data!=null){

                //更新界面
                showLevel(levelData.data);
                // Saving after drawing means the next onResume starts from these values before its
                // own request completes.
                saveLevel(levelData.data);

            }else if(levelData.code == 505){
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }else{
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_internet_error));
            }
        }
    }

    @Override
    protected void initData() {
        //初始化请求
        String userToken,userId,setUrl;
        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");

        // The user id goes into the path and the token into the query string; each is an empty
        // string if not yet stored.
        setUrl = ServerUrls.doubleFunctionLevelUrl+userId+"?token="+userToken;
        LKGetRequest.getData(mHandler, setUrl, MyLevelObj.class, false);
    }

    @Override
    protected void initView() {
        super.initView();

        //修改标题信息
        describeText.setText("我的等级");
        describeText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //显示缓存的等级信息
        showCachedLevel();

    }

    @Override
    protected void requestFail(Message msg) {
        // Only a toast; whatever onResume drew from preferences stays on screen.
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_internet_error));
    }

}
