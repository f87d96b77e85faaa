// Stand-in for the IBM MQTT client API: the callback the services implement.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
	void connectionLost() throws Exception;

	void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}
