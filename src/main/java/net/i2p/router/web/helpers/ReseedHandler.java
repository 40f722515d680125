/*
 * Asks the router context to reseed when the sidebar's Reseed form posts the console nonce; any
 * other value does nothing.
 */
package net.i2p.router.web.helpers;

import net.i2p.router.RouterContext;
import net.i2p.router.web.CSSHelper;

/**
 * The sidebar's Reseed form.
 */
public class ReseedHandler {
    public void setReseedNonce(String nonce) {
        if (CSSHelper.getNonce().equals(nonce))
            RouterContext.getContext(null).reseed();
    }
}
