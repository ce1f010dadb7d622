package com.vivo.jalsavel.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a settings-search hit opens: the intent to start, written to a Parcel for the search index.
 */
public class ResultPayload implements Parcelable {
    private final Intent intent;

    public ResultPayload(Intent intent) {
        this.intent = intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }
}
