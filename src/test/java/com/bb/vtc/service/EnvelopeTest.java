/*
 * Feeds hand-written JSON replies to NetworkService.parseServiceResult and checks how the
 * resulting ServiceResult classifies them: status ok is no error, ko is an error carrying its
 * code, ko with code 15 is the expired session, and a reply without a status counts as an error.
 */
package com.bb.vtc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.bb.corelib.service.ServiceResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How NetworkService reads the server's envelope, which every screen's success test rests on. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {
    private final NetworkService service = new NetworkService(RuntimeEnvironment.getApplication());

    private ServiceResult parse(String json) throws Exception {
        return service.parseServiceResult(new JSONObject(json));
    }

    @Test
    public void okIsNoErrorAndCarriesDataAndMessage() throws Exception {
        ServiceResult result = parse("{\"status\":\"ok\",\"code\":\"\",\"message\":\"Saved\",\"data\":{\"id\":7}}");
        assertFalse(result.containsError());
        // containsError and containsNoError are checked as opposites for the same result.
        assertTrue(result.containsNoError());
        assertEquals(7, ((JSONObject) result.getData()).getInt("id"));
        assertTrue(result.toString().contains("Saved"));
    }

    @Test
    public void koIsAnErrorWithItsCode() throws Exception {
        ServiceResult result = parse("{\"status\":\"ko\",\"code\":\"27\",\"message\":\"Default card\",\"data\":{}}");
        assertTrue(result.containsError());
        // Code 27 is a plain error; among these cases only code 15 marks an expired session.
        assertFalse(result.containsExpriredError());
        assertEquals("27", result.getCode());
        assertTrue(result.toString().contains("Default card"));
    }

    @Test
    public void koWithCode15IsTheExpiredSession() throws Exception {
        ServiceResult result = parse("{\"status\":\"ko\",\"code\":\"15\",\"message\":\"Session expired\"}");
        assertTrue(result.containsError());
        assertTrue(result.containsExpriredError());
    }

    @Test
    public void missingStatusIsAnError() throws Exception {
        // A reply lacking status is not taken as ok.
        assertTrue(parse("{\"message\":\"?\"}").containsError());
    }
}
