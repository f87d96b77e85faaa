// Stand-in for the IBM MQTT client API: persistence type the services pass (always null; messages are kept in memory).
package com.ibm.mqtt;

public interface MqttPersistence {
}
