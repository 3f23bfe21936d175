/*
 * Restarts the host's radio by calling stop and then start on it.
 */
package com.mivorio.dev236164.app241598;

final class OwnerRunnable
    implements Runnable
{

    final RadioHost owner;

    OwnerRunnable(RadioHost host)
    {
        owner = host;
    }

    @Override
    public final void run()
    {
        owner.radio.stop();
        owner.radio.start();
    }
}
