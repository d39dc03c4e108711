package com.qihoo.security.library.applock.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spells app names in Latin letters (Chinese as pinyin) so that they sort by their sound.
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private final Transliterator transliterator;

    public static class PinyinEntry {
        public String source;
        public String target;
    }

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /** One entry per word of the text, in order. */
    public List<PinyinEntry> get(String text) {
        List<PinyinEntry> list = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) {
            PinyinEntry entry = new PinyinEntry();
            entry.source = word;
            entry.target = transliterator.transliterate(word).replace(" ", "").toLowerCase(Locale.US);
            list.add(entry);
        }
        return list;
    }
}
