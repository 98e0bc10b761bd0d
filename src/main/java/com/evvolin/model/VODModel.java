/*
 * An immutable video record that Android flattens into a Parcel and rebuilds, through
 * writeToParcel and CREATOR, to pass it between screens.
 */
package com.evvolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a VOD list; it travels to VODFullScreenActivity in the "vodList" extra.
 */
public class VODModel implements Parcelable {
    private final String vidId;
    private final String title;
    private final String videoUrl;
    private final String thumnailUrl;

    public VODModel(String vidId, String title, String videoUrl, String thumnailUrl) {
        this.vidId = vidId;
        this.title = title;
        this.videoUrl = videoUrl;
        this.thumnailUrl = thumnailUrl;
    }

    protected VODModel(Parcel in) {
        // Reads the four strings in the order writeToParcel wrote them; changing one order without
        // the other swaps the fields.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Parcelable needs this static CREATOR to rebuild both single instances and arrays.
     */
    public static final Creator<VODModel> CREATOR = new Creator<VODModel>() {
        @Override
        public VODModel createFromParcel(Parcel in) {
            return new VODModel(in);
        }

        @Override
        public VODModel[] newArray(int size) {
            return new VODModel[size];
        }
    };

    public String getVidId() {
        return vidId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumnailUrl() {
        return thumnailUrl;
    }

    @Override
    public int describeContents() {
        // 0, because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the trip, since writeString and readString carry null through.
        dest.writeString(vidId);
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(thumnailUrl);
    }
}
