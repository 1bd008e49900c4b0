/*
 * Checks that MibevelServiceConfig keeps its settings in preferences. Values are set, the static
 * in-memory copies are cleared by reflection, and each getter must then load the stored value
 * again. Also covers the URL read when no memory copy exists, and how null values read back after
 * a reload.
 */
package br.com.mibevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.mibevel.provider.model.SalesChannel;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MibevelServiceConfigTest {

    /** Drops the values kept in memory, so the next reads come from the preferences. */
    private static void forget() throws Exception {
        // Clears each declared field whose name starts with "m"; set(null, null) works only on
        // static fields of reference type, so such a field of primitive type would make it throw.
        for (Field field : MibevelServiceConfig.class.getDeclaredFields())
            if (field.getName().startsWith("m")) {
                field.setAccessible(true);
                field.set(null, null);
            }
    }

    @Test
    public void settingsSurviveANewReadFromPreferences() throws Exception {
        // Clearing first makes getUrl read from preferences, which here gives the URL asserted
        // below.
        forget();
        assertEquals("http://localhost:8089/api/", MibevelServiceConfig.getUrl());
        MibevelServiceConfig.setUrl("http://localhost:1/homolog/");
        MibevelServiceConfig.setScope("store");
        MibevelServiceConfig.setSessionKey("session");
        MibevelServiceConfig.setClientToken("token");
        SalesChannel channel = new SalesChannel();
        channel.setId("7");
        MibevelServiceConfig.setSalesChannel(channel);
        MibevelServiceConfig.setTeleSalesCredentials(new TeleSalesCredentials("7", "ana", "secret"));
        // From here each getter has no memory copy and must load what the setters stored.
        forget();
        assertEquals("http://localhost:1/homolog/", MibevelServiceConfig.getUrl());
        assertEquals("store", MibevelServiceConfig.getScope());
        assertEquals("session", MibevelServiceConfig.getSessionKey());
        assertEquals("token", MibevelServiceConfig.getClientToken());
        assertEquals("7", MibevelServiceConfig.getSalesChannel().getId());
        assertEquals("ana", MibevelServiceConfig.getTeleSalesCredentials().getLogin());
        // Both are set to null and reloaded: credentials come back null, while the client token
        // comes back as an empty string.
        MibevelServiceConfig.setTeleSalesCredentials(null);
        MibevelServiceConfig.setClientToken(null);
        forget();
        assertNull(MibevelServiceConfig.getTeleSalesCredentials());
        assertEquals("", MibevelServiceConfig.getClientToken());
    }
}
