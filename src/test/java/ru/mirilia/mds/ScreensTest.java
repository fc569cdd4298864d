/*
 * Checks the app's secondary screens. The sleep timer counts down on the main looper's clock and
 * asks for a pause at zero, and cancelling it asks for none. Help and about lead to the bug
 * report, which mails the log. The support screen opens its web page, and the push screen shows
 * its extras. Pauses are counted from the broadcasts that Robolectric records: action
 * ru.mirilia.mds.play with a "play" extra of false. Because the extra defaults to true, a
 * broadcast without it is not counted.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.SleepTimer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts recorded broadcasts with the play action whose "play" extra is false, for example 1
     * after the timer reaches zero.
     */
    private static long pauseRequests() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ru.mirilia.mds.play".equals(i.getAction()) && !i.getBooleanExtra("play", true)).count();
    }

    @Test
    public void timerCountsDownAndPausesAtZero() {
        // A created Player service whose player is set to play, so the pause at zero can be seen
        // through getPlayWhenReady.
        org.robolectric.android.controller.ServiceController<Player> service = Robolectric.buildService(Player.class).create();
        service.get().exoPlayer.play();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // With no saved value, the field shows 30 minutes.
        assertEquals("30", text(timer, R.id.etMins));
        ((EditText) timer.findViewById(R.id.etMins)).setText("2");
        timer.findViewById(R.id.btnTimerStart).performClick();
        assertEquals(timer.getString(R.string.timerLeft, 2), text(timer, R.id.tvMins));
        // Starting saves the chosen minutes as timerMins.
        assertEquals(2, Helper.getPr().getInt("timerMins", 0));
        // After one minute of looper time, 1 minute is left and no pause has been sent; playback
        // is still on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(timer.getString(R.string.timerLeft, 1), text(timer, R.id.tvMins));
        assertEquals(0, pauseRequests());
        assertTrue(service.get().exoPlayer.getPlayWhenReady());
        // After the second minute, the count reaches 0, one pause request is sent and the player
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(timer.getString(R.string.timerLeft, 0), text(timer, R.id.tvMins));
        assertEquals(1, pauseRequests());
        assertFalse(service.get().exoPlayer.getPlayWhenReady());
        service.destroy();
        // A new timer screen shows the saved 2 instead of the default 30.
        TimerActivity again = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("2", text(again, R.id.etMins));
    }

    @Test
    public void cancelledTimerDoesNotPause() {
        // Starts with the default 30 minutes and cancels at once, which sets the minutes to 0.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.findViewById(R.id.btnTimerStart).performClick();
        timer.findViewById(R.id.btnTimerCancel).performClick();
        assertEquals(0, SleepTimer.getInstance().getMins());
        // 31 minutes runs past the 30 the timer would have used, so any pause still scheduled
        // would have been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(0, pauseRequests());
    }

    @Test
    public void helpAndAboutLeadToTheBugReport() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(help.getString(R.string.help_text).length() > 0);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen shows this version text.
        assertEquals("Версия 16.11", text(about, R.id.tvVersion));
        about.findViewById(R.id.btnSendBug).performClick();
        assertEquals(SendBugActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bugReportShowsTheLogAndSendsItByMail() {
        // A log line written before the bug screen opens must appear both on screen and in the
        // mail body.
        Logger.getInstance().log("Test", "marker line");
        Activity bug = Robolectric.buildActivity(SendBugActivity.class).setup().get();
        assertTrue(text(bug, R.id.textView).contains("Test: marker line"));
        bug.findViewById(R.id.btnSendEmail).performClick();
        Intent chooser = shadowOf(bug).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // message/rfc822 is the MIME type of an email message.
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Test: marker line"));
    }

    @Test
    public void boostyOpensItsPage() {
        Activity boosty = Robolectric.buildActivity(BoostyActivity.class).setup().get();
        boosty.findViewById(R.id.btnOpenBoosty).performClick();
        Intent page = shadowOf(boosty).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://boosty.to/"));
        // Opening the page is also recorded in the Logger's messages.
        assertTrue(Logger.getInstance().getMessages().toString().contains("boosty Open site"));
    }

    @Test
    public void pushShowsTitleAndAlert() {
        Activity push = Robolectric.buildActivity(PushActivity.class,
                new Intent().putExtra("title", "Новое").putExtra("alert", "Новые книги")).setup().get();
        assertEquals("Новое", text(push, R.id.tvTitle));
        assertEquals("Новые книги", text(push, R.id.tvAlert));
        // With both extras given, the push screen shows them and stays open.
        assertFalse(push.isFinishing());
    }
}
