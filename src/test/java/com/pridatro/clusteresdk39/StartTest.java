/*
 * Starts MainActivity through UnityHost under Robolectric and checks that the JuHe SDK takes it as
 * its current Activity and that its service and channel IDs equal the host server's juhe.server_id
 * and juhe.channel_id settings.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.gartavia.juhesdk.JuHeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityStartsWithTheJuHeContainerAndGetsTheServerId() throws Exception {
        UnityHost host = new UnityHost();
        MainActivity game = host.start();
        assertSame(game, JuHeSdk.getInstance().getCurrentActivity());
        assertEquals(host.server.setting("juhe.server_id", null), game.getServiceID());
        assertEquals(host.server.setting("juhe.channel_id", null), game.getChannelID());
    }
}
