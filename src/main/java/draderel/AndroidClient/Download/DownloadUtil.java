/*
 * Downloads a file through Android's DownloadManager into the public Downloads folder and
 * remembers each download id in a private SharedPreferences file, keyed by a caller-chosen string.
 * init must run first: it creates the manager and the preferences and deletes any file left under
 * the same name. download enqueues a request only when no id is stored for the key; otherwise it
 * checks the stored download's status, and a failed download has its id cleared so the next call
 * enqueues again.
 */
package draderel.AndroidClient.Download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import draderel.AndroidClient.AndroidClient.SplashScreen;

/**  
 * 系统下载管理类
 */ 
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadUtil {

    /**
     *  保存下载记录的 SharedPreferences 名称
     */
    public static final String DOWNLOAD = "Download";

    /**
     *  vpos 的下载id
     */
    public static final String DOWNID_VPOS = "vpos_id";
    /**
     *  lakala 的下载id
     */
    public static final String DOWNID_LAKALA = "lakala_id";

    private DownloadManager downloadManager;

    private SharedPreferences prefs;

    private Context context;

    /**
     * 保存下载id时使用的键
     */
    private String preferenceStr;

    /**
     * 下载url
     */
    private String urls;

    /**
     * 下载保存路径
     */
    private final static String sdcardPath = Environment.getExternalStorageDirectory().toString();

    private static String path = "/" + Environment.DIRECTORY_DOWNLOADS + "/";

    /**
     * 下载文件名称
     */
    private String apkname;

    /**
     * str is the preferences key under which this download's id is stored, name is the file name
     * saved in Downloads, and url is the source address.
     */
    public DownloadUtil(Context context, String str, String name , String url){
        this.context = context;
        this.preferenceStr = str;
        this.apkname = name;
        this.urls = url;
    }

    @SuppressWarnings("deprecation")
    public void init(){
        // downloadManager and prefs stay null until init runs, so download, stopDolod and
        // queryDownloadStatus depend on it.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        prefs = context.getSharedPreferences(DownloadUtil.DOWNLOAD, Context.MODE_PRIVATE);

        delete();
    }

    /**
     * 移除下载记录
     */
    public void stopDolod(String str){
        // A value of -1 means no id is stored; the key is removed either way.
        Long downloadId = prefs.getLong(str, -1);
        if (downloadId != -1) {
            downloadManager.remove(downloadId.longValue());
        }
        prefs.edit().remove(str).commit();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void download(){
        // A stored id means this download was already enqueued, so its status is checked instead
        // of starting a second copy.
        if(!prefs.contains(preferenceStr)){
            Uri resource = Uri.parse(encodeGB(urls));
            DownloadManager.Request request = new DownloadManager.Request(resource);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                    .getFileExtensionFromUrl(urls));
            request.setMimeType(mimeString);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);

            // The folder is created if it is missing before the request is aimed at the public
            // Downloads directory.
            File folder = new File(sdcardPath + path);

            if(!folder.exists()){
                SplashScreen.myLog(" file not exists------------------------>>");
                folder.mkdirs();
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname);

            request.setTitle("微POS下载软件 ：");

            long downloadId = downloadManager.enqueue(request);

            Log.d(" dev "," download Id = " + downloadId  +" preferenceStr == " + preferenceStr );

            // The id returned by enqueue is saved under preferenceStr, which makes later download
            // calls query this download instead of enqueueing again.
            prefs.edit().putLong(preferenceStr, downloadId).commit();
        }else{
            queryDownloadStatus();
        }
    }

    /**
     * 解析中文链接，按 GB2312 编码各路径段
     */
    public String encodeGB(String urlString) {
        String[] strArray = urlString.split("/");
        for(int i=1;i<strArray.length;i++) {
            try {
                if (i > 2) strArray[i] = URLEncoder.encode(strArray[i], "GB2312"); // [2] is the host and port, not a path segment
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            strArray[0] += "/"+strArray[i];
        }
        strArray[0] = strArray[0].replaceAll("\\+", "%20");
        return strArray[0];
    }

    private void queryDownloadStatus() {

        DownloadManager.Query query = new DownloadManager.Query();
        // The download is looked up by its stored id, with 0 used when the key is absent.
        query.setFilterById(prefs.getLong(preferenceStr, 0));
        Cursor c = downloadManager.query(query);
        if(c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            switch (status) {
                // PAUSED and PENDING have no break, so they fall through and also log the tags of
                // the states below them; none of these three states changes any stored data.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    Log.v("down", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.v("down", "下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v("down", "STATUS_FAILED");
                    if(preferenceStr != null){
                        downloadManager.remove(prefs.getLong(preferenceStr, 0));
                    }
                    // Removes only this download's stored id, so the next download() enqueues
                    // anew.
                    prefs.edit().remove(preferenceStr).commit();
                    break;
            }
        }
        // The cursor is closed whether or not it returned a row.
        if (c != null) {
            c.close();
        }
    }

    /**
     * 删除已存在的同名下载文件
     */
    public void delete(){
        // Builds the same path that download saves to, so an old copy is removed before a new
        // download starts.
        File file = new File(sdcardPath + path + apkname);
        deleteFile(file);
    }

    /**
     * 删除文件；若是目录则递归删除其中的文件
     */
    public void deleteFile(File file) {
        Log.d("dev test --- >> " , file.getPath());
        // For a directory, only its contents are deleted recursively; the directory itself stays
        // in place.
        if (file.exists()) {
            Log.d("dev test --- >> " , "file  exist ");
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                Log.d("dev test --- >> " , "file  exist ");
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

}
