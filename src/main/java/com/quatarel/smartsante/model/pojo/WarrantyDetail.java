/*
 * Builds a three-level model of warranty coverage from an XML DOM: each RISQUE element becomes a
 * Risk, each child node of a risk a Title, and each child of a title a Line holding text cells and
 * note numbers. The static fromXml drives this parse and also reads numbered notes from the first
 * RENVOIS_LST element into a sparse map, so the numbers in a Line can be resolved through getNote.
 * parseDetail is a separate step that fills the free-text detail from the first RENVOIS_ASAVOIR
 * element on an instance already built.
 */
package com.quatarel.smartsante.model.pojo;

import android.util.SparseArray;

import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WarrantyDetail
{
    List<Risk> risks = null;
    /**
     * Keyed by the number parsed before ' = ' in each note's text; get returns null for a number
     * that was never stored.
     */
    SparseArray<String> notes = null;
    String detail = "";

    public WarrantyDetail()
    {
        risks = new ArrayList<Risk>();
        notes = new SparseArray<String>();
    }

    /**
     * Risk is an inner, non-static class, so creating one needs this enclosing instance; the
     * static fromXml goes through this factory for that reason.
     */
    public Risk getNewRisk()
    {
        return new Risk();
    }

    public void add(Risk risk)
    {
        if (risks == null)
        {
            risks = new ArrayList<Risk>();
        }
        risks.add(risk);
    }

    public void addNote(int index, String text)
    {
        notes.put(index, text);
    }

    public List<Risk> getRisks()
    {
        return risks;
    }

    public String getNote(int note)
    {
        return notes.get(note);
    }

    public class Risk
    {
        String label;
        List<Title> titles = new ArrayList<Title>();

        public String getLabel()
        {
            return label;
        }

        public List<Title> getTitles()
        {
            return titles;
        }

        /**
         * The label comes from the first attribute, whatever its name. Every child node becomes a
         * Title, including whitespace text nodes if the parser kept them, so titles can hold
         * entries with no label and no lines.
         */
        public void fromXml(Node root)
        {
            if (root.hasAttributes())
            {
                label = root.getAttributes().item(0).getNodeValue();
            }

            NodeList nodeTitle = root.getChildNodes();
            for (int i = 0; i < nodeTitle.getLength(); ++i)
            {
                Node nodeT = nodeTitle.item(i);
                Title title = new Title();
                title.fromXml(nodeT);
                titles.add(title);
            }

        }

        public class Title
        {
            String label;
            List<Line> lines = new ArrayList<Line>();

            public List<Line> getLines()
            {
                return lines;
            }

            public String getLabel()
            {
                return label;
            }

            public void fromXml(Node root)
            {
                if (root.hasAttributes())
                {
                    this.label = root.getAttributes().item(0).getNodeValue();
                }

                NodeList nodeLine = root.getChildNodes();
                for (int i = 0; i < nodeLine.getLength(); ++i)
                {
                    Node nodeL = nodeLine.item(i);
                    Line line = new Line();
                    line.fromXml(nodeL);
                    lines.add(line);
                }

            }

            public class Line
            {
                List<String> content = new ArrayList<String>();
                List<Integer> notes = new ArrayList<Integer>();

                public List<Integer> getNotes()
                {
                    return notes;
                }

                public List<String> getContent()
                {
                    return content;
                }

                /**
                 * Children named renvois, in any case, are read as note numbers, and a non-numeric
                 * value is skipped. Every other child, whatever its tag, adds its text to content
                 * in document order. For example, children cell 'A', renvois '2', cell 'B' give
                 * content [A, B] and notes [2].
                 */
                public void fromXml(Node root)
                {
                    NodeList nodeContent = root.getChildNodes();
                    for (int i = 0; i < nodeContent.getLength(); ++i)
                    {
                        Node nodeC = nodeContent.item(i);
                        String tagName = nodeC.getNodeName();
                        String value = XmlTool.getNodeText(nodeC);

                        if (tagName.equalsIgnoreCase("renvois"))
                        {
                            try
                            {
                                notes.add(Integer.parseInt(value));
                            }
                            catch (Exception e)
                            {
                                // Ignored
                            }
                        }
                        else
                        {
                            content.add(value);
                        }
                    }

                }
            }
        }
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public static WarrantyDetail fromXml(Document document)
    {
        WarrantyDetail dtl = new WarrantyDetail();

        /* Recherche des risques */
        NodeList nodeRisques = document.getElementsByTagName("RISQUE");
        // getElementsByTagName searches all descendants, so risks are collected in document order
        // wherever they sit.
        for (int i = 0; i < nodeRisques.getLength(); ++i)
        {
            Risk risk = dtl.getNewRisk();
            risk.fromXml(nodeRisques.item(i));
            dtl.add(risk);
        }

        /* Recherche des notes */
        NodeList nodeNotes = document.getElementsByTagName("RENVOIS_LST");
        if (nodeNotes.getLength() > 0)
        {
            Node nodeNote = nodeNotes.item(0);

            // Only the first RENVOIS_LST element is read, and each of its child nodes is tried as
            // one note.
            for (int i = 0; i < nodeNote.getChildNodes().getLength(); ++i)
            {
                Node note = nodeNote.getChildNodes().item(i);
                String text = XmlTool.getNodeText(note);

                /* Parse du label des notes: Format '0 = Text de la note' */
                try
                {
                    // Text '3 = See conditions' stores key 3 with 'See conditions'. Text without '
                    // = ' or with a non-numeric prefix throws, and only that child is skipped.
                    // Anything after a second ' = ' is dropped because only element 1 of the split
                    // is kept, and a repeated number replaces the earlier note.
                    int textIndex = Integer.parseInt((text.split(" = "))[0]);
                    dtl.addNote(textIndex, (text.split(" = "))[1]);
                }
                catch (Exception e)
                {
                    // Do nothing
                }
            }
        }

        return dtl;
    }

    public void parseDetail(Document document)
    {
        // When no RENVOIS_ASAVOIR element exists, detail keeps its previous value, which is the
        // empty string by default.
        NodeList nodeDetails = document.getElementsByTagName("RENVOIS_ASAVOIR");
        if (nodeDetails.getLength() > 0)
        {
            Node nodeDetail = nodeDetails.item(0);
            setDetail(XmlTool.getNodeText(nodeDetail));
        }
    }
}
