/*
 * Sends the current user ID in a 4-byte UDP packet, three times in a row, to a fixed host and port
 * over a socket supplied by the caller; any error is only printed.
 */
package com.zalveren.live.service;

import happy.entity.AVConfig;
import com.zalveren.live.util.Transformation;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class HeartbeatProcressor implements Runnable{
	String UDP_URL = "heartbeat.example";
	int SERVER_PORT = 9899;
	/**
	 * Supplied by the caller; run sends on it but never closes it.
	 */
	private final DatagramSocket datagramSocket;
	
	public HeartbeatProcressor(DatagramSocket datagramSocket) {
		this.datagramSocket = datagramSocket;
	}
	
	@Override
	public void run() {
		try {
			InetAddress local = InetAddress.getByName(UDP_URL);
			byte[] send=Transformation.intToBytes(AVConfig.m_nUserID);
			DatagramPacket dPacket = new DatagramPacket(send, 4, local, SERVER_PORT); 			
			for(int i=0;i<3;i++){
				datagramSocket.send(dPacket);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
