/*
 * Stand-in for com.bun.miitmdid.core.IIdentifierListener of the MSA (MIIT) OAID SDK, which no
 * registry serves: receives whether the device supports the ids, and the supplier to read them from
 * (null when there is none).
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
