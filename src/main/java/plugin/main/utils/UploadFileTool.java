/*
 * Uploads a local file in two asynchronous HTTP steps that share one static AsyncHttpClient: a GET
 * to keyUrl returns JSON carrying a key, and only when that reply reports success does a multipart
 * POST send the file and key to fileServerUrl. The caller gets no return value. The outcome
 * arrives as a sticky SaveImageEvent on the default EventBus, with path filled from the upload
 * reply's data on success and left unset on the failure branches. The two nested bean classes give
 * fastjson the shape of the upload reply.
 */
package plugin.main.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import core.chat.log.L;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.main.event.SaveImageEvent;

public class UploadFileTool {

    /**
     * Shared by the key request and the upload request, so both go through the same client
     * settings.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static String keyUrl = "http://resources.shop.example/v1/auth";
    public static String fileServerUrl = "http://resources.shop.example/v1/upload/file/save?uptype=0";

    /**
     * Returns at once. The path is captured by the callback and only turned into a File after the
     * key reply arrives, so the file must still exist at that time.
     */
    public static void uploadNormalFile(final String filePath) {
        client.get(keyUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset before JSON parsing.
                String response = new String(bytes);
                L.e(this.getClass().getName(), "i==" + statusCode);
                SaveImageEvent event = new SaveImageEvent();
                if (response != null) {
                    try {
                        JSONObject sObj = new JSONObject(response);
                        // The value is discarded, but getInt throws JSONException when "code" is
                        // missing or not numeric, so such a reply takes the catch branch and posts
                        // a failure event.
                        sObj.getInt("code");
                        boolean success = sObj.getBoolean("success");
                        // getString throws rather than returning null for a missing key, which
                        // also ends in the catch branch.
                        String key = sObj.getString("key");
                        if (success && key != null) {
                            File file = new File(filePath);
                            // The existence check happens inside uploadFile, which posts its own
                            // event.
                            uploadFile(key, file);
                        } else {
                            EventBus.getDefault().postSticky(event);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().postSticky(event);
                    }
                }
            }

            // A network or HTTP-status failure of the key request gives subscribers an event whose
            // path is unset.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                L.e(this.getClass().getName(), "     i" + statusCode);

                SaveImageEvent event = new SaveImageEvent();
                EventBus.getDefault().postSticky(event);
            }
        });

    }

    /**
     * When the file is null or absent, posts a failure event without any network call; otherwise
     * the reply to the POST decides the event.
     */
    private static void uploadFile(String key, File myFile) {
        if (myFile == null || !myFile.exists()) {
            SaveImageEvent event = new SaveImageEvent();
            EventBus.getDefault().postSticky(event);
            Log.e("TAG", "uploadFile--要上传的文件不存在！！！");
            return;
        }
        // The multipart body holds the key from the auth reply, the file name, and the file
        // contents.
        RequestParams params = new RequestParams();
        try {
            params.put("key", key);
            params.put("uploadFileName", myFile.getName());
            params.put("uploadFile", myFile);
            L.e(fileServerUrl);
            L.e("图片上传时的大小" + myFile.length());
            client.post(fileServerUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    L.e(this.getClass().getName(), "arg0==" + statusCode + "response===" + response);
                    SaveImageEvent event = new SaveImageEvent();
                    try {
                        // fastjson fills code, data and success by field name, mapping data to
                        // UploadFileDataBean.
                        UploadFileBean uploadFileBean = JSON.parseObject(response, UploadFileBean.class);
                        // If parseObject returns null, for example on an empty body, toString
                        // throws here and the catch posts the failure event.
                        L.e(this.getClass().getName(), "解析成功" + uploadFileBean.toString());
                        // Both branches post an event; only a non-null data sets path, so a null
                        // path means the upload gave nothing usable.
                        if (uploadFileBean.data != null) {
                            event.path = uploadFileBean.data.path;
                            EventBus.getDefault().postSticky(event);
                        } else {
                            EventBus.getDefault().postSticky(event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(this.getClass().getName(), "解析失败");
                        EventBus.getDefault().postSticky(event);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    L.e(this.getClass().getName(), "     arg0" + statusCode + "     arg1" + headers + "    arg2" + bytes);
                    SaveImageEvent event = new SaveImageEvent();
                    EventBus.getDefault().postSticky(event);
                }
            });
        } catch (Exception e) {
            // Reached when building the params or starting the post throws; the caller still gets
            // an event without a path.
            e.printStackTrace();
            SaveImageEvent event = new SaveImageEvent();
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Top-level upload reply. Only data is read by uploadFile; code and success appear only in
     * toString for logging.
     */
    public static class UploadFileBean {
        @Override
        public String toString() {
            return "uploadFileBean{" +
                    "code=" + code +
                    ", data=" + data +
                    ", success=" + success +
                    '}';
        }

        public int code;

        public UploadFileDataBean data;
        public boolean success;
    }

    /**
     * Fields of the uploaded file record; path is the only one copied into SaveImageEvent.
     */
    public static class UploadFileDataBean {
        public String title;
        public int type;
        public String url;
        public String path;
        public int size;
        public String suffix;

        @Override
        public String toString() {
            return "UploadFileDataBean{" +
                    "title='" + title + '\'' +
                    ", type=" + type +
                    ", url='" + url + '\'' +
                    ", path='" + path + '\'' +
                    ", size=" + size +
                    ", suffix='" + suffix + '\'' +
                    '}';
        }
    }
}
