/*
 * Posts, cancels and clears local notifications. show picks the channel path only when both the
 * app's target SDK and the device are at API 26 or higher; otherwise it uses a builder without
 * channels. Both paths resolve the small icon from drawables by name, falling back to the app
 * icon, load the large icon from assets, and look up a sound in raw resources, falling back to the
 * default notification ringtone. On the channel path the sound belongs to the channel, whose id
 * and name are both the app's label; on the legacy path it is set on each notification. The
 * caller's id is the notification id, so delNotification needs the same id to remove it.
 */
package com.torvinor.framework.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

public class NotificationUtils {

    /**
     * Posting again with an id already showing replaces that notification, because
     * NotificationManager.notify keys on the id.
     */
    public static void show(Context context, int id, String title, String content, boolean playSound, String soundName, String iconName, String largeIconName, PendingIntent contentIntent) throws Exception {
        if (usesNotificationChannels(context)) {
            showNotificationV26(context, title, content, playSound, soundName, iconName, largeIconName, contentIntent, id);
        } else {
            showNotification(context, title, content, playSound, soundName, iconName, largeIconName, contentIntent, id);
        }
    }

    private static void showNotificationV26(Context context, String title, String content, boolean playSound, String soundName, String iconName, String largeIconName, PendingIntent contentIntent, int id) throws Exception {
        // The channel id is the app label, so every notification from this class shares one
        // channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,getChannelId(context))
                .setSmallIcon(getSmallIconId(iconName, context))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE);//设置默认的振动方式
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        Bitmap largeIcon = getLargeIcon(context, largeIconName);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setFullScreenIntent(null, true);


        ComboLog.d("send Notification and id is" + id);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }

        //8.0兼容问题
        NotificationChannel notificationChannel =
                new NotificationChannel(getChannelId(context), getChannelName(context), NotificationManager.IMPORTANCE_HIGH);
        if (playSound) {
            Uri soundUri = getSound(context, soundName);
            if (soundUri != null) {
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)//声音类型
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)//旧版流类型
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());
            } else {
                // A sound name not found in raw resources falls back to the system's default
                // notification sound.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)//声音类型
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)//旧版流类型
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());
            }
        } else {
            // With playSound false the channel is created silent; vibration is still enabled
            // below.
            notificationChannel.setSound(null, null);
        }

        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);
        builder.setChannelId(getChannelId(context));

        try {
            // A failure while building or posting is logged at error level and not rethrown, so
            // the caller cannot tell that nothing was shown.
            notificationManager.notify(id, builder.build());
        } catch (Exception ex) {
            ComboLog.e("show notification error!!,maybe icon is large", ex);
        }
    }

    private static void showNotification(Context context, String title, String content, boolean playSound, String soundName, String iconName, String largeIconName, PendingIntent contentIntent, int id) {
        // Unlike the channel path, the content intent is set even when null. setOngoing(true)
        // keeps the notification from being swiped away, while setAutoCancel(true) still removes
        // it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(iconName, context))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);//设置默认的振动方式
        Bitmap largeIcon = getLargeIcon(context, largeIconName);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // These builder options are only applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setFullScreenIntent(null, true);
        }

        // With playSound false no sound is set, leaving only the default vibration.
        if (playSound) {
            Uri soundUri = getSound(context, soundName);
            if (soundUri != null) {
                ComboLog.i("There is a sound named " + soundName);
                builder.setSound(soundUri);
            } else {
                ComboLog.i("There is not sound");
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        ComboLog.d("send Notification and id is" + id);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        try {
            notificationManager.notify(id, builder.build());
        } catch (Exception ex) {
            // The same failure that the channel path logs as an error is logged here only as a
            // warning.
            ComboLog.w("show notification error!!,maybe icon is large", ex);
        }
    }

    /**
     * Up to API 20 the app icon is always used. From API 21 the name is looked up in drawables,
     * and a result of 0 means not found, so a missing name such as "ic_push" falls back to the app
     * icon.
     */
    private static int getSmallIconId(String iconName, Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return context.getApplicationInfo().icon;
        }

        int id = 0;
        try {
            id = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationInfo().packageName);
        } catch (Exception ex) {
            ComboLog.w("getSmallIconId error", ex);
        }
        if (id == 0) {
            id = context.getApplicationInfo().icon;
        }
        return id;
    }

    /**
     * Reads the named asset file; an IOException such as a missing file returns null, and the
     * caller then skips the large icon.
     */
    private static Bitmap getLargeIcon(Context context, String largeIconName) {
        try (InputStream icon = context.getAssets().open(largeIconName)) {
            return BitmapFactory.decodeStream(icon);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }




    private static Uri getSound(Context context, String soundName) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }

        int id = 0;
        try {
            id = context.getResources().getIdentifier(soundName, "raw", context.getApplicationInfo().packageName);
        } catch (Exception ex) {
            ComboLog.w("getSound error", ex);
        }

        ComboLog.i("soundName " + soundName + " id " + id);
        return id == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
    }

    /**
     * Both the channel id and its name come from the app label, so a relabelled app gets a new
     * channel instead of reusing the old one.
     */
    public static String getChannelId(Context context) {
        return getApplicationName(context);
    }

    public static String getChannelName(Context context) {
        return getApplicationName(context);
    }

    /**
     * 获取当前应用的名称
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Cancels only the notification posted under this id; an unknown id does nothing.
     */
    public static void delNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only those from show.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Both checks are needed: channels exist only on API 26+ devices, and an app targeting an
     * older SDK still runs in the pre-channel mode on such devices.
     */
    private static boolean usesNotificationChannels(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


}
