package com.quatarel.smartsante.model.pojo;

import static org.junit.Assert.assertEquals;

import com.quatarel.smartsante.utils.XmlTool;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    @Test
    public void contratBenefAnswerGivesEachWarrantyItsBeneficiaries() throws Exception {
        String xml = "<RESULTAT><CONTRAT><NO_CONTRAT>C0042</NO_CONTRAT>"
                + "<GARANTIE LIBELLE=\"Santé Confort\">\n"
                + "  <BENEF><NOM>Martin</NOM><PRENOM>Paul</PRENOM><DATE_EFFET>01/01/2015</DATE_EFFET></BENEF>\n"
                + "  <BENEF><NOM>Martin</NOM><PRENOM>Léa</PRENOM><DATE_EFFET>15/03/2018</DATE_EFFET></BENEF>\n"
                + "</GARANTIE><GARANTIE LIBELLE=\"Hospi Plus\"><BENEF><NOM>Martin</NOM></BENEF></GARANTIE>"
                + "</CONTRAT></RESULTAT>";
        List<Contract> contracts = Contract.fromXml(
                new XmlTool().loadXMLFromString(new ByteArrayInputStream(xml.getBytes("UTF-8"))));

        assertEquals(1, contracts.size());
        List<Warranty> warranties = contracts.get(0).getWarranties();
        assertEquals(2, warranties.size());
        Warranty w = warranties.get(0);
        assertEquals("Santé Confort", w.getLabel());
        assertEquals(2, w.getBeneficiaries().size());
        assertEquals("Léa Martin", w.getBeneficiaries().get(1).getName());
        assertEquals("15/03/2018", w.getBeneficiaries().get(1).getDate());
        assertEquals("Hospi Plus", warranties.get(1).getLabel());
        assertEquals("Martin", warranties.get(1).getBeneficiaries().get(0).getName());
        assertEquals("", warranties.get(1).getBeneficiaries().get(0).getDate());
    }
}
