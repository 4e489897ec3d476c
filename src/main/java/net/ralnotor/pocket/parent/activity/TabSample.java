/*
 * Hosts the app's four-tab main screen, checks a remote version file for updates and receives
 * server push messages over a Socket.IO connection. On creation it builds the tabs, fetches the
 * version data, then requests the user's info; that info's userId names the two socket channels it
 * subscribes to before connecting. Each push message is parsed into the shared notfBean and
 * handled on the UI thread: it opens a chat screen, vibrates, or posts a system notification,
 * depending on whether the app is in the foreground and which activity is on top. The socket is
 * disconnected and stripped of listeners in onDestroy.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.NotfBean;
import net.ralnotor.pocket.parent.bean.VersionBean;
import net.ralnotor.pocket.parent.utils.DownLoadUtils;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class TabSample extends TabActivity {
    private TabHost tabHost;
    private String currentitem = "";
    private Vibrator vibrator;
    private String userId;
    private Socket mSocket;
    private NotfBean notfBean = new NotfBean();
    private Notification notification;
    private FinalHttp fh = new FinalHttp();

    {
        try {
            IO.Options opts = new IO.Options();
            opts.query = "encounterID=" + 47;
            mSocket = IO.socket("http://push.school-app.example", opts);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Handles messages from both the "system/" and "chat/" channels; Socket.IO callbacks are
     * delivered off the main thread, which is why all handling, including starting activities and
     * showing notifications, is posted through runOnUiThread.
     */
    private Emitter.Listener onPushMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                // Created afresh with each Runnable, so it stays null unless push type 2 or 3
                // builds it below; for any other type the notification has no content intent.
                private PendingIntent pIntent;

                @Override
                public void run() {
                    String puthJson = (String) args[0];
                    L.d("TAG", "puth json =" + puthJson);
                    // Overwrites the activity-wide notfBean on every message, so the bean posted
                    // to EventBus or read later always reflects the latest push.
                    notfBean = JSON.parseObject(puthJson, NotfBean.class);
                    if (!Tools.isAppRunning(TabSample.this.getApplicationContext(), "net.ralnotor.pocket" +
                            ".parent")) {
                    } else {
                        L.d("TAG", "运行中");
                        // The foreground branch acts on the visible screen directly; the else
                        // branch at 118 only notifies, since activities started from the
                        // background would not reach the user.
                        if (!Tools.isBackground(getApplicationContext())) {
                            //前台是聊天页面时按推送类型打开对应聊天
                            if ((Tools.isTopActivity(TabSample.this.getApplication(), "ChatXQActivity")) || (Tools
                                    .isTopActivity
                                            (TabSample.this
                                                    .getApplication(), "ChatActivity"))) {
                                // With a chat screen on top, type 2 reopens ChatXQActivity for a
                                // one-to-one chat with the sender's ids, while type 3 opens it in
                                // group mode with the group ids.
                                if (notfBean.getPushType() == 1) {
                                } else if (notfBean.getPushType() == 2 && Tools.isTopActivity(TabSample.this
                                        .getApplication(), "ChatXQActivity")) {
                                    Intent intent = new Intent(TabSample.this, ChatXQActivity.class);
                                    intent.putExtra("isgroup", false);
                                    intent.putExtra("mstudentId", notfBean.getStudentId());
                                    intent.putExtra("mteacherId", notfBean.getSendUserId());
                                    intent.putExtra("muserName", notfBean.getSendUserName());
                                    startActivity(intent);
                                } else if (notfBean.getPushType() == 2 && Tools.isTopActivity(TabSample.this
                                        .getApplication(), "ChatActivity")) {
                                    // Posted sticky so the ChatActivity started next can still
                                    // receive the bean even though it registers after this call.
                                    EventBus.getDefault().postSticky(notfBean);
                                    Intent intent = new Intent(TabSample.this, ChatActivity.class);
                                    intent.putExtra("isputh", true);
                                    // userId is non-null here because this listener is registered
                                    // only after getUserImage has set it; the activity is skipped
                                    // when the push came from the current user.
                                    if (!userId.equals(notfBean.getSendUserId())) {
                                        startActivity(intent);
                                    }
                                } else if (notfBean.getPushType() == 3) {
                                    Intent intent = new Intent(TabSample.this, ChatXQActivity.class);
                                    intent.putExtra("isgroup", true);
                                    intent.putExtra("mgroupId", notfBean.getGroupId());
                                    intent.putExtra("mgroupName", notfBean.getGroupName());
                                    startActivity(intent);
                                }
                            } else {
                                vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
                                // Pattern reads wait 100 ms, vibrate 400 ms, pause 100 ms, vibrate
                                // 400 ms; repeat index -1 plays it once.
                                long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
                                vibrator.vibrate(pattern, -1);           //按上面的ms震动，不重复
                                Intent intent = new Intent(TabSample.this, TabSample.class);
                                startActivity(intent);
                            }

                        } else {
                            if (notfBean.getPushType() == 1) {
                            } else if (notfBean.getPushType() == 2) {
                                // The first intent rebuilds TabSample beneath the chat screen, so
                                // pressing back from a chat opened by the notification returns to
                                // the tabs instead of leaving the app.
                                Intent[] intents = new Intent[2];
                                Intent backIntent = new Intent(TabSample.this, TabSample.class);
                                backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intents[0] = backIntent;
                                Intent targetIntent = new Intent(TabSample.this, ChatXQActivity.class);
                                targetIntent.putExtra("isgroup", false);
                                targetIntent.putExtra("mstudentId", notfBean.getStudentId());
                                targetIntent.putExtra("mteacherId", notfBean.getSendUserId());
                                targetIntent.putExtra("muserName", notfBean.getSendUserName());
                                intents[1] = targetIntent;
                                // FLAG_CANCEL_CURRENT with request code 0 cancels the previous
                                // pending intent, so only the newest notification's extras are
                                // delivered.
                                pIntent = PendingIntent.getActivities(getApplication(), 0, intents, PendingIntent
                                        .FLAG_CANCEL_CURRENT);
                            } else if (notfBean.getPushType() == 3) {
                                Intent[] intents = new Intent[2];
                                Intent backIntent = new Intent(TabSample.this, TabSample.class);
                                backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intents[0] = backIntent;
                                Intent targetIntent = new Intent(TabSample.this, ChatXQActivity.class);
                                targetIntent.putExtra("isgroup", true);
                                targetIntent.putExtra("mgroupId", notfBean.getGroupId());
                                targetIntent.putExtra("mgroupName", notfBean.getGroupName());

                                intents[1] = targetIntent;
                                pIntent = PendingIntent.getActivities(getApplication(), 0, intents, PendingIntent
                                        .FLAG_CANCEL_CURRENT);
                            }
                            String content = notfBean.getContent();
                            // Messages holding an image tag are shown as the text 图片 rather than
                            // raw markup.
                            if (content.contains("<img ")) {
                                content = "图片";
                            }
                            NotificationManager noMag = (NotificationManager) getSystemService
                                    (NOTIFICATION_SERVICE);
                            notification = new NotificationCompat.Builder(TabSample.this).setLargeIcon((BitmapFactory
                                    .decodeResource(TabSample.this.getResources(), R.drawable.logo)))
                                    .setContentTitle(TabSample.this.getResources()
                                            .getString(R.string.app_names))
                                    .setContentText(notfBean.getSendUserTitle()).setSmallIcon(R.drawable.logo)
                                    .setContentIntent(pIntent).setContentInfo(content).setNumber(10).setAutoCancel
                                            (true)
                                    .setDefaults(Notification.DEFAULT_VIBRATE)
                                    .build();
                            // Notification id 0 is reused, so each push replaces the previous
                            // notification instead of stacking.
                            noMag.notify(0, notification);
                        }
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmain);
        setTabs();
        // Order matters: the tabs exist before any push can act on them, and getUserImage must run
        // to register the socket listeners and connect.
        getMessage();
        getUserImage();//获取用户信息并连接socket
    }

    public void getUserImage() {
        // The request path is built by Tools.getPath from the endpoint and the application
        // context.
        String path = Tools.getPath("http://app.school-app.example/api/m/common/queryUserInfo.html",
                this.getApplicationContext());
        fh.post(path, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject o = new JSONObject(t);
                    JSONObject body = o.getJSONObject("body");
                    // JSON shape expected is {"body":{"userId":...}}; a missing key throws
                    // JSONException, which is only logged, leaving the socket unsubscribed and
                    // unconnected.
                    userId = body.getString("userId");
                    mSocket.on("system/" + userId, onPushMessage);
                    mSocket.on("chat/" + userId, onPushMessage);
                    mSocket.connect();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disconnecting first stops new events, then off() removes every registered listener so
        // the activity's onPushMessage is no longer referenced by the socket.
        mSocket.disconnect();
        mSocket.off();
        super.onDestroy();
    }

    /**
     * Relies on addTab having assigned tabHost before the change listener is attached.
     */
    private void setTabs() {
        addTab(getString(R.string.learning), R.drawable.tab_xuexi, AppCenterActivity.class);
        addTab(getString(R.string.communication), R.drawable.tab_goutong, CommunicationActivity.class);
        addTab(getString(R.string.homework), R.drawable.tab_zuoye, HomeWorkActivity.class);
        addTab(getString(R.string.fourthpage), R.drawable.tab_shezhi, FourthpageActivity.class);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                currentitem = tabId;
                // Tab ids are "tab" plus the label, so this matches a tab whose label is 群组;
                // selecting it hides the tab bar, which the back handler restores.
                if (tabId.equals("tab群组")) {
                    findViewById(android.R.id.tabs).setVisibility(View.GONE);
                }
            }
        });
    }

    private void addTab(String labelId, int drawableId, Class<?> c) {
        // Reassigned on every call; getTabHost returns the activity's host, so every tab lands in
        // the same TabHost.
        tabHost = getTabHost();
        Intent intent = new Intent(this, c);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

        // Inflated with attachToRoot false so the TabHost, not the inflater, adds the indicator to
        // the tab widget.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setBackgroundResource(drawableId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);

    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-down event is acted on, so one press triggers the logic once rather than on
        // both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (TabSample.this.currentitem.equals("tab群组")) {
                View tabwidget = findViewById(android.R.id.tabs);
                tabwidget.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
            } else {
                // Double-press exit: a press at t shows the toast and stores t; another at t+1500
                // is within 2000 ms and exits, while one at t+2500 just shows the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
        }
        // Every back event, down or up, is reported as handled, so the default back behaviour
        // never finishes the activity; other keys go to the superclass.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }


    /**
     * 版本跟新
     */
    private void getMessage() {
        // A local client separate from the fh field, used only for this version request.
        FinalHttp fh = new FinalHttp();
        fh.get("http://down.school-app.example/app/version.json", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                VersionBean bean;
                if (!TextUtils.isEmpty(t)) {
                    try {
                        bean = new VersionBean();
                        JSONObject jsonObject = new JSONObject(t);
                        // Reads the "android_p" object; any missing field throws and is caught
                        // below, so no dialog appears.
                        JSONObject androidObject = jsonObject.getJSONObject("android_p");
                        bean.setDescription(androidObject.getString("description"));// 版本描述
                        bean.setReleasetime(androidObject.getString("releasetime"));// 发行时间
                        bean.setUrl(androidObject.getString("url"));// 下载地址
                        bean.setVersion(androidObject.getString("version"));// 版本号
                        checkVersions(bean);// 检查版本
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 检查版本号 版本对话框
     */
    private void checkVersions(final VersionBean bean) {
        // Stays empty if the package lookup fails, which makes it differ from any server version
        // and so shows the dialog.
        String version = "";
        PackageInfo packInfo;
        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Plain string inequality, not an ordering: any server version differing from versionName,
        // higher or lower, prompts an update.
        if (!version.equals(bean.getVersion())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("版本更新提示");
            builder.setMessage(
                    "该应用:" + bean.getDescription() + "的版本更新于" + bean.getReleasetime() + "号," + "最新的版本是" + bean
                            .getVersion());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DownLoadUtils.getInstance(TabSample.this).DownLoad(bean.getUrl());
                    Toast.makeText(TabSample.this, "正在下载...", Toast.LENGTH_LONG).show();
                }
            });
            // Not cancelable and with only a positive button, so the dialog closes only through
            // the button that starts the download.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
