/*
 * Parcelable that carries a popup's width, height, background colour and click URL to AdActivity.
 * Its defaults of 0 and empty strings mean "unset": AdActivity then uses the screen size, the
 * AdData default colour, or no click action.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AdActivityData implements Parcelable {

	/**
	 * Pixel sizes; AdActivity applies them only in popup mode and only when they are greater than
	 * 0.
	 */
	private int w = 0; 
	private int h = 0; 
	private String backgroundColor = ""; 
	private String clickUrl = "";

	public AdActivityData() {
		
	}
	
	public AdActivityData(int w, int h, String backgroundColor, String clickUrl) {
		
		this.w = w;
		this.h = h;
		
		this.backgroundColor = backgroundColor;
		this.clickUrl = clickUrl;
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them (w, h, backgroundColor,
	 * clickUrl); changing one order without the other mixes up the fields.
	 */
	public AdActivityData(Parcel parcel) {
		
		w = parcel.readInt();
		h = parcel.readInt();
		
		backgroundColor = parcel.readString();
		clickUrl = parcel.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(w);
		dest.writeInt(h);
		dest.writeString(backgroundColor);
		dest.writeString(clickUrl);
	}

	/**
	 * Used by Bundle.getParcelable to rebuild the object in AdActivity.
	 */
	public static final Parcelable.Creator<AdActivityData> CREATOR = new Parcelable.Creator<AdActivityData>() {

		@Override
		public AdActivityData createFromParcel(Parcel source) {
			return new AdActivityData(source);
		}

		@Override
		public AdActivityData[] newArray(int size) {
			return new AdActivityData[size];
		}
	};

	@Override
	public String toString() {

		StringBuilder adActivityData = new StringBuilder();

		adActivityData.append("adActivityData = {\n");
		adActivityData.append("   width : " + w + "\n");
		adActivityData.append("   height : " + h + "\n");
		adActivityData.append("   backgroundColor : " + backgroundColor + "\n");
		adActivityData.append("   clickUrl : " + clickUrl + "\n");
		adActivityData.append("}\n");

		return adActivityData.toString();
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
