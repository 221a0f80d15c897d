package com.calvinix.mediaplayer.utils.playlistparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an .m3u playlist: every line that is not blank and not a # directive (#EXTM3U, #EXTINF...)
 * is an entry. Only entries with a URL scheme (http://, mms://...) are kept, in file order.
 */
public class M3uParser implements PlaylistParser {

    private final List<String> urls = new ArrayList<String>();

    public M3uParser(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                if (isUrl(line))
                    urls.add(line);
            }
        } finally {
            reader.close();
        }
    }

    static boolean isUrl(String entry) {
        return entry.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
    }

    @Override
    public List<String> getUrls() {
        return urls;
    }

}
