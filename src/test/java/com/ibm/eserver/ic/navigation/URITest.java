/*
 * Checks that URI trims surrounding spaces, resolves . and .. segments while keeping the query and
 * fragment, and refuses a string without a scheme.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URITest {

    @Test
    public void dotSegmentsAreResolvedAndQueryAndHashKept() throws Exception {
        URI uri = new URI(" http://host/a/./b/../c.htm?x=1#s ");
        assertEquals("http://host/a/c.htm?x=1#s", uri.toString());
        assertEquals("http://host/a/c.htm?x=1", uri.getURINoHash());
        assertEquals("#s", uri.getHash());
        assertEquals("file:/site/info/old.htm", new URI("file:/site/info/../info/old.htm").toString());
        // The first .. removes the host a, and the second, with nothing left before it to remove,
        // stays in the result.
        assertEquals("http://../b.htm", new URI("http://a/../../b.htm").toString());
    }

    @Test(expected = Exception.class)
    public void aStringWithoutASchemeIsRefused() throws Exception {
        new URI("info/../info/old.htm");
    }
}
