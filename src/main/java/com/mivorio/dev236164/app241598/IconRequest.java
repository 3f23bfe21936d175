package com.mivorio.dev236164.app241598;

/**
 * Represents an icon request.
 */
final class IconRequest {
    /**
     * Index of the icon in the icon array.
     */
    public int position;

    /**
     * Receives the loaded drawable.
     */
    public DrawableTarget callback;

    /**
     * Loader that owns this request.
     */
    @SuppressWarnings("unused")
    final IconLoader owner;

    /**
     * Constructor.
     * @param newOwner Object to associate this with.
     */
    IconRequest(final IconLoader newOwner) {
        // Position must lie from 0 to the icon array length minus one. Requests outside that range
        // get no callback.
        this.owner = newOwner;
    }
}
