/*
 * Starts an in-memory ActiveMQ broker and checks that QueueClient receive prints only the message
 * of the group it asks for.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class QueueClientTest {

    @Test
    @Timeout(60)
    void receiveTakesTheMessageOfItsGroup() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the broker pick a free port; the real address goes into the queue.url system
        // property before any QueueClient code runs.
        System.setProperty("queue.url", broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString());
        broker.start();
        PrintStream out = System.out;
        try {
            QueueClient.main(new String[0]);
            QueueClient client = new QueueClient();
            client.connect();
            client.send("OTHER", "DEFAULT");
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // System.out is swapped for a buffer to capture what receive prints, and restored in
            // the finally block along with stopping the broker.
            System.setOut(new PrintStream(printed, true));
            client.receive("OTHER", "DEFAULT");
            assertTrue(printed.toString().startsWith("message:") && printed.toString().contains("groupID = OTHER"));
            assertFalse(printed.toString().contains("groupID = DEFAULT"));
            client.receive("DEFAULT", "DEFAULT");
            assertTrue(printed.toString().contains("groupID = DEFAULT"));
        } finally {
            System.setOut(out);
            broker.stop();
        }
    }

}
