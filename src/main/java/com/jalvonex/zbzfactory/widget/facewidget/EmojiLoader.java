/*
 * Reads, for each category in list order, the asset file emoji/<folder>/emoji as UTF-8 text and
 * returns one list of its lines per category.
 */
package com.jalvonex.zbzfactory.widget.facewidget;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiLoader {
    public static List<List<String>> loadEmojiCodes(Context context, List<EmojiCategory> categories) {
        try {
            List<List<String>> lists = new ArrayList<>();
            for (EmojiCategory category : categories) {
                List<String> emojis = new ArrayList<>();
                InputStream stream = context.getResources().getAssets().open("emoji/" + category.getFolder() + "/emoji");
                // Each line, blank ones included, becomes one entry; closing the reader also
                // closes the asset stream.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        emojis.add(line);
                    }
                }
                lists.add(emojis);
            }
            return lists;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
