/*
 * Binder interface with two calls, getStatusUpdate and sendEnrollmentKey, built on the stub/proxy
 * pattern. The stub, which MDMProvider subclasses, unpacks incoming transactions and calls the
 * abstract methods. asInterface gives a client either the local stub directly or a proxy that
 * packs arguments into a Parcel. Both sides must agree on the descriptor string, the transaction
 * codes and the field order: the interface token first, then the arguments. The reply holds an
 * exception header, followed for getStatusUpdate by a presence flag and the Bundle.
 */
package com.solmetro.gt.MDMProvider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MDMProviderService contains the stub interface implementation.
 * <p>
 * <b>Note:</b> This class extends {@link android.os.IInterface} so it can be exposed
 * as an Android Bound Service.
 * 
 * @see MDMProviderControl
 * 
 * {@link MDMProviderControl}
 */
public interface MDMProviderService extends IInterface {

    Bundle getStatusUpdate(final byte[] payload) throws RemoteException;
    void sendEnrollmentKey(final String key, final String sasUrl, final String realm) throws RemoteException;
    /**
     * MDMProviderServiceStub implements the service interface being exposed to the client. This class is implemented by MDMProvider
     */
    abstract class MDMProviderServiceStub extends Binder implements MDMProviderService {
    	/**
    	 * Returns null for a null binder. A binder in this process registered under the descriptor
    	 * is returned as-is, so calls skip packing; any other binder is wrapped in a proxy.
    	 */
    	public static MDMProviderService asInterface(IBinder iBinder) {
    		if (iBinder == null)
    			return null;
    		IInterface iInterface = iBinder.queryLocalInterface("com.solmetro.gt.MDMProvider.MDMProviderService");
    		if (iInterface != null && (iInterface instanceof MDMProviderService))
    			return (MDMProviderService) iInterface;
    		else
    			return new MDMProviderServiceProxy(iBinder);
    	}

    	public MDMProviderServiceStub() {
    		super();
    		// Registers this stub under the descriptor so that queryLocalInterface in asInterface
    		// finds it for in-process callers.
    		attachInterface(this, "com.solmetro.gt.MDMProvider.MDMProviderService");
    	}

    	@Override
    	public boolean onTransact(int code , Parcel data , Parcel reply , int flags)  throws RemoteException {
    		boolean result;
    		switch(code) {
    			// INTERFACE_TRANSACTION is the standard descriptor query, and it carries no
    			// interface token.
    			case INTERFACE_TRANSACTION:
    				reply.writeString("com.solmetro.gt.MDMProvider.MDMProviderService");
    				result = true;
    				break;
    			case TRANSACTION_getStatusUpdate: 
    				// enforceInterface reads the token the proxy wrote and throws
    				// SecurityException if it does not match.
    				data .enforceInterface("com.solmetro.gt.MDMProvider.MDMProviderService");
    				Bundle bundle = getStatusUpdate(data .createByteArray());
    				reply.writeNoException();
    				// A leading int of 1 marks a Bundle that follows, and 0 marks null; the proxy
    				// reads this flag before creating the Bundle.
    				if(bundle != null) {
    					reply.writeInt(1);
    					bundle.writeToParcel(reply, 1);
    				} else {
    					reply.writeInt(0);
    				}

    				result = true;
    				break;
    			case TRANSACTION_sendEnrollmentKey: 
    				data .enforceInterface("com.solmetro.gt.MDMProvider.MDMProviderService");
    				// Strings are read in the order the proxy writes them (key, sasUrl, realm),
    				// and Java evaluates arguments left to right, so that order holds.
    				sendEnrollmentKey(data .readString(), data .readString(), data .readString());
    				reply.writeNoException();
    				result = true;
    				break;  
    			default:
    				// Unknown codes go to Binder's default handling, which returns false for codes
    				// it does not recognise.
    				result = super.onTransact(code, data, reply, flags);
    		}
    		return result;
    	}
    	
    	public static MDMProviderService getDefaultImpl() {
    		return MDMProviderServiceStub.MDMProviderServiceProxy.sDefaultImpl;
    	}

    	@Override
    	public IBinder asBinder() {
    		return this;
    	}
    	
    	private static final class MDMProviderServiceProxy implements MDMProviderService {
    		/**
    		 * Fallback implementation shared by every proxy, used only when transact reports that
    		 * the call was not handled.
    		 */
    		public static MDMProviderService sDefaultImpl;
    		private IBinder remote;
    		
    		MDMProviderServiceProxy(IBinder remote ) {
    			super();
    			this.remote = remote;
    		}
    		
    		@Override
    		public final IBinder asBinder(){
    			return remote;
    		}
    		
    		@Override
    		public final Bundle getStatusUpdate(final byte[] payload) throws RemoteException {
    			Parcel data = Parcel.obtain();
    			Parcel reply = Parcel.obtain();
    			Bundle result;

    			try {
    				data .writeInterfaceToken("com.solmetro.gt.MDMProvider.MDMProviderService");
    				data .writeByteArray(payload);
    				// transact returns false when the remote did not handle the code. In that case
    				// a set default implementation serves the call locally; otherwise the reply is
    				// read as usual.
    				if(!remote.transact( TRANSACTION_getStatusUpdate, data , reply, 0) && MDMProviderServiceStub.getDefaultImpl() != null) {
    					result = MDMProviderServiceStub.getDefaultImpl().getStatusUpdate(payload);
    				} else {
    					// Rethrows an exception the stub wrote into the reply, or consumes the
    					// no-exception header that writeNoException wrote.
    					reply.readException();
    					if(reply.readInt() != 0) {
    						result = Bundle.CREATOR.createFromParcel(reply);
    					} else {
    						result = null;
    					}
    				}
    			} finally {
    				// Both parcels return to the pool on every path, including when transact or
    				// readException throws.
    				reply.recycle();
    				data .recycle();
    			}
    			return result;
    		}

    		@Override
    		public final void sendEnrollmentKey(final String key, final String sasUrl, final String realm) throws RemoteException {
    			Parcel data = Parcel.obtain();
    			Parcel reply = Parcel.obtain();
    			try {
    				data .writeInterfaceToken("com.solmetro.gt.MDMProvider.MDMProviderService");
    				// Write order must match the reads in onTransact.
    				data .writeString(key);
    				data .writeString(sasUrl);
    				data .writeString(realm);
    				if(!remote.transact( TRANSACTION_sendEnrollmentKey, data , reply, 0) && MDMProviderServiceStub.getDefaultImpl() != null) {
    					MDMProviderServiceStub.getDefaultImpl().sendEnrollmentKey(key, sasUrl, realm);
    				} else {
    					reply.readException();
    				}
    			} finally {
    				reply.recycle();
    				data .recycle();
    			}
    		}
			
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and the stub and proxy share these
		 * constants so that each call reaches the right case.
		 */
		static final int TRANSACTION_getStatusUpdate = FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_sendEnrollmentKey = FIRST_CALL_TRANSACTION + 1;
		
    }
}
