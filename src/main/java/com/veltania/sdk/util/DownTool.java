/*
 * Offers an app update in a dialog, then downloads the APK on a background thread into
 * FileUtils.FileTempDir. A notification shows percent progress, and the installer starts when the
 * download completes. The worker thread only writes the shared len field and posts messages. The
 * handler reads len, refreshes the notification every 500 ms until it reaches 100, installs on
 * message 2 and clears everything on message -1. updateAPK must come first, because down_file
 * creates the manager and notif that the handler uses.
 */
package com.veltania.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownTool {
    private NotificationManager manager;
    private Notification notif;
    /**
     * Percent downloaded, from 0 to 100. The download thread writes it, and the handler reads it
     * whenever a progress message arrives.
     */
    private int len;
    private Activity activity;
    private String apkUrl;
    /**
     * Bound to the looper of the thread that constructs DownTool, so messages are handled there.
     * Each message carries the activity in obj, which is used to resolve resource ids and show
     * toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                Activity activity = (Activity) msg.obj;
                switch (msg.what) {
                    case 0://下载出错
                    // Message 0 has no branch of its own and falls into the progress update.
                    case 1://更新下载进度
                        notif.contentView.setTextViewText(activity.getResources().getIdentifier("content_view_text1", "id", activity.getPackageName()), len + "%");
                        notif.contentView.setProgressBar(activity.getResources().getIdentifier("content_view_progress", "id", activity.getPackageName()), 100, len, false);
                        manager.notify(0, notif);
                        // Re-posts itself every 500 ms until len reaches 100, so one initial
                        // message keeps the notification refreshing for the whole download. For
                        // example, 2,048 of 8,192 bytes gives len 25, shown as "25%".
                        if (len < 100)
                            handler.sendMessageDelayed(getMessage(activity, 1), 500);
                        break;
                    case 2://下载完毕
                        // Rebuilds the same path as updateAPK from the text after the last '/' of
                        // apkUrl; ".../app-v2.apk" becomes FileTempDir + "app-v2.apk".
                        String path = FileUtils.FileTempDir + apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        ApkTools.installAPK(activity, path);
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        // Stops the self-rescheduling progress messages before cancelling
                        // notification 0; otherwise a pending tick would post the notification
                        // again.
                        handler.removeMessages(1);
                        manager.cancel(0);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public DownTool(Activity activity, String apkUrl) {
        this.activity = activity;
        this.apkUrl = apkUrl;
    }

    /**
     * When isforce is false a Cancel button is added. When it is true only the confirm button
     * remains, and because the dialog is not cancelable, starting the download is the only way
     * out.
     */
    public void updateAPK(boolean isforce) {
        String msg;
        if (!isforce)
            msg = "发现新版本是否更新？";
        else
            msg = "发现新版本,请更新";


        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String path = FileUtils.FileTempDir + apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                try {
                    // The download starts only when FileUtils reports mounted storage; an
                    // IOException from down_file is only printed.
                    if (FileUtils.isSDCardMounted())
                        down_file(apkUrl, path, activity);
                    else
                        Toast.makeText(activity, "更新失败,请检查您的SD卡是否可用", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        if (!isforce) {
            builder.setNegativeButton("取消", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts notification 0 from the pd_download layout, whose tap opens the installer for path,
     * then starts a thread that streams url into path and reports back through handler. A second
     * call reuses id 0 and replaces manager and notif.
     */
    private void down_file(final String url, final String path, final Activity activity) throws IOException {
        File apkfile = new File(path);
        Uri uri = Uri.fromFile(apkfile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notif = new Notification();
        notif.icon = activity.getResources().getIdentifier("ad_icon", "drawable", activity.getPackageName());
        notif.tickerText = "下载中...";
        notif.contentView = new RemoteViews(activity.getPackageName(), activity.getResources().getIdentifier("pd_download", "layout", activity.getPackageName()));
        notif.contentIntent = pIntent;
        manager.notify(0, notif);

        new Thread(new Runnable() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL myURL = new URL(url);
                    URLConnection conn = myURL.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    int fileSize = conn.getContentLength();// 根据响应获取文件大小

                    // A missing or zero Content-Length aborts the download, because the percent
                    // calculation divides by fileSize. The catch turns the exception into a -1
                    // message.
                    if (fileSize <= 0)
                        throw new RuntimeException("无法获知文件大小 ");
                    if (is == null)
                        throw new RuntimeException("stream is null");
                    fos = new FileOutputStream(path);
                    /**
                     * 把数据存入路径+文件名
                     */
                    byte buf[] = new byte[1024];
                    int downLoadFileSize = 0;
                    // Starts the 500 ms refresh loop in the handler.
                    handler.sendMessage(getMessage(activity, 1));
                    do {
                        // 循环读取
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        downLoadFileSize += numread;
                        // downLoadFileSize is widened to long before multiplying by 100 so large
                        // files do not overflow int; 30,000,000 bytes times 100 is above
                        // Integer.MAX_VALUE.
                        len = (int) (((long) downLoadFileSize * 100) / fileSize);
                    } while (true);
                    // Sent once read() reports end of stream; the handler then starts the
                    // installer for the written file.
                    handler.sendMessage(getMessage(activity, 2));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message error = getMessage(activity, -1);
                    // getData() creates the Bundle if needed, so the error text travels with the
                    // message and the handler shows it as a toast.
                    error.getData().putString("error", "下载失败," + ex.getMessage());
                    handler.sendMessage(error);
                } finally {
                    try {
                        // Closes the output stream first, then the input stream, each only if it
                        // was opened.
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Every message carries the activity because the handler casts obj back to Activity for
     * resource lookups and toasts.
     */
    private Message getMessage(Activity activity, int what) {
        Message message = new Message();
        message.obj = activity;
        message.what = what;
        return message;
    }
}
