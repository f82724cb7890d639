// Stand-in for the graffiti drawing library's cn.hzw.graffiti.GraffitiParams (not served): the
// editor's input, passed as the extra "key_graffiti_params".
package cn.hzw.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

public class GraffitiParams implements Parcelable {
    /** The image to edit. */
    public String mImagePath;
    /** Shown above the image. */
    public String title;

    public GraffitiParams() {
    }

    protected GraffitiParams(Parcel in) {
        mImagePath = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiParams> CREATOR = new Creator<GraffitiParams>() {
        @Override
        public GraffitiParams createFromParcel(Parcel in) {
            return new GraffitiParams(in);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return new GraffitiParams[size];
        }
    };
}
