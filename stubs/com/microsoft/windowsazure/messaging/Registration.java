// Stand-in for com.microsoft.windowsazure.messaging.Registration (Azure Notification Hubs for
// Android, not served): a device's registration with a hub, holding its PNS handle, name and tags.
// Its XML members are the ones the kept NokiaXNativeRegistration overrides and calls.
package com.microsoft.windowsazure.messaging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public abstract class Registration {
    private String pnsHandle;
    private String name;
    final List<String> tags = new ArrayList<>();

    Registration(String pnsHandle) {
        this.pnsHandle = pnsHandle;
    }

    /** The element under an entry's content that holds this kind of registration. */
    protected abstract String getSpecificPayloadNodeName();

    protected abstract void loadCustomXmlData(Element entryContentElement);

    protected abstract void appendCustomPayload(Document document, Element customBodyNode);

    public String getPNSHandle() {
        return pnsHandle;
    }

    void setPNSHandle(String pnsHandle) {
        this.pnsHandle = pnsHandle;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    /** The text of the first element named node under element, or null. */
    protected static String getNodeValue(Element element, String node) {
        NodeList nodes = element.getElementsByTagName(node);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    protected static void appendNodeWithValue(Document document, Element parent, String nodeName, String value) {
        if (value != null) {
            Element child = document.createElement(nodeName);
            child.appendChild(document.createTextNode(value));
            parent.appendChild(child);
        }
    }
}
