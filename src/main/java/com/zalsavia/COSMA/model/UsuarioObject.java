/*
 * Carries a user's id, a hash string and an admin flag, read from a JSON object and passed between
 * Android components as a Parcel.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UsuarioObject implements Parcelable {
	public int Usuario;
	public String Hash;
	public boolean Admin;
	
	/**
	 * Missing or null keys leave Usuario at 0, Hash null and Admin false.
	 */
	public UsuarioObject(JSONObject jsonObject) {
		try	{
			if(!jsonObject.isNull("Usuario")) this.Usuario = jsonObject.getInt("Usuario");
			if(!jsonObject.isNull("Hash")) this.Hash = jsonObject.getString("Hash");
			if(!jsonObject.isNull("Admin")) this.Admin = jsonObject.getBoolean("Admin");
		} 
		catch (Exception e)	{
			e.printStackTrace();
		}
	}
	
	protected UsuarioObject(Parcel in) {
		Usuario = in.readInt();
		Hash = in.readString();
	    // Admin is written with writeByte as 1 for true and 0 for false. Any nonzero byte reads
	    // back as true.
	    Admin = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
	  return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Usuario);
		dest.writeString(Hash);
	    dest.writeByte((byte) (Admin ? 1 : 0));
	}

	public static final Parcelable.Creator<UsuarioObject> CREATOR = new Parcelable.Creator<UsuarioObject>() {
	    @Override
	    public UsuarioObject createFromParcel(Parcel source) {
	        return new UsuarioObject(source);
	    }
	
	    @Override
	    public UsuarioObject[] newArray(int size) {
	        return new UsuarioObject[size];
	    }
	};
}
