// Stand-in for the IBM MQTT client API: the client interface MQTTService and PushMessageService2 call.
package com.ibm.mqtt;

public interface IMqttClient {
	void registerSimpleHandler(MqttSimpleCallback handler);

	void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	int subscribe(String[] topics, int[] qos) throws MqttException;

	void disconnect() throws MqttPersistenceException;

	void terminate();

	boolean isConnected();

	void ping() throws MqttException;
}
