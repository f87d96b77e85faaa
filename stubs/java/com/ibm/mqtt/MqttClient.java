// Stand-in for the IBM MQTT client API: the members MQTTService and PushMessageService2 call,
// handing on to Eclipse Paho mqttv3 (spec "tcp://host@port" becomes Paho's "tcp://host:port").
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
	private final String serverURI;
	private MqttSimpleCallback handler;
	private MqttAsyncClient client;
	private long keepAliveMillis;

	private MqttClient(String serverURI) {
		this.serverURI = serverURI;
	}

	public static IMqttClient createMqttClient(String spec, MqttPersistence persistence) throws MqttException {
		int at = spec.lastIndexOf('@');
		if (!spec.startsWith("tcp://") || at < 0) {
			throw new MqttException("invalid connection spec: " + spec);
		}
		try {
			return new MqttClient(spec.substring(0, at) + ":" + Integer.parseInt(spec.substring(at + 1)));
		} catch (NumberFormatException e) {
			throw new MqttException("invalid port in connection spec: " + spec);
		}
	}

	public void registerSimpleHandler(MqttSimpleCallback handler) {
		this.handler = handler;
	}

	public synchronized void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		terminate();
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanStart);
		options.setKeepAliveInterval(keepAlive);
		keepAliveMillis = keepAlive * 1000L;
		try {
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				public void connectionLost(Throwable cause) {
					if (handler != null) {
						try {
							handler.connectionLost();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (handler != null) {
						handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
					}
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			client.connect(options).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			terminate();
			throw new MqttException(e);
		}
	}

	public synchronized int subscribe(String[] topics, int[] qos) throws MqttException {
		if (!isConnected()) {
			throw new MqttNotConnectedException("not connected");
		}
		try {
			IMqttToken token = client.subscribe(topics, qos);
			token.waitForCompletion();
			return token.getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public synchronized void disconnect() throws MqttPersistenceException {
		if (isConnected()) {
			try {
				client.disconnect().waitForCompletion();
			} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void terminate() {
		if (client != null) {
			try {
				if (client.isConnected()) {
					client.disconnectForcibly();
				}
				client.close(true);
			} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
				e.printStackTrace();
			}
			client = null;
		}
	}

	public boolean isConnected() {
		MqttAsyncClient c = client;
		return c != null && c.isConnected();
	}

	public synchronized void ping() throws MqttException {
		if (!isConnected()) {
			throw new MqttNotConnectedException("not connected");
		}
		try {
			// Paho sends a PINGREQ only when the keep-alive period is due; then wait for the PINGRESP.
			IMqttToken token = client.checkPing(null, null);
			if (token != null) {
				token.waitForCompletion(keepAliveMillis);
			}
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
