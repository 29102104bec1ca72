package stubs.gd;

import com.solmetro.gd.ndkproxy.enterprise.GDENocServer;
import com.solmetro.gd.ndkproxy.ui.data.NocSelectionUI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for NocSelectionUI's natives (the GD native library): answers from GDScreens.
 */
@Implements(NocSelectionUI.class)
public class ShadowNocSelectionUI {

    @Implementation
    protected static void _selectNoc(long handle, String noc) {
        GDScreens.selectServer(handle, noc);
    }

    @Implementation
    protected static GDENocServer[] _getNocServers(long handle) {
        return GDScreens.servers();
    }
}
