/*
 * Reads a cost simulation from a web-service response: one Line per LIGNE element with its texts
 * and amounts, then the quote number and the total. fromXml must run before getLines, which
 * returns null until then. When a line carries the invalid dental location message, parsing stops
 * there and hasFailed turns true, with a message asking for the tooth number of that act.
 */
package com.quatarel.smartsante.model.pojo;

import android.util.Log;

import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Simulation {

	public static final String LOG_TAG = Simulation.class.getSimpleName();

	public class Line {
		String title;
		String date;
		String act;
		String dact;
		double expense;
		double base;
		double ratio;
		double refund;
		double otherRefund;
		double amount;
		String message;
		String remark;

		public String getDate() {
			return date;
		}

		public String getAct() {
			return act;
		}

		public String getDact() {
			return dact;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getRemark() {
			return remark;
		}

		public double getExpense() {
			return expense;
		}

		public double getBase() {
			return base;
		}

		public double getRatio() {
			return ratio;
		}

		public double getRefund() {
			return refund;
		}

		public double getOtherRefund() {
			return otherRefund;
		}

		public double getAmount() {
			return amount;
		}

		/**
		 * Uses String.valueOf, so 12.5 gives "12.5" and 10 gives "10.0".
		 */
		public String getAmountStr() {
			return String.valueOf(amount);
		}

		/**
		 * Tags are matched ignoring case. Numbers go through Simulation.getDouble, so "12,50"
		 * gives 12.5, and a field whose tag is absent keeps 0 or null.
		 */
		public void fromXml(Node rootNode) {
			NodeList children = rootNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				String nodeName = child.getNodeName();
				String nodeValue = XmlTool.getNodeText(child);
				Log.d(LOG_TAG, "name / value : " + nodeName + " / " + nodeValue);

				if (nodeName.equalsIgnoreCase("START_DATE"))
					date = nodeValue;
				else if (nodeName.equalsIgnoreCase("ACT_AIA"))
					act = nodeValue;
				else if (nodeName.equalsIgnoreCase("DACT_AIA"))
					dact = nodeValue;
				else if (nodeName.equalsIgnoreCase("LIBELLE"))
					title = nodeValue;
				else if (nodeName.equalsIgnoreCase("DEPENSES"))
					expense = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("BASE_SS"))
					base = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("TAUX_SS"))
					ratio = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("RBT_SS"))
					refund = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("OTHER_RMBT"))
					otherRefund = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("AMOUNT"))
					amount = getDouble(nodeValue);
				else if (nodeName.equalsIgnoreCase("MESSG"))
					message = nodeValue;
				else if (nodeName.equalsIgnoreCase("REMARK"))
					remark = nodeValue;
			}
		}
	}

	List<Line> lines;
	String quoteNumber;
	double totalAmount;

	public List<Line> getLines() {
		return lines;
	}

	public double getTotal() {
		return totalAmount;
	}

	public String getTotalStr() {
		return String.valueOf(totalAmount);
	}

	/**
	 * A comma is turned into a dot before parsing; text that is not a number is logged and gives
	 * 0.
	 */
	public double getDouble(String str) {
		try {
			if (str.contains(","))
				str = str.replace(",", ".");
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			Log.d(LOG_TAG,"getDouble - NumberFormatException : " + e.getMessage());
			return 0;
		}
	}

	public void fromXml(WSResponse response) {
		lines = new ArrayList<Simulation.Line>();
		NodeList linesNodes = response.getXml().getElementsByTagName("LIGNE");
		for (int i = 0; i < linesNodes.getLength(); i++) {
			Line line = new Line();
			line.fromXml(linesNodes.item(i));
			// Returning here leaves lines holding only the lines read before this one and skips
			// NO_DEVIS and TOTAL_DEVIS, so quoteNumber and totalAmount keep their previous values.
			if ("Au moins une localisation dentaire invalide pour l'acte"
					.equals(line.message)) {
				errorMessage = "Merci de saisir un n° de dent pour la prothèse " + line.act;
				return;
			}
			lines.add(line);
		}

		XmlTool xmlTool = new XmlTool();
		quoteNumber = xmlTool.getXmlSingleTextValue(response.getXml(),
				"NO_DEVIS");
		totalAmount = getDouble(xmlTool.getXmlSingleTextValue(
				response.getXml(), "TOTAL_DEVIS"));
	}

	private String errorMessage;
	
	/**
	 * True only after fromXml has stopped on the dental location message.
	 */
	public boolean hasFailed() {
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
