/*
 * Buffers statistics events as JSON records appended to pageStaticInfoFile under
 * SdkConfig.rootDir, and uploads that buffer together with the crash reports in
 * SdkConfig.errorDir. Each record method stamps times and calls saveStatRecord, which builds the
 * record on a new thread and appends it followed by a comma. uploadPendingLogs wraps the buffer in
 * brackets and posts it; on success, uploadFile trims only the bytes that were sent, so records
 * appended during the upload survive. Appends to the buffer, its read before upload and the trim
 * after success all lock on this instance.
 */
package tech.galvirix.lk_mobile_sdk.stats;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.core.util.LogHelper;
import tech.galvirix.lk_mobile_sdk.config.ApiUrls;
import tech.galvirix.lk_mobile_sdk.config.SdkConfig;
import tech.galvirix.lk_mobile_sdk.core.util.AppInfo;
import tech.galvirix.lk_mobile_sdk.common.device.DeviceInfo;
import tech.galvirix.lk_mobile_sdk.core.util.NetworkUtils;
import tech.galvirix.lk_mobile_sdk.http.HttpCallback;
import tech.galvirix.lk_mobile_sdk.http.HttpClient;
import tech.galvirix.lk_mobile_sdk.http.RequestParams2;

//定义统计报告类
public class StatsReporter implements StatsSink {

    /**
     * Null when the manager was created before init; saveStatRecord then does nothing.
     */
    private Context context;

    /**
     * Set by recordAppLaunch and 0 until then; recordAppEnd measures from it.
     */
    private long launchTime;
    /**
     * A single field, so only one page is timed at a time: a second startPage before endPage
     * restarts the clock, and the pageName given to startPage is not stored.
     */
    private long pageStartTime;

    /**
     * Read when each record's thread runs, not when the event was called, and also sent as appId
     * with each crash upload.
     */
    private String appKey;

    public StatsReporter(Context context) {
        this.context = context;
    }

    @Override
    public void recordAppLaunch() {
        launchTime = System.currentTimeMillis();
        // Launch record: the date is the launch time and the duration is 0.
        saveStatRecord("appLaunch", launchTime, 0, "appLaunch", SdkConfig.pageStaticInfoFile);
    }

    //保存上传信息
    private void saveStatRecord(final String action, final long date, final long durtion, final String pageName, final String logPath) {
        // Returns without recording when context is null. Device details are gathered on a new
        // thread, so the caller returns at once; because each event gets its own thread, records
        // can reach the file in a different order from the calls.
        if (context != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String deviceName = DeviceInfo.getOperatorName(context);
                    String deviceModel = DeviceInfo.getModel();
                    String osVersion = DeviceInfo.getOsVersion();
                    String deviceBrand = DeviceInfo.getBrand();
                    String deviceSysAvailMemory = DeviceInfo.getAvailableMemory(context);
                    String deviceSysTotalMemory = DeviceInfo.getTotalMemory(context);
                    String osName = DeviceInfo.getNetworkType(context);
                    String mobileOperator = DeviceInfo.getOperatorName(context);
                    String deviceId = DeviceInfo.getDeviceId2(context);
                    String devicePhoneNum = DeviceInfo.getPhoneNumber(context);
                    String appKey = StatsReporter.this.appKey;
                    String appVersion = AppInfo.getVersionName(context);
                    try {
                        JSONObject postJsonObj = new JSONObject();
                        postJsonObj.put("action", action);
                        postJsonObj.put("date", date);
                        postJsonObj.put("appKey", appKey);
                        postJsonObj.put("userInfo", "123456785445564abde");
                        JSONObject parameter = new JSONObject();
                        parameter.put("pageName", pageName);
                        parameter.put("durtion", durtion);
                        postJsonObj.put("parameter", parameter);
                        JSONObject deviceJsonObj = new JSONObject();
                        deviceJsonObj.put("osName", "Android");
                        deviceJsonObj.put("osVersion", osVersion);
                        deviceJsonObj.put("deviceName", deviceName);
                        deviceJsonObj.put("appVersion", appVersion);
                        deviceJsonObj.put("connection", osName);
                        deviceJsonObj.put("deviceId", deviceId);
                        // The operator code defaults to 1 and becomes 2 or 3 when the operator
                        // name contains 联通 or 电信; a name containing 移动 also gives 1.
                        String mobileType = "1";
                        if (mobileOperator.contains("移动")) {
                            mobileType = "1";
                        } else if (mobileOperator.contains("联通")) {
                            mobileType = "2";
                        } else if (mobileOperator.contains("电信")) {
                            mobileType = "3";
                        }
                        deviceJsonObj.put("mobileOperator ", mobileType);
                        deviceJsonObj.put("deviceModel", deviceModel);
                        deviceJsonObj.put("deviceBrand", deviceBrand);
                        deviceJsonObj.put("deviceSysAvailMemory", deviceSysAvailMemory);
                        deviceJsonObj.put("deviceSysTotalMemory", deviceSysTotalMemory);
                        deviceJsonObj.put("devicePhoneNum", devicePhoneNum);

                        postJsonObj.put("device", deviceJsonObj);
                        File fPath = new File(SdkConfig.rootDir);
                        if (!fPath.exists()) {
                            fPath.mkdirs();
                        }
                        File fileName = new File(fPath, logPath);
                        if (!fileName.exists()) {
                            fPath.createNewFile();
                        }
                        // Same lock as the buffer read in uploadPendingLogs and the trim in
                        // uploadFile, so a record is never half-written while the buffer is read
                        // or cut.
                        synchronized (StatsReporter.this) {
                            FileWriter oFileWriter = new FileWriter(fileName, true);
                            // The trailing comma makes the file a comma-separated run of objects,
                            // such as {a},{b}, which uploadPendingLogs turns into a JSON array.
                            oFileWriter.write(postJsonObj.toString() + ",");
                            oFileWriter.flush();
                            oFileWriter.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Adds the entry names, not full paths, of dir and then of every subdirectory to the list; a
     * missing or unreadable directory adds nothing.
     */
    public void listFilesRecursively(String dir, ArrayList<String> allFilePathList) {
        File file = new File(dir);
        File[] files = file.listFiles();
        String list[] = file.list();
        if (list != null) {
            allFilePathList.addAll(Arrays.asList(list));
        }
        if (files != null) {
            for (File file2 : files) {
                if (file2.isDirectory()) {
                    listFilesRecursively(file2.getAbsolutePath(), allFilePathList);
                }
            }
        }
    }

    //设置AppKey
    @Override
    public boolean setAppKey(String appkey) {
        // Stores the key used by later records and crash uploads; the method always returns false.
        this.appKey = appkey;
        new HttpClient().get(ApiUrls.addressUrl, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject result = new JSONObject(data);
                    int code = result.optInt("code");
                    if (code == 200) {
                        JSONObject jsonData = result.getJSONObject("data");
                        String region_id = jsonData.optString("region_id");
                        String area_id = jsonData.optString("area_id");
                        String country_id = jsonData.optString("country_id");
                        String city_id = jsonData.optString("city_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    @Override
    public void recordAppEnd() {
        long appUseTime = System.currentTimeMillis();
        // The duration is whole seconds since launchTime, by integer division: ending 90500 ms
        // after launch gives 90. The record's date is the launch time, not the end time.
        saveStatRecord("appEnd", launchTime, (appUseTime - launchTime) / 1000, "onEnd", SdkConfig.pageStaticInfoFile);
    }

    @Override
    public void startPage(String pageName) {
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void uploadLogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPendingLogs();
            }
        }).start();
    }

    @Override
    public void endPage(String pageName) {
        // The duration is counted from the latest startPage, whatever page name it was given; with
        // no startPage yet, pageStartTime is 0.
        long nowTime = System.currentTimeMillis();
        // 记录页面使用时长
        saveStatRecord("pageDuration", pageStartTime, (nowTime - pageStartTime) / 1000, pageName, SdkConfig.pageStaticInfoFile);
    }

    public String[] listFiles(String ProjectPath) {
        File projectFile = new File(ProjectPath);
        return projectFile.list();
    }

    //上传缓存的日志
    public void uploadPendingLogs() {
        // When uploadEnabled is false, nothing is posted, whatever fileUploadEnabled or the
        // network state say. Otherwise, when connected, the behaviour buffer is posted first and
        // then each crash file on one extra thread.
        if (!SdkConfig.uploadEnabled) {
            if (SdkConfig.fileUploadEnabled){
            if (NetworkUtils.isNetworkConnected(context)) {

            }
            }
        } else {
            if (NetworkUtils.isNetworkConnected(context)){
                RequestParams2 request = new RequestParams2();
                String fileName = SdkConfig.rootDir+SdkConfig.pageStaticInfoFile;
                synchronized (this) {
                    // Wraps the buffer as a JSON array after stripping its final comma: {a},{b},
                    // becomes [{a},{b}]. If the file cannot be read, readFile returns the text
                    // null, so the posted value is [null].
                    String data ="["+readFile(fileName).replaceAll(",$", "")+"]";
                    request.put("jsonData", data);
                    uploadFile(ApiUrls.behaviorInfoUrl,request,fileName);
                }
                new Thread(new Runnable() {//单开一个线程
                    @Override
                    public void run() {
                        ArrayList<String> allFilePathList = new ArrayList<>();
                        listFilesRecursively(SdkConfig.errorDir, allFilePathList);
                        for (int i = 0; i < allFilePathList.size(); i++) {
                            RequestParams2 params = new RequestParams2();
                            // Each listed name is joined to errorDir to rebuild the path of a file
                            // written by CrashHandler, and its info fields are re-sent as form
                            // parameters.
                            String uploadPath = SdkConfig.errorDir + allFilePathList.get(i).toString();
                            String data = readFile(uploadPath);
                            try {
                                JSONObject object = new JSONObject(data);
                                JSONObject object1 = object.getJSONObject("info");
                                String errorInfo = object1.optString("errorInfo");
                                String deiceName = object1.optString("deiceName");
                                long errorTime = object1.optLong("errorTime");
                                String sysVersion = object1.optString("sysVersion");
                                params.put("deiceName", deiceName);
                                params.put("errorInfo", errorInfo);
                                params.put("errorTime", errorTime + "");
                                params.put("sysVersion", sysVersion);
                                params.put("appId", StatsReporter.this.appKey);
                                params.put("appVersion", "1.0");
                                uploadFile(ApiUrls.errorInfoUrl, params, SdkConfig.errorDir + allFilePathList.get(i).toString());
                            } catch (JSONException e) {
                                // A file that fails to parse is skipped and stays on disk, so it
                                // is tried again on every later upload.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    //统一处理上传日志请求
    private void uploadFile(final String url, RequestParams2 params, final String path) {
        // The file length is measured before the request starts, and after a successful response
        // only that many leading bytes count as sent. A failure leaves the file untouched, so its
        // content is posted again on the next upload.
        final long sentLength = new File(path).length();
        HttpClient httpClient = new HttpClient();
        httpClient.post(url,params, new HttpCallback(){
            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("sdklog", "result上传所有日志信息==" + url);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                LogHelper.log("sdklog", "result上传所有日志信息成功==" + data);
                //成功后删除已上传的日志内容
                synchronized (StatsReporter.this) {
                    File file = new File(path);
                    if (file.exists()){
                        dropUploadedPart(file, sentLength);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String data) {
                super.onFailure(throwable, data);
                LogHelper.log("sdklog", "result上传所有日志信息失败==" + data);
            }
        });
    }

    /**
     * Keeps only the bytes past sentLength by reading them and rewriting the file from the start,
     * or deletes the file when none remain. Example: 500 bytes were sent and the file has since
     * grown to 620, so the last 120 bytes, appended during the upload, become the whole file.
     */
    private void dropUploadedPart(File file, long sentLength) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // Clamped at 0 so that a file that shrank below sentLength gives an empty remainder
            // and is deleted.
            byte[] rest = new byte[(int) Math.max(0, raf.length() - sentLength)];
            if (rest.length > 0) {
                raf.seek(sentLength);
                raf.readFully(rest);
            }
            raf.close();
            if (rest.length == 0) {
                file.delete();
                return;
            }
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(rest);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过路径读取文件数据
     *
     * @param fileName 路径
     * @return 数据
     */
    private String readFile(String fileName) {
        // Returns the text null instead of throwing when the file is missing or unreadable; lines
        // are joined with no separator.
        String s = "null";
        try {
            FileInputStream i = new FileInputStream(fileName);
            StringBuffer sb = new StringBuffer();
            DataInputStream shuRu = new DataInputStream(i);
            String temp = null;
            while ((temp = shuRu.readLine()) != null) {
                sb.append(temp);
            }
            shuRu.close();
            i.close();
            return sb.toString();
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * 记录自定义事件
     *
     * @param eventName 事件名
     */
    @Override
    public void recordCustomEvent(String eventName) {
        // Custom event record: the date is the call time, the duration is 0 and the event name
        // goes in the pageName field.
        long appUseTime = System.currentTimeMillis();
        saveStatRecord("customEvent", appUseTime, 0, eventName, SdkConfig.pageStaticInfoFile);
    }


}
