/*
 * Parcelable value carrying a device ID, an integer status and a version string across Binder.
 * writeToParcel and readFromParcel must keep the same field order (string, int, string), or a
 * received object gets its fields shifted. Objects are built either by the public constructor or
 * by CREATOR from a parcel.
 */
package com.solmetro.gt.deviceid.provider;

import android.os.Parcel;
import android.os.Parcelable;

public final class BBDDeviceIDObject implements Parcelable {
   private String deviceId;
   private int status;
   /**
    * Locally built objects report this default; a copy read from a parcel takes whatever version
    * the sender wrote instead.
    */
   private String version = "1.0.0.0";

   public final String getDeviceId() {
      return this.deviceId;
   }

   public final int getStatus() {
      return this.status;
   }

   public BBDDeviceIDObject(String deviceId, int status) {
      this.deviceId = deviceId;
      this.status = status;
   }

   /**
    * Reached only through CREATOR when a parcel is unpacked.
    */
   private BBDDeviceIDObject(Parcel in) {
      this.readFromParcel(in);
   }

   public final void writeToParcel(Parcel out, int flags) {
      out.writeString(this.deviceId);
      out.writeInt(this.status);
      out.writeString(this.version);
   }

   /**
    * Zero means the parcel holds no file descriptors or other special objects.
    */
   public final int describeContents() {
      return 0;
   }

   private void readFromParcel(Parcel in) {
      this.deviceId = in.readString();
      this.status = in.readInt();
      this.version = in.readString();
   }

   /**
    * Declared with a raw Creator, so createFromParcel returns Object and readers such as the proxy
    * cast the result themselves.
    */
   public static final Parcelable.Creator<BBDDeviceIDObject> CREATOR = new Parcelable.Creator() {
      private static BBDDeviceIDObject create(Parcel in) {
         return new BBDDeviceIDObject(in);
      }

      private static BBDDeviceIDObject[] createArray(int size) {
         return new BBDDeviceIDObject[size];
      }

      public final Object createFromParcel(Parcel in) {
         return create(in);
      }

      public final Object[] newArray(int size) {
         return createArray(size);
      }
   };
}
