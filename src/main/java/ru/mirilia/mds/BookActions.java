/*
 * Shows one audiobook's details and turns taps on its controls into a download, playback, read or
 * favorite flags, playlist edits or opening the book's web page. onCreate takes the book from the
 * intent or picks a random one through loadBook. updateViews then fills the fields and shows one
 * row of each action pair to match the book's state. onClick dispatches on the tapped view's id;
 * most branches set RESULT_OK and finish, while some keep the screen open or, in random mode,
 * redraw or load another book. The removeAfter and closeAfter preferences are read when drawing
 * and written by the two checkboxes.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.PlayHelper;
import ru.mirilia.mds.tools.PlayListHelper;
import ru.mirilia.mds.tools.TimeFormat;

/**
 * Screen of actions for one book. If the "random" extra is present, the book comes from
 * Book.getRandom(); otherwise it comes from the "book" Parcelable extra.
 */
public class BookActions  extends Activity implements View.OnClickListener {
    public static final int NO_ID = 0;
    /**
     * The book being acted on; each random pick replaces it, so every action uses whichever book
     * is currently shown.
     */
    public Book book;
    public PlayHelper player;
    public AnalyticsHelper tracker;
    /**
     * Set once in onCreate from the presence of the "random" extra; it decides which button groups
     * are hidden and whether some actions keep the screen open instead of finishing.
     */
    public boolean randomMode;
    public final String logTag = "MDS_BookActions";
    /**
     * Shared playlist instance whose list holds book ids in play order; it is cast to
     * ArrayList<Integer> wherever it is read.
     */
    public PlayListHelper playList;
    /**
     * category and actionName are the first two arguments of every tracker.sendAction call here;
     * the third argument names the specific action.
     */
    public final String category = "Books";
    public final String actionName = "Books actions";

    /**
     * Replaces the current book with a random one and redraws. Any exception from Book.getRandom
     * or from updateViews shows a toast and closes the screen, so a failed pick never leaves stale
     * or null data displayed.
     */
    public final void loadBook() {
        try {
            book = Book.getRandom();
            updateViews();
        } catch (Exception e) {
            Toast.makeText(this, "Не могу выбрать подходящую книгу", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Rewrites every field from book and toggles paired rows so only the action that changes the
     * current state is offered. It dereferences book without a null check, so it must run only
     * after book is set.
     */
    public final void updateViews() {
        // MULTIPLY tints the two play buttons' backgrounds orange while keeping the drawable's own
        // shading.
        findViewById(R.id.imPlay).getBackground().setColorFilter(getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.imPlayOnline).getBackground().setColorFilter(getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        ((TextView) findViewById(R.id.author)).setText(book.author);

        TextView ratingView = findViewById(R.id.tvRating);
        // A negative rating hides the rating view; zero and above are shown as plain text.
        if (book.rating >= 0) {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setText(String.valueOf(book.rating));
            // Index 2 of getCompoundDrawablesRelative() is the end-side drawable, the star next to
            // the number.
            Drawable starDrawable = ratingView.getCompoundDrawablesRelative()[2];
            if (starDrawable != null) {
                // Only a rating of exactly 10 tints the star orange; mutate() keeps the tint from
                // spreading to other views sharing the drawable's state, and any other rating
                // clears a tint left from a previously shown random book.
                if (book.rating == 10) {
                    starDrawable.mutate().setColorFilter(getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
                } else {
                    starDrawable.mutate().clearColorFilter();
                }
            }
        } else {
            ratingView.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.name)).setText(book.name);
        ((TextView) findViewById(R.id.date)).setText(book.date);
        ((TextView) findViewById(R.id.station)).setText(book.station);
        ((TextView) findViewById(R.id.size)).setText(book.size + " MB");
        ((TextView) findViewById(R.id.duration)).setText(TimeFormat.formatDuration(book.duration));

        ((CheckBox) findViewById(R.id.cbDeleteAfter)).setChecked(Helper.getPr().getBoolean("removeAfter", false));
        ((CheckBox) findViewById(R.id.cbCloseAfter)).setChecked(Helper.getPr().getBoolean("closeAfter", true));

        // The delete-after box is enabled only while the embeddedPlrOnline preference is true,
        // which is also its default.
        findViewById(R.id.cbDeleteAfter).setEnabled(Helper.getPr().getBoolean("embeddedPlrOnline", true));

        // A downloaded book offers delete and local play; one not yet downloaded offers download
        // and online play.
        if (book.downloaded) {
            findViewById(R.id.rlDwld).setVisibility(View.GONE);
            findViewById(R.id.rlDel).setVisibility(View.VISIBLE);
            findViewById(R.id.rlPlay).setVisibility(View.VISIBLE);
            findViewById(R.id.rlPlayOnline).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlDwld).setVisibility(View.VISIBLE);
            findViewById(R.id.rlDel).setVisibility(View.GONE);
            findViewById(R.id.rlPlay).setVisibility(View.GONE);
            findViewById(R.id.rlPlayOnline).setVisibility(View.VISIBLE);
        }

        // getReadInt() == 1 counts as read: both read rows are hidden and both not-read rows
        // shown; any other value does the opposite.
        if (book.getReadInt() == 1) {
            findViewById(R.id.rlRead).setVisibility(View.GONE);
            findViewById(R.id.rlRead2).setVisibility(View.GONE);
            findViewById(R.id.rlNotRead).setVisibility(View.VISIBLE);
            findViewById(R.id.rlNotRead2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rlRead).setVisibility(View.VISIBLE);
            findViewById(R.id.rlRead2).setVisibility(View.VISIBLE);
            findViewById(R.id.rlNotRead).setVisibility(View.GONE);
            findViewById(R.id.rlNotRead2).setVisibility(View.GONE);
        }

        if (book.favorite) {
            findViewById(R.id.rlFwrt).setVisibility(View.GONE);
            findViewById(R.id.rlNotFwrt).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rlFwrt).setVisibility(View.VISIBLE);
            findViewById(R.id.rlNotFwrt).setVisibility(View.GONE);
        }

        // When the book is already in the playlist, the remove row replaces the add row; otherwise
        // both rows keep the visibility they already have.
        if (((ArrayList<Integer>) playList.list).contains(book.id)) {
            findViewById(R.id.rlBookListAdd).setVisibility(View.GONE);
            findViewById(R.id.rlBookListRemove).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Branches that end in return keep the screen open; every other branch falls through to
     * setting RESULT_OK and finishing at the end.
     */
    @Override
    public void onClick(View v) {
        Analytics app = (Analytics) getApplication();
        int id = v.getId();
        if (id == R.id.btnBookAcDwld || id == R.id.btnBookAcDwld2) {
            if (!Helper.isOnline()) {
                Toast.makeText(this, R.string.ErrOffLine, Toast.LENGTH_LONG).show();
            } else {
                // When the home directory is missing, a dialog is shown and no download is queued.
                File downloadLocation = new File(Helper.getHomeDir());
                if (!downloadLocation.exists()) {
                    try {
                        // Any exception while building or showing the dialog is discarded, so the
                        // click still reaches the random-mode step below.
                        new AlertDialog.Builder(this)
                                .setTitle("Нет директории")
                                .setMessage("Не могу создать директорию " + Helper.getHomeDir() + "для сохранения файлов. Попробуйтесоздать сами или выберите в настройках другую директорию для сохранения.")
                                .setPositiveButton(android.R.string.yes, new DismissClickListener(2))
                                .setNegativeButton(android.R.string.no, new DismissClickListener(1))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        if (dm == null) {
                            Toast.makeText(this, "DownloadManager не доступен", Toast.LENGTH_LONG).show();
                        } else {
                            String url = book.getFirstUrl();
                            String fileName = book.getFilename();
                            File destFile = new File(Helper.getHomeDir(), fileName);

                            // An existing file at the destination path is deleted first, so the
                            // new download does not collide with an old copy of the same name.
                            if (destFile.exists()) {
                                destFile.delete();
                            }

                            // The notification stays visible during the download and after it
                            // completes, and metered and roaming networks are both allowed.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                                    .setTitle(book.name)
                                    .setDescription(book.author)
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                    .setDestinationUri(Uri.fromFile(destFile))
                                    .setAllowedOverMetered(true)
                                    .setAllowedOverRoaming(true);

                            // The id only exists once enqueue returns, so the id-to-book mapping
                            // is written afterwards; apply() stores it asynchronously.
                            long downloadId = dm.enqueue(request);
                            // remember which book each download belongs to
                            getSharedPreferences("DownloadPrefs", MODE_PRIVATE)
                                    .edit()
                                    .putInt(String.valueOf(downloadId), book.id)
                                    .apply();
                        }
                    } catch (Exception e) {
                        // Failures, for example the IllegalArgumentException that
                        // DownloadManager.Request raises for a URL that is not http or https, are
                        // logged and shown as a toast with the exception message.
                        Logger.getInstance().log("FileDownloader", e.getMessage());
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // This sits outside the online check, so it runs whether or not a download was queued:
            // in random mode with closeAfter off, the screen stays and shows the next random book.
            if (randomMode && !Helper.getPr().getBoolean("closeAfter", true)) {
                loadBook();
                return;
            }
        } else if (id == R.id.btnBookAcPlayOnLine || id == R.id.btnBookAcPlayOnLine2) {
            // Connectivity is checked here directly, not through Helper.isOnline(). When
            // offline, the method returns and the screen stays open.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo() returns null when there is no network, which the null check
            // below counts as offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                Toast.makeText(this, R.string.ErrOffLine, Toast.LENGTH_LONG).show();
                return;
            } else {
                // The book id goes to the playlist before playback starts.
                tracker.sendAction(category, actionName, "Play on-line");
                playList.addBook(book.id);
                player.play(book.id);
            }
        } else if (id == R.id.btnBookAcPlay) {
            tracker.sendAction(category, actionName, "Play SD");
            playList.addBook(book.id);

            // Exceptions from local playback are logged, shown as a toast and sent to the tracker;
            // the screen still finishes afterwards.
            try {
                player.play(book.id, false);
            } catch (Exception e) {
                Log.e(logTag, e.toString());
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                tracker.sendException(e);
            }
        } else if (id == R.id.btnBookAcOpen) {
            tracker.sendAction(category, actionName, "Open site");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the book's page in a browser, passing book.id as the user query parameter.
            intent.setData(Uri.parse("http://mds-club.ru/cgi-bin/index.cgi?r=84&sbr=2&user=" + book.id));
            startActivity(intent);
        } else if (id == R.id.btnBookAcDel) {
            tracker.sendAction(category, actionName, "Delete");
            // After deletion the screen finishes like other actions, even in random mode.
            book.delete();
        } else if (id == R.id.btnBookAcRead || id == R.id.btnBookAcRead2) {
            tracker.sendAction(category, actionName, "Mark as read");
            book.setRead(true);
            // In random mode the same book is redrawn so the opposite read button appears and the
            // screen stays open; otherwise it finishes.
            if (randomMode) {
                updateViews();
                return;
            }
        } else if (id == R.id.btnBookAcFvrt) {
            tracker.sendAction(category, actionName, "Mark as favorite");
            book.setFavorite(true);
        } else if (id == R.id.btnBookAcNotFvrt) {
            tracker.sendAction(category, actionName, "Mark as not favorite");
            book.setFavorite(false);
        } else if (id == R.id.btnBookAcNotRead || id == R.id.btnBookAcNotRead2) {
            tracker.sendAction(category, actionName, "Mark as not read");
            book.setRead(false);
            if (randomMode) {
                updateViews();
                return;
            }
        } else if (id == R.id.btnBookListAdd) {
            // Playlist editing requires Helper.isThanks(); without it a purchase prompt appears
            // and the screen stays open. BuyClickListener receives 0 here and 1 in the remove
            // branch.
            if (!Helper.isThanks()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("Извините, плейлист - это одна из немногих платных функций приложения. Пожалуйста, купите что-нибудь для разблокировки. Спасибо!")
                        .setPositiveButton("Купить", new BuyClickListener(this, 0))
                        .setNegativeButton("Может быть потом", new DismissClickListener(1))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();

                alertDialog.show();
                return;
            } else {
                int bookId = book.id;
                ArrayList<Integer> bookIds = (ArrayList<Integer>) playList.list;
                SQLiteDatabase db = Book.db;
                if (Helper.isThanks()) {
                    // The database write and the in-memory append share one transaction; if update
                    // throws, the append is skipped and the error is only logged.
                    db.beginTransaction();
                    try {
                        // append the book to the end of the play order
                        ContentValues values = new ContentValues();
                        // Example: with 3 ids already in the list, the book gets playOrder 4 and
                        // then becomes the fourth id.
                        values.put("playOrder", bookIds.size() + 1);
                        db.update("books", values, "_id = ?", new String[]{String.valueOf(bookId)});
                        bookIds.add(bookId);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e("PlayListHelper", "Error adding book to playlist", e);
                    } finally {
                        // endTransaction commits only if setTransactionSuccessful was reached, and
                        // rolls back otherwise.
                        db.endTransaction();
                    }
                }
                // The result is set before finish, which sends it to the caller.
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (id == R.id.btnBookListRemove) {
            if (!Helper.isThanks()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("Извините, плейлист - это одна из немногих платных функций приложения. Пожалуйста, купите что-нибудь для разблокировки. Спасибо!")
                        .setPositiveButton("Купить", new BuyClickListener(this, 1))
                        .setNegativeButton("Может быть потом", new DismissClickListener(1))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();

                alertDialog.show();
                return;
            } else {
                int bookId = book.id;
                ArrayList<Integer> bookIds = (ArrayList<Integer>) playList.list;
                if (bookIds.contains(bookId)) {
                    // Integer.valueOf selects the remove(Object) overload; a plain int would
                    // remove by index. The order is saved only when something was actually
                    // removed.
                    bookIds.remove(Integer.valueOf(bookId));
                    playList.saveOrder();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (id == R.id.cbDeleteAfter) {
            // The box's new state is read after the tap and saved straight to preferences; the
            // screen stays open.
            boolean delete = ((CheckBox) findViewById(R.id.cbDeleteAfter)).isChecked();
            Helper.getPr().edit().putBoolean("removeAfter", delete).apply();
            return;
        } else if (id ==  R.id.cbCloseAfter) {
            boolean flag = ((CheckBox) findViewById(R.id.cbCloseAfter)).isChecked();
            // commit() writes synchronously, unlike the apply() used for the other checkbox.
            Helper.getPr().edit().putBoolean("closeAfter", flag).commit();
            return;
        } else if (id == R.id.btnBookRefresh) {
            // Refresh keeps the screen open and shows a new random book.
            loadBook();
            return;
        } else {
            // Ids not handled above are ignored and the screen stays open.
            return;
        }

        // The result is set before finish so the caller receives RESULT_OK; any exception from
        // finish is discarded.
        setResult(Activity.RESULT_OK);
        try {
            finish();
        } catch (Exception ignored) {}
    }

    /**
     * The layout is set before any findViewById call, and tracker, player and playList are
     * assigned before updateViews or a click can use them. Listeners are attached last, after the
     * book is shown.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_actions2);
        tracker = AnalyticsHelper.getInstance();
        player = new PlayHelper(this);
        playList = PlayListHelper.instance;

        TableLayout layout = findViewById(R.id.ltBookAc);
        Intent intent = getIntent();
        randomMode = intent.hasExtra("random");
        // Every control routed to onClick, covering both the random-only and the normal-only
        // controls, so each id must exist in book_actions2 even when its row is hidden.
        int[] ids = {
                R.id.btnBookAcPlayOnLine, R.id.btnBookAcDwld, R.id.btnBookAcDel,
                R.id.btnBookRefresh, R.id.btnBookAcRead, R.id.btnBookAcNotRead,
                R.id.btnBookAcNotFvrt, R.id.btnBookAcFvrt, R.id.btnBookListAdd,
                R.id.btnBookListRemove, R.id.btnBookAcOpen, R.id.btnBookAcPlay,
                R.id.cbDeleteAfter, R.id.btnBookAcPlayOnLine2, R.id.btnBookAcDwld2,
                R.id.btnBookAcRead2, R.id.btnBookAcNotRead2, R.id.cbCloseAfter
        };

        if (randomMode) {
            // Random mode hides the option buttons and the delete-after box and picks its book
            // through loadBook.
            findViewById(R.id.llOptionsBtns).setVisibility(View.GONE);
            findViewById(R.id.cbDeleteAfter).setVisibility(View.GONE);

            loadBook();
        } else {
            // A null book extra is reported to Firebase, logcat and the app logger, then the
            // screen closes before any listener is attached.
            book = intent.getParcelableExtra("book");
            findViewById(R.id.llRandomBtns).setVisibility(View.GONE);
            findViewById(R.id.cbCloseAfter).setVisibility(View.GONE);

            if (book == null) {
                Toast.makeText(this, "Ошибка =( Пожалуйста, напишите разрабтчикам как так получилось :)", Toast.LENGTH_LONG).show();
                NullPointerException bookNullException = new NullPointerException("book == null");
                FirebaseHelper.getInstance().logException(bookNullException);
                Log.e(logTag, "book == null");
                Logger.getInstance().log(logTag + " book == null");
                finish();
                return;
            }

            updateViews();
        }

        // Each id must resolve to a view, because findViewById returning null here would throw.
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

}
