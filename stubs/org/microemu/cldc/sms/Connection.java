// Stand-in for the phone's SMS service: MicroEmulator opens this class for Connector.open("sms://...").
// Instead of sending, it appends each text message to the file named by the system property
// sms.outbox (default sms-outbox.txt): one line "number<TAB>text", line breaks in the text as \n.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        address = name.substring(name.indexOf("//") + 2);
        if (address.length() == 0) {
            throw new IllegalArgumentException("no destination number: " + name);
        }
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new TextMessage() {
            private String text = "";

            public String getAddress() {
                return address;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String data) {
                text = data;
            }
        };
    }

    public void send(Message msg) throws IOException {
        String line = msg.getAddress() + "\t" + ((TextMessage) msg).getPayloadText().replace("\n", "\\n") + "\n";
        OutputStream out = new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true);
        try {
            out.write(line.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public void close() {
    }
}
