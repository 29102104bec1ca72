/*
 * Binder contract for a remote device-ID provider, with one call that fetches a BBDDeviceIDObject
 * and one that pushes six primitive and string parameters. DeviceIdStub is the receiving side:
 * onTransact decodes codes 1 and 2 and calls the abstract methods a subclass supplies. asInterface
 * gives same-process callers the stub itself and wraps a remote binder in DeviceIdProxy, which
 * writes arguments in exactly the order the stub reads them. When a remote transact returns false,
 * the proxy uses a static default implementation if one has been set.
 */
package com.solmetro.gt.deviceid.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {
   void notifyParams(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) throws RemoteException;

   BBDDeviceIDObject getDeviceId() throws RemoteException;

   abstract class DeviceIdStub extends Binder implements DeviceIdInterface{

      public DeviceIdStub() {
         // Registering the descriptor lets queryLocalInterface in asInterface find this object for
         // same-process callers, so those calls skip parceling.
         this.attachInterface(this, "com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
      }

      /**
       * A null binder gives a null interface rather than a proxy.
       */
      public static DeviceIdInterface asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
            // The instanceof test keeps a local interface of another type registered under the
            // same descriptor from being cast; in that case a proxy is built instead.
            return (DeviceIdInterface)(iin != null && iin instanceof DeviceIdInterface ? (DeviceIdInterface)iin : new DeviceIdInterface.DeviceIdStub.DeviceIdProxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         // Code 1 is getDeviceId. The reply is the exception header, then an int presence flag (1
         // or 0), then the object's fields only when the flag is 1.
         case 1:
            data.enforceInterface("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
            BBDDeviceIDObject response = this.getDeviceId();
            reply.writeNoException();
            if (response != null) {
               reply.writeInt(1);
               // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; writeToParcel ignores flags, so the
               // layout is the same either way.
               response.writeToParcel(reply, 1);
            } else {
               reply.writeInt(0);
            }

            return true;
         case 2:
            data.enforceInterface("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
            // The reads must match the proxy's write order: int, long, boolean as int, float,
            // double, string.
            int _arg0 = data.readInt();
            long _arg1 = data.readLong();
            // Booleans travel as ints, so any nonzero value reads as true.
            boolean _arg2 = data.readInt() != 0;
            float _arg3 = data.readFloat();
            double _arg4 = data.readDouble();
            String _arg5 = data.readString();
            this.notifyParams(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
            reply.writeNoException();
            return true;
         // INTERFACE_TRANSACTION: reply with the interface descriptor
         case 1598968902:
            reply.writeString("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
            return true;
         // Codes the stub does not decode are left to Binder's own handling.
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static DeviceIdInterface getDefaultImpl() {
         return DeviceIdInterface.DeviceIdStub.DeviceIdProxy.sDefaultImpl;
      }

      private static final class DeviceIdProxy implements DeviceIdInterface {
         private IBinder remote;
         /**
          * Fallback used by both proxy methods when transact returns false; while it is null, no
          * fallback happens.
          */
         public static DeviceIdInterface sDefaultImpl;

         DeviceIdProxy(IBinder remote) {
            this.remote = remote;
         }

         public final IBinder asBinder() {
            return this.remote;
         }

         /**
          * Both parcels come from the pool and are recycled in finally, on the normal path and
          * when an exception escapes.
          */
         public final void notifyParams(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
               _data.writeInt(intValue);
               _data.writeLong(longValue);
               _data.writeInt(boolValue ? 1 : 0);
               _data.writeFloat(floatValue);
               _data.writeDouble(doubleValue);
               _data.writeString(stringValue);
               // Flags 0 makes this a two-way call that waits for the reply.
               boolean _status = this.remote.transact(2, _data, _reply, 0);
               // If the call went through, or there is no fallback, readException rethrows any
               // exception the stub wrote into the reply; only a failed transact with a default
               // set goes to the fallback.
               if (_status || DeviceIdInterface.DeviceIdStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               DeviceIdInterface.DeviceIdStub.getDefaultImpl().notifyParams(intValue, longValue, boolValue, floatValue, doubleValue, stringValue);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public final BBDDeviceIDObject getDeviceId() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solmetro.gt.deviceid.provider.IDeviceIDInterface");
               // Same pattern as notifyParams: a successful transact reads the reply, and a failed
               // one goes to the default implementation when it exists.
               boolean _status = this.remote.transact(1, _data, _reply, 0);
               if (!_status && DeviceIdInterface.DeviceIdStub.getDefaultImpl() != null) {
                  BBDDeviceIDObject defaultResult = DeviceIdInterface.DeviceIdStub.getDefaultImpl().getDeviceId();
                  return defaultResult;
               } else {
                  _reply.readException();
                  // The presence flag mirrors the stub: 0 gives a null result, and nonzero unpacks
                  // the object through CREATOR.
                  BBDDeviceIDObject _result = _reply.readInt() != 0 ? (BBDDeviceIDObject)BBDDeviceIDObject.CREATOR.createFromParcel(_reply) : null;
                  return _result;
               }
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }
   }
}
