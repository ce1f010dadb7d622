/*
 * Flattens a ResultPayload into a byte array by writing it into an obtained Parcel, marshalling it
 * and recycling the Parcel; null input gives null.
 */
package app.jalsavel.search;

import android.os.Parcel;

import com.vivo.jalsavel.search.ResultPayload;

public class ResultPayloadSerializer {
    public static byte[] toBytes(ResultPayload payload) {
        if (payload == null) {
            return null;
        }
        // payload写入Parcel
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel,  0);
        // 序列化为byte[]
        byte[] array = parcel.marshall();
        parcel.recycle();
        return array;
    }
}
