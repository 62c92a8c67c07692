/*
 * One keyword-search result: title, address snippet, whether it is the chosen row, and its point.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * Parcelable row for the place lists. It travels between activities as an extra and is read back
 * as "backEntity".
 */
public class AddressSearchTextEntity implements Parcelable {

    private String title;
    private String snippet;
    private boolean isChoose;
    private LatLonPoint latLonPoint;

    public AddressSearchTextEntity(String title, String snippet, boolean isChoose, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.isChoose = isChoose;
        this.latLonPoint = latLonPoint;
    }

    /**
     * The fields must be read in the same order writeToParcel writes them: title, snippet, the
     * flag byte, then the point.
     */
    protected AddressSearchTextEntity(Parcel in) {
        title = in.readString();
        snippet = in.readString();
        isChoose = in.readByte() != 0;
        // LatLonPoint's own class loader is passed so its Parcelable creator can be found.
        latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        // The boolean is written as a byte of 1 or 0, and the reading constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeParcelable(latLonPoint, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressSearchTextEntity> CREATOR = new Creator<AddressSearchTextEntity>() {
        @Override
        public AddressSearchTextEntity createFromParcel(Parcel in) {
            return new AddressSearchTextEntity(in);
        }

        @Override
        public AddressSearchTextEntity[] newArray(int size) {
            return new AddressSearchTextEntity[size];
        }
    };
}
