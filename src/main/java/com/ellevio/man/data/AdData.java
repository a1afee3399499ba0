/*
 * Holds one ad request's settings, moved between components as a Parcelable. Every field starts
 * non-null ("" or "0", and 0 for the sizes), but setters and parcel reads store whatever they are
 * given, null included. writeToParcel and the Parcel constructor are a pair in one fixed order,
 * and CREATOR is what Android uses to rebuild an instance. passCheck guards requests, and toString
 * is a multi-line dump for logs.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.common.MZUtils;

/**
 * What a host app asks for: publisher, media and section identify the ad space, apiMode picks the
 * kind of ad (AdConfig.API_*), and the flags are "1" or "0". The ad area is in dp.
 */
public class AdData implements Parcelable {

	private String id = "";
	private String publisher = "";
	private String media = "";
	private String section = "";
	private String apiMode = "";
	/**
	 * popup, isInLayout and location are string flags; ApiManager compares isLocation() with
	 * AdConfig.USED.
	 */
	private String popup = "0";
	private String isInLayout = "0";
	private String location = "0";
	private String popupBackgroundColor = "";
	private String defaultBackgroundColor = "";
	/**
	 * Both are dp; MZWebview turns 0 into MATCH_PARENT, so the defaults fill the parent.
	 */
	private int adAreaWidth = 0;
	private int adAreaHeight = 0;

	public AdData() {

	}

	/**
	 * The read order must match writeToParcel exactly.
	 */
	public AdData(Parcel parcel) {

		id = parcel.readString();
		publisher = parcel.readString();
		media = parcel.readString();
		section = parcel.readString();
		apiMode = parcel.readString();
		popup = parcel.readString();
		isInLayout = parcel.readString();
		location = parcel.readString();
		popupBackgroundColor = parcel.readString();
		defaultBackgroundColor = parcel.readString();
		// The ints come last on both sides, so a new field must be added at the same place in both
		// methods.
		adAreaWidth = parcel.readInt();
		adAreaHeight = parcel.readInt();
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so a null set through a setter comes back as null after the
		// round trip.
		dest.writeString(id);
		dest.writeString(publisher);
		dest.writeString(media);
		dest.writeString(section);
		dest.writeString(apiMode);
		dest.writeString(popup);
		dest.writeString(isInLayout);
		dest.writeString(location);
		dest.writeString(popupBackgroundColor);
		dest.writeString(defaultBackgroundColor);
		dest.writeInt(adAreaWidth);
		dest.writeInt(adAreaHeight);
	}

	/**
	 * Parcelable requires this public static field named CREATOR.
	 */
	public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {

		@Override
		public AdData createFromParcel(Parcel source) {
			return new AdData(source);
		}

		@Override
		public AdData[] newArray(int size) {
			return new AdData[size];
		}
	};

	/**
	 * publisher, media and section must all be set before a request.
	 */
	public boolean passCheck() {
		// id and apiMode are not checked, so an empty apiMode still passes.
		return !MZUtils.checkNullString(publisher) && !MZUtils.checkNullString(media)
				&& !MZUtils.checkNullString(section);
	}

	@Override
	public String toString() {

		StringBuilder adData = new StringBuilder();

		adData.append("adData = {\n");
		adData.append("   id : " + id + "\n");
		adData.append("   publisher : " + publisher + "\n");
		adData.append("   media : " + media + "\n");
		adData.append("   section : " + section + "\n");
		adData.append("   apiMode : " + apiMode + "\n");
		// Labels follow the getter names, so isPopup and isLocation show the popup and location
		// fields.
		adData.append("   isPopup : " + popup + "\n");
		adData.append("   isInLayout : " + isInLayout + "\n");
		adData.append("   isLocation : " + location + "\n");
		adData.append("   popupBackgroundColor : " + popupBackgroundColor + "\n");
		adData.append("   defaultBackgroundColor : " + defaultBackgroundColor + "\n");
		adData.append("   adAreaWidth : " + adAreaWidth + "\n");
		adData.append("   adAreaHeight : " + adAreaHeight + "\n");
		adData.append("}\n");

		return adData.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getApiMode() {
		return apiMode;
	}

	public void setApiMode(String apiMode) {
		this.apiMode = apiMode;
	}

	/**
	 * Returns the "1" or "0" string, not a boolean, so callers compare strings.
	 */
	public String isPopup() {
		return popup;
	}

	public void setPopup(String popup) {
		this.popup = popup;
	}

	public String getIsInLayout() {
		return isInLayout;
	}

	public void setIsInLayout(String isInLayout) {
		this.isInLayout = isInLayout;
	}

	public String isLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPopupBackgroundColor() {
		return popupBackgroundColor;
	}

	public void setPopupBackgroundColor(String popupBackgroundColor) {
		this.popupBackgroundColor = popupBackgroundColor;
	}

	public String getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}

	public void setDefaultBackgroundColor(String defaultBackgroundColor) {
		this.defaultBackgroundColor = defaultBackgroundColor;
	}

	public int getAdAreaWidth() {
		return adAreaWidth;
	}

	/**
	 * Values are dp; for example, 320 becomes 880 px at density 2.75 in MZWebview.
	 */
	public void setAdAreaWidth(int adAreaWidth) {
		this.adAreaWidth = adAreaWidth;
	}

	public int getAdAreaHeight() {
		return adAreaHeight;
	}

	public void setAdAreaHeight(int adAreaHeight) {
		this.adAreaHeight = adAreaHeight;
	}
}
