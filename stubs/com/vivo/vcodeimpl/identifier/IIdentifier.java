// Stand-in for the vendor tracker SDK's identifier callback com.vivo.vcodeimpl.identifier.IIdentifier: the app
// hands one to TrackerConfig.init so the SDK can read the device ids it may use.
package com.vivo.vcodeimpl.identifier;

public interface IIdentifier {
    String getAaid();

    String getAsid();

    String getDid();

    String getEmmcid();

    String getGaid();

    String getGuid();

    String getOaid();

    String getSN();

    String getVaid();
}
