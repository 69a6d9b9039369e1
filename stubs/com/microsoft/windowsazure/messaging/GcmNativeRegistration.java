// Stand-in for com.microsoft.windowsazure.messaging.GcmNativeRegistration (Azure Notification Hubs
// for Android, not served): a native registration for a GCM handle, what NotificationHub.register
// makes. It mirrors the kept NokiaXNativeRegistration.
package com.microsoft.windowsazure.messaging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GcmNativeRegistration extends Registration {
    static final String GCM_HANDLE_NODE = "GcmRegistrationId";

    GcmNativeRegistration(String pnsHandle) {
        super(pnsHandle);
    }

    @Override
    protected String getSpecificPayloadNodeName() {
        return "GcmRegistrationDescription";
    }

    @Override
    protected void loadCustomXmlData(Element entryContentElement) {
        setPNSHandle(getNodeValue(entryContentElement, GCM_HANDLE_NODE));
        setName("$Default");
    }

    @Override
    protected void appendCustomPayload(Document document, Element customBodyNode) {
        appendNodeWithValue(document, customBodyNode, GCM_HANDLE_NODE, getPNSHandle());
    }
}
