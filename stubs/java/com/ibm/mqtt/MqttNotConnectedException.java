// Stand-in for the IBM MQTT client API: thrown when a call needs a connection and there is none.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
	public MqttNotConnectedException(String message) {
		super(message);
	}
}
