/*
 * Holds the URL, ordered parameters, timeout, resume flag and save path. The fields are
 * package-private and read directly by LKHttpManager's Task.
 */
package tech.galvirix.lkclasslib.http.xhttp;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求参数: GET时参数拼到地址后; POST时为表单, 有文件时为multipart
 */
public class RequestParams {
    final String uri;
    /**
     * LinkedHashMap keeps insertion order, so the query and body follow the order of the add
     * calls. Adding the same name again replaces the value and keeps its first position.
     */
    final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    /**
     * 15000 ms by default.
     */
    int connectTimeout = 15 * 1000;
    boolean autoResume;
    String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /**
     * 毫秒, 同时用作读取超时; 0为不限
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 下载时保存路径中已有的部分从断点续传
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * 设置后返回内容写入这个文件, 回调得到File
     */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void addBodyParameter(String name, String value) {
        params.put(name, value);
    }

    /**
     * Any File entry makes a POST go out as multipart, while a GET ignores it.
     */
    public void addBodyParameter(String name, File file) {
        params.put(name, file);
    }

    /**
     * 值按String.valueOf发送, null不发送
     */
    public void addParameter(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
    }
}
