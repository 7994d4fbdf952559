/*
 * Checks how DmmMakeRequestResult reads a proxy answer: the JSON after an optional prefix holds
 * one entry keyed by a URL, whose rc becomes the code and whose body is kept as JSON; a non-JSON
 * answer or an entry without rc makes the constructor throw JSONException.
 */
package com.galratix.android.api.opensocial.makerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

/** The makeRequest proxy's answer: read after its prefix, valid for any 2xx of the game's callback. */
public class DmmMakeRequestResultTest {
    @Test
    public void theAnswerIsReadAfterItsPrefixAndABrokenOneIsAParseError() throws Exception {
        DmmMakeRequestResult.CallbackResponse answer = new DmmMakeRequestResult(
                "throw 1; < don't be evil' >{\"https://game/cb\":{\"rc\":204,\"body\":{\"result\":\"ok\"}}}").getCallbackResponse();
        assertEquals(204, answer.getCode());
        assertTrue(answer.isSuccess());
        assertEquals("{\"result\":\"ok\"}", String.valueOf(answer.getBody()));
        // 302 is outside 2xx; this answer also has no prefix and a plain key.
        assertFalse(new DmmMakeRequestResult("{\"u\":{\"rc\":302,\"body\":\"moved\"}}").getCallbackResponse().isSuccess());
        for (String broken : new String[] {"<html>busy</html>", "{\"u\":{\"body\":\"no status\"}}"}) {
            try {
                new DmmMakeRequestResult(broken);
                fail(broken);
            } catch (JSONException expected) {
                // reported to the caller as a parse error
            }
        }
    }
}
