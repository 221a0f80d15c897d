/*
 * Stand-in for Google+ PlusShare (Google+ is retired and its Play services library is not
 * served): the Builder makes a plain ACTION_SEND share Intent with the text and attached streams,
 * for whatever app on the device takes it.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private String type;
        private CharSequence text;
        private final ArrayList<Uri> streams = new ArrayList<Uri>();

        public Builder(Context context) {
        }

        public Builder setType(String mimeType) {
            type = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder addStream(Uri streamUri) {
            if (streamUri != null) {
                streams.add(streamUri);
            }
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (type != null) {
                intent.setType(type);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (streams.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            } else if (streams.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
            if (!streams.isEmpty()) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }
    }
}
