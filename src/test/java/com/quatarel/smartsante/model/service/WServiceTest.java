package com.quatarel.smartsante.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.Cities;
import com.quatarel.smartsante.model.pojo.Contract;
import com.quatarel.smartsante.model.pojo.CtpInfo;
import com.quatarel.smartsante.model.pojo.DentalSprCcamLine;
import com.quatarel.smartsante.model.pojo.Eservice;
import com.quatarel.smartsante.model.pojo.HealthcarePros;
import com.quatarel.smartsante.model.pojo.Localisation;
import com.quatarel.smartsante.model.pojo.OpticLine;
import com.quatarel.smartsante.model.pojo.Quote;
import com.quatarel.smartsante.model.pojo.QuoteProposal;
import com.quatarel.smartsante.model.pojo.Refund;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.WarrantyDetail;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.stubs.StubServers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WService carrying each kind of request to the stand-in web service, answers read by the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class WServiceTest {
    private static final User JEAN = new User("jdupont", "Sante2014");
    private static final User CLAIRE = new User("cmartin", "Lyon69!");
    private StubServers servers;

    @Before
    public void start() throws Exception {
        servers = StubServers.startAndPointApp();
    }

    @After
    public void stop() {
        servers.stop();
    }

    private static WSResponse call(String method, WSRequest request) {
        return WService.getInstance().call(method, request);
    }

    @Test
    public void loginChecksTheCredentials() {
        User user = new User("jdupont", "Sante2014");
        WSResponse ok = call("Control_Login", user.getRequest());
        user.handleResponse(ok, RuntimeEnvironment.getApplication());
        assertEquals("100200", user.getMemberNumber());

        WSResponse wrong = call("Control_Login", new User("jdupont", "sante2014").getRequest());
        assertFalse(wrong.isSuccess());
        assertEquals("Identifiant ou mot de passe incorrect", wrong.getErrorMessage());
        assertEquals("Champ obligatoire manquant : PWD", call("Control_Login", new WSRequest().add("LOGIN", "jdupont")).getErrorMessage());
        assertEquals("Méthode inconnue : liste_inconnue", call("liste_inconnue", JEAN.getRequest()).getErrorMessage());
    }

    @Test
    public void listsBelongToTheMemberAsked() {
        Beneficiaries jean = new Beneficiaries();
        jean.fromXml(call("liste_benef", JEAN.getRequest()));
        assertEquals("Jean DUPONT", jean.getMainBeneficiary().getFullName());
        assertEquals("0612345678", jean.getMainBeneficiary().getMobileNumber());
        assertEquals("Lucas", jean.getChildren().get(0).getFirstname());
        Beneficiaries claire = new Beneficiaries();
        claire.fromXml(call("liste_benef", CLAIRE.getRequest()));
        assertEquals(1, claire.getAll().size());
        assertEquals("LYON", claire.getMainBeneficiary().getTown());

        Refund refund = new Refund();
        refund.fromXml(call("Liste_Rbts", JEAN.getRequest()));
        assertEquals(3, refund.getPayments().size());
        Refund.Payment last = refund.getPayments().get(0);
        assertEquals("17/03/2014", last.getDate());
        assertEquals("14.26", last.getAmount()); // 6.90 + 7.36 paid by the mutual
        assertEquals("Lucas DUPONT", last.getDetails().get(1).getBeneficiary());

        List<Contract> contracts = Contract.fromXml(call("contrat_benef", CLAIRE.getRequest()).getXml());
        assertEquals("CT200300", contracts.get(0).getNumber());
        assertEquals("ESSENTIEL", contracts.get(0).getWarranties().get(0).getLabel());
        assertEquals("Claire MARTIN", contracts.get(0).getWarranties().get(0).getBeneficiaries().get(0).getName());

        WSRequest description = new WSRequest().add("LOGIN", "jdupont").add("PWD", "Sante2014")
                .add("NO_CONTRAT", "CT100200").add("GARANTIE", "CONFORT");
        WarrantyDetail detail = WarrantyDetail.fromXml(call("descriptif_garantie", description).getXml());
        assertEquals(Arrays.asList("Hospitalisation", "Optique", "Dentaire"),
                Arrays.asList(detail.getRisks().get(0).getLabel(), detail.getRisks().get(1).getLabel(), detail.getRisks().get(2).getLabel()));
        assertEquals("100 % BR + 200 €", detail.getRisks().get(1).getTitles().get(1).getLines().get(0).getContent().get(0));
        assertEquals("Par période de deux ans", detail.getNote(3));
        detail.parseDetail(call("descriptif_garantie_detail", description.add("RISQUE", "Optique")).getXml());
        assertTrue(detail.getDetail().startsWith("Un équipement"));
        description = new WSRequest().add("LOGIN", "cmartin").add("PWD", "Lyon69!").add("NO_CONTRAT", "CT100200").add("GARANTIE", "CONFORT");
        assertEquals("Contrat inconnu", call("descriptif_garantie", description).getErrorMessage());
    }

    @Test
    public void placesArePickedByDistanceOrPostcode() {
        Localisation here = new Localisation();
        here.setLatitude("48.8590");
        here.setLongitude("2.3800");
        Agencies near = new Agencies();
        near.fromXml(call("liste_AGENCES_proche", here.getRequest()));
        assertEquals(1, near.size()); // Bastille; Convention is 6 km away, beyond the 3 km perimeter
        assertEquals("8 boulevard Richard-Lenoir", near.get(0).getAddress());

        HealthcarePros doctors = new HealthcarePros();
        doctors.fromXml(call("liste_PS_proche_CP", here.getRequest(1, "75011")));
        assertEquals(2, doctors.size());
        assertEquals("PS2", ((HealthcarePros.Professional) doctors.get(0)).getIdentPS()); // nearest to the town first
        HealthcarePros none = new HealthcarePros();
        none.fromXml(call("liste_PS_proche", here.getRequest(19)));
        assertEquals(0, none.size());

        Cities cities = new Cities(1000);
        cities.fromXml(call("cpostal_ville", cities.getRequest()));
        assertEquals(Arrays.asList("BOURG-EN-BRESSE", "SAINT-DENIS-LES-BOURG"), cities.getList());
        assertEquals("Code postal invalide", call("liste_AGENCES_proche_CP", here.getRequest("750")).getErrorMessage());
    }

    @Test
    public void updatesAreReadBack() {
        WSRequest address = CLAIRE.getRequest().add("ADR1", "3 place Bellecour").add("ADR2", "").add("ADR3", "")
                .add("CODE_POSTAL", "1000").add("VILLE", "Lyon");
        assertEquals("La ville ne correspond pas au code postal", call("MAJ_ADRESSE", address).getErrorMessage());
        WSRequest messages = new WSRequest().add("numadh", "200300").add("provenance", "SMARTPHONE");
        assertEquals(1, call("VosMessages", messages).getNodes("MSGS").item(0).getChildNodes().getLength());

        address = CLAIRE.getRequest().add("ADR1", "3 place Bellecour").add("CODE_POSTAL", "69003").add("VILLE", "Lyon");
        assertEquals("Votre adresse a été modifiée", call("MAJ_ADRESSE", address).getValue("MESSAGE"));
        Beneficiaries claire = new Beneficiaries();
        claire.fromXml(call("liste_benef", CLAIRE.getRequest()));
        assertEquals("3 place Bellecour", claire.getMainBeneficiary().getAddress1());
        assertEquals(0, call("VosMessages", messages).getNodes("MSGS").item(0).getChildNodes().getLength());

        WSRequest email = CLAIRE.getRequest().add("EMAIL_ID", "").add("CATEG_ADDR_EMAIL", "prvt")
                .add("ADDR_EMAIL_O", "x@example.org").add("ADDR_EMAIL_N", "claire@example.org");
        assertEquals("L'ancienne adresse e-mail ne correspond pas à votre dossier", call("MAJ_EMAIL", email).getErrorMessage());

        Eservice wanted = new Eservice();
        wanted.getServices().add(wanted.new Service("ERELEV_SMS", "0"));
        assertEquals("Aucun numéro de mobile pour recevoir ce service",
                call("maj_e_services", wanted.getRequest(CLAIRE.getRequest())).getErrorMessage());
        wanted.getServices().set(0, wanted.new Service("EREMBOURS_SMS", "100"));
        assertTrue(call("maj_e_services", wanted.getRequest(JEAN.getRequest())).isSuccess());
        Eservice read = new Eservice();
        read.fromXml(call("liste_e_services", JEAN.getRequest()));
        assertEquals(1, read.getServices().size());
        assertEquals("EREMBOURS_SMS", read.getServices().get(0).getCode());
        assertEquals("100", read.getServices().get(0).getThreshold());
    }

    @Test
    public void simulationsAreComputedFromTheRates() {
        // frame: base 2.84 at 60 % = 1.70 from the Sécu; CONFORT pays 100 % of the base + 100 € beyond it, ESSENTIEL + 40 €
        assertEquals(101.14, opticSimulation(JEAN, "10020001").getTotal(), 0.001);
        Simulation claire = opticSimulation(CLAIRE, null);
        assertEquals(41.14, claire.getTotal(), 0.001);
        assertEquals(1.70, claire.getLines().get(0).getRefund(), 0.001);
        assertEquals("Monture", claire.getLines().get(0).getTitle());

        Simulation noTooth = dentalSimulation(0);
        assertTrue(noTooth.hasFailed());
        assertEquals("Merci de saisir un n° de dent pour la prothèse HBLD036", noTooth.getErrorMessage());
        Simulation crown = dentalSimulation(16); // base 107.50 at 70 %, CONFORT 250 % of the base
        assertEquals(75.25, crown.getLines().get(0).getRefund(), 0.001);
        assertEquals(193.50, crown.getTotal(), 0.001);
        assertEquals("Bénéficiaire inconnu", call("simul_optique", CLAIRE.getFullRequest("10020001")).getErrorMessage());
    }

    private Simulation opticSimulation(User user, String beneficiary) {
        WSRequest request = user.getFullRequest(beneficiary);
        OpticLine frame = new OpticLine(OpticLine.FRAME);
        frame.setBase("2.84");
        frame.setPercent("60");
        frame.setExpense("150");
        frame.addToRequest(request);
        new OpticLine(OpticLine.GLASS).addToRequest(request);
        Simulation simulation = new Simulation();
        simulation.fromXml(call("simul_optique", request));
        return simulation;
    }

    private Simulation dentalSimulation(int tooth) {
        WSRequest request = JEAN.getFullRequest("10020002");
        DentalSprCcamLine crown = new DentalSprCcamLine();
        crown.setType("CCAM");
        crown.setSpinner("HBLD036");
        crown.setAmount(500);
        crown.setNoDent(tooth);
        crown.addToRequest(request);
        Simulation simulation = new Simulation();
        simulation.fromXml(call("simul_dentaire", request));
        return simulation;
    }

    @Test
    public void quoteIsPricedFromTheProfile() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -35);
        Quote quote = new Quote();
        quote.setPharmaceutical(2);
        quote.setDental(3);
        quote.setHospital(1);
        quote.setCivility(2);
        quote.setFirstname("Anne");
        quote.setLastname("Petit");
        quote.setDateOfBirth(birth);
        quote.setPostalCode("75011");
        quote.setTown("PARIS");
        quote.setEmail("anne.petit@example.org");
        quote.setTelephone("0611223344");
        QuoteProposal alone = proposal(quote);
        assertEquals("MEA3", alone.getSuggestedQuote()); // the highest need is level 3
        assertEquals(42.06, alone.getQuotes().get(0).getPrice(), 0.001); // 38.50 x 0.95 (35 years) x 1.15 (Paris)
        assertEquals(3, alone.getBlocks().get(0).getSubblocks().size());

        quote.getChildrenDob().add(Calendar.getInstance());
        QuoteProposal family = proposal(quote);
        assertEquals(42.06 + 19.92, family.getQuotes().get(0).getPrice(), 0.011); // + 38.50 x 0.45 x 1.15
        assertEquals(13.00, family.getRoomOption(), 0.001);

        quote.setEmail("anne.petit");
        assertEquals("Adresse e-mail invalide", call("devis", quote.getRequest()).getErrorMessage());
    }

    private QuoteProposal proposal(Quote quote) {
        QuoteProposal proposal = new QuoteProposal();
        proposal.fromXml(call("devis", quote.getRequest()));
        return proposal;
    }

    @Test
    public void callBackRequestsAreKept() {
        WSRequest request = new WSRequest().add("IMMEDIAT", "oui").add("DISPONIBILITE", "").add("NO_RAPPEL", "0611223344")
                .add("NOM", "Durand").add("PRENOM", "Paul").add("EMAIL", "").add("STATUT", "prospect");
        assertTrue(call("ContactWebcallback", request).isSuccess());
        Quote quote = new Quote();
        quote.setLastname("Petit");
        quote.setTelephone("0611223355");
        assertTrue(call("MER_tel", quote.getTelephoneRequest()).isSuccess());
        List<Map<String, String>> kept = servers.mutual.callbacks();
        assertEquals("Durand", kept.get(0).get("NOM"));
        assertEquals("0611223355", kept.get(1).get("NO_RAPPEL"));

        request = new WSRequest().add("NO_RAPPEL", "").add("NOM", "Durand").add("PRENOM", "Paul").add("EMAIL", "");
        assertEquals("Merci d'indiquer un numéro de téléphone ou une adresse e-mail", call("ContactWebcallback", request).getErrorMessage());
        assertEquals(2, servers.mutual.callbacks().size());
    }

    @Test
    public void cardImagesComeFromTheMembersCard() throws Exception {
        CtpInfo info = new CtpInfo();
        info.fromXml(call("GetInfosLastCTP", JEAN.getRequest()));
        assertEquals(3, info.getNbImg());
        assertEquals("Jean", info.getMemberFirstname());

        assertEquals(120, WService.getInstance().callImage("GetCTPadh", info.getRequest(JEAN, 1)).getImage().getBitmap().getWidth());
        info.fromXml(call("GetInfosLastCTP", CLAIRE.getRequest()));
        assertEquals(3, info.getNbImg());
        assertEquals("MARTIN", info.getMemberLastname());
    }

    @Test
    public void uploadedDocumentsAreKeptAndListed() throws Exception {
        WService ws = WService.getInstance();
        List<String> types = ws.callListePieces("mobile", "remboursements").getValues("libelle_mobile");
        assertEquals("Facture dentaire", types.get(1));
        assertEquals(3, ws.callListePieces("mobile", "contrat").getValues("libelle_mobile").size());

        String folder = "PIECE_100200_20261218_9_5_0";
        assertEquals("KO : format de fichier non accepté", ws.sendPieces(new byte[] {1}, folder, "exe", "1").getValue("UploadFilePJResult"));
        assertEquals("OK", ws.sendPieces(new byte[] {1, 2, 3}, folder, "jpg", "1").getValue("UploadFilePJResult"));
        assertEquals("OK", ws.sendPieces(new byte[] {4, 5}, folder, "pdf", "2").getValue("UploadFilePJResult"));
        assertEquals("KO : Bénéficiaire inconnu", ws.sendPiecesInfo("100200", folder, "20030001", "Envoyé depuis un mobile",
                types.get(1), "remboursements").getValue("UploadInfoDataPJResult"));
        assertEquals("OK", ws.sendPiecesInfo("100200", folder, "10020002", "Envoyé depuis un mobile",
                types.get(1), "remboursements").getValue("UploadInfoDataPJResult"));

        Map<String, String> document = servers.mutual.documents("100200").get(0);
        assertEquals("Facture dentaire", document.get("label"));
        assertEquals("2", document.get("files"));
        assertEquals("5", document.get("bytes"));
        // the request for documents is answered: the PIECES message is gone
        WSResponse messages = call("VosMessages", new WSRequest().add("numadh", "100200").add("provenance", "SMARTPHONE"));
        assertEquals(0, messages.getNodes("MSGS").item(0).getChildNodes().getLength());
    }
}
