// Stand-in for the IBM MQTT client API: the exception disconnect declares.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
	public MqttPersistenceException(String message) {
		super(message);
	}
}
