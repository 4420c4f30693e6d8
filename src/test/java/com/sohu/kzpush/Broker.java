/*
 * Runs an in-process Moquette MQTT broker on a free local port, records every topic filter that
 * clients subscribe to, and publishes messages through a separate Paho client. Tests construct it,
 * give uri to the app as its MQTT host, and call stop when done.
 */
package com.sohu.kzpush;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** A real MQTT broker (Moquette) on this machine, for the push tests. */
public class Broker {
    public final Server server = new Server();
    public final List<String> subscriptions = new CopyOnWriteArrayList<>();
    public final String uri;

    public Broker() throws IOException {
        int port;
        // Binding to port 0 picks a free port, and the socket is closed again so the broker can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Anonymous clients are allowed and nothing is persisted, so each broker starts empty.
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        server.startServer(config);
        server.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                // Each subscribe adds its topic filter, duplicates included, so tests can wait on
                // the list's size.
                subscriptions.add(msg.getTopicFilter());
            }
        });
        uri = "tcp://127.0.0.1:" + port;
    }

    /** Publishes as the push server does. */
    public void publish(String topic, String payload) throws Exception {
        // Uses a new client for each call: it connects, publishes at QoS 1 without retain, then
        // disconnects and closes.
        MqttClient sender = new MqttClient(uri, "push-server", new MemoryPersistence());
        sender.connect();
        sender.publish(topic, payload.getBytes("UTF-8"), 1, false);
        sender.disconnect();
        sender.close();
    }

    public void stop() {
        server.stopServer();
    }
}
