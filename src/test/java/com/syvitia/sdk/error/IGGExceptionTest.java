/*
 * Checks how IGGException builds its codes. The none exception marks "no failure". A chain of
 * underlying exceptions gives both the base code and the readable unique code. createException
 * maps a failure onto a new code through an IGGErrorCodeMaps table, with a default when nothing
 * matches. Each test builds exceptions through the static factories or IGGExceptionUtils and reads
 * the derived values back.
 */
package com.syvitia.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.utils.IGGExceptionUtils;

import org.junit.Test;

public class IGGExceptionTest {

    @Test
    public void noneExceptionIsNoFailure() {
        // The none exception means no failure: isOccurred is false and its integer code is 0,
        // while a code such as "4000" counts as occurred.
        IGGException none = IGGException.noneException();
        assertFalse(none.isOccurred());
        assertTrue(none.isNone());
        assertEquals(0, none.getCodeInteger());
        assertTrue(IGGException.exception("4000").isOccurred());
    }

    @Test
    public void anErrorWithNoUnderlyingFailureGivesANoneExceptionToRead() {
        // With no underlying exception given, getUnderlyingException still returns a none
        // exception with code "0". The chain ends there, so both derived codes fall back to the
        // exception's own code.
        IGGException gateway = IGGException.exception("911");
        assertEquals("0", gateway.getUnderlyingException().getCode());
        assertTrue(gateway.getUnderlyingException().isNone());
        assertEquals("911", gateway.getReadableUniqueCode());
        assertEquals("911", gateway.getBaseErrorCode());
    }

    @Test
    public void underlyingChainGivesBaseAndReadableUniqueCode() {
        // The int 4000 becomes the underlying exception's code. The readable code writes each link
        // as code(second part) and joins the links with "-", giving "111502(32)-4000".
        IGGException session = IGGExceptionUtils.instantiatedIGGException("111502", "32", 4000);
        assertEquals("111502", session.getCode());
        assertEquals("4000", session.getUnderlyingException().getCode());
        assertEquals(4000, session.getUnderlyingException().getCodeInteger());
        assertEquals("111502(32)-4000", session.getReadableUniqueCode());

        // Wrapping session puts one more link in front. The base code is still the innermost code,
        // 4000, reached through both links.
        IGGException outer = IGGException.exception("120102", "32").underlyingException(session);
        assertSame(session, outer.getUnderlyingException());
        assertEquals("4000", outer.getBaseErrorCode());
        assertEquals("120102(32)-111502(32)-4000", outer.getReadableUniqueCode());

        IGGException withMessage = IGGException.exception("330101", "no data", "20", outer);
        assertEquals("no data", withMessage.getMessage());
        assertEquals("330101(20)-120102(32)-111502(32)-4000", withMessage.getReadableUniqueCode());
        // A non-numeric base code is kept as text, while getCodeInteger on a non-numeric code
        // gives 0.
        assertEquals("abc", IGGExceptionUtils.instantiatedIGGException("1", "10", "abc").getBaseErrorCode());
        assertEquals(0, IGGException.exception("abc").getCodeInteger());
    }

    @Test
    public void createExceptionMapsAnyCodeOfTheChainElseDefault() {
        IGGException network = IGGExceptionUtils.instantiatedIGGException("210102", "32", 4000);
        // Some code in the chain 210102 → 4000 matches REQUEST_SSO_TOKEN_MAP and yields 115002.
        // The original exception becomes the underlying one, and the new link carries "32".
        IGGException mapped = IGGException.createException(network, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004");
        assertTrue(mapped.isOccurred());
        assertEquals("115002", mapped.getCode());
        assertSame(network, mapped.getUnderlyingException());
        assertEquals("115002(32)-210102(32)-4000", mapped.getReadableUniqueCode());

        // A lone "5001" maps to a different entry, 115003.
        IGGException data = IGGException.createException(IGGException.exception("5001"), IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004");
        assertEquals("115003", data.getCode());

        IGGException business = IGGExceptionUtils.instantiatedIGGException("210103", "20", 40031);
        // Neither 210103 nor 40031 is in the map, so the default "115004" is used, still shown
        // with the wrapped link's "20".
        IGGException unmapped = IGGException.createException(business, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004");
        assertEquals("115004", unmapped.getCode());
        assertEquals("115004(20)-210103(20)-40031", unmapped.getReadableUniqueCode());
    }
}
