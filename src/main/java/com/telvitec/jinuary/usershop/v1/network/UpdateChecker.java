/*
 * Asks the server whether a newer version exists and, if so, offers to download and install the
 * APK. The version code goes out through ShopApi; UpdateCallback reads data.is_new from the reply,
 * showing a download dialog for 2 and, on manual checks, an up-to-date toast for 1.
 * ApkDownloadTask then posts a progress notification, streams the file to update.apk in the app's
 * download directory on a background thread, and opens the package installer when done.
 */
package com.telvitec.jinuary.usershop.v1.network;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.telvitec.jinuary.common.api.EmptyChecker;
import com.telvitec.jinuary.common.api.ErrorToast;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.ParseException2;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.ShopApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动检查版本更新
 */
@SuppressWarnings("deprecation")
public class UpdateChecker {

    private Context context;
    private ApkDownloadTask downloadTask; // 下载APK任务
    private boolean manualCheck = false; // 自动或手动检查更新
    private RequestHandle<?> request;
    private ShopApi requestManager;
    private Dialog loadingDialog; // 更新检查dialogloading


    /**
     * Sends the check at once; the request is not kept in request, so cancelRequest does not reach
     * it, and requestManager stays null, so checkUpdate must not be called on an instance built
     * here.
     */
    public UpdateChecker(final Context context, ShopApi api) {
        this.context = context;

        String versionStr = "" + getVersionCode(context);
        RequestHandle checkRequest;
        checkRequest = api.updateVersion(new UpdateCallback(), versionStr);

        api.addToQueue(checkRequest);
    }

    /**
     * Builds a checker that sends nothing until checkUpdate; manual makes an up-to-date reply show
     * a toast, and loadingDialog, if not null, is shown during the check.
     */
    public UpdateChecker(final Context context, ShopApi api, boolean manual, Dialog loadingDialog) {
        this.context = context;
        this.manualCheck = manual;
        this.loadingDialog = loadingDialog;
        requestManager = api;
    }

    private int getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        // Stays -1 when the package cannot be found, which is then sent as the version string
        // "-1".
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void showUpdateDialog(final String link, final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();
        dialog.setMessage(msg);
        dialog.setTitle("发现新版本");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(Dialog.BUTTON_POSITIVE, "立刻下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int arg1) {
                d.dismiss();
                // A second tap while a download is running shows a toast instead of starting a
                // parallel download into the same file.
                if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(context, "文件正在下载中", Toast.LENGTH_SHORT).show();
                } else {
                    startDownload(link);
                }
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int arg1) {
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both outcomes dismiss the loading dialog before anything else is shown.
     */
    private class UpdateCallback implements StringListener {

        @Override
        public void onError(ErrorInfo info) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ErrorToast.showError(context, info);
        }

        @Override
        public void onSuccess(String data) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // An empty reply, a null data object or a missing is_new ends the check silently.
            if (!EmptyChecker.isEmpty(data)) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("data")) {
                        JSONObject dataJson = object.getJSONObject("data");
                        if (!dataJson.isNull("is_new")) {
                            int version = dataJson.getInt("is_new");
                            if (version == 2) {
                                String link = "";
                                String msg = "";
                                // A missing link or msg falls back to an empty string.
                                if (!dataJson.isNull("link"))
                                    link = dataJson.getString("link");
                                if (!dataJson.isNull("msg"))
                                    msg = dataJson.getString("msg");
                                showUpdateDialog(link, msg);
                            } else if (version == 1 && manualCheck) {
                                Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported through the same path as a network error.
                    this.onError(new ParseException2());
                }
            }
        }
    }

    public void checkUpdate() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Cancels the previous check before sending a new one, so request always holds the latest
        // check.
        cancelRequest();
        String versionStr = "" + getVersionCode(context);
        request = requestManager.updateVersion(new UpdateCallback(), versionStr);
        requestManager.addToQueue(request);
    }

    public void startDownload(String url) {

        // A new task is made each time because an AsyncTask can run only once; setDownloadParams
        // must come before execute, since onPreExecute needs the context.
        downloadTask = new ApkDownloadTask();
        downloadTask.setDownloadParams(context, url);
        downloadTask.execute();
    }

    /**
     * Runs its callbacks in AsyncTask order: onPreExecute on the main thread builds the
     * notification, doInBackground downloads, onProgressUpdate refreshes the notification and
     * onPostExecute removes it and installs. The nm and nb fields are set only in onPreExecute, so
     * the other callbacks rely on it having run.
     */
    public static class ApkDownloadTask extends AsyncTask<Void, Integer, File> {

        private NotificationManager nm;
        private NotificationCompat.Builder nb;
        private Context context;
        private String url;

        private final String sdCardErrorMsg = "请检查SD卡是否正确";
        private final String invalidUrlMsg = "无效的下载地址，请稍候再试";
        private final String apkFileName = "update.apk";
        private final String downloadDirType = Environment.DIRECTORY_DOWNLOADS;

        // 是否使用了内部存储目录，安装前需修改文件权限
        private boolean usingInternalStorage = false;
        /**
         * The same id is used to post, update and cancel the progress notification.
         */
        private final int notificationId = 1;

        private PendingIntent createPendingIntent(int flag) {
            PendingIntent pt = null;
            Intent intent = new Intent();
            // Wraps an empty Intent, used only as the notification's content intent.
            pt = PendingIntent.getActivity(context, 1, intent, flag);
            return pt;
        }

        /**
         * 获取外置应用目录
         */
        @SuppressLint("InlinedApi")
        private File getDownloadDir() {
            String sdCardState = "";
            // A failure reading the storage state is treated like unmounted storage.
            try {
                sdCardState = Environment.getExternalStorageState();
            } catch (Exception e) {
                sdCardState = "";
            }
            File downloadPath = null;
            if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
                usingInternalStorage = false;
                downloadPath = context.getExternalFilesDir(downloadDirType);
                // getExternalFilesDir can return null even when storage is mounted, so the
                // internal directory is the fallback in both cases, and usingInternalStorage tells
                // installApk to change the file mode.
                if (downloadPath == null) {
                    downloadPath = context.getDir("download", 8);
                    usingInternalStorage = true;
                }
            } else {
                downloadPath = context.getDir("download", 8);
                usingInternalStorage = true;
            }
            return downloadPath;
        }

        private void showToast(Context ctx, final String info) {
            // Posted to the main looper because downloadApk runs on the background thread.
            Handler handler = new Handler(ctx.getMainLooper());
            final Context context = ctx;
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void deleteFile(File tempFile) {
            if (tempFile != null && tempFile.exists())
                tempFile.delete();
        }

        protected void onDownloadComplete(File tempFile) {
            super.onPostExecute(tempFile);
            nm.cancel(notificationId);
            // A null file covers HTTP errors, exceptions, a non-https URL and a missing directory,
            // so the last two show their own toast and then this one.
            if (tempFile != null) {
                installApk(tempFile);
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }

        protected void updateProgress(Integer... values) {
            // Only a single percentage value is handled; for example 512000 of 2048000 bytes gives
            // 25, drawn on a 0 to 100 bar.
            if (values.length == 1) {
                nb.setContentText(values[0] + "%");
                nb.setProgress(100, values[0], false);
                android.app.Notification notification = nb.build();
                nm.notify(notificationId, notification);
            }
        }

        protected File downloadApk(Void... params) {
            File tempFile = null;
            InputStream is = null;
            FileOutputStream fos = null;
            // Only https links are downloaded; anything else shows invalidUrlMsg and returns null.
            if (url.startsWith("https://")) {
                File downloadDir = getDownloadDir();
                if (downloadDir != null) {
                    tempFile = new File(downloadDir, apkFileName);
                    // Any earlier update.apk is removed so the new download starts from an empty
                    // file.
                    deleteFile(tempFile);
                    try {
                        URL httpUrl = new URL(url);
                        HttpURLConnection conn = null;
                        conn = (HttpURLConnection) httpUrl.openConnection();
                        is = conn.getInputStream();
                        fos = new FileOutputStream(tempFile);
                        // The content length is -1 when the server does not send it, and the max >
                        // 0 check then skips progress updates.
                        int max = conn.getContentLength();
                        int read = 0;
                        int downloaded = 0;
                        byte[] buff = new byte[1024];
                        // 更新通知消息的时间
                        long beginTime = System.currentTimeMillis();
                        conn.connect();
                        int rspCode = conn.getResponseCode();
                        // An HTTP status of 400 or above ends the download with null, which
                        // onDownloadComplete reports as a failure.
                        if (rspCode >= 400)
                            return null;
                        else {
                            // Progress uses a long product because downloaded * 100 in int would
                            // overflow: 30000000 bytes times 100 is 3000000000, above
                            // Integer.MAX_VALUE.
                            while ((read = is.read(buff)) != -1) {
                                fos.write(buff, 0, read);
                                // 累加下载数据的大小
                                downloaded += read;
                                // 判断当前时间减去最后一次发送通知时间，大于1000毫秒则发送
                                if (max > 0 && System.currentTimeMillis() - beginTime > 1000) {
                                    // 更新进度通知
                                    publishProgress((int) (downloaded * 100L / max));
                                    // Resetting the mark limits progress notifications to about
                                    // one per second.
                                    beginTime = System.currentTimeMillis();
                                }
                            }
                            conn.disconnect();
                            fos.close();
                            is.close();
                        }
                    } catch (MalformedURLException e) {
                        // Any URL or I/O failure returns null so onDownloadComplete shows the
                        // failure toast.
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        // 关闭流
                        if (fos != null) {
                            // The streams are closed again here so they are released on the
                            // early-return and exception paths as well.
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    showToast(context, sdCardErrorMsg);
                }
            } else {
                showToast(context, invalidUrlMsg);
            }
            return tempFile;
        }

        public void setDownloadParams(Context ctx, String url) {
            this.context = ctx;
            this.url = url;
        }

        public void installApk(File tempFile) {
            // Only files in the internal directory get mode 644, via a chmod process, so the
            // package installer can read them.
            if (usingInternalStorage) {
                // 安装之前要把安装包权限设置为644
                String[] temp = new String[] { "chmod", "644", tempFile.toString() };
                ProcessBuilder builder = new ProcessBuilder(temp);
                try {
                    builder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Opens the system package installer on the downloaded file through a file Uri.
            intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        @Override
        protected File doInBackground(Void... params) {
            return downloadApk(params);
        }

        @Override
        protected void onPostExecute(File result) {
            onDownloadComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the notification manager and builder that updateProgress and
            // onDownloadComplete reuse, starting the bar at 0 of 100.
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nb = new NotificationCompat.Builder(context);
            nb.setWhen(System.currentTimeMillis()).setContentText("0%").setContentIntent(createPendingIntent(0)).setAutoCancel(false).setContentTitle("正在下载").setTicker("开始下载")
                    .setSmallIcon(R.drawable.app_logo);
            nb.setProgress(100, 0, false);
            android.app.Notification notification = nb.build();
            nm.notify(notificationId, notification);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }

    public void cancelRequest() {
        // Does nothing before the first checkUpdate, since request is only set there.
        if (request != null) {
            request.cancel();
        }
    }

}
