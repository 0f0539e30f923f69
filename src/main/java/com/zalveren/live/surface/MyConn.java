/*
 * Receives the room service binding for LiveShow. It stores the binder on the activity and gives
 * it the activity's handler and role. It then binds and connects the room connector and creates
 * the module factory if none exists yet. A disconnection is ignored.
 */
package com.zalveren.live.surface;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalveren.live.room.module.RoomModuleFactory;
import com.zalveren.live.service.ModuleContext;

class MyConn implements ServiceConnection {

	final LiveShow show;

	MyConn(LiveShow show) {
		this.show = show;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		show.binder = (ModuleContext) service;
		show.binder.setHandler(show.handler);
		show.binder.setAnchor(show.isAnchor);
		if (show.roomConnector != null) {
			show.roomConnector.bind(show.binder);
			show.roomConnector.connect();
		}
		if (show.factory == null) {
			show.factory = new RoomModuleFactory(show, show.binder);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
