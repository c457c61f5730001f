/*
 * Reads reimbursement payments from a web-service response into a list of Payment objects, each
 * with its date, mode and amount kept as raw text, plus a list of detail lines. fromXml walks
 * every PAIEMT element, copies the child tags it recognises and hands the detail list node to
 * addDetails. The date helpers re-parse the stored text through Tools.parseDate on each call, so
 * the date must be in a form that method reads.
 */
package com.quatarel.smartsante.model.pojo;

import android.text.format.DateFormat;

import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Refund {

	/**
	 * Appends without checking for duplicates; fromXml adds one entry per PAIEMT element, after
	 * all of its children are read.
	 */
	public void addPayment(Payment payment) {
		payments.add(payment);
	}

	/**
	 * Builds a Payment bound to this Refund without adding it; call addPayment to keep it.
	 */
	public Payment getNewPayment() {
		return new Payment();
	}

	List<Payment> payments = new ArrayList<Refund.Payment>();

	public List<Payment> getPayments() {
		return payments;
	}

	public class Payment {
		String date;
		String mode;
		String amount;
		List<PaymentDetail> details = new ArrayList<Refund.Payment.PaymentDetail>();

		/**
		 * Each child of the given node is one detail line. Tag names match ignoring case, the act
		 * text is trimmed and other values are kept as they are, unknown tags are skipped, and a
		 * field without its tag stays null.
		 */
		public void addDetails(Node root) {
			NodeList lines = root.getChildNodes();
			for (int i = 0; i < lines.getLength(); i++) {
				Node lineroot = lines.item(i);
				NodeList detailsNodes = lineroot.getChildNodes();
				PaymentDetail line = new PaymentDetail();
				for (int j = 0; j < detailsNodes.getLength(); j++) {
					Node detail = detailsNodes.item(j);
					String nodeName = detail.getNodeName();
					String nodeValue = XmlTool.getNodeText(detail);
					if (nodeName.equalsIgnoreCase("DETAIL_ACTE"))
						line.setAct(nodeValue.trim());
					else if (nodeName.equalsIgnoreCase("DETAIL_DEP"))
						line.setDep(nodeValue);
					else if (nodeName.equalsIgnoreCase("DETAIL_RO"))
						line.setRo(nodeValue);
					else if (nodeName.equalsIgnoreCase("DETAIL_RC"))
						line.setRc(nodeValue);
					else if (nodeName.equalsIgnoreCase("DETAIL_DATE"))
						line.setDate(nodeValue);
					else if (nodeName.equalsIgnoreCase("DETAIL_BENEF"))
						line.setBeneficiary(nodeValue);
				}

				// The line is added even when none of its children matched.
				details.add(line);

			}
		}

		public String getDate() {
			return date;
		}

		public String getDateTitle() {
			Calendar dateC = Tools.parseDate(date);
			return DateFormat.format("dd MMMM yyyy", dateC).toString();
		}
		
		public int getDateMonth() {
			Calendar dateC = Tools.parseDate(date);
			// Calendar months count from 0, so January gives 0 and December 11.
			return dateC.get(Calendar.MONTH);
		}

		public String getDateMonthStr() {
			Calendar dateC = Tools.parseDate(date);
			String dateStr = DateFormat.format("MMMM yyyy", dateC).toString();
			// Only the first character is upper-cased; the rest of the formatted month and year
			// stays as the locale wrote it.
			return dateStr.subSequence(0, 1).toString().toUpperCase()
					+ dateStr.substring(1);
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public List<PaymentDetail> getDetails() {
			return details;
		}

		public void setDetails(List<PaymentDetail> details) {
			this.details = details;
		}

		public class PaymentDetail {

			public String getAct() {
				return act;
			}

			public void setAct(String act) {
				this.act = act;
			}

			public String getDep() {
				return dep;
			}

			public void setDep(String dep) {
				this.dep = dep;
			}

			public String getRo() {
				return ro;
			}

			public void setRo(String ro) {
				this.ro = ro;
			}

			public String getRc() {
				return rc;
			}

			public void setRc(String rc) {
				this.rc = rc;
			}

			public String getDate() {
				return date;
			}

			public void setDate(String date) {
				this.date = date;
			}

			public String getBeneficiary() {
				return beneficiary;
			}

			public void setBeneficiary(String beneficiary) {
				this.beneficiary = beneficiary;
			}

			String act;
			String dep;
			String ro;
			String rc;
			String date;
			String beneficiary;

		}
	}

	/**
	 * Tag names are matched ignoring case and any other child is ignored; each call appends to the
	 * payments already held.
	 */
	public void fromXml(WSResponse response) {
		NodeList payments = response.getXml().getElementsByTagName("PAIEMT");
		for (int paymentIndex = 0; paymentIndex < payments.getLength(); paymentIndex++) {
			Node paymentNode = payments.item(paymentIndex);
			Payment payment = new Payment();
			NodeList paymentChildren = paymentNode.getChildNodes();
			for (int childrenIndex = 0; childrenIndex < paymentChildren
					.getLength(); childrenIndex++) {
				Node childrenNode = paymentChildren.item(childrenIndex);
				String nodeName = childrenNode.getNodeName();
				String nodeValue = XmlTool.getNodeText(childrenNode);
				if (nodeName.equalsIgnoreCase("DATE_PAIEMT"))
					payment.setDate(nodeValue);
				else if (nodeName.equalsIgnoreCase("MODE_PAIEMT"))
					payment.setMode(nodeValue);
				else if (nodeName.equalsIgnoreCase("MONTANT"))
					payment.setAmount(nodeValue);
				else if (nodeName.equalsIgnoreCase("DETAIL_PAIEMT_LST"))
					payment.addDetails(childrenNode);
			}
			addPayment(payment);
		}
	}
}
