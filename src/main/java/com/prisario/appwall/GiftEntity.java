/*
 * Holds one recommended app: its title, details, icon path, package name and market URL, plus an
 * index and flags for clicked, installed and icon loaded. It can be passed in a Parcel by writing
 * five strings and then four ints, and reading them back in the same order. Equality and the hash
 * code depend only on the package name.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommended app of the gift wall. Two gifts are equal when their package names are.
 */
public class GiftEntity implements Parcelable {
    private String title;
    private String details;
    private String iconPath;
    private String packageName;
    private String marketUrl;
    private int index;
    private boolean hasClicked;
    private boolean hasInstalled;
    private boolean iconLoaded;

    public GiftEntity(String title, String details, String iconPath, String packageName, String marketUrl) {
        this.title = title;
        this.details = details;
        this.iconPath = iconPath;
        this.packageName = packageName;
        this.marketUrl = marketUrl;
    }

    /**
     * This must read fields in exactly the order writeToParcel writes them, five strings and then
     * four ints; changing one side without the other puts values into the wrong fields.
     */
    protected GiftEntity(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        index = in.readInt();
        // Booleans travel as ints, with 1 for true and 0 for false; any nonzero value reads back
        // as true.
        hasClicked = in.readInt() != 0;
        hasInstalled = in.readInt() != 0;
        iconLoaded = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(iconPath);
        dest.writeString(packageName);
        dest.writeString(marketUrl);
        dest.writeInt(index);
        dest.writeInt(hasClicked ? 1 : 0);
        dest.writeInt(hasInstalled ? 1 : 0);
        dest.writeInt(iconLoaded ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild gifts from a Parcel.
     */
    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    /**
     * Only the package name counts. Two gifts with the same package but different titles or flags
     * are equal, so list lookups find a gift by its package.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        // The comparison is null-safe: two gifts whose package names are both null are equal.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        // This matches equals: the hash of the package name, or 0 when it is null.
        return packageName == null ? 0 : packageName.hashCode();
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isHasClicked() {
        return hasClicked;
    }

    public void setHasClicked(boolean hasClicked) {
        this.hasClicked = hasClicked;
    }

    public boolean isHasInstalled() {
        return hasInstalled;
    }

    public void setHasInstalled(boolean hasInstalled) {
        this.hasInstalled = hasInstalled;
    }

    public boolean isIconLoaded() {
        return iconLoaded;
    }

    public void setIconLoaded(boolean iconLoaded) {
        this.iconLoaded = iconLoaded;
    }
}
