package com.galratix.android.signature;

import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

/**
 * Writes the OAuth 1.0 signature and oauth_* parameters into the Authorization header, where the
 * publisher's APIs read them.
 */
public class DmmSigningStrategy extends AuthorizationHeaderSigningStrategy {

    private static final long serialVersionUID = 1L;
}
