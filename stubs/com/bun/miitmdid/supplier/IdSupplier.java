/*
 * Stand-in for com.bun.miitmdid.supplier.IdSupplier of the MSA (MIIT) OAID SDK, which no registry
 * serves: the device's anonymous ids (OAID, VAID, AAID), read once and then released.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
