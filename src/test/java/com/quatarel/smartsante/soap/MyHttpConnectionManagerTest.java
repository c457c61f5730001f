package com.quatarel.smartsante.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatarel.smartsante.model.pojo.Optician;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.stubs.StubServers;
import com.quatarel.smartsante.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

/** The opticians search through MyHttpConnectionManager, as OpticiansActivity sends it, answers read by Optician. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpConnectionManagerTest {
    private StubServers servers;

    @Before
    public void start() throws Exception {
        servers = StubServers.startAndPointApp();
    }

    @After
    public void stop() {
        servers.stop();
    }

    private static WSResponse get(String url) throws Exception {
        return new WSResponse(MyHttpConnectionManager.getConnectionForEmptyRequest(url).execute());
    }

    private static List<Optician> opticians(WSResponse response) {
        List<Optician> list = new ArrayList<Optician>();
        NodeList items = response.getNodes("ITEM");
        for (int i = 0; i < items.getLength(); i++) {
            Optician optician = new Optician();
            optician.fromXml(items.item(i));
            list.add(optician);
        }
        return list;
    }

    @Test
    public void opticiansAreFoundByCoordinatesPostcodeAndId() throws Exception {
        List<Optician> near = opticians(get(String.format(Constant.WS_URL_OPTICIANS_GPS, 48.8590, 2.3800)));
        assertEquals(3, near.size()); // within 10 km, nearest first; Lyon is left out
        assertEquals("OPT1", near.get(0).mId);
        assertEquals("666.0 m", near.get(0).getFormattedDistance());
        assertEquals("6.4 km", near.get(2).getFormattedDistance());
        assertEquals("Mar 10h-19h", near.get(0).mSchedules.get(1));
        assertEquals(15, near.get(0).mRemiseMonture);

        List<Optician> lyon = opticians(get(String.format(Constant.WS_URL_OPTICIANS_CP, "69003")));
        assertEquals(1, lyon.size());
        assertEquals("Lyon Optique", lyon.get(0).mName);

        Optician detail = opticians(get(String.format(Constant.WS_URL_OPTICIANS_DETAIL, "OPT3"))).get(0);
        assertEquals("95 rue de la Convention", detail.mAdress1);
        assertEquals(2, detail.mDistinctions.size());
    }

    @Test
    public void badRequestsGetAnErrorLabel() throws Exception {
        WSResponse unknown = get(String.format(Constant.WS_URL_OPTICIANS_DETAIL, "OPT9"));
        assertFalse(unknown.isSuccess());
        assertEquals("Opticien inconnu", unknown.getErrorMessage());
        assertEquals("Code postal invalide", get(String.format(Constant.WS_URL_OPTICIANS_CP, "750")).getErrorMessage());
        assertEquals(0, get(String.format(Constant.WS_URL_OPTICIANS_CP, "13001")).getNodes("ITEM").getLength());
    }
}
