/*
 * Maps a notification hub registration for Nokia X native push to XML: the push handle is read
 * from and written to a NokiaXRegistrationId element inside a NokiaXRegistrationDescription
 * payload node.
 */
package com.microsoft.windowsazure.messaging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NokiaXNativeRegistration extends Registration {

	private static final String NOKIAX_NATIVE_REGISTRATION_CUSTOM_NODE = "NokiaXRegistrationDescription";
	static final String NOKIAX_HANDLE_NODE = "NokiaXRegistrationId";

	NokiaXNativeRegistration(String pnsHandle) {
		super(pnsHandle);
	}

	@Override
	protected String getSpecificPayloadNodeName() {
		return NOKIAX_NATIVE_REGISTRATION_CUSTOM_NODE;
	}

	@Override
	protected void loadCustomXmlData(Element entryContentElement) {
		setPNSHandle(getNodeValue(entryContentElement, NOKIAX_HANDLE_NODE));
		// Each registration loaded from XML is named $Default, whatever name the XML held.
		this.setName("$Default");
	}

	@Override
	protected void appendCustomPayload(Document document, Element customBodyNode) {
		appendNodeWithValue(document, customBodyNode, NOKIAX_HANDLE_NODE,
				this.getPNSHandle());
	}
}
