/*
 * DOM lookup helpers for registration XML. getRpcNode finds an rpc element by its text, and the
 * other methods step from a node to a sibling or child by tag name, ignoring case. Each returns
 * the first match in document order, or null.
 */
package com.almetix.commonrequestauthority;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// xml节点工具类
public class XMLNodeUtil {

	// 获取rpc节点
	public static Node getRpcNode(Document doc, String rpcValue) {
		Element tempNode;
		NodeList rpcNodeList = doc.getElementsByTagName("rpc");
		if (rpcNodeList != null) {
			for (int rpcNodeIndex = 0; rpcNodeIndex < rpcNodeList.getLength(); rpcNodeIndex++) {
				tempNode = (Element) rpcNodeList.item(rpcNodeIndex);

				if (tempNode.hasChildNodes()) {
					// Only the first child's value is compared with rpcValue, ignoring case.
					String value = tempNode.getFirstChild().getNodeValue();
					if (value.equalsIgnoreCase(rpcValue))
						return tempNode;
				}
			}
		}
		return null;
	}

	// 获得兄弟节点
	public static Node getNodeBySiblingNode(Node node, String nodeName) {
		Node tempNode;
		Node parentNode = node.getParentNode();
		// Searches all children of the parent, so the starting node itself matches if it has the
		// requested name.
		NodeList nodeList = parentNode.getChildNodes();

		for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
			tempNode = nodeList.item(nodeIndex);

			if (tempNode.getNodeName().equalsIgnoreCase(nodeName))
				return tempNode;
		}
		return null;
	}

	// 获得子节点
	public static Node getNodeByParentNode(Node node, String nodeName) {
		Node tempNode;
		NodeList nodeList = node.getChildNodes();

		for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
			tempNode = nodeList.item(nodeIndex);

			if (tempNode.getNodeName().equalsIgnoreCase(nodeName))
				return tempNode;
		}
		return null;
	}

	public static Node getNodeByName(Document doc, String nodeName) {
		// item(0) gives null when no element has that name.
		Node tempNode = doc.getElementsByTagName(nodeName).item(0);
		return tempNode;
	}
}
