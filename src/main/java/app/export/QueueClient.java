/*
 * Sends and receives test ObjectMessages over an ActiveMQ queue through one shared Connection.
 * connect must run first, because send and receive each open a short-lived session on that
 * connection; main shows the order: connect, send, close. Each message carries a JMSXGroupID
 * property set to the group id, and receive filters on that property, so it only gets messages
 * sent with the same group id to the same queue.
 */
package app.export;

import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * QueueClient - ActiveMQ client sending and receiving test messages.
 */
public class QueueClient {

    private Connection connection;

    /**
     * Example usage for main test.
     */
    public static void main(String[] args) throws JMSException {
        QueueClient postMan = new QueueClient();
        postMan.connect();
        postMan.send("DEFAULT", "DEFAULT");
        postMan.connection.close();
    }

    public void receive(String groupId, String queueId) throws JMSException {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageConsumer consumer = createConsumer(session, groupId, queueId);
        // receive() with no timeout blocks until a matching message arrives or the consumer is
        // closed.
        Message message = consumer.receive();
        System.out.println("message:" + message);
        consumer.close();
        session.close();
    }

    public void send(String groupId, String queueId) throws JMSException {
        Session session = null;
        MessagePayload content = new MessagePayload("test", null, null);
        try {
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = createProducer(session, groupId, queueId);
            ObjectMessage objectMessage = session.createObjectMessage(content);
            // JMSXGroupID is the JMS message-group property; ActiveMQ hands all messages of one
            // group to the same consumer.
            objectMessage.setStringProperty("JMSXGroupID", groupId);
            producer.send(objectMessage);
        } catch (JMSException e) {
            AppLogger.logException(e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
    
    public void connect() {
        try {
            // The broker URL comes from the queue.url system property and falls back to a fixed
            // default.
            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(System.getProperty("queue.url", "tcp://192.168.0.100:61616"));
            // ActiveMQ only deserializes ObjectMessage bodies from these trusted packages, and
            // app.export covers MessagePayload.
            connectionFactory.setTrustedPackages(List.of("app.export", "java.lang", "java.util"));
            connection = connectionFactory.createConnection();
            connection.start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private synchronized MessageConsumer createConsumer(Session session, String groupId, String queueId) {
        try {
            Destination destination = session.createQueue(queueId);
            // The group id is placed between single quotes in the selector; on failure the
            // exception is logged and null is returned.
            return session.createConsumer(destination, "JMSXGroupID=\'" + groupId + "\'");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    private MessageProducer createProducer(Session session, String groupId, String queueId) {
        try {
            Destination destination = session.createQueue(queueId);
            MessageProducer producer = session.createProducer(destination);
            // With non-persistent delivery the broker does not write these messages to disk, so a
            // broker restart can lose them.
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            return producer;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

}
