package ru.mirilia.mds.tools;

import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class URLValidator {
    /**
     * Принимает URL и проверяет, возвращается ли по нему статус OK
     * В случае таймаута или ошибки ввода-вывода возвращает true
     * @param url - адрес, который будет проверяться
     * @return true если получен статус OK
     */
    public static boolean returnsOK(String url){
        HttpURLConnection connection = null;
        try {
            // Default connection timeouts apply; the call blocks, so it must not run on the main
            // thread.
            connection = (HttpURLConnection) FirebasePerfUrlConnection
                    .instrument(new URL(url).openConnection());
            connection.connect();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (MalformedURLException | UnknownHostException e) {
            return false;
        } catch (IOException e) {
            // Helper.toast shows it on the main thread.
            Helper.toast("Ошибка проверки URL: "+e.getLocalizedMessage(),Toast.LENGTH_SHORT);
            return true;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
