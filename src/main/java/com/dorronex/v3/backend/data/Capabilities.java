/*
 * Optional feature flags carried in a Packet; each is a nullable Boolean, so an unset flag stays
 * null rather than false.
 */
package com.dorronex.v3.backend.data;

import serialization.Exported;

public class Capabilities
{
    @Exported public Boolean Grid;
    @Exported public Boolean Sync;
    @Exported public Boolean Actions;
    @Exported public Boolean Fast;
    @Exported public Boolean Loading;
    @Exported public Boolean Encryption2;
    @Exported public Boolean ClientNonce;
    @Exported public Boolean Business;
}
