/*
 * Runs the main screen: a left navigation drawer wrapped around a books fragment, with an
 * action-bar toggle, an options menu with search and a menu-key shortcut. onCreate builds the
 * drawer entries and swaps BooksFragment into the content frame. It also handles push and
 * notification extras, starts a background book check, and may show a rate prompt or a what's-new
 * dialog depending on stored preference values. A drawer tap is dispatched by the item's key to
 * another activity, a refresh, a random play or a full exit. The four playback receivers and the
 * read/downloaded/favorite counters follow the resume/pause cycle, and the static started flag
 * follows onStart/onStop.
 */
package ru.mirilia.mds;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.BackupHelper;
import ru.mirilia.mds.tools.DrawerAdapter;
import ru.mirilia.mds.tools.DrawerItem;
import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.PlayHelper;

/**
 * Also acts as the drawer list's item-click listener, so onItemClick gets list positions that
 * include the header row at position 0.
 */
public class Drawer extends FragmentActivity implements AdapterView.OnItemClickListener {
   public DrawerLayout drawerLayout;
   public ListView drawerList;
   /**
    * Holds DrawerItem objects in display order; the item for list position p is at index p - 1
    * because of the header.
    */
   public ArrayList drawerItems;
   /**
    * Replaced with a new AtomicBoolean on every onCreate, then set true in onStart and false in
    * onStop, so it reads true only while this activity is started.
    */
   public static AtomicBoolean started;
   /**
    * Static and reassigned in each onCreate, so onConfigurationChanged and onOptionsItemSelected
    * always use the toggle made by the most recent onCreate.
    */
   public static ActionBarDrawerToggle drawerToggle;
   public FirebaseHelper errorReporter;
   public Logger log;
   public PlayHelper mainHelper;
   public BackupHelper backupManager;
   public BooksFragment booksFragment;
   /**
    * Lets unregisterReceivers skip its work when no matching registerReceivers call came before
    * it.
    */
   public boolean receiversRegistered = false;

   /**
    * Resolves a theme attribute to a resource id, then loads that drawable; returns null when
    * attrId is 0, when the theme lacks the attribute, or when loading throws, so drawer icons may
    * be null.
    */
   public Drawable resolveDrawable(int attrId) {
      int resId = 0;
      if (attrId != 0) {
         TypedValue typedValue = new TypedValue();
         // resolveRefs is true, so attribute references are followed and resourceId names the
         // final resource rather than another attribute.
         if (this.getTheme().resolveAttribute(attrId, typedValue, true)) {
            resId = typedValue.resourceId;
         } else {
            Log.e("MDS_drawerActivity", "Attribute not found: " + attrId);
         }
      }

      if (resId != 0) {
         try {
            return this.getDrawable(resId);
         } catch (Exception e) {
            Log.e("MDS_drawerActivity", "Error getting drawable for resId: " + resId, e);
            return null;
         }
      }
      return null;
   }

   /**
    * The four receivers share this activity and differ only in the int passed; registerReceivers
    * binds each to one broadcast action.
    */
   public final PlaybackProgressReceiver playingReceiver = new PlaybackProgressReceiver(this, 0);
   public final PlaybackProgressReceiver bufReceiver = new PlaybackProgressReceiver(this, 1);
   public final PlaybackProgressReceiver bookmarkReceiver = new PlaybackProgressReceiver(this, 2);
   public final PlaybackProgressReceiver playEndReceiver = new PlaybackProgressReceiver(this, 3);

   /**
    * Called from onResume; the actions are registered as not exported, so broadcasts sent by other
    * apps are not delivered to them.
    */
   public void registerReceivers() {
      this.receiversRegistered = true;
      ContextCompat.registerReceiver(this, this.playingReceiver, new IntentFilter("ru.mirilia.mds.playing"), ContextCompat.RECEIVER_NOT_EXPORTED);
      ContextCompat.registerReceiver(this, this.bufReceiver, new IntentFilter("ru.mirilia.mds.buf"), ContextCompat.RECEIVER_NOT_EXPORTED);
      ContextCompat.registerReceiver(this, this.bookmarkReceiver, new IntentFilter("ru.mirilia.mds.bookMarkCompleted"), ContextCompat.RECEIVER_NOT_EXPORTED);
      ContextCompat.registerReceiver(this, this.playEndReceiver, new IntentFilter("ru.mirilia.mds.playEnd"), ContextCompat.RECEIVER_NOT_EXPORTED);
   }

   public void unregisterReceivers() {
      // The flag is cleared before unregistering, so a second call does nothing; if one unregister
      // throws IllegalArgumentException, the receivers after it are skipped and the error is
      // reported and logged.
      if (this.receiversRegistered) {
         this.receiversRegistered = false;
         try {
            if (this.playingReceiver != null) this.unregisterReceiver(this.playingReceiver);
            if (this.bufReceiver != null) this.unregisterReceiver(this.bufReceiver);
            if (this.bookmarkReceiver != null) this.unregisterReceiver(this.bookmarkReceiver);
            if (this.playEndReceiver != null) this.unregisterReceiver(this.playEndReceiver);
         } catch (IllegalArgumentException e) {
            FirebaseHelper.getInstance().logException(e);
            this.log.log("MDS_drawerActivity", e.getMessage());
         }
      }
   }

   /**
    * Counts rows with the flag column equal to "1" using three separate queries that project only
    * _id and read each cursor's getCount; for example, three downloaded books put "3" in tvDwlded.
    * It needs Book.db to be open and runs on the UI thread at every resume.
    */
   public void updateBookCounts() {
	   Cursor cursor = Book.db.query("books", new String[]{"_id"}, "read = ?", new String[]{"1"}, null, null, null);
	   int readCount = cursor.getCount();
	   cursor.close();

	   cursor = Book.db.query("books", new String[]{"_id"}, "downloaded = ?", new String[]{"1"}, null, null, null);
	   int dwldCount = cursor.getCount();
	   cursor.close();

	   cursor = Book.db.query("books", new String[]{"_id"}, "favorite = ?", new String[]{"1"}, null, null, null);
	   int favoritesCount = cursor.getCount();
	   cursor.close();

	   ((TextView) this.findViewById(R.id.tvRead)).setText(String.valueOf(readCount));
	   ((TextView) this.findViewById(R.id.tvDwlded)).setText(String.valueOf(dwldCount));
	   ((TextView) this.findViewById(R.id.tvFvrt)).setText(String.valueOf(favoritesCount));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.d("MDS_drawerActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Passes the new configuration on so the toggle can update its indicator.
      drawerToggle.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before the findViewById calls below, or they return null.
      this.setContentView(R.layout.drawer);
      EdgeToEdge.enable(this);
      this.log = Logger.getInstance();
      // Insertion order is the drawer order, and each key string is what onItemClick compares
      // against.
      this.drawerItems = new ArrayList();
      this.drawerItems.add(new DrawerItem("refresh", this.getString(R.string.refresh), this.resolveDrawable(R.attr.ic_refresh)));
      this.drawerItems.add(new DrawerItem("play_rand", this.getString(R.string.random), this.resolveDrawable(R.attr.ic_play_rand)));
      this.drawerItems.add(new DrawerItem("history", this.getString(R.string.history), this.resolveDrawable(R.attr.ic_btnHistory)));
      this.drawerItems.add(new DrawerItem("sleep_timer", this.getString(R.string.SleepTimer), this.resolveDrawable(R.attr.ic_btnTimer)));
      this.drawerItems.add(new DrawerItem("preferences", this.getString(R.string.preferences), this.resolveDrawable(R.attr.ic_preferences)));
      this.drawerItems.add(new DrawerItem("help", this.getString(R.string.help), this.resolveDrawable(R.attr.ic_help)));
      this.drawerItems.add(new DrawerItem("about", this.getString(R.string.about), this.resolveDrawable(R.attr.ic_email)));
      this.drawerItems.add(new DrawerItem("exit", "Выход", this.resolveDrawable(R.attr.ic_exit)));
      this.drawerLayout = this.findViewById(R.id.drawer_layout);
      this.drawerList = this.findViewById(R.id.drawer_left);
      // The header is added only when absent and is added as not selectable; it takes position 0,
      // so real items start at position 1.
      if (this.drawerList.getHeaderViewsCount() == 0) {
         View headerView = this.getLayoutInflater().inflate(R.layout.drawer_header, null);
         this.drawerList.addHeaderView(headerView, null, false);
      }

      DrawerAdapter drawerAdapter = new DrawerAdapter(this, this.drawerItems);
      this.drawerList.setAdapter(drawerAdapter);
      drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
      this.drawerList.setOnItemClickListener(this);
      this.drawerLayout.setDrawerListener(drawerToggle);

      // Posted to the view's queue so syncState runs after layout and any restored drawer state,
      // which keeps the indicator in step with the drawer being open or closed.
      drawerLayout.post(() -> drawerToggle.syncState());
      try {
         // getActionBar can return null for some themes; the exception is caught and recorded, so
         // onCreate continues without the home/up button.
         this.getActionBar().setDisplayHomeAsUpEnabled(true);
         this.getActionBar().setHomeButtonEnabled(true);
      } catch (NullPointerException ne) {
         FirebaseCrashlytics.getInstance().recordException(ne);
         Logger.getInstance().log("MDS_drawerActivity", "ERROR: getActionBar() returned Null! ! !");
      }

      drawerLayout.getContext().getDrawable(R.drawable.drawer_shadow);

      this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
         // An open drawer closes first; otherwise back leaves the screen.
         @Override
         public void handleOnBackPressed() {
            if (drawerLayout.isDrawerOpen(drawerList)) drawerLayout.closeDrawer(drawerList);
            else finish();
         }
      });
      Intent intent = this.getIntent();
      // The extra must be a JSON string with "title" and "alert" keys; a parse error or a missing
      // key is reported through both helpers, and PushActivity is not started.
      if (intent.hasExtra("com.parse.Data")) {
         try {
            String pushData = intent.getStringExtra("com.parse.Data");
            android.util.Log.i("MDS_drawerActivity", "Push intent data: " + pushData);
            JSONObject json = new JSONObject(pushData);
            Intent pushIntent = new Intent(this, PushActivity.class);
            pushIntent.putExtra("title", json.getString("title"));
            pushIntent.putExtra("alert", json.getString("alert"));
            this.startActivity(pushIntent);
         } catch (Exception e) {
            AnalyticsHelper.getInstance().sendException(e);
            FirebaseHelper.getInstance().logException(e);
         }
      }

      this.backupManager = new BackupHelper(this);
      this.errorReporter = FirebaseHelper.getInstance();
      this.booksFragment = new BooksFragment();
      this.mainHelper = new PlayHelper(this);
      // booksFragment is assigned before this transaction and is later used directly by
      // onCreateOptionsMenu; commit is asynchronous.
      this.getSupportFragmentManager().beginTransaction()
          .replace(R.id.content_frame, this.booksFragment, null)
          .commit();
      // AppRater.checked is static, so this block runs at most once per process. A stored count
      // below 50 is incremented; at 50 or more the dialog is shown only when online; a negative
      // value skips both. Example: a stored 49 becomes 50, and the next process start shows the
      // dialog if online.
      if (!AppRater.checked) {
           AppRater.logger.log("AppRater", "check()");
           AppRater.checked = true;
           SharedPreferences prefs = Helper.getPr();
           int launchCount = prefs.getInt("MDS_appRater", 0);
           if (launchCount >= 0) {
           // Show after 50 launches
           if (launchCount < 50) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("MDS_appRater", launchCount + 1);
            editor.apply();
        } else if (Helper.isOnline()) {
            AppRater.logger.log("AppRater", "showRateDialog()");

            // This editor goes to the rate and no-thanks listeners, which decide what to store; no
            // value is written here.
            SharedPreferences.Editor editor = Helper.getPr().edit();

            // setCancelable(false) means the dialog can be closed only through one of its three
            // buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Вы можете поддержать нас на Google Play хорошей оценкой!\nСпасибо!")
                .setTitle("Поддержать MDS")
                .setIcon(getApplicationInfo().icon)
                .setCancelable(false)
                .setNegativeButton("Оценить", new RateClickListener(editor, this))
                .setNeutralButton("Позже", new DismissClickListener(0))
                .setPositiveButton("Нет, спасибо", new NoThanksClickListener(0, editor));

            builder.create().show();
         }
           }
      }

      Logger.getInstance().log("Book chkDwldBooks()");
      // The book check runs on its own named thread, so onCreate does not wait for it.
      Thread thread = new Book.ThChkBooks(this, this);
      thread.setName("thChkBook");
      thread.start();
      intent = this.getIntent();
      // The notification is cancelled only when both bookId and NOTIFICATION_ID extras are
      // present; a missing id falls back to 0.
      if (intent.hasExtra("bookId")) {
         int bookId = intent.getIntExtra("bookId", 1034);
         if (intent.hasExtra("NOTIFICATION_ID")) {
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
         }
      }

      started = new AtomicBoolean();
      // Asks for storage permission only when it is not already granted.
      if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         Helper.verifyStoragePermissions(this);
      }

      // The hardware volume keys control media volume on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Stays -1 if the package lookup fails, and that value is then compared against and stored
      // as lastVersion.
      int currentVersionCode = -1;

      try {
         PackageInfo packageInfo = Helper.getAppContext().getPackageManager().getPackageInfo(Helper.getPackageName(), 0);
         currentVersionCode = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         AnalyticsHelper.getInstance().sendException(e);
         e.printStackTrace();
      }

      SharedPreferences prefs = Helper.getPr();
      int lastVersion = prefs.getInt("lastVersion", 0);
      // A stored 0 means no version has been recorded yet: the first run saves the current code
      // without showing a dialog.
      if (lastVersion == 0) {
         Helper.getPr().edit().putInt("lastVersion", currentVersionCode).apply();
      } else if (lastVersion != currentVersionCode) {
         // The checks run in written order and each match overwrites changelog, so the last
         // matching test decides. The final test (below 214) covers every other range: for
         // example, lastVersion 200 matches 211 and then 214, ending with the 214 text. Any value
         // of 214 or higher leaves changelog empty.
         String changelog = "";
         if (lastVersion < 211) {
            changelog = "Возможность покупки и Android Auto!\n\nПоследние годы Google запретил покупки из-за санкций и мы кое-как использовали boosty вручную для передачи Вам промокодов. И вот теперь сказать разработчикам \"Спасибо\" и активировать полную версию можно c помощью RuStore! Доступно в меню приложения.\n\nА так же по просьбам пользователей мы начали пробовать работать в машинах через Android Auto. Ваши отзывы приветствуются :)\n\nСпасибо за то что Вы с нами!\n";
         }

         if (lastVersion < 209) {
            changelog = "Крупнейший релиз за многие годы!\nМигрировали на современный плеер что должно решить проблемы с воспроизведением (внезапной остановкой).\nПереработана система уведомлений для современных устройств. Появилась возможность паузы что бы потом продолжить. И кнопка следующего трека.\nИсправлено окно настроек. Теперь виден весь функционал. Исправлено главное окно.\nСоздан резервный источник списка книг на случай если основной будет недоступен.\nМиграция на современные системные библиотеки для совместимости с современными устройствами.\nНекоторые иконки заменены на более очевидные.\nИсправлены найденные проблемы стабильности.\n\nЭто огромные изменения в коде. В случае возникновения проблем, пожалуйста, напишите нам. Спасибо за то что Вы с нами и хорошего Вам года! :)";
         }

         if (lastVersion < 186) {
            changelog = "Главное: добавлен долгожданный плейлист как первая и единственная платная функция приложения.\nЕе разблокирует любая покупка в приложении, но покупка именно плейлиста будет на всех Ваших устройствах.\nА также, теперь приложение помнит значение для таймера сна и исправлены найденные проблемы с уведомлениями.";
         }

         if (lastVersion < 190) {
            changelog = Helper.getAppContext().getString(R.string.boosty_msg);
         }

         if (lastVersion < 193) {
            changelog = "Друзья, наступило время поработать над стабилизацией приложения.\nЕсли оно у Вас падает,зависает или другие проблемы, то напишите нам, пожалуйста, в какой момент это происходит.\nЛучше всего чере EMail в меню О программе. Хорошего Вам дня :)";
         }

         if (lastVersion < 214) {
            changelog = "Ура! В приложение добавлена возможность лайкнуть или дизлайкнуть книгу и увидеть суммарный рейтинг книги от других пользователей (когда наберется достаточно голосов).\n\nПожалуйста, оцените любимые (и не очень) книги что бы у нас накапливалась база рейтингов :)\n\nСпасибо за то, что Вы с нами!\n";
         }

         // With an empty changelog no dialog appears, but the new version is still saved below.
         if (!changelog.isEmpty()) {
             String title = "Что нового в ".concat(Helper.getVersion());
             DismissClickListener okListener = new DismissClickListener(3);
             androidx.appcompat.app.AlertDialog.Builder builder =
                 new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppDialogTheme);
             builder.setTitle(title);
             builder.setMessage(changelog);
             builder.setIcon(R.drawable.ic_action_info);
             builder.setPositiveButton("Хорошо :)", okListener);

             builder.create().show();
         }

         // Saved whether or not a dialog was shown, so the same upgrade does not prompt again on
         // the next start.
         Helper.getPr().edit().putInt("lastVersion", currentVersionCode).apply();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Depends on booksFragment having been created in onCreate; the search view is stored on the
      // fragment, which also becomes its query listener.
      BooksFragment fragment = this.booksFragment;
      fragment.activity.getMenuInflater().inflate(R.menu.main, menu);
      (fragment.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView())
          .setQueryHint("Что-нибудь...");
      // Restores the last "searchText" preference into the field without submitting it, since the
      // second argument is false.
      fragment.searchView.setQuery(Helper.getPr().getString("searchText", ""), false);
      fragment.searchView.setOnQueryTextListener(fragment);
      return true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.i("MDS_drawerActivity", "onDestroy()");
      // The backup runs after super.onDestroy and only when the "autobackup" preference is true;
      // it defaults to false.
      boolean autoBackup = Helper.getPr().getBoolean("autobackup", false);
      if (autoBackup) {
         this.backupManager.backup();
      }
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // Subtracts one because of the header row; a key that matches no branch only closes the
      // drawer.
      String key = ((DrawerItem) this.drawerItems.get(position - 1)).key;
        if (key.equals("refresh")) {
           this.booksFragment.refresh();
        } else if (key.equals("preferences")) {
           Intent i = new Intent(this, PrefActivity.class);
           this.startActivity(i);
        } else if (key.equals("thanks")) {
           Intent i = new Intent(this, ThanksActivity.class);
           this.startActivity(i);
        } else if (key.equals("boosty")) {
           Intent i = new Intent(this, BoostyActivity.class);
           this.startActivity(i);
        } else if (key.equals("help")) {
           Intent i = new Intent(this, HelpActivity.class);
           this.startActivity(i);
        } else if (key.equals("about")) {
           Intent i = new Intent(this, AboutActivity.class);
           this.startActivity(i);
        } else if (key.equals("history")) {
           Intent i = new Intent(this, HistoryActivity.class);
           this.startActivity(i);
        } else if (key.equals("play_rand")) {
           this.log.log("MDS_drawerActivity", "randomBook()");
           Intent playIntent = new Intent(this, BookActions.class);
           playIntent.putExtra("random", true);
           this.startActivity(playIntent);
        } else if (key.equals("sleep_timer")) {
           Intent i = new Intent(this, TimerActivity.class);
           this.startActivity(i);
        } else if (key.equals("exit")) {
              this.log.log("MDS_drawerActivity", "Exit pressed");

              Bundle params = new Bundle();
              FirebaseHelper.getInstance().logEvent("Exit", params);

              // The exit sequence stops the Player service, finishes every activity in the task,
              // and then kills the process from the main looper 500 ms later.
              this.stopService(new Intent(this, Player.class));
              this.finishAffinity();

              (new Handler(Looper.getMainLooper())).postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 500);
        }
      // Runs after every item click, including ones that start another activity.
      this.drawerLayout.closeDrawer(this.drawerList);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
     // The menu key opens the left drawer or closes it when it is open, and the key is always
     // consumed.
     if (keyCode == KeyEvent.KEYCODE_MENU) {
        // Checks the left-gravity drawer, which is the side that opens and closes below.
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);

        if (isDrawerOpen) {
           this.drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
           this.drawerLayout.openDrawer(Gravity.LEFT);
        }

        return true;
     } else {
        return super.onKeyDown(keyCode, event);
     }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Only the home/up item can toggle the drawer here. Any other item goes to the superclass.
       boolean handled = drawerToggle.onOptionsItemSelected(item);
       if (handled) {
          return true;
       }
       return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      // Logged before super.onPause, and the receivers are released afterwards to match the
      // registration in onResume.
      this.log.log("MDS_drawerActivity", "OnPause()");
      super.onPause();
      unregisterReceivers();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.log.log("MDS_drawerActivity", "onResume");
      // Counts are recomputed on every resume, so changes made while the activity was paused
      // appear here.
      this.updateBookCounts();
      this.registerReceivers();
   }

   @Override
   public void onStart() {
      // Set before super.onStart, and cleared before super.onStop in onStop.
      Drawer.started.set(true);
      super.onStart();
   }

   @Override
   public void onStop() {
      Drawer.started.set(false);
      super.onStop();
   }
}
