/*
 * Checks a server for a newer app version and, if one exists, shows a changelog dialog that can
 * download and install the APK. The constructor inflates the dialog and sends the version check.
 * The HTTP success callback and the download worker both reach the UI only by posting messages to
 * the handler, which reads what 5 as a check result, 10 as a finished download carrying a File,
 * and -5 as a failed download. The Handler binds to the looper of the thread that creates the
 * object, so construction must happen on a thread with a looper, normally the main thread.
 */
package tech.galvirix.lk_mobile_sdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.R;
import tech.galvirix.lk_mobile_sdk.account.callback.VersionCallback;
import tech.galvirix.lk_mobile_sdk.core.util.DialogUtils;
import tech.galvirix.lk_mobile_sdk.core.util.FileDownloader;
import tech.galvirix.lk_mobile_sdk.core.util.LogHelper;
import tech.galvirix.lk_mobile_sdk.core.util.AppInfo;
import tech.galvirix.lk_mobile_sdk.http.HttpCallback;
import tech.galvirix.lk_mobile_sdk.http.HttpClient;
import tech.galvirix.lk_mobile_sdk.http.RequestParams2;

public class UpdateDialog {

    private Activity activity;
    private View view;
    private LinearLayout changelogLayout;
    private LinearLayout cancelButton;
    private LinearLayout submitButton;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    private VersionCallback listener;
    private String downloadUrl;
    private String versionRemark;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -5://下载失败
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity , "下载新版本失败", 1).show();
                    progressDialog.dismiss();
                    break;
                case 10://下载完成
                    File file= (File) msg.obj;
                    // A completion message without a File is treated like a failed download.
                    if(file!=null){
                        progressDialog.dismiss();
                        installApk(file);
                    }else {
                        Toast.makeText(activity , "下载新版本失败", 1).show();
                        progressDialog.dismiss();
                    }
                    break;
                case 5: //检测更新成功
                    String json = (String) msg.obj;
                    try{
                        JSONObject object = new JSONObject(json);
                        // Only code 200 goes on; any other code shows nothing.
                        if(object.getInt("code") == 200){
                            JSONObject jsonObject = object.getJSONObject("data");
                            downloadUrl = jsonObject.optString("downloadUrl");
                            versionRemark = jsonObject.optString("versionRemark");
                            // The server's version is compared as an integer with the installed
                            // versionCode: version "12" against installed 11 shows the dialog,
                            // while "11" or lower does nothing; a non-numeric version throws
                            // NumberFormatException, which is caught below, so no dialog appears.
                            int newVersion = Integer.parseInt(jsonObject.optString("version"));
                            int oldVersion = AppInfo.getVersionCode(activity);
                            if(newVersion > oldVersion){
                                if(listener != null){
                                    listener.getVersionCode(newVersion);
                                }
                                showChangelog();
                                dialog.show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public UpdateDialog(Activity activity, String url, String packetname, VersionCallback loginListener){
        this.activity = activity;
        this.listener = loginListener;
        // The views must exist before checkVersion, because its reply ends in showChangelog and
        // dialog.show.
        initViews();
        checkVersion(url, packetname);
    }

    private void initViews(){
        view = activity.getLayoutInflater().inflate(R.layout.dialog_version_update, null);
        changelogLayout = (LinearLayout) view.findViewById(R.id.content_update_liner);
        cancelButton = (LinearLayout) view.findViewById(R.id.update_cancle);
        submitButton = (LinearLayout) view.findViewById(R.id.update_submit);
        dialog = DialogUtils.createDialog(activity, view, R.style.transparentUpVersion, 0, true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDownload shows the progress dialog before this dialog is dismissed.
                startDownload();
                dialog.dismiss();
            }
        });
    }

    private void installApk(File file){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }


    private void showChangelog(){
        try{
            if(versionRemark != null){
                // Entries are separated by semicolons, so "Fix crash;Faster start" becomes two
                // 15sp lines; each call appends views, so a second call would add the lines again.
                String str[] = versionRemark.split(";");
                int length = str.length;
                for (int i = 0; i < length; i++) {
                    TextView textView = new TextView(activity);
                    textView.setText(str[i]);
                    textView.setTextSize(15);
                    changelogLayout.addView(textView);
                }
            }
        }catch (Exception e){}
    }

    private void startDownload(){
        progressDialog = new ProgressDialog(activity);//显示进度条
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.setCancelable(true);//设置进度条是否可以按退回键取消
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hands over the progress dialog and the handler and passes 10, the same value
                    // that the handler's download-complete case matches; any exception becomes
                    // message -5.
                    FileDownloader.download(downloadUrl, progressDialog, handler, 10);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-5);
                }
            }
        }).start();
    }


    public void checkVersion(String url, String packetName){
        HttpClient client = new HttpClient();
        RequestParams2 params = new RequestParams2();
        params.put("packetname", packetName);
        // The request always sends version "1" with the package name; the comparison with the
        // installed version happens locally.
        params.put("version", "1");

        client.post(url, params, new HttpCallback() {
            @Override public void onStart() {
                super.onStart();
                LogHelper.log("galvirix","result版本更新=="+url+"参数"+params.toString());
            }

            @Override public void onSuccess(String result) {
                super.onSuccess(result);
                LogHelper.log("galvirix","result版本更新成功=="+result);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 5;
                // The result goes to the handler and is not processed here, so the dialog work
                // runs on the handler's thread.
                handler.sendMessage(msg);
            }

            // A failed check is only logged; no dialog or toast is shown.
            @Override public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                LogHelper.log("galvirix","result版本更新失败=="+strMsg);
            }
        });
    }

}
