package com.norritro.vpn;

import android.net.LinkAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system side of VpnService.Builder.establish (the VPN manager that makes the tun) is not in
 * Robolectric: this shadow hands back a pipe as the tun and keeps what the builder was given.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static volatile VpnConfig lastConfig;
    public static volatile List<String> lastAddresses = new ArrayList<>();

    @RealObject private VpnService.Builder realBuilder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnConfig config = ReflectionHelpers.getField(realBuilder, "mConfig");
        List<LinkAddress> addresses = ReflectionHelpers.getField(realBuilder, "mAddresses");
        List<String> texts = new ArrayList<>();
        for (LinkAddress a : addresses) texts.add(a.getAddress().getHostAddress() + "/" + a.getPrefixLength());
        lastAddresses = texts;
        lastConfig = config;
        return ParcelFileDescriptor.createPipe()[0];
    }

    public static void reset() {
        lastConfig = null;
        lastAddresses = new ArrayList<>();
    }
}
