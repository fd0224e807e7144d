package com.lanbetra.applock_plug_in;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface AppStartListenerService returns from onBind (what aidl generates for
 * "interface BackgoundMediaPlayer { void start(); void pause(); }", written by hand): start() puts
 * the service in the foreground, pause() takes it out again.
 */
public interface BackgoundMediaPlayer extends IInterface {
	void start() throws RemoteException;

	void pause() throws RemoteException;

	abstract static class Stub extends Binder implements BackgoundMediaPlayer {
		private static final String DESCRIPTOR = "com.lanbetra.applock_plug_in.BackgoundMediaPlayer";
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_start:
				data.enforceInterface(DESCRIPTOR);
				start();
				reply.writeNoException();
				return true;
			case TRANSACTION_pause:
				data.enforceInterface(DESCRIPTOR);
				pause();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
