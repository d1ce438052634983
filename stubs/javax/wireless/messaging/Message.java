// Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which no registry
// serves: only the members that SmsSender and the sms: stand-in call.
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
