/*
 * Wraps single platform calls for receiver registration with explicit export flags, notification
 * channel lookup, bitmap color space, audio focus and media seeking. Each method forwards its
 * arguments unchanged, so the caller keeps ownership of receivers, requests and options. The
 * caller must also unregister any receiver it registers here.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;


import com.bytedance.sdk.openadsdk.oem.IPMiBroadcastReceiver;

/**
 * Thin wrappers around receiver registration and other single platform calls.
 */
public final class ReceiverHelper
{
    /** Looks up the com.google.android.gms.availability notification channel. */
    public static NotificationChannel getPlayServicesChannel(NotificationManager notificationManager)
    {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /** Reads the sticky broadcast for the filter without a receiver, as RECEIVER_NOT_EXPORTED. */
    public static Intent registerNotExportedReceiver(Context context, IntentFilter filter)
    {
        // With a null receiver nothing is registered; the call only returns the current sticky
        // intent matching the filter, or null when there is none.
        return context.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void noOp()
    {
    }

    /** Registers the receiver as RECEIVER_EXPORTED. */
    public static void registerExportedReceiver(Context context, IPMiBroadcastReceiver receiver, IntentFilter filter)
    {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Registers the receiver behind the Play billing broadcast permission with the given flags. */
    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags)
    {
        // Only senders holding this permission can deliver to the receiver, and the null scheduler
        // runs onReceive on the main thread; flags carry the export choice.
        context.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST",
                null, flags);
    }

    /** Sets BitmapFactory.Options.inPreferredColorSpace. */
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace)
    {
        // Bitmaps decoded with these options target this color space where the decoder supports
        // it.
        options.inPreferredColorSpace = colorSpace;
    }

    /** Abandons audio focus for the given request. */
    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest)
    {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    /** Seeks to the sync frame closest to the given position. */
    public static void seekPlayerClosestSync(android.media.MediaPlayer player, long msec)
    {
        // MediaPlayer.seekTo takes the position in milliseconds.
        player.seekTo(msec, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
    }
}
