/*
 * Starts book playback either through the app's Player service or through an outside audio app,
 * and forwards play, pause, stop and seek to the media controller attached to the activity.
 * play(id) picks local files or streaming from the book's download state, and play(id, Online)
 * then picks the route: an online request with no network ends in a toast, an unavailable embedded
 * player leads to externalPlayer, and otherwise a service intent carries the book id and mode. The
 * last book id, its online flag and the removeAfter setting are kept in the Helper.getPr()
 * preferences. Transport calls need a MediaControllerCompat already set on mContext, or they throw
 * MediaControllerException.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.Player;
import ru.mirilia.mds.R;

/**
 * Помощник службы воспроизведения.
 *
 *
 * Служит сбором объектов для связывания с активити для загрузки или воспроизведения книг
 */

public class PlayHelper {
    private static final String TAG = "MDS_PlayHelper";
    Logger logger;
    private final Activity mContext;
    /**
     * Reused by play(int, boolean) when the id matches; play(int) and externalPlayer always
     * replace it with a new Book.
     */
    private Book currentBook =null;
    public static int playListSize ;
    PlayState playState;
    FirebaseCrashlytics crashlytics;
    AnalyticsHelper analyticsHelper;

    public PlayHelper(Activity c) {
        mContext =c;
        crashlytics = FirebaseCrashlytics.getInstance();
        playState = PlayState.getInstance();
        analyticsHelper=AnalyticsHelper.getInstance();
        logger = Logger.getInstance();

    }

    /**
     * Turns a missing controller or missing transport controls into a MediaControllerException, so
     * resume, stop, pause and setPos fail with a checked exception instead of a
     * NullPointerException.
     */
    private MediaControllerCompat.TransportControls getControls() throws MediaControllerException {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(mContext);

        if (mediaController == null) {
            throw new MediaControllerException("MediaControllerCompat is null");
        }

        // Get the transport controls to play the current media item.
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();

        if (controls == null) {
            throw new MediaControllerException("controller.getTransportControls() is null");
        }
        return controls;
    }

    /**
     * Records before it plays: the history entry, the analytics event and the saved last book all
     * happen even when the offline check returns early. Example: stored last id 5, play(7, true)
     * with no network adds a READ history entry, stores 7 as last with online true, shows the
     * toast and starts nothing.
     */
    public void play(int id, boolean Online) throws MediaControllerException {
        // An existing currentBook is reused only when it is this book.
        if (currentBook == null || currentBook.getId() != id){
            currentBook = new Book(id);
        }
        // Must run before setLast overwrites the stored id; because of this, playing the same book
        // twice in a row adds only one history entry.
        if (getLastBookId() != id)
                currentBook.addHistory(Book.ACTION_READ);
        FirebaseHelper.getInstance().sendBook(currentBook.getName(),id,Online, Online?Helper.isEmbeddedPlrOnline():Helper.isEmbeddedPlrSD());
        setLast(id,Online);
        if ((Online)&&(!Helper.isOnline())) {
            // НЕ онлайн, и требуется воспроизведение онлайн
            Toast.makeText(mContext, "Устройство не в сети", Toast.LENGTH_LONG).show();
            return;
        } else if ((!Online && !Helper.isEmbeddedPlrSD()) ||
                (Online && !Helper.isEmbeddedPlrOnline())) {
            // не Онлайн, и проигрыватель встроенный недоступен OR нужно онлайн, а проигрыватель - не онлайн
            externalPlayer(id, Online);
        } else {
            logger.log(TAG,"Play online:"+Online+": "+currentBook.getName());
            // The service reads the book id and this "online" flag to choose between the stream and
            // the downloaded files.
            Intent intent = new Intent(mContext, Player.class);
            intent.putExtra("bookId", id);
            intent.putExtra("online", Online);
            startService(intent);
        }
    }

    /**
     * Marks the book as in progress, then plays local files if downloaded, streams if the network
     * is up, and otherwise only shows a toast. Any exception, whether from creating the Book or a
     * MediaControllerException from play(id, Online), is reported as an unknown book id through a
     * toast, logcat, Crashlytics and analytics.
     */
    public void play(int id) {
        try {
            currentBook = new Book(id);
            currentBook.setReadInt(Book.READ_IN_PROGRESS);
            if (currentBook.isDownloaded())
                play(id, false);
            else if (Helper.isOnline())
                play(id, true);
            else
                Toast.makeText(mContext, "Книга не загружена и, похоже, Вы не в сети...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            crashlytics.log(e.getMessage());
            Toast.makeText(mContext, mContext.getString(R.string.ErrNoSuchBook) + id, Toast.LENGTH_LONG).show();
            Log.e(TAG, mContext.getString(R.string.ErrNoSuchBook) + id);
            analyticsHelper.sendException(e);
        }
    }

    public void resume() throws MediaControllerException {
        // The warning does not stop the resume: the service is still started and play is still
        // sent.
        if ((isOnLine()) && (!Helper.isOnline()))
            Toast.makeText(mContext, "Вы пытаетесь из Интернета будучи не в сети", Toast.LENGTH_LONG).show();
        // Unlike play(id, Online), this intent carries no bookId or online extras; getControls()
        // can still throw after the service has been started.
        startService(new Intent(mContext, Player.class));
        getControls().play();
    }

    public void stop() throws MediaControllerException {
        getControls().stop();
    }

    public void pause() throws MediaControllerException {
        getControls().pause();
    }

    /**
     * Goes through a broadcast on action "ru.mirilia.mds.play" with play=false and fade=true, so
     * it needs no media controller and throws nothing.
     */
    public void fade(){
        Intent fadeIntent = new Intent("ru.mirilia.mds.play");
        fadeIntent.putExtra("play", false);
        fadeIntent.putExtra("fade", true);
        mContext.sendBroadcast(fadeIntent);
    }

    public boolean isPlaying() {
        return playState.isPlaying();
    }

    /**
     * commit() writes synchronously, so getLastBookId and isOnLine see the new values as soon as
     * this returns.
     */
    public void setLast(int id, boolean online) {
        SharedPreferences.Editor e = Helper.getPr().edit();
        e.putInt("lastBookId", id);
        e.putBoolean("lastBookOnline", online);
        e.commit();
    }

    public int getLastBookId() {
        // Returns 1334 when no id has been stored yet.
        return Helper.getPr().getInt("lastBookId", 1334);
    }

    public boolean isOnLine() {
        // Defaults to true when nothing is stored, so resume treats an unknown last mode as online
        // and may show the offline warning.
        return Helper.getPr().getBoolean("lastBookOnline", true);
    }
    public void setOnLine(boolean Online) {
        Helper.getPr().edit().putBoolean("lastBookOnline", Online).commit();
    }

    public boolean getRemoveAfter(){
        return Helper.getPr().getBoolean("removeAfter", false);
    }
    public void setRemoveAfter(boolean yes){
        Helper.getPr().edit().putBoolean("removeAfter", yes).commit();
    }

    public void externalPlayer(int id, boolean Online) {
        currentBook = new Book(id);
        logger.log(TAG,"externalPlayer book: "+currentBook.getName());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Online) {
                uri = Uri.parse(currentBook.getNextUrl());
                intent.setDataAndType(uri, "audio/*");
                mContext.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file;
                    file = new File(currentBook.getSDPath());
                    // FileProvider throws IllegalArgumentException for a file outside its
                    // configured paths, which lands in the general catch below.
                    uri = FileProvider.getUriForFile(mContext,Helper.getPackageName()+".provider", file);
                intent.setDataAndType(uri, "audio/*");
                Intent chooserIntent = Intent.createChooser(intent, "Плеер");
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                mContext.startActivity(chooserIntent);
            }
            currentBook.setRead(true);
        } catch (Book.NoFiles e) {
            Toast.makeText(mContext, R.string.NoFiles, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            analyticsHelper.sendException(e);
        } catch (Exception e) {
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
            crashlytics.log(e.getMessage());
            Log.e(TAG,e.toString());
            analyticsHelper.sendException(e);
        }
    }

    public void setPos(int pos) throws MediaControllerException {
        getControls().seekTo(pos);
    }

    /**
     * From Android O, a service started this way must be started with startForegroundService,
     * which requires the service to call startForeground soon after.
     */
    private void startService(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
    }
}
