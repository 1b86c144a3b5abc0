/*
 * Immutable record of a scheduled file's name, path and tick that can be passed through an Android
 * Parcel. writeToParcel and CREATOR must keep the same field order for the round trip to restore
 * the same values.
 */
package com.britenia.videoview.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import tw.com.fenvavik.utilslib.tools.Utils;

public class ScheduleFile implements Parcelable {

    private final String mFileName;
    private final String mPath;
    private final long mTick;

    public ScheduleFile(String fileName, String path) {
        // The tick defaults to the Utils.elapsedTime() reading taken at construction.
        this(fileName, path, Utils.elapsedTime());
    }

    public ScheduleFile(String fileName, String path, long tick) {
        mFileName = fileName;
        mPath = path;
        mTick = tick;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getPath() {
        return mPath;
    }

    public long getTick() {
        return mTick;
    }

    @NonNull
    @Override
    public String toString() {
        return ScheduleFile.class.getSimpleName()
                + "(fileName=" + mFileName
                + ", path=" + mPath
                + ", tick=" + mTick
                + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Written as name, path, tick; createFromParcel reads them back in exactly this order.
        parcel.writeString(mFileName);
        parcel.writeString(mPath);
        parcel.writeLong(mTick);
    }

    public static final Parcelable.Creator<ScheduleFile> CREATOR =
            new Parcelable.Creator<ScheduleFile>() {

        @Override
        public ScheduleFile createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString gets the name and
            // the second the path.
            return new ScheduleFile(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public ScheduleFile[] newArray(int size) {
            return new ScheduleFile[size];
        }

    };

}
