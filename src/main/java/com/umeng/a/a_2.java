/*
 * Reads the device's advertising identifier by binding to the Google Play services advertising-ID
 * service and talking to it through raw binder transactions. a(Context) wraps b and turns any
 * failure into null. b first checks that the Play Store package is installed. It then binds with a
 * b connection, waits for the binder, reads the id and the limit-tracking flag through a c_2
 * proxy, and unbinds in a finally block. The flag is kept in a_3, but a(Context) returns only the
 * id.
 */
package com.umeng.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class a_2 {

	/**
	 * Returns null when b returns null or throws, for example when the Play Store is missing or
	 * binding fails.
	 */
	public static String a(Context context) {
		try {
			a_3 adInfo = b(context);
			if (adInfo == null) {
				return null;
			}

			return adInfo.b();
		} catch (Exception ignored) {
		}

		return null;
	}

	private static a_3 b(Context context) throws Exception {
		// Throws if the Play Store is not installed
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
		} catch (Exception e) {
			throw e;
		}

		b connection = new b();
		Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
		serviceIntent.setPackage("com.google.android.gms");

		// A false result means nothing was bound, so there is nothing to unbind here.
		if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play connection failed");
		}

		try {
			// connection.a() blocks until onServiceConnected delivers the binder, so call this off
			// the main thread, where connection callbacks arrive.
			c_2 proxy = new c_2(connection.a());
			return new a_3(proxy.a(), proxy.a(true));
		} catch (Exception e) {
			throw e;
		} finally {
			context.unbindService(connection);
		}
	}

	/**
	 * In this proxy, transaction 1 returns the id string, and transaction 2 takes an int flag and
	 * returns an int where nonzero means true.
	 */
	private static final class c_2 implements IInterface {
		private IBinder a;

		public c_2(IBinder binder) {
			a = binder;
		}

		@Override
		public IBinder asBinder() {
			return a;
		}

		public String a() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String id;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binderTransact(1, data, reply);
				// Rethrows any exception the remote side wrote into the reply, before the payload
				// is read.
				reply.readException();
				id = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return id;
		}

		public boolean a(boolean flag) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean limitAdTracking;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(flag ? 1 : 0);
				binderTransact(2, data, reply);
				reply.readException();
				limitAdTracking = 0 != reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return limitAdTracking;
		}

		private void binderTransact(int code, Parcel data, Parcel reply) throws RemoteException {
			a.transact(code, data, reply, 0);
		}
	}

	private static final class a_3 {
		private final String a;
		private final boolean b;

		a_3(String id, boolean limitAdTracking) {
			this.a = id;
			this.b = limitAdTracking;
		}

		private String b() {
			return this.a;
		}

		public boolean a() {
			return this.b;
		}
	}

	private static final class b implements ServiceConnection {

		/**
		 * Capacity 1 holds the single binder handed over by onServiceConnected.
		 */
		private final LinkedBlockingQueue<IBinder> b;
		boolean a = false;

		private b() {
			b = new LinkedBlockingQueue<IBinder>(1);
		}

		/**
		 * Single use: a second call throws IllegalStateException, because the queue only ever
		 * receives one binder.
		 */
		public IBinder a() throws InterruptedException {
			if (a) {
				throw new IllegalStateException();
			}
			a = true;
			return b.take();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				b.put(service);
			} catch (InterruptedException interrupted) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

}
