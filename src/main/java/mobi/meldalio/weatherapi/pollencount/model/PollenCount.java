/*
 * Holds pollen readings for grass, trees and weeds, each as a numeric index plus a level string,
 * together with the dominant pollen type, and can be passed through an Android Parcel. The
 * dominant type travels as its enum name, written with toString and restored with valueOf. The
 * indexes and dominant type have setters but no getters here, while the levels have both.
 */
package mobi.meldalio.weatherapi.pollencount.model;

import android.os.Parcel;
import android.os.Parcelable;

import weather.api.model.pollen.PollenType;

public class PollenCount implements Parcelable {
	
    protected PollenCount(Parcel in) {
        grassIndex = in.readDouble();
        grassLevel = in.readString();
        treeIndex = in.readDouble();
        treeLevel = in.readString();
        weedIndex = in.readDouble();
        weedLevel = in.readString();
        // valueOf needs exactly the name that writeToParcel wrote; a null or unknown string throws
        // here.
        dominantType = PollenType.valueOf(in.readString());
    }

    public static final Creator<PollenCount> CREATOR = new Creator<PollenCount>() {
        @Override
        public PollenCount createFromParcel(Parcel in) {
            return new PollenCount(in);
        }

        @Override
        public PollenCount[] newArray(int size) {
            return new PollenCount[size];
        }
    };
	
	private double grassIndex;
	private String grassLevel;
	private double treeIndex;
	private String treeLevel;
	private double weedIndex;
	private String weedLevel;
	private PollenType dominantType;
	
	public PollenCount() {
	}
	
	public String getWeedLevel() {
		return weedLevel;
	}
	public void setWeedIndex(double weedIndex) {
		this.weedIndex = weedIndex;
	}
	public void setDominantType(PollenType dominantType) {
		this.dominantType = dominantType;
	}
	public void setWeedLevel(String weedLevel) {
		this.weedLevel = weedLevel;
	}
	public String getGrassLevel() {
		return grassLevel;
	}
	public void setGrassIndex(double grassIndex) {
		this.grassIndex = grassIndex;
	}
	public void setGrassLevel(String grassLevel) {
		this.grassLevel = grassLevel;
	}
	public String getTreeLevel() {
		return treeLevel;
	}
	public void setTreeIndex(double treeIndex) {
		this.treeIndex = treeIndex;
	}
	public void setTreeLevel(String treeLevel) {
		this.treeLevel = treeLevel;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly; swapping
		// two writes of the same type would silently exchange their values.
		dest.writeDouble(grassIndex);
		dest.writeString(grassLevel);
		dest.writeDouble(treeIndex);
		dest.writeString(treeLevel);
		dest.writeDouble(weedIndex);
		dest.writeString(weedLevel);
		// The no-argument constructor leaves dominantType null, so it must be set before
		// parcelling, or this call throws a NullPointerException.
		dest.writeString(dominantType.toString());
	}
}
