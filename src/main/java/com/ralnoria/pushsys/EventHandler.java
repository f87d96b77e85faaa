package com.ralnoria.pushsys;

import java.nio.channels.SelectionKey;

// NioEngine hands each ready key to the handler attached to it
public interface EventHandler {
	int OnConnected(int err_code, SelectionKey key);
	int OnRead(SelectionKey key);
	int OnWrite(SelectionKey key);
}
