/*
 * Specialises Context for music by passing the string map unchanged to the superclass constructor.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class MusicContext extends Context
{
    public MusicContext(HashMap<String, String> mediaContext)
    {
        super(mediaContext);
    }
}
