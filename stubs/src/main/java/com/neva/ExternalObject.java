/*
 * Stand-in for com.neva.ExternalObject of Neva's Coroutine for Java: a view of native memory at an
 * address, here an address of dotnet.NativeHost.
 */
package com.neva;

import dotnet.NativeHost;

public class ExternalObject
{
    private final int address;

    public ExternalObject(int address)
    {
        this.address = address;
    }

    public byte[] valueAsByteArray(int count)
    {
        return NativeHost.read(address, count);
    }
}
