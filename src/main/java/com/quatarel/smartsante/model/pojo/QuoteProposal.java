/*
 * Parses the offer returned for a quote request: option prices, the label of the recommended
 * cover, a promotional banner value, three numbered covers and a table of blocks. fromXml fills
 * all of it from a successful response and leaves everything at its defaults otherwise. The covers
 * are inner instances, so isSuggested compares each label with the enclosing suggestedQuote. Each
 * block holds sub blocks whose act texts line up by position, and the block tests classify a row
 * by which of those acts are filled.
 */
package com.quatarel.smartsante.model.pojo;

import android.util.Log;

import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuoteProposal {

	double roomOption;
	double dailyCompensationOption;
	String suggestedQuote;
	String bannerUrl;

	public double getRoomOption() {
		return roomOption;
	}

	public void setRoomOption(double roomOption) {
		this.roomOption = roomOption;
	}

	public double getDailyCompensationOption() {
		return dailyCompensationOption;
	}

	public void setDailyCompensationOption(double dailyCompensationOption) {
		this.dailyCompensationOption = dailyCompensationOption;
	}

	public String getSuggestedQuote() {
		return suggestedQuote;
	}

	public void setSuggestedQuote(String suggestedQuote) {
		this.suggestedQuote = suggestedQuote;
	}

	/**
	 * Returns the position of the cover whose label matches suggestedQuote ignoring case, or -1
	 * when none does: with labels A, B and C and a suggestion of "b", the result is 1.
	 */
	public int getSuggestedQuoteIndex() {
		int i = 0;
		for (Quote q : quotes) {
			if (q.label.equalsIgnoreCase(suggestedQuote))
				return i;
			i++;
		}

		return -1;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public List<Quote> getQuotes() {
		return quotes;
	}

	public void setQuotes(List<Quote> quotes) {
		this.quotes = quotes;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}

	List<Quote> quotes = new ArrayList<Quote>();
	List<Block> blocks = new ArrayList<Block>();

	/**
	 * Accepts a comma as the decimal separator, so "12,50" gives 12.5; text that fails to parse,
	 * null included, gives 0 instead of an error.
	 */
	public double getDouble(String str) {
		double d = 0;
		try {
			d = Double.parseDouble(str.replace(",", "."));
		} catch (Exception ignored) {

		}
		return d;
	}

	public void fromXml(WSResponse response) {
		// A failed response leaves every field unset and both lists empty.
		if (response.isSuccess()) {
			XmlTool xmlTool = new XmlTool();
			Document document = response.getXml();

			roomOption = getDouble(xmlTool.getXmlSingleTextValue(document,
					"OPTION_CP_PRIX"));
			dailyCompensationOption = getDouble(xmlTool.getXmlSingleTextValue(
					document, "OPTION_IJ_PRIX"));
			suggestedQuote = xmlTool.getXmlSingleTextValue(document,
					"GARANTIE_PRECO_LABEL");
			bannerUrl = xmlTool.getXmlSingleTextValue(document, "PROMO");

			// Exactly three covers are read, numbered 1 to 3 in the tag names, whatever the
			// response holds; a cover without a price tag gets a price of 0.
			for (int i = 0; i < 3; i++) {
				Quote prop = new Quote();
				prop.fromXml(document, i + 1);
				quotes.add(prop);
			}

			// Every BLOC element in the document is read, at any depth, in document order.
			NodeList blocksNode = document.getElementsByTagName("BLOC");

			for (int i = 0; i < blocksNode.getLength(); i++) {
				Block block = new Block();
				block.fromXml(blocksNode.item(i));
				blocks.add(block);
			}

		}
	}

	public class Quote {
		String label;
		String name;
		double price;
		boolean roomIncluded;

		public String getLabel() {
			return label;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public boolean isSuggested() {
			return label.equalsIgnoreCase(suggestedQuote);
		}

		public boolean isRoomIncluded() {
			return roomIncluded;
		}

		public void fromXml(Document doc, int quoteNumber) {
			XmlTool xmlTool = new XmlTool();
			label = xmlTool.getXmlSingleTextValue(doc,
					"GARANTIE_" + String.valueOf(quoteNumber) + "_LABEL");
			Log.e("APP PROPOSAL PARSE", "Label :: " + label);
			name = xmlTool.getXmlSingleTextValue(doc,
					"GARANTIE_" + String.valueOf(quoteNumber) + "_LIB");
			String priceStr = xmlTool.getXmlSingleTextValue(doc, "GARANTIE_"
					+ String.valueOf(quoteNumber) + "_PRIX");
			price = getDouble(priceStr);
			String roomIncludedStr = xmlTool.getXmlSingleTextValue(doc,
					"OPTIONCP_G" + String.valueOf(quoteNumber) + "_INCLUSE");
			// Only "O", in either case, marks the room option as included; a missing value or any
			// other text means not included.
			roomIncluded = roomIncludedStr != null
					&& roomIncludedStr.equalsIgnoreCase("O");
		}
	}

	public class Block {
		String label;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public List<SubBlock> getSubblocks() {
			return subblocks;
		}

		public void setSubblocks(List<SubBlock> subblocks) {
			this.subblocks = subblocks;
		}

		List<SubBlock> subblocks = new ArrayList<QuoteProposal.Block.SubBlock>();

		// A title block has no filled act in any of its sub blocks
		public boolean isTitleBlock() {
			// A null list gives false. An empty list, or sub blocks that hold no acts, gives true,
			// and isSubtitleBlock also gives true in that case, so both tests hold at once.
			boolean result = false;
			if (subblocks != null) {
				for (SubBlock s : subblocks) {
					for (String str : s.getActs())
						if (str != null && !str.equals(""))
							return false;
				}
				result = true;
			}
			return result;
		}

		// A subtitle block has every act filled in all of its sub blocks
		public boolean isSubtitleBlock() {
			// Example: acts "x" and "" in one sub block make this false and isTitleBlock false
			// too, which marks an ordinary row.
			boolean result = false;
			if (subblocks != null) {
				for (SubBlock s : subblocks) {
					for (String str : s.getActs())
						if (str == null || str.equals(""))
							return false;
				}
				result = true;
			}
			return result;
		}

		/**
		 * The label is taken from the first attribute. Every child element becomes a sub block;
		 * the whitespace text nodes the parser keeps are skipped.
		 */
		public void fromXml(Node rootNode) {
			// Without attributes the label stays null.
			if (rootNode.hasAttributes()) {
				label = rootNode.getAttributes().item(0).getNodeValue();
			}
			NodeList subblocksNodes = rootNode.getChildNodes();
			for (int i = 0; i < subblocksNodes.getLength(); i++) {
				if (subblocksNodes.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				SubBlock sblock = new SubBlock();
				sblock.fromXml(subblocksNodes.item(i));
				subblocks.add(sblock);
			}
		}

		public class SubBlock {
			String title;
			List<String> acts = new ArrayList<String>();

			public String getTitle() {
				return title;
			}

			public List<String> getActs() {
				return acts;
			}

			public SubBlock() {
				super();
			}

			/**
			 * True when there are no acts or every act is null or empty.
			 */
			public boolean isEmpty() {
				for (String act : acts) {
					if (act != null && !act.equals("")) {
						return false;
					}
				}

				return true;
			}

			/**
			 * One act is added per child element, in document order, so act positions line up
			 * across sub blocks.
			 */
			public void fromXml(Node rootNode) {
				// Without attributes the title stays null.
				if (rootNode.hasAttributes()) {
					title = rootNode.getAttributes().item(0).getNodeValue();
				}

				NodeList actNodes = rootNode.getChildNodes();
				for (int i = 0; i < actNodes.getLength(); i++) {
					if (actNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
						acts.add(XmlTool.getNodeText(actNodes.item(i)));
				}
			}

		}
	}
}
