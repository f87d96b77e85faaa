// Stand-in for the IBM MQTT client API: its checked exception.
package com.ibm.mqtt;

public class MqttException extends Exception {
	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause);
	}
}
