/*
 * Offers a book in an AlertDialog showing its author, name, date, station and size, with buttons
 * to pick another random book, download it or play it online. The book is static, so a value given
 * to setBook or drawn by the other-book button is seen by the next dialog instance, which is how
 * that button replaces the offer. If building the message throws, for example because the book is
 * null, the dialog instead shows a feedback request with a button that opens a mail chooser.
 */
package ru.mirilia.mds.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.R;

/**
 * Диалог предложения случайной книги
 */
public class RandBookDialog extends DialogFragment {
    private static final String TAG = "MDS_RandBookDialog";
    /**
     * Shared by all instances; setBook must be called before the dialog is shown, or
     * onCreateDialog falls into its error branch.
     */
    static Book book;
    DialogInterface.OnClickListener negativeListener = null;
    AnalyticsHelper analyticsHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaBrowserHelper mMediaBrowserHelper = new MediaBrowserHelper(getActivity());
        analyticsHelper=AnalyticsHelper.getInstance();
    }

    public void setBook(Book b) {
        book = b;
    }

    public void setNegativeListener(DialogInterface.OnClickListener l) {
        negativeListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            // If any getter throws while the message is built, none of the buttons below are
            // attached and the catch fills the same builder with the error dialog.
            builder .setMessage("Автор: " + book.getAuthor() + "\nНазвание: " + book.getName()
                            + "\n\nДата: " + book.getDate()
                            + "\nСтанция: " + book.getStation()
                            + "\nРазмер: " + book.getSize() + " MB")
                    .setNegativeButton(R.string.otherbook, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            book = null;
                            // Tries once; if Book.getRandom() fails, book stays null and the new
                            // dialog shows the error message.
                            try {
                                book = Book.getRandom();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The new dialog reads the static book field, so it shows the book
                            // drawn above, or the error dialog if the draw failed.
                            DialogFragment r = new RandBookDialog();
                            r.show(getFragmentManager(), "randomBook");
                        }
                    })
                    .setNeutralButton("Скачать", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the hosting activity to Book.download.
                            book.download(getActivity());
                        }
                    })
                    .setPositiveButton(R.string.online, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Plays in online mode through PlayHelper, so a missing network ends
                            // in PlayHelper's toast; a MediaControllerException is only logged and
                            // never shown to the user.
                            PlayHelper helper = new PlayHelper(getActivity());
                            try {
                                helper.play(book.getId(), true);
                            } catch (MediaControllerException mediaControllerException) {
                                handleMediaControllerException(mediaControllerException);
                            }
                        }
                    });
        } catch (Exception e) {
            builder.setMessage("Мы никак не можем воспроизвести эту ошибку у себя. Пожалуйста, напишите нам как Вы этого добились на feedback@app.example. Спасибо!")
                    .setPositiveButton("Написать", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens a chooser of mail apps with recipient, subject and greeting
                            // filled in; no details of the failure are attached.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setData(Uri.parse("mailto:"));
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                            i.putExtra(Intent.EXTRA_SUBJECT, "[MDS] Я нашел у Вас ошибку ;)");
                            String text = "Здравствуйте, разработчики!\n";
                            i.putExtra(Intent.EXTRA_TEXT, text);
                            i.setType("message/rfc822");
                            startActivity(Intent.createChooser(i, "Почтовый клиент..."));
                        }
                    });

        }
        // Counted on every dialog creation, including the error version and each dialog opened by
        // the other-book button.
        analyticsHelper.sendAction("Book","Random","Random book");
        return builder.create();
    }

    /**
     * Sends the exception to Firebase, the app Logger and logcat.
     */
    private void handleMediaControllerException(MediaControllerException mediaControllerException) {
        FirebaseHelper.getInstance().logException(mediaControllerException);
        Logger.getInstance().log(mediaControllerException.getLocalizedMessage());
        Log.e(TAG, mediaControllerException.getLocalizedMessage());
        mediaControllerException.printStackTrace();
    }
}
