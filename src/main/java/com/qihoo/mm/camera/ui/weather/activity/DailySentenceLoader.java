/*
 * Reads one randomly chosen line from a raw text resource on the shared executor and hands it to
 * the callback through UiDelayHelper.post. loadDailySentence does the file reading, and
 * deliverSentence wraps the callback call in a posted Runnable.
 */
package com.qihoo.mm.camera.ui.weather.activity;

import android.content.Context;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.lockscreen.util.UiDelayHelper;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DailySentenceLoader {

    public static void loadDailySentence(SentenceCallback callback) {
        ThreadPools.getExecutor().execute(() -> {
            Context context = AppContextHolder.getContext();
            InputStream is = null;
            BufferedReader br = null;
            String sentence = "";
            try {
                is = context.getResources().openRawResource(R.raw.daily_sentence);
                br = new BufferedReader(new InputStreamReader(is));
                // Pick a random line of the sentence file.
                int line = (int) (Math.random() * 762);
                // Math.random() is in [0,1), so line is 0 to 761. The loop reads line+1 lines and
                // keeps the last one, so 0 yields the first line. If the file ends early, readLine
                // returns null and the result becomes "".
                for (int i = 0; i <= line; i ++) {
                    sentence = br.readLine();
                }
                deliverSentence(callback, sentence == null ? "" : sentence);
            } catch (Throwable e) {
                deliverSentence(callback, sentence == null ? "" : sentence);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Posts through UiDelayHelper rather than calling the callback on the executor thread. A null
     * callback is skipped inside the Runnable.
     */
    private static void deliverSentence(SentenceCallback callback, final String sentence) {
        UiDelayHelper.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSentence(sentence);
                }
            }
        });
    }


    public interface SentenceCallback {

        void onSentence(String sentence);

    }

}
