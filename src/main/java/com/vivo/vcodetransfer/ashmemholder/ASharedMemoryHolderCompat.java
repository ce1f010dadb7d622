/*
 * Wraps a shared-memory holder so it can be passed between processes as a Parcelable. A sender
 * wraps a holder, usually one from createAshMem, with createAshMemCompat. writeToParcel writes a
 * type tag and then lets the holder write its own contents. On the receiving side, the private
 * Parcel constructor reads that tag, creates the matching holder implementation and lets it read
 * the rest. getAshMemData and release then delegate to that holder.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.utils.LogUtil;

/**
 * The compatible class of the application layer
 */
@Keep
public class ASharedMemoryHolderCompat implements Parcelable {
    private static final String TAG = "VCode/AsmHolder";

    /**
     * Type tags stored as the first int of the parcel; the Parcel constructor uses them to choose
     * which holder class reads the remaining data.
     */
    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    public static final Creator<ASharedMemoryHolderCompat> CREATOR = new Creator<ASharedMemoryHolderCompat>() {
        @Override
        public ASharedMemoryHolderCompat createFromParcel(Parcel source) {
            return new ASharedMemoryHolderCompat(source);
        }

        @Override
        public ASharedMemoryHolderCompat[] newArray(int size) {
            return new ASharedMemoryHolderCompat[size];
        }
    };

    /**
     * The specific implementation interface of abstract shared memory
     */
    private IASharedMemoryHolder mAshMem;

    private ASharedMemoryHolderCompat() {
    }


    /**
     * Create an abstract shared memory instance
     */
    public static IASharedMemoryHolder createAshMem() {
        return SharedMemoryHolderType.createHoldSharedMemoryType();
    }

    public static ASharedMemoryHolderCompat createAshMemCompat(IASharedMemoryHolder ash) {
        ASharedMemoryHolderCompat ashMem = new ASharedMemoryHolderCompat();
        ashMem.mAshMem = ash;
        return ashMem;
    }

    private ASharedMemoryHolderCompat(Parcel source) {
        int type = source.readInt();
        LogUtil.d(TAG, "create:" + source + "[type=" + type + "]");
        switch (type) {
            case TYPE_FILE_DESCRIPTOR:
                mAshMem = new MemoryFileHolderType();
                break;
            case TYPE_SHARED_MEMORY:
                mAshMem = new SharedMemoryHolderType();
                break;
            // An unknown tag returns before any holder is created, leaving mAshMem null and the
            // rest of the parcel unread.
            default:
                LogUtil.e(TAG, "ASharedMemoryCompat invalid type");
                return;
        }
        // Read the memory data from the parcel
        mAshMem.read(source);
    }

    /**
     * @return int always 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Calls release when the garbage collector finalizes this wrapper, so the holder is
        // released even without an explicit call.
        release();
        LogUtil.d(TAG, "finalize");
    }

    /**
     *
     * acquire data
     *
     * @return byte[] data bytes
     */
    public byte[] getAshMemData() {
        return mAshMem.getAshMemData();
    }

    /**
     *
     * Release abstract shared memory data
     *
     */
    public void release() {
        // mAshMem is null when the parcel carried an unknown type tag.
        if (mAshMem != null) {
            mAshMem.release();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always serialized as shared memory type
        dest.writeInt(TYPE_SHARED_MEMORY);
        // The holder's contents follow the tag; the Parcel constructor reads the tag first and
        // then hands the rest of the parcel to the holder's read.
        mAshMem.write(dest, flags);
    }
}
