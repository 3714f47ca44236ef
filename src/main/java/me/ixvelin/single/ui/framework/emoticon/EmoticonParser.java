/*
 * Turns emoticon tags in text into image spans. A tag is a bracketed run of CJK ideographs (U+4E00
 * to U+9FA5), letters, digits or underscores. Its full text, brackets included, is the key into
 * the shared emoticons map, and tags without an entry stay plain text.
 */
package me.ixvelin.single.ui.framework.emoticon;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonParser {
    public static HashMap<String, EmoticonItem> emoticons = new HashMap<String, EmoticonItem>();
    public static List<String> names = new ArrayList<String>();

    public static void replaceEmoticons(Context context, Spannable text, int imageSize) {
        Pattern pattern = Pattern.compile("\\[[一-龥\\w]+\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String tag = matcher.group();
            EmoticonItem emoticon = emoticons.get(tag);
            int start = matcher.start();
            int end = matcher.end();
            if (emoticon != null) {
                // The span covers the whole tag, brackets included, so the image replaces it on
                // display.
                text.setSpan(new EmoticonSpan(context, emoticon.getResId(), imageSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
