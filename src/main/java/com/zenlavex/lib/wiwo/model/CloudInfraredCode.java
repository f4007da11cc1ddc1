/*
 * Fetches infrared codes from a cloud service for one device. smartMatch posts the device's IR
 * type, the button command and the captured IR bytes as hex, and receives a list of candidate
 * products. downloadInfraredCode then fetches a chosen code file into the infrared directory and
 * records its file name on the device row. The device type is read once in the constructor and
 * decides both the IR type used in matching and the download URL built from a file name. Only the
 * most recent download may report a result: older ones return 2, which onPostExecute drops.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.InfraredProduct;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.infrared.InfraredHelper;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

/**
 * 云端.红外码获取.
 */
public class CloudInfraredCode {

    private static final String TAG = CloudInfraredCode.class.getSimpleName();

    /**
     * Public and non-final, so any code can point matching at another endpoint before calling
     * smartMatch.
     */
    public static String URL = "http://203.0.113.1:10003/jsp/StandardIR.jsp";

    /**
     * Milliseconds, used both as the HTTP client timeout and as the URL connect timeout.
     */
    private static final int TIMEOUT = 15000;

    private Context mContext;

    private String irType;

    private CloudInfraredCodeResult mCloudInfraredCodeResult;

    private int mDeviceType;

    private AsyncHttpClient client;

    private String mCurrDownloadUrl;

    private String mUid;

    private int mDeviceIndex;

    public CloudInfraredCode(Context context, String uid, int deviceIndex) {
        this.mContext = context;
        mUid = uid;
        mDeviceIndex = deviceIndex;
        // A device row must exist for uid and deviceIndex; a null result makes the next line throw
        // NullPointerException. The lookup runs on the calling thread.
        Device device = new DeviceDao(context).queryDevice(uid, deviceIndex);
        mDeviceType = device.getDeviceType();
        // The IR type is sent as the string form of the value that deviceType2IrType returns.
        irType = new StringBuilder().append(DeviceTool.deviceType2IrType(mDeviceType)).toString();
    }

    /**
     * 智能匹配红外码
     *
     * @param command
     * @param ir
     */
    public void smartMatch(String command, byte[] ir) {
        RequestParams params = new RequestParams();

        try {
            // An encoding failure is only logged, and the request is still posted with whatever
            // parameters were added before it.
            String code = "utf-8";
            params.put("IrType", URLEncoder.encode(irType == null ? "" : irType, code));
            // The brand is always sent empty.
            params.put("Brand", URLEncoder.encode("", code));
            params.put("Order", URLEncoder.encode(command == null ? "" : command, code));

            String irStr = StringUtil.bytesToHexString(ir);
            params.put("IR", URLEncoder.encode(irStr == null ? "" : irStr, code));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new AsyncHttpClient();
        client.setTimeout(TIMEOUT);
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                LibLog.i(TAG, "onSuccess()-response:" + response);
                List<InfraredProduct> infraredProducts = InfraredHelper.parseIrJson(response);
                // callBack treats a null or empty list as INFRARED_MATCH_FAIL, so an empty match
                // is reported the same way as a network failure.
                callBack(infraredProducts, WiwoError.INFRARED_MATCH_FAIL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LibLog.e(TAG, "onFailure()-statusCode:" + statusCode + ",error:" + error);
                if (error != null) {
                    error.printStackTrace();
                }
                callBack(null, WiwoError.INFRARED_MATCH_FAIL);
            }
        });
    }

    /**
     * 下载红外码
     *
     * @param infraredName 匹配成功后返回的红外码号.
     */
    public void downloadInfraredCode(String brand, final String infraredName) {
        LibLog.d(TAG, "downloadInfraredCode()-brand:" + brand + ",infraredName:" + infraredName);
        // The download URL is derived from the matched file name and the device type read in the
        // constructor.
        String url = InfraredHelper.getLoadIrURLByFileName(infraredName, mDeviceType);
        download(url);
    }

    /**
     * 下载红外码
     *
     * @param url 红外码的下载地址.
     */
    public void downloadInfraredCode(final String url) {
        LibLog.d(TAG, "downloadInfraredCode()-url:" + url);
        download(url);
    }

    private void download(final String urlStr) {
        // Set before the task starts, so a newer call overwrites it and an older task that
        // finishes later sees the mismatch.
        mCurrDownloadUrl = urlStr;
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {

                String urlStr = params[0];
                try {
                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.connect();
                    // 取得文件的总大小
                    int lenghtOfFile = connection.getContentLength();
                    InputStream is = url.openStream();
                    LibLog.d(TAG, "loadIR()-length[" + lenghtOfFile + "]");

                    InputStream istream = connection.getInputStream();
                    String fileName = InfraredHelper.parseFileName(urlStr);
                    LibLog.d(TAG, "loadIR()-fileName[" + fileName + "]");
                    InfraredHelper infraredHelper = new InfraredHelper();
                    infraredHelper.initDir(mContext);
                    String dir = infraredHelper.getDir(mContext);
                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    // The target path comes from getPath for this URL. isInsideDir rejects any
                    // path that resolves outside the infrared directory, such as one reached
                    // through ".." segments.
                    File file = new File(infraredHelper.getPath(mContext, urlStr));
                    if (!isInsideDir(dirFile, file)) {
                        throw new IOException("File path is outside of the infrared directory: " + file.getPath());
                    }
                    // An existing file is truncated by FileOutputStream and rewritten from the
                    // start.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    int count = 0;
                    OutputStream output = new FileOutputStream(file);
                    byte[] data = new byte[2048];
                    while ((count = is.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    istream.close();
                    LibLog.i(TAG, "loadIR()-urlStr[" + urlStr + "]下载成功");
                    // Only the download that is still current records the file name on the device
                    // row, with flag 1, and reports 0. A stale download returns 2 and leaves the
                    // database untouched.
                    if (mCurrDownloadUrl.equals(urlStr)) {
                        new DeviceDao(mContext).updFileName(mUid, mDeviceIndex, fileName, 1);
                        return 0;
                    } else {
                        return 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the current download is reported as -1; a stale download
                    // again returns 2.
                    if (mCurrDownloadUrl.equals(urlStr)) {
                        return -1;
                    } else {
                        return 2;
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    // 2表示已不是当前下载的地址
                    if (result != 2) {
                        // 0 reaches onDownloadSuccess and -1 reaches onFailure(-1).
                        callback(result);
                    }
                }
            }

        }.execute(urlStr);
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links. The trailing separator
     * keeps "/data/irx/f" from matching base "/data/ir", and the length check rejects the
     * directory itself. For example, "/data/ir/tv" passes and "/data/ir2/tv" fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix) && path.length() > prefix.length();
    }

    /**
     * Used only for matching results. A non-empty list goes to onInfraredProductList, and a null
     * or empty one goes to onFailure with the given code.
     */
    private void callBack(List<InfraredProduct> infraredProducts, int errorCode) {

        if (mCloudInfraredCodeResult != null) {
            if (infraredProducts == null || infraredProducts.size() == 0) {
                mCloudInfraredCodeResult.onFailure(errorCode);
            } else {
                mCloudInfraredCodeResult.onInfraredProductList(infraredProducts);
            }
        }
    }

    /**
     * Used only for download results; 0 means success, and any other value is passed through to
     * onFailure.
     */
    private void callback(int errorCode) {

        if (mCloudInfraredCodeResult != null) {
            if (errorCode == 0) {
                mCloudInfraredCodeResult.onDownloadSuccess();
            } else {
                mCloudInfraredCodeResult.onFailure(errorCode);
            }
        }
    }

    public void setOnCloudInfraredCodeResult(CloudInfraredCodeResult cloudInfraredCodeResult) {
        // Passing null drops all later results, including those of requests already running.
        this.mCloudInfraredCodeResult = cloudInfraredCodeResult;
    }

    /**
     * 云端红外码获取结果
     */
    public interface CloudInfraredCodeResult {

        /**
         * 成功获取匹配的红外码列表
         *
         * @param list 匹配的红外码列表
         */
        void onInfraredProductList(List<InfraredProduct> list);

        /**
         * 下载红外码成功
         */
        void onDownloadSuccess();

        /**
         * 失败
         *
         * @param error {@linkplain WiwoError}
         */
        void onFailure(int error);
    }
}
