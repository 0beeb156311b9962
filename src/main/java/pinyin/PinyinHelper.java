/*
 * Builds one ICU transliterator on first use and reuses it through a single shared instance.
 */
package pinyin;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into toneless pinyin (other characters stay as they are).
 */
public class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    private Transliterator transliterator;

    private PinyinHelper() {
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so the transliterator is built once and never used by two threads at a time;
     * null gives an empty string.
     */
    public synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
