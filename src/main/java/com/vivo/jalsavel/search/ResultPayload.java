/*
 * Wraps the Intent a settings-search hit should start so it can cross processes as a Parcelable.
 * writeToParcel stores only the intent, and CREATOR reads it back in the same order to rebuild the
 * payload.
 */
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

    public static final Parcelable.Creator<ResultPayload> CREATOR =
            new Parcelable.Creator<ResultPayload>() {
                @Override
                public ResultPayload createFromParcel(Parcel in) {
                    // Reads with the class loader that loaded Intent; a null intent written
                    // earlier comes back as null.
                    Intent intent = in.readParcelable(Intent.class.getClassLoader());
                    return new ResultPayload(intent);
                }

                @Override
                public ResultPayload[] newArray(int size) {
                    return new ResultPayload[size];
                }
            };
}
