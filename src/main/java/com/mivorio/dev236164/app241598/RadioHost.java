package com.mivorio.dev236164.app241598;

/**
 * Owner of the radio timer that OwnerRunnable restarts.
 */
final class RadioHost
{

    ProgressTimer radio;
}
