/*
 * Parses the whole file in the constructor, collecting FileN entries in a TreeMap keyed by N so
 * the order follows the number rather than the line order, then copies the values into the list
 * getUrls returns.
 */
package com.calvinix.mediaplayer.utils.playlistparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a .pls playlist: the FileN=url keys give the entries, ordered by N. Entries without a URL
 * scheme are left out; Title, Length, NumberOfEntries and Version are ignored.
 */
public class PlsParser implements PlaylistParser {

    private final List<String> urls = new ArrayList<String>();

    public PlsParser(File file) throws IOException {
        Map<Integer, String> entries = new TreeMap<Integer, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Strips a byte-order mark so the first key still matches.
                line = line.replace("\uFEFF", "").trim();
                int equals = line.indexOf('=');
                if (equals < 0)
                    continue;
                String key = line.substring(0, equals).trim();
                String value = line.substring(equals + 1).trim();
                if (key.length() > 4 && key.substring(0, 4).equalsIgnoreCase("file")
                        && key.substring(4).matches("\\d{1,9}") && M3uParser.isUrl(value)) {
                    // A repeated number keeps the later URL.
                    entries.put(Integer.valueOf(key.substring(4)), value);
                }
            }
        } finally {
            reader.close();
        }
        urls.addAll(entries.values());
    }

    @Override
    public List<String> getUrls() {
        return urls;
    }

}
